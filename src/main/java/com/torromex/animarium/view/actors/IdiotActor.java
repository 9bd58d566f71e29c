/*
 * Wraps a Spine skeleton for one idiot type, loading its atlas and JSON from a folder numbered one
 * above the index, and loops a base animation on track 0. Animations requested through
 * playAnimation are queued on track 1, so they play over the base loop without replacing it.
 */
package com.torromex.animarium.view.actors;

import com.esotericsoftware.spine.Animation;

public class IdiotActor extends SpineActor {

    public enum Animations {
        BOOST,
        LIFE,
        TAP,
        UPGRADE
    }

    private Animation boost;
    private Animation life;
    private Animation tap;
    private Animation upgrade;

    public static final int SPINE_WIDTH = 100;
    public static final int SPINE_HEIGHT = 100;

    public IdiotActor(int index) {
        this(index, 0.5f);
    }

    public IdiotActor(int index, float scale) {
        // Index 0 loads animations/1/1.atlas and animations/1/1.json. The one-argument constructor
        // uses a scale of 0.5.
        super(String.format("animations/%d/%d.atlas", (index + 1), (index + 1)),
                String.format("animations/%d/%d.json", (index + 1), (index + 1)),
                scale);

        boost = skeletonData.findAnimation("boost");
        life = skeletonData.findAnimation("life");
        tap = skeletonData.findAnimation("tap");
        upgrade = skeletonData.findAnimation("upgrade");

        setSize(skeletonData.getWidth(), skeletonData.getHeight());

        // Anchors the skeleton at the horizontal centre and bottom of the actor's bounds.
        skeleton.setX(getWidth() / 2);
        skeleton.setY(0);

        changeBoostAnimation(false);
    }

    /**
     * Track 0 loops either boost or life. statement is unboxed, so it must not be null.
     */
    public void changeBoostAnimation(Boolean statement) {
        if (statement) {
            state.setAnimation(0, boost, true);
        } else {
            state.setAnimation(0, life, true);
        }
    }

    public void playAnimation(Animations animation) {
        playAnimation(animation, false);
    }

    public void playAnimation(Animations animation, boolean loop) {
        Animation animationToPlay = null;

        switch (animation) {
            case BOOST:
                animationToPlay = boost;
                break;
            case LIFE:
                animationToPlay = life;
                break;
            case TAP:
                animationToPlay = tap;
                break;
            case UPGRADE:
                animationToPlay = upgrade;
                break;
        }

        // A new animation is queued only while track 1 is empty, so requests made while one is
        // playing are dropped rather than stacked.
        if (state.getCurrent(1) == null) {
            state.addAnimation(1, animationToPlay, loop, 0);
        }
    }
}
