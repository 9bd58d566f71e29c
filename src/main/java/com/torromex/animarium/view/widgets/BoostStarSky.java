/*
 * Animates a sky of thin vertical streaks drawn with a translucent batch tint. Each streak rises
 * from below the bottom edge and leaves past the top. It then re-enters at a new random x and
 * speed. Each streak starts at a random height, so the first frame is already filled.
 */
package com.torromex.animarium.view.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.torromex.animarium.common.Common;

public class BoostStarSky extends StarSky {

    private static final String TAG = BoostStarSky.class.getSimpleName();

    /**
     * First constructor
     *
     * @param texture       - sky texture
     * @param starTexture   - star texture
     */
    public BoostStarSky(TextureRegion texture, TextureRegion starTexture) {
        super(texture, starTexture);
        count = 8;
        minSpeed = 120;
        maxSpeed = 160;
        topPadding = 30f;
        initStar();
    }

    @Override
    public void updateStars(float delta) {
        for (Star star : stars) {
            star.y += star.speed * delta;
            // A streak wraps once its lower edge reaches the top. For example, at speed 140 and
            // delta 0.016 it climbs 2.24 units per frame.
            if (star.y >= this.getHeight()) {
                star.resetStar();
            }
        }
    }

    @Override
    public void tuneColor(Batch batch) {
        batch.setColor(Common.createColor(255, 255, 255, 0.7f));
    }

    @Override
    public void unTuneColor(Batch batch) {
        // Restores plain white so later draws on the shared batch are not left tinted.
        batch.setColor(Color.WHITE);
    }

    /**
     * Create one star
     */
    @Override
    protected Star createStar() {
        return new Star() {
            @Override
            protected void initStar() {
                resetStar();
                width = 1;
                height = 70;
                // Replaces the -height start set by resetStar, so the first streaks are spread
                // over the whole sky; every later reset starts a streak fully below the bottom
                // edge.
                y = (float) (random.nextDouble() * BoostStarSky.this.getHeight());
            }

            @Override
            public void resetStar() {
                x = (float) (random.nextDouble() * BoostStarSky.this.getWidth());
                y = -height;
                speed = getRandomSpeed();
            }
        };
    }
}
