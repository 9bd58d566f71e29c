/*
 * Plays a sliding transition between two screens. show() renders one frame of each screen into its
 * own off-screen buffer. render() then draws both images side by side through a custom shader,
 * moving them a little more each frame. Once the offset reaches the window width, the game
 * switches to the next screen.
 */
package com.torromex.animarium.view.screens;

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
   private final String TAG="TransitionScreen";

    private final FrameBuffer oldBuffer;
    private final FrameBuffer newBuffer;
    private final SpriteBatch batch;
    private Screen currentScreen;
    private Screen nextScreen;
    private Game game;
    private Direction direction;
    private ShaderProgram shaderProgram;
    private TextureRegion oldTexture;
    private TextureRegion newTexture;
    private int shift;

    public TransitionScreen(Screen currentScreen, Screen nextScreen, Game game, Direction direction) {
        // Both buffers take the window size at construction. resize forwards to the screens but
        // does not rebuild these buffers, so the snapshots keep their original size.
        this.oldBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
        this.newBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), false);
        this.batch = new SpriteBatch();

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
        // The next screen is shown before it is rendered into its buffer, so its first render runs
        // on a screen that has been set up.
        nextScreen.show();

        oldBuffer.begin();
        currentScreen.render(1);
        oldBuffer.end();

        oldTexture = new TextureRegion(oldBuffer.getColorBufferTexture());
        // Frame buffer textures come out upside down relative to SpriteBatch drawing, so each
        // region is flipped vertically.
        oldTexture.flip(false, true);

        newBuffer.begin();
        nextScreen.render(1);
        newBuffer.end();

        newTexture = new TextureRegion(newBuffer.getColorBufferTexture());
        newTexture.flip(false, true);

        String vertexShader = Gdx.files.internal("shaders/vertex.glsl").readString();
        String fragmentShader = Gdx.files.internal("shaders/fragment.glsl").readString();
        // In pedantic mode, libGDX throws when code sets a uniform the compiled shader does not
        // have, instead of ignoring it.
        ShaderProgram.pedantic = true;
        shaderProgram = new ShaderProgram(vertexShader, fragmentShader);

        if (!shaderProgram.isCompiled()) {
            Gdx.app.log(TAG, shaderProgram.getLog());
        }
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.begin();
        batch.setShader(shaderProgram);
        // With LEFT, shift becomes negative, so the old image slides off to the left while the new
        // one, starting one width to the right, follows it in. For example, with width 1000 and
        // shift -400, the old image is drawn at -400 and the new one at 600. RIGHT mirrors this:
        // the old image at 400 and the new one at -1000+400 = -600.
        if (direction == Direction.LEFT) {
            batch.draw(oldTexture, shift, 0);
            batch.draw(newTexture, Gdx.graphics.getWidth() + shift, 0);
        } else {
            batch.draw(oldTexture, -shift, 0);
            batch.draw(newTexture, -Gdx.graphics.getWidth() - shift, 0);
        }
        batch.end();

        // Slide by a fixed speed of 1800 pixels per second
        shift += -1800f * delta;
        // The check runs after drawing, so the last frame drawn may still show the slide just
        // short of complete; the switch happens once |shift| reaches or passes the width.
        if (Math.abs(shift) >= Gdx.graphics.getWidth())
            game.setScreen(nextScreen);

    }

    @Override
    public void dispose() {
        oldBuffer.dispose();
        newBuffer.dispose();
        // Only the outgoing screen is disposed here. nextScreen is left alive because setScreen
        // hands it to the game as the active screen.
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

    public enum Direction{
        LEFT, RIGHT;
    }
}
