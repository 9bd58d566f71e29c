/*
 * Downloads an image over HTTP with libGDX's net module and decodes it on the application thread
 * into a linear-filtered texture wrapped as a Drawable. The result is cached by URL, so a later
 * request for the same URL is answered at once from the map without a new download. Callers get
 * every result only through the LoadListener. A null listener makes loadIcon do nothing, not even
 * start a fetch.
 */
package com.torromex.blackbears;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.HashMap;
import java.util.Map;

class GameIconsLoader {
    static final String LOG_TAG = GameIconsLoader.class.getSimpleName();

    /**
     * Written only inside the posted runnable after a successful decode. Two requests for the same
     * URL made before the first finishes each start a download, and the last to finish replaces
     * the entry.
     */
    Map<String, Drawable> urlToDrawable = new HashMap<>();

    interface LoadListener {
        void onSuccess(Drawable drawable);
        void onFail();
    }

    void loadIcon(String url, LoadListener loadListener) {
        if (loadListener != null){
            Drawable cachedDrawable = urlToDrawable.get(url);
            if (cachedDrawable == null){
                Net.HttpRequest httpRequest = new Net.HttpRequest();
                httpRequest.setMethod("GET");
                httpRequest.setUrl(url);

                Gdx.net.sendHttpRequest(httpRequest, new Net.HttpResponseListener() {
                    @Override
                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                        byte[] rawData = httpResponse.getResult();

                        // Pixmap and Texture need the GL context, so decoding is handed from the
                        // network callback thread to the application thread.
                        Gdx.app.postRunnable(()->{
                            Pixmap pixmap;
                            try {
                                pixmap = new Pixmap(rawData, 0, rawData.length);
                            } catch (GdxRuntimeException e) {
                                Gdx.app.error(LOG_TAG, e.getLocalizedMessage());
                                loadListener.onFail();
                                return;
                            }
                            Texture texture = new Texture(pixmap);
                            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                            Drawable drawable = new TextureRegionDrawable(new TextureRegion(texture));
                            urlToDrawable.put(url, drawable);
                            loadListener.onSuccess(drawable);
                        });

                    }

                    @Override
                    public void failed(Throwable t) {
                        Gdx.app.error(LOG_TAG, t.getLocalizedMessage());
                        loadListener.onFail();
                    }

                    @Override
                    public void cancelled() {
                        // A cancelled request is reported to the listener the same way as a failed
                        // one.
                        loadListener.onFail();
                    }
                });

            } else {
                loadListener.onSuccess(cachedDrawable);
            }
        }
    }

}
