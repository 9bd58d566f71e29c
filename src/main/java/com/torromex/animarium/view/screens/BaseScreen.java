package com.torromex.animarium.view.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

/**
 * A screen with two stages: {@link #stage} in world units and {@link #fontStage} in screen
 * pixels, drawn on top of it. Nothing is acted or drawn until {@link #startDraw} is set.
 */
public abstract class BaseScreen implements Screen {

    protected Stage stage;
    protected Stage fontStage;
    protected boolean startDraw;

    public BaseScreen(Viewport viewport) {
        stage = new Stage(viewport);
        fontStage = new Stage(new ScreenViewport());
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (!startDraw) {
            return;
        }

        stage.getViewport().apply();
        stage.act(delta);
        stage.draw();

        fontStage.getViewport().apply();
        fontStage.act(delta);
        fontStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height);
        fontStage.getViewport().update(width, height, true);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        stage.dispose();
        fontStage.dispose();
    }
}
