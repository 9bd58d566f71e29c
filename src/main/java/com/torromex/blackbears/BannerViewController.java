/*
 * A square banner tile, 120 × scale, that shows a rotating spinner while the shared icons loader
 * fetches its image, then shows the icon. A tap anywhere on the tile passes its BannerData to the
 * manager, which forwards the link and scheme to the app listener. The loader's callbacks only
 * toggle visibility and set the drawable, so the tile works whether the load succeeds or fails.
 */
package com.torromex.blackbears;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

class BannerViewController extends Group {

    private static final String TAG = BannerViewController.class.getSimpleName();

    private Image iconImage;
    private Image loadingImage;

    public final BannerData data;

    BannerViewController(final BannerData data, Drawable spinner) {

        final float scale = BlackbearsGamesManager.getInstance().getScale();

        // Size is set first because the icon and spinner take their size and centre from it.
        setSize(120.0f * scale, 120.0f * scale);

        this.data = data;

        iconImage = new Image();
        iconImage.setSize(getWidth(), getHeight());
        addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                BlackbearsGamesManager.getInstance().onBannerSelected(data);
            }
        });
        addActor(iconImage);

        loadingImage = new Image(spinner);

        loadingImage.setSize(40.0f * scale, 40.0f * scale);
        loadingImage.setPosition(getWidth() / 2.0f, getHeight() / 2.0f, Align.center);
        // Centered origin makes the rotation spin in place, one full turn every 5 seconds,
        // repeating forever.
        loadingImage.setOrigin(Align.center);
        loadingImage.addAction(Actions.forever(Actions.rotateBy(-360, 5)));

        addActor(loadingImage);

        BlackbearsGamesManager.getInstance().getIconsLoader()
                .loadIcon(
                        data.getImagePath(),
                        new GameIconsLoader.LoadListener() {
                            @Override
                            public void onSuccess(Drawable icon) {
                                loadingImage.setVisible(false);
                                iconImage.setDrawable(icon);
                                iconImage.setVisible(true);
                            }

                            @Override
                            public void onFail() {
                                loadingImage.setVisible(false);
                            }
                        });
    }
}
