/*
 * Wraps a Spine skeleton as a scene2d actor. The constructor loads an atlas and skeleton JSON,
 * builds an animation state with a 0.3 second default mix, and registers an extra zero-length
 * animation named by SCALE_ANIMATION whose single scale timeline is rewritten each frame. act
 * advances the animation state by the frame delta. draw copies the actor's scale into that
 * timeline, applies the state to the skeleton, updates world transforms and renders it. The
 * skeleton's position follows the actor's position plus an adjustable shift.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;

public class SpineActor extends Actor {
    protected final SkeletonRenderer renderer = new SkeletonRenderer();

    protected final SkeletonData skeletonData;
    protected final Skeleton skeleton;
    protected final AnimationState state;
    /**
     * Rewritten on every draw, so playing SCALE_ANIMATION applies the actor's current scaleX and
     * scaleY.
     */
    private Animation.ScaleTimeline timeline;
    private final TextureAtlas atlas;

    public static final String SCALE_ANIMATION = "scale";

    private float xShift, yShift;


    public SpineActor(String atlasPath, String jsonPath) {
        this(atlasPath, jsonPath, 0.5f);
    }

    public SpineActor(String atlasPath, String jsonPath, float scale) {
        // With this set to true, the renderer treats the atlas textures as premultiplied-alpha
        // images.
        renderer.setPremultipliedAlpha(true);

        atlas = new TextureAtlas(Gdx.files.internal(atlasPath));
        SkeletonJson json = new SkeletonJson(atlas);
        json.setScale(scale);
        skeletonData = json.readSkeletonData(Gdx.files.internal(jsonPath));
        // Width and height are multiplied by scale here, so getWidth returns the stored size times
        // the factor: a stored width of 400 at the default 0.5 reports 200.
        skeletonData.setWidth(skeletonData.getWidth() * scale);
        skeletonData.setHeight(skeletonData.getHeight() * scale);

        skeleton = new Skeleton(skeletonData);
        AnimationStateData stateData = new AnimationStateData(skeletonData);
        stateData.setDefaultMix(0.3f);
        state = new AnimationState(stateData);


        // Two frames are reserved, but only frame 1, at time 0, is set, and setAnimationScale
        // keeps overwriting that same slot.
        timeline = new Animation.ScaleTimeline(2);
        timeline.setFrame(1, 0, 1, 1);
        Array<Animation.Timeline> timelines = new Array<>();
        timelines.add(timeline);
        Animation animation = new Animation(SCALE_ANIMATION, timelines, 0);
        // Adding the animation to the skeleton data lets playAnimation find it by name, like any
        // loaded animation.
        skeletonData.getAnimations().add(animation);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        state.update(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // This must run before state.apply so the timeline carries this frame's actor scale.
        setAnimationScale(this.getScaleX(), this.getScaleY());

        skeleton.setColor(batch.getColor());
        state.apply(skeleton);
        skeleton.updateWorldTransform();
        renderer.draw(batch, skeleton);

    }

    @Override
    protected void positionChanged() {
        super.positionChanged();
        skeleton.setPosition(getX() + xShift, getY() + yShift);
    }

    public void setShift(float x, float y) {
        xShift = x;
        yShift = y;
        // Called directly so that a new shift moves the skeleton at once rather than on the next
        // position change.
        positionChanged();
    }

    private void setAnimationScale(float scaleX, float scaleY) {
        timeline.setFrame(1, 0, scaleX, scaleY);
    }

    public void playAnimation(String name) {
        playAnimation(name, false);
    }

    public void playAnimation(String name, boolean setCurrent) {
        playAnimation(name, setCurrent, true);
    }

    public void playAnimation(String name, boolean setCurrent, boolean isLoop) {
        // Each call queues on track 1 with no delay, after whatever track 1 already holds. When
        // setCurrent is true, track 0 is cleared so nothing keeps playing there.
        state.addAnimation(1, name, isLoop, 0);
        if (setCurrent) {
            state.clearTrack(0);
        }
    }

    @Override
    public float getWidth() {
        // Reports the skeleton data's scaled width instead of the actor's own width field.
        return this.skeletonData.getWidth();
    }

    /** Frees the atlas textures; the actor draws no more after this. */
    public void dispose() {
        atlas.dispose();
    }
}
