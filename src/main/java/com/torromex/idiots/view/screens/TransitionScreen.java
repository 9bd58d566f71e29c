/*
 * Slides from one screen to another. show renders each screen once into its own off-screen buffer,
 * and render then draws the two snapshots side by side. Each frame it moves them horizontally
 * until the offset reaches the window width, and then hands the game to the next screen.
 */
package com.torromex.idiots.view.screens;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class TransitionScreen extends ScreenAdapter {
    public enum Direction {LEFT, RIGHT}

    private final String TAG = TransitionScreen.class.getSimpleName();
    private Screen currentScreen;
    private Screen nextScreen;
    private Game game;
    private Direction direction;

    /**
     * Both buffers are sized from the window when this object is built; resize only forwards to
     * the two screens and leaves the buffers as they are.
     */
    private final FrameBuffer oldBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics
            .getWidth(), Gdx.graphics.getHeight(), false);
    private final FrameBuffer newBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics
            .getWidth(), Gdx.graphics.getHeight(), false);
    private final SpriteBatch batch = new SpriteBatch();
    private TextureRegion oldTexture;
    private TextureRegion newTexture;

    private int shift;

    private ShaderProgram shaderProgram;

    public TransitionScreen(Screen currentScreen, Screen nextScreen, Game game, Direction direction) {
        this.currentScreen = currentScreen;
        this.nextScreen = nextScreen;
        this.game = game;
        this.direction = direction;
    }

    public TransitionScreen(Screen currentScreen, Screen nextScreen, Game game) {
        this(currentScreen, nextScreen, game, Direction.LEFT);
    }

    @Override
    public void show() {
        nextScreen.show();

        oldBuffer.begin();
        currentScreen.render(1.0F);
        oldBuffer.end();
        oldTexture = new TextureRegion(oldBuffer.getColorBufferTexture());
        // Frame buffer textures come out upside down for SpriteBatch, so each region is flipped
        // vertically.
        oldTexture.flip(false, true);

        newBuffer.begin();
        nextScreen.render(1.0F);
        newBuffer.end();
        newTexture = new TextureRegion(newBuffer.getColorBufferTexture());
        newTexture.flip(false, true);

        String vert = Gdx.files.internal("shaders/vertex.glsl").readString();
        String frag = Gdx.files.internal("shaders/fragment.glsl").readString();
        // With pedantic on, setting a uniform or attribute the shader lacks throws an exception; a
        // failed compile is only logged, and render still uses the program.
        ShaderProgram.pedantic = true;
        shaderProgram = new ShaderProgram(vert, frag);
        if (!shaderProgram.isCompiled())
            Gdx.app.log(TAG, shaderProgram.getLog());
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();
        batch.setShader(shaderProgram);
        // With LEFT the old image moves left and the new one enters from the right edge; RIGHT
        // mirrors this, so the new image enters from the left.
        if (direction == Direction.LEFT) {
            batch.draw(oldTexture, shift, 0);
            batch.draw(newTexture, Gdx.graphics.getWidth() + shift, 0);
        } else {
            batch.draw(oldTexture, -shift, 0);
            batch.draw(newTexture, -Gdx.graphics.getWidth() - shift, 0);
        }
        batch.end();

        // Slide both snapshots by a fixed speed per second
        shift += -1800 * delta;

        // With a 720-pixel-wide window at 60 frames per second, shift drops by 30 each frame, so
        // the switch comes after 24 frames; because shift is an int, the fraction of each new
        // total is dropped.
        if (Math.abs(shift) >= Gdx.graphics.getWidth())
            game.setScreen(nextScreen);
    }

    @Override
    public void dispose() {
        oldBuffer.dispose();
        newBuffer.dispose();
        // Only the outgoing screen is disposed here; the next screen stays alive because the game
        // has been set to it.
        currentScreen.dispose();
        batch.dispose();
        if (shaderProgram != null)
            shaderProgram.dispose();
    }

    @Override
    public void resize(int width, int height) {
        currentScreen.resize(width, height);
        nextScreen.resize(width, height);
    }
}
