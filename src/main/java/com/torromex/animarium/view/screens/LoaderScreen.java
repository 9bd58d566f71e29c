/*
 * Loading screen that queues the game's assets, runs a network step and plays a looping runner
 * animation. It leaves through the callback only once the assets have loaded, the network step has
 * succeeded and the runner has just finished a pass. On the first run the step downloads and
 * parses the game config, and on later runs it updates versions against the local config. Network
 * callbacks set flags that render() checks every frame, and a failure shows an error panel whose
 * next step retries.
 */
package com.torromex.animarium.view.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.ConfigLoader;
import com.torromex.animarium.controller.CoreManager;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.controller.SqbaHelper;
import com.torromex.animarium.model.CollectorData;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.shop.ShopManager;
import com.torromex.animarium.model.shop.ShopState;
import com.torromex.animarium.view.actors.BaseTutorialScreen;
import com.torromex.animarium.view.actors.ResourcePriceActor;
import com.torromex.animarium.view.actors.SpineActor;

import java.io.IOException;
import java.util.Locale;

public class LoaderScreen extends ScreenAdapter {
    private static final String TAG = LoaderScreen.class.getSimpleName();

    private final SpineActor spineActor;
    private AssetManager assetManager;
    private Runnable callback;
    private Stage stage;

    private final boolean firstRun;
    /**
     * True only from the end of a runner pass through its short pause, because the next pass
     * resets it, so render can leave or show an error only at that point.
     */
    private boolean loaderFinished;
    private boolean networkReady;
    /**
     * Set by the network callbacks; showNetworkError clears networkError so that each failure
     * shows the panel once.
     */
    private boolean networkError;

    private BaseTutorialScreen tutorialScreen;
    private Texture tagTexture;

    public LoaderScreen(Viewport viewport, AssetManager assets, boolean firstRun, Runnable callback) {
        if (assetManager == null)
            assetManager = assets;

        this.callback = callback;
        this.firstRun = firstRun;

        stage = new Stage(viewport);
        Gdx.input.setInputProcessor(stage);

        // These loads are only queued; the assetManager.update() call in render moves them forward
        // frame by frame.
        ResourcePriceActor.generateFonts();
        assetManager.load(Common.getCurrentFontFolder() + "rubik.fnt", BitmapFont.class);
        assetManager.load(Common.getCurrentImageFolder() + "upgrade-bg.png", Texture.class);
        assetManager.load(Common.getCurrentImageFolder() + "upgrade-bg-fx.png", Texture.class);
        assetManager.load(Common.getCurrentImageFolder() + "time-shift-bg.png", Texture.class);
        assetManager.load(Common.getCurrentImageFolder() + "time-shift-hour-hand-1.png", Texture.class);
        assetManager.load(Common.getCurrentImageFolder() + "time-shift-hour-hand-2.png", Texture.class);
        assetManager.load(Common.getCurrentImageFolder() + "vk-active.png", Texture.class);
        assetManager.load(Common.getCurrentImageFolder() + "vk-deactiv.png", Texture.class);
        assetManager.load(Common.getCurrentPack(), TextureAtlas.class);

        spineActor = new SpineActor("animations/loader/skeleton.atlas"
                , "animations/loader/skeleton.json"
                , 0.25f) {
            @Override
            public void act(float delta) {
                if (!(delta > 0.5f)) // пропускаем кадры длиннее 0.5с
                    super.act(delta);
            }
        };
        spineActor.setHeight(222f);
        spineActor.setShift(spineActor.getWidth() / 2, spineActor.getHeight() / 2);
        spineActor.setVisible(false);
        stage.addActor(spineActor);
        Texture texture;
        // Russian locales get the Russian tag image and all others the English one; the texture is
        // kept in a field so dispose can free it.
        if (Locale.getDefault().getLanguage().equals("ru"))
            texture = new Texture(Common.getCurrentImageFolder() + "loading-tag-ru.png");
        else
            texture = new Texture(Common.getCurrentImageFolder() + "loading-tag-en.png");
        texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        tagTexture = texture;
        Image tag = new Image(texture);
        tag.setSize(130f, 20f);
        // Centres the 130-wide tag across the world width, 40 units above the bottom.
        tag.setPosition((IdiotsGame.getWorldWidth() - tag.getWidth()) / 2, 40f);
        stage.addActor(tag);

        // The network step starts before the animation, and both run while the assets load.
        makeNetworkStuff(firstRun);
        runSpine();
    }

    private void runSpine() {
        loaderFinished = false;
        spineActor.setVisible(true);
        spineActor.setPosition(IdiotsGame.getWorldWidth() / 2 + 100, 193f);

        // Sliding left by x plus width leaves x at minus the width: with x 420 and width 180, difx
        // is 600, the first move takes 360 to reach x 60, and the second takes 240 to reach x
        // -180.
        float difx = spineActor.getX() + spineActor.getWidth();

        // Each loop resets the flag and restarts animation "1", jumps back to the start, slides
        // left slowly for 4.5 s and then for 1 s with easing, marks the pass finished and waits
        // 0.2 s before the next reset.
        spineActor.addAction(Actions.forever(Actions.sequence(
                Actions.run(() -> {
                    loaderFinished = false;
                    spineActor.playAnimation("1", false, false);
                }),
                Actions.moveTo(spineActor.getX(), spineActor.getY()),
                Actions.moveBy(-difx * 0.6f, 0f, 4.5f),
                Actions.moveBy(-difx * 0.4f, 0f, 1f, Interpolation.pow3Out),
                Actions.run(() -> loaderFinished = true),
                Actions.delay(0.2f))
        ));
    }

    private void stopSpine() {
        // Stops the loop and parks the actor at the right edge; loaderFinished keeps whatever
        // value it had.
        spineActor.clearActions();
        spineActor.setX(IdiotsGame.getWorldWidth());
    }

    private void makeNetworkStuff(boolean firstRun) {
        // в первый раз мы скачиваем конфиг и если всё норм, то говорим, что заргузка окончена иначе показываем ошибку
        if (firstRun) {
            // Failure sets networkError. Success parses the local config.json into the shared
            // GameConfig, then readies the shop and game state, and sets networkReady only after
            // all of that.
            ConfigLoader.loadConfig(assetManager, loaded -> {
                if (!loaded) {
                    networkError = true;
                } else {
                    try {
                        ObjectMapper mapper = new ObjectMapper();
                        GameConfig config = mapper.readValue(Gdx.files.local("config.json").readString(), GameConfig.class);
                        GameConfig.setInstance(config);
                    } catch (IOException e) {
                        Gdx.app.error(TAG, "Can't read config", e);
                        networkError = true;
                        // Returning skips the setup below, so a config that can't be read leaves
                        // networkReady false.
                        return;
                    }

                    for (CollectorData data : GameConfig.getInstance().getIdiots()) {
                        Common.getIdiotSound(data.id); // preload idiot sound
                    }

                    CoreManager.instance().setShopManager(new ShopManager(new ShopState()));
                    GameManager.getInstance().postUpdateConfig();
                    MainScreen.lastUpdateSqbaTime = SqbaHelper.getInstance().getServerTimeUpdateVersion();
                    networkReady = true;
                }
            });
        } else {
            // обновляем конфиги sqba если это не первая загрузка
            String localConfigVersion = GameConfig.getInstance().getVersionConfig();

            // Takes the number between the first '(' and the last character: "1.2(37)" gives
            // substring(4, 6), which is 37. The string needs exactly one character after the
            // digits.
            int configVersion = Integer.parseInt(localConfigVersion.substring(localConfigVersion.indexOf('(') + 1, localConfigVersion.length() - 1));

            SqbaHelper.getInstance().updateVersions(configVersion, updated -> {
                if (updated) {
                    MainScreen.lastUpdateSqbaTime = SqbaHelper.getInstance().getServerTimeUpdateVersion();
                    networkReady = true;
                } else {
                    networkError = true;
                }
            });
        }
    }

    private void showNetworkError() {
        // Cleared first because render calls this whenever loaderFinished and networkError are
        // both true, so the panel is shown once for each failure.
        networkError = false;
        float animationTime = 0.4f;
        if (tutorialScreen == null) {
            // Built once and reused on later failures. A retry takes the path that failed: the
            // first run's config load, or the version update after a long pause.
            tutorialScreen = new BaseTutorialScreen(assetManager, "brokenNet") {
                @Override
                public void nextStep() {
                    // Slides the panel off to the right, then after the same 0.4 s restarts the
                    // runner and repeats the network step with this screen's firstRun value.
                    LoaderScreen.this.tutorialScreen.addAction(Actions.moveBy(IdiotsGame.getWorldWidth(), 0f, animationTime));
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            LoaderScreen.this.stopSpine();
                            LoaderScreen.this.runSpine();
                            LoaderScreen.this.makeNetworkStuff(firstRun);
                        }
                    }, animationTime);
                }
            };
            stage.addActor(tutorialScreen);
        }
        // clearActions cancels any slide-out still running; the panel then moves in from the right
        // edge to x 0 over 0.4 s while the runner is parked off-screen.
        tutorialScreen.clearActions();
        tutorialScreen.setX(IdiotsGame.getWorldWidth());
        tutorialScreen.addAction(Actions.moveBy(-IdiotsGame.getWorldWidth(), 0f, animationTime));
        stopSpine();
    }

    @Override
    public void render(float delta) {
        Color clearColor = Common.getBlueColor();
        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.getViewport().apply();
        stage.act(delta);
        stage.draw();

        // update() is called first so the assets keep loading each frame whatever the flags are.
        // When all three conditions hold, two background textures get linear filtering before the
        // callback is posted.
        if (assetManager.update() && loaderFinished && networkReady) {
            assetManager.get(Common.getCurrentImageFolder() + "upgrade-bg.png", Texture.class).setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            assetManager.get(Common.getCurrentImageFolder() + "upgrade-bg-fx.png", Texture.class).setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            Gdx.app.postRunnable(callback); // даем картинке отрисоваться.
        } else if (loaderFinished && networkError) {
            showNetworkError();
        }
    }

    /**
     * Each loader is shown once: the game builds a new one for every start or resume, so a hidden
     * loader is done with.
     */
    @Override
    public void hide() {
        dispose();
    }

    @Override
    public void dispose() {
        // Frees what this screen created itself; assets queued on assetManager are left to that
        // manager.
        stage.dispose();
        tagTexture.dispose();
        spineActor.dispose();
    }
}
