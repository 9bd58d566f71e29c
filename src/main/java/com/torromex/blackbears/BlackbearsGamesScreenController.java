/*
 * A full-screen panel with a dark background, a vertically scrolling table, and a spinner centered
 * while banner data is missing. The table holds a tappable logo over banner tiles in two columns.
 * Only the manager builds it, and it must already have its atlas set. The panel is registered
 * there and synced with the current loaded state at construction. After that, the manager calls
 * onDataLoadedValueChanged on each change: true builds the tiles once and adds them, and false
 * removes them and shows the spinner. dispose unregisters the panel and frees its background
 * texture.
 */
package com.torromex.blackbears;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Disposable;

public class BlackbearsGamesScreenController extends Group implements Disposable {

    private static final String TAG = BlackbearsGamesScreenController.class.getSimpleName();

    /**
     * RGBA hex: red 0x16, green 0x18, blue 0x19, fully opaque.
     */
    private Color BACKGROUND_COLOR = new Color(0x161819ff);

    private Table gamesTable;
    private BannerViewController[] bannerControllers;
    private Image spinner;
    private Texture backgroundTexture;


    BlackbearsGamesScreenController() {
        createViews();
        onDataLoadedValueChanged(BlackbearsGamesManager.getInstance().isDataLoaded());
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // The spinner is first placed while the group has no size, so it is re-centered on every
        // resize.
        spinner.setPosition(getWidth() / 2.0f, getHeight() / 2.0f, Align.center);
    }

    @Override
    public void dispose() {
        BlackbearsGamesManager.getInstance().onControllerDisposed(this);
        backgroundTexture.dispose();
    }

    void onDataLoadedValueChanged(boolean value) {
        if (value) {
            float scale = BlackbearsGamesManager.getInstance().getScale();
            // Tiles are built once from the data present at that moment and reused on later
            // changes.
            if (bannerControllers == null) {
                createBanners();
            }
            for (int i = 0; i < bannerControllers.length; i++) {
                Cell bannerCell = gamesTable.add(bannerControllers[i]);
                bannerCell.padTop(20.0f * scale);
                // Two tiles per row: even indices pad right and odd ones pad left and end the row,
                // e.g. 0 and 1 share the first row, leaving 20 × scale between columns.
                if (i % 2 == 1) {
                    bannerCell.padLeft(10.0f * scale).row();
                } else {
                    bannerCell.padRight(10.0f * scale);
                }
            }
            spinner.setVisible(false);
        } else {
            if (bannerControllers != null) {
                for (Actor actor : bannerControllers) {
                    gamesTable.removeActor(actor);
                }
            }
            spinner.setVisible(true);
        }
    }

    private void createViews() {
        TextureAtlas atlas = BlackbearsGamesManager.getInstance().getAtlas();
        float scale = BlackbearsGamesManager.getInstance().getScale();
        backgroundTexture = generateBackgroundTexture();
        Image background = new Image(backgroundTexture);
        background.setFillParent(true);
        addActor(background);

        gamesTable = new Table();
        // Bottom padding and the logo size are fixed units, not multiplied by scale; the logo
        // spans both banner columns.
        gamesTable.padBottom(60.0f);
        Image gamesLogo = new Image(atlas.findRegion("blackbears_games_logo"));
        gamesLogo.addListener(new ActorGestureListener() {
            @Override
            public void tap(InputEvent event, float x, float y, int count, int button) {
                super.tap(event, x, y, count, button);
                BlackbearsGamesManager.getInstance().openSite();
            }
        });
        gamesTable.top();
        gamesTable.add(gamesLogo).size(234, 89).colspan(2).padTop(10 * scale).row();

        ScrollPane scrollPane = new ScrollPane(gamesTable);
        scrollPane.setFillParent(true);
        // Overscroll is off on both axes, so the list stops hard at its ends.
        scrollPane.setOverscroll(false, false);
        addActor(scrollPane);

        spinner = new Image(atlas.findRegion("blackbears_games_spinner"));
        spinner.setSize(40.0f * scale, 40.0f * scale);
        spinner.setPosition(getWidth() / 2.0f, getHeight() / 2.0f, Align.center);
        spinner.setOrigin(Align.center);
        spinner.addAction(Actions.forever(Actions.rotateBy(-360, 5)));
        // The spinner ignores touches, so it never blocks the scroll pane beneath it.
        spinner.setTouchable(Touchable.disabled);
        addActor(spinner);
    }

    private Texture generateBackgroundTexture() {
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.fill();
        // The single pixel ends up BACKGROUND_COLOR and is stretched over the whole group by
        // setFillParent.
        pixmap.setColor(BACKGROUND_COLOR);
        pixmap.fill();
        Texture result = new Texture(pixmap);
        pixmap.dispose();
        return result;
    }

    private void createBanners() {
        BannerData[] bannersData = BlackbearsGamesManager.getInstance().getBannersData();
        // With no data, an empty array means no tiles are added, but the spinner is still hidden.
        if (bannersData == null) {
            bannerControllers = new BannerViewController[0];
        } else {
            bannerControllers = new BannerViewController[bannersData.length];
            for (int i = 0; i < bannersData.length; i++) {
                // Each tile reuses this screen's spinner drawable for its own loading indicator.
                bannerControllers[i] = new BannerViewController(bannersData[i], spinner.getDrawable());
            }
        }
    }
}
