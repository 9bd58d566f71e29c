/*
 * Builds a 126 by 170 energy badge from a background and five overlay images taken from the
 * current pack's atlas, each animated in a loop forever. The background pulses in scale about its
 * centre, while every overlay repeatedly darts to the group's centre and back. getFlyAnimation
 * reads the group's size and the image's size and position, so the group and each image must be
 * sized and placed before that image's animation is built. Images added later draw on top.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.torromex.animarium.common.Common;

public class BigEnergyActor extends Group {

    public BigEnergyActor(AssetManager manager) {
        // Sized first because getFlyAnimation measures every image against the group's width and
        // height.
        this.setSize(126f, 170f);
        TextureAtlas atlas = manager.get(Common.getCurrentPack(), TextureAtlas.class);

        Image bg = new Image(atlas.findRegion("ec-6"));
        bg.setSize(103f, 162f);
        // A centred origin makes both the tilt and the pulsing scale pivot about the image's
        // middle.
        bg.setOrigin(bg.getWidth() / 2, bg.getHeight() / 2);
        bg.setRotation(6);
        bg.setPosition(16f, 0f);
        bg.addAction(getPulsationAnimation());
        addActor(bg);

        Image flash2 = new Image(atlas.findRegion("ec-4"));
        flash2.setSize(20f, 28f);
        flash2.setOrigin(flash2.getWidth() / 2, flash2.getHeight() / 2);
        flash2.setPosition(bg.getX() + 36f, bg.getY() + 98f);
        flash2.setRotation(40);
        flash2.addAction(getFlyAnimation(flash2));
        addActor(flash2);

        Image flash3 = new Image(atlas.findRegion("ec-5"));
        flash3.setSize(20f, 28f);
        flash3.setOrigin(flash3.getWidth() / 2, flash3.getHeight() / 2);
        flash3.setPosition(bg.getX() + 80f, bg.getY() + 75f);
        flash3.setRotation(-30);
        flash3.addAction(getFlyAnimation(flash3));
        addActor(flash3);

        Image flash1 = new Image(atlas.findRegion("ec-3"));
        flash1.setSize(62f, 62f);
        flash1.setOrigin(flash1.getWidth() / 2, flash1.getHeight() / 2);
        flash1.setPosition(bg.getX() + 9f, bg.getY() + 39f);
        flash1.setRotation(20);
        flash1.addAction(getFlyAnimation(flash1));
        addActor(flash1);

        Image energy2 = new Image(atlas.findRegion("ec-2"));
        energy2.setSize(42f, 42f);
        energy2.setOrigin(energy2.getWidth() / 2, energy2.getHeight() / 2);
        energy2.setPosition(bg.getX() + 42f, bg.getY() + 44f);
        energy2.setRotation(-10);
        energy2.addAction(getFlyAnimation(energy2));
        addActor(energy2);

        Image energy3 = new Image(atlas.findRegion("ec-1"));
        energy3.setSize(21f, 21f);
        energy3.setOrigin(energy3.getWidth() / 2, energy3.getHeight() / 2);
        energy3.setPosition(bg.getX() + 55f, bg.getY() + 75f);
        energy3.setRotation(10f);
        energy3.addAction(getFlyAnimation(energy3));
        addActor(energy3);
    }

    /**
     * Shrinks to 0.7 of full size over 0.6 s with a swing ease, then returns to 1 over 0.3 s.
     * scaleTo sets absolute values, so the cycle never drifts.
     */
    public static Action getPulsationAnimation() {
        float additionalScale = .7f;
        return Actions.forever(
                Actions.sequence(
                        Actions.scaleTo(additionalScale, additionalScale, .6f, Interpolation.swing),
                        Actions.scaleTo(1f, 1f, .3f, Interpolation.exp5)
                )
        );
    }

    public Action getFlyAnimation(Actor actor) {
        // The offset from where the actor would sit centred in the group. For flash2 at (52, 98),
        // sized 20 by 28, it is 52 - (126 - 20) / 2 = -1 and 98 - (170 - 28) / 2 = 27. The actor
        // moves by (1, -27) to the centre and by (-1, 27) back, so each loop ends where it began.
        float moveX = actor.getX() - (this.getWidth() - actor.getWidth()) / 2f;
        float moveY = actor.getY() - (this.getHeight() - actor.getHeight()) / 2f;

        return Actions.forever(
                Actions.sequence(
                        Actions.moveBy(-moveX, -moveY, .6f, Interpolation.exp5),
                        Actions.moveBy(moveX, moveY, .3f, Interpolation.exp5)
                )
        );
    }

}
