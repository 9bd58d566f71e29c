/*
 * Singleton that fetches the banner list once over HTTP and shares it with every open screen
 * controller. initialize must run before getInstance returns anything. generateActor registers a
 * controller and starts a load if none is running and nothing is loaded yet. The reply is parsed
 * with Jackson and applied on the render thread, and setDataLoaded then notifies each registered
 * controller. Failures retry while controllers remain, and banner or logo taps go to the app
 * listener.
 */
package com.torromex.blackbears;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class BlackbearsGamesManager {

    public interface BlackbearsGamesListener {
        void openUrlRequest(String link);
        void openGameRequest(String link, String packageName);
    }

    private static final String LOG_TAG = BlackbearsGamesManager.class.getSimpleName();
    /**
     * Request timeout in milliseconds (5 s).
     */
    private static final int REQUEST_TIMEOUT = 5 * 1000;
    private static BlackbearsGamesManager INSTANCE;

    private BannerData[] bannersData;
    private GameIconsLoader iconsLoader;

    private String siteUrl;
    private String dataUrl;
    private float scale;
    private TextureAtlas atlas;

    private Set<BlackbearsGamesScreenController> controllers;
    /**
     * True while a request is in flight; together with dataLoaded it blocks a second load.
     */
    private boolean dataOnLoad;
    private boolean dataLoaded;
    /**
     * Retry budget, reset to 3 at the start of each fresh load.
     */
    private int networkTryCount;

    private BlackbearsGamesListener listener;

    public static BlackbearsGamesManager getInstance() {
        return INSTANCE;
    }

    public static void initialize(String dataUrl, String siteUrl, float scale, BlackbearsGamesListener listener) {
        // Only the first call creates the instance; later calls with other arguments change
        // nothing.
        if (INSTANCE == null)
            INSTANCE = new BlackbearsGamesManager(dataUrl, siteUrl, scale, listener);
    }

    {
        iconsLoader = new GameIconsLoader();
        controllers = new HashSet<>();
    }

    private BlackbearsGamesManager(String dataUrl, String siteUrl, float scale, BlackbearsGamesListener listener) {
        this.dataUrl = dataUrl;
        this.siteUrl = siteUrl;
        this.scale = scale;
        this.listener = listener;
    }

    float getScale() {
        return scale;
    }

    GameIconsLoader getIconsLoader() {
        return iconsLoader;
    }

    public TextureAtlas getAtlas() {
        return atlas;
    }

    public void setAtlas(TextureAtlas atlas) {
        this.atlas = atlas;
    }

    boolean isDataLoaded() {
        return dataLoaded;
    }

    private boolean isNeedStartLoading() {
        return !dataOnLoad && !dataLoaded;
    }

    private void setDataLoaded(boolean loaded) {
        // Controllers are told only on a real change, so a repeated true cannot add their banners
        // to the table twice.
        if (dataLoaded != loaded) {
            dataLoaded = loaded;
            for (BlackbearsGamesScreenController controller : controllers) {
                controller.onDataLoadedValueChanged(dataLoaded);
            }
        }
    }

    public BlackbearsGamesScreenController generateActor() {
        BlackbearsGamesScreenController controller = new BlackbearsGamesScreenController();
        controllers.add(controller);
        tryToStartLoading();
        return controller;
    }

    /**
     * Disposing unregisters the controller and frees its background texture; other actors are
     * ignored.
     */
    public void returnActor(Actor actor) {
        if (actor instanceof BlackbearsGamesScreenController) {
            BlackbearsGamesScreenController controller = (BlackbearsGamesScreenController) actor;
            controller.dispose();
        }
    }

    void openSite() {
        if (listener != null)
            listener.openUrlRequest(siteUrl);
    }

    void onBannerSelected(BannerData data) {
        if (listener != null)
            listener.openGameRequest(data.getLink(), data.getUrlScheme());
    }

    void onControllerDisposed(BlackbearsGamesScreenController controller) {
        controllers.remove(controller);
    }

    private void tryToStartLoading() {
        if (isNeedStartLoading()) {
            networkTryCount = 3;
            sendDataRequest();
        }
    }

    // Sends the request without resetting the retry counter
    private void sendDataRequest() {
        dataOnLoad = true;
        Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
        request.setTimeOut(REQUEST_TIMEOUT);
        request.setUrl(dataUrl);
        Gdx.net.sendHttpRequest(request, responseListener);
    }

    private Net.HttpResponseListener responseListener = new Net.HttpResponseListener() {
        @Override
        public void handleHttpResponse(Net.HttpResponse httpResponse) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                // Only the "response" member of the reply is bound to ServerResponseData, by
                // turning it back into a JSON string.
                JsonNode resultNode = mapper.readTree(httpResponse.getResult());
                resultNode = resultNode.get("response");
                ServerResponseData serverResponseData = mapper.readValue(resultNode.toString(), ServerResponseData.class);
                // The controllers are told on the render thread, the one that adds and removes them.
                Gdx.app.postRunnable(() -> {
                    bannersData = serverResponseData.getBannersData();
                    setDataLoaded(true);
                    // Cleared in the same runnable after dataLoaded is set, so at no point do both
                    // flags allow a new load.
                    dataOnLoad = false;
                });
            } catch (IOException e) {
                e.printStackTrace();
                // Parse errors go through the same retry path as network failures.
                failed(e);
            }
        }

        @Override
        public void failed(Throwable t) {
            dataOnLoad = false;
            // Retries need at least one registered controller. Starting at 3, retries happen at
            // counts 3, 2, 1 and 0, so up to five requests are sent in all.
            if (controllers.size() > 0 && networkTryCount >= 0) {
                networkTryCount--;
                if (isNeedStartLoading()) {
                    sendDataRequest();
                }
            }
        }

        @Override
        public void cancelled() {
            // A cancelled request is not retried; the next generateActor can start a new load.
            dataOnLoad = false;
        }
    };

    /**
     * Null until a response has been applied.
     */
    BannerData[] getBannersData() {
        return bannersData;
    }
}
