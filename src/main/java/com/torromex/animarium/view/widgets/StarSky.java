/*
 * Draws a band of small rectangles that drift left over this image and wrap back to the right
 * edge, which gives a moving star field. The stars are built in initStar through createStar, moved
 * in act by speed × delta, and drawn clipped to the image bounds minus topPadding. Star and
 * createStar are overridable, so subclasses can change how stars are placed and respawned. The
 * width and speed setters apply as stars reset, while setCount applies only on the next initStar
 * call.
 */
package com.torromex.animarium.view.widgets;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;

import java.util.Random;

public class StarSky extends Image {

    private static final String TAG = StarSky.class.getSimpleName();
    protected final Array<Star> stars;
    protected final TextureRegion starTexture;
    protected int count = 40;
    protected int minSpeed = 30;
    protected int maxSpeed = 100;
    private int minWidth = 6;
    private int maxWidth = 30;
    /**
     * Height of a strip at the top of the image where no stars are drawn.
     */
    protected float topPadding;
    protected static final Random random = new Random();


    {
        stars = new Array<>();
    }

    public StarSky(TextureRegion region) {
        super(region);
        // A 1×1 white pixel is uploaded as a texture and stretched to each star's size; the pixmap
        // is released once the texture exists.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGB888);
        pixmap.setColor(Common.createColor(255, 255, 255, 100.0f / 255));
        pixmap.fill();
        starTexture = new TextureRegion(new Texture(pixmap));
        pixmap.dispose();
        initStar();
    }

    public StarSky(TextureRegion textureRegion, TextureRegion starTexture) {
        super(textureRegion);
        this.starTexture = starTexture;
        initStar();
    }

    public void initStar() {
        stars.clear();
        for (int i = 0; i < count; i++) {
            stars.add(createStar());
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        tuneColor(batch);
        // Flushes so earlier batched drawing is not cut by the scissor; the second flush draws the
        // stars before clipEnd removes it.
        batch.flush();
        // When the clip area is empty, clipBegin returns false and no stars are drawn.
        if (clipBegin(getX(), getY(), getWidth(), getHeight() - topPadding)) {
            for (Star star : stars) {
                batch.draw(starTexture, getX() + star.x, getY() + star.y, star.width, star.height);
            }
            batch.flush();
            clipEnd();
        }
        unTuneColor(batch);
    }

    public void tuneColor(Batch batch) {
        // Stars follow the actor's color while its alpha is below 0.3; otherwise they are white at
        // alpha 0.3.
        if (getColor().a < 0.3f) {
            batch.setColor(getColor());
        } else {
            batch.setColor(1f, 1f, 1f, 0.3f);
        }
    }

    /**
     * Empty hook called after the stars are drawn; subclasses can override it.
     */
    public void unTuneColor(Batch batch) {
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        updateStars(delta);
    }

    public void updateStars(float delta) {
        for (Star star : stars) {
            star.x -= star.speed * delta;
            // A star respawns once its right edge passes x = 0, e.g. width 10 resets at x <= -10.
            if (star.x <= -star.width) {
                star.resetStar();
            }
        }
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setMinSpeed(int minSpeed) {
        this.minSpeed = minSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    /**
     * The constructor calls initStar, so each star is placed as soon as it is created and reads
     * the outer sky's current ranges.
     */
    protected abstract class Star {

        protected float x;
        protected float y;
        protected float height;
        protected float width;
        protected float speed;

        public Star() {
            initStar();
        }

        protected abstract void initStar();

        public abstract void resetStar();

        protected int getRandomSpeed() {
            // Result lies in [minSpeed, maxSpeed), e.g. 30 + nextInt(70) gives 30..99;
            // Random.nextInt throws unless maxSpeed > minSpeed.
            return minSpeed + random.nextInt(maxSpeed - minSpeed);
        }
    }

    protected Star createStar() {
        return new Star() {
            @Override
            protected void initStar() {
                // resetStar places the star at the right edge; x is then spread across the world
                // width so the first frame is already filled.
                resetStar();
                x = random.nextInt(IdiotsGame.getWorldWidth());
                height = 1;
            }

            @Override
            public void resetStar() {
                x = IdiotsGame.getWorldWidth();
                // Reads the actor's height at each reset; Random.nextInt needs (int) getHeight()
                // to be positive.
                y = random.nextInt((int) getHeight());
                // Width in [minWidth, maxWidth), which must differ for the same reason as speed.
                width = minWidth + random.nextInt(maxWidth - minWidth);
                speed = getRandomSpeed();
            }
        };
    }
}
