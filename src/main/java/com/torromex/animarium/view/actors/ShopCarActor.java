/*
 * Shows the shop car as a collector icon: a car body on two wheels with a badge holding the shop
 * boost count, capped at 99. In act, each time the Timer built with 3.0f returns a positive value,
 * the badge text is refreshed and checkAnimation starts or stops a looping wobble on the body
 * depending on whether the count is above zero. updateRotate turns the wheels from a horizontal
 * offset passed in by the caller. The CollectorActor hooks makeView, checkState, showActor and
 * showBuy are empty, getCollector returns null and haveMessage returns false.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.common.Timer;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Collector;
import com.torromex.animarium.view.widgets.FontsGroup;

public class ShopCarActor extends CollectorActor {
    private static final int WIDTH = 106;
    private final static String TAG = ShopCarActor.class.getSimpleName();
    private final Image carBody;
    private final TextureRegionDrawable carDrawable;
    private final TextureRegionDrawable wheelDrawable;
    private final I18NBundle bundle;
    private final Label count;
    private final Image leftWheel;
    private final Image rightWheel;
    private Array<Actor> rotatedActors = new Array<Actor>();
    private Timer update = new Timer(3.0f);

    public ShopCarActor(AssetManager assetManager) {
        // No collector is passed to the parent, which matches getCollector returning null.
        super(assetManager, null);
        bundle = assetManager.get("i18n/bundle", I18NBundle.class);

        setSize(WIDTH, 140f);

        TextureAtlas atlas = assetManager.get(Common.getCurrentPack(), TextureAtlas.class);
        update.reset();

        carDrawable = new TextureRegionDrawable(atlas.findRegion("shop-body"));
        carBody = new Image(carDrawable);
        carBody.setSize(getWidth(), 79.0f);
        addActor(carBody);

        // Puts the body in its rest pose, 8 units up and unrotated, before the wheels are added.
        disableAnimation();

        wheelDrawable = new TextureRegionDrawable(atlas.findRegion("shop-wheel"));
        leftWheel = new Image(wheelDrawable);
        leftWheel.setSize(20.0f, 20.0f);
        leftWheel.setPosition(19.0f, 0);
        addActor(leftWheel);
        leftWheel.setOrigin(leftWheel.getWidth()/2, leftWheel.getHeight()/2);
        rotatedActors.add(leftWheel);

        rightWheel = new Image(wheelDrawable);
        rightWheel.setSize(20.0f, 20.0f);
        // The right wheel sits 8 units in from the right edge: 106 - 20 - 8 = 78.
        rightWheel.setPosition(WIDTH - 20 - 8, leftWheel.getY());
        rightWheel.setOrigin(rightWheel.getWidth()/2, rightWheel.getHeight()/2);
        addActor(rightWheel);
        rotatedActors.add(rightWheel);

        final Label.LabelStyle style = new Label.LabelStyle(Common.getNormalFont(), Common.getBaseColor());
        style.background = new TextureRegionDrawable(atlas.findRegion("count-bg"));
        count = new Label(
                Integer.toString(Math.min(GameManager.getInstance().getShopBoostCounts(), 99)),
                style);
        count.setSize(Common.scale(34), Common.scale(38));
        count.setAlignment(Align.center);
        count.setPosition(45.0f, 52.0f);

        FontsGroup fontsGroup = new FontsGroup();
        fontsGroup.addActor(count);
        addActor(fontsGroup);

        setColor(Common.createColor(255, 255, 255, 1.0f));
        fontsGroup.setColor(Color.BROWN);

        updateState();
        checkAnimation();
    }

    /**
     * One cycle tilts the body -4, +8 and -4 degrees at 0.1 s each, so it ends level after 0.3 s.
     * Alongside that it rises 4 units in 0.15 s and drops 4 in 0.4 s. The parallel ends after its
     * longer branch, 0.55 s, and forever then repeats it, so no angle or height builds up.
     */
    private void activateAnimation() {
        float durationTime = 0.3f;
        float angle = 4f;
        float yWidth = -4f;
        float yDurationTime = durationTime + 0.1f;
        carBody.addAction(Actions.forever(Actions.parallel(
                Actions.sequence(
                        Actions.rotateBy(-angle, durationTime / 3f),
                        Actions.rotateBy(2*angle, durationTime / 3f),
                        Actions.rotateBy(-angle, durationTime / 3f)
                ),
                Actions.sequence(
                        Actions.moveBy(0, -yWidth, durationTime / 2.0f),
                        Actions.moveBy(0, yWidth, yDurationTime)
                )
        )));
    }

    /**
     * Clearing actions can stop the loop midway, so the rest pose of y 8 and rotation 0 is set
     * again here.
     */
    private void disableAnimation() {
        carBody.clearActions();
        carBody.setY(8);
        carBody.setRotation(0);
    }

    @Override
    protected void makeView(AssetManager assetManager) {

    }

    /**
     * Restores the normal body and wheel drawables and shows the badge.
     */
    public void updateState() {
        count.setVisible(true);
        carBody.setDrawable(carDrawable);
        leftWheel.setDrawable(wheelDrawable);
        rightWheel.setDrawable(wheelDrawable);
    }

    @Override
    protected void checkState() {

    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (update.act(delta) > 0) {
            checkCount();
        }
    }

    private void checkCount() {
        int value = GameManager.getInstance().getShopBoostCounts();
        if (value > 99) {
            value = 99;
        }
        count.setText(Integer.toString(value));
        checkAnimation();
    }

    /**
     * The hasActions check stops a second forever loop being stacked on every timer tick. A
     * negative count matches neither branch and leaves the animation as it is.
     */
    private void checkAnimation() {
        int value = GameManager.getInstance().getShopBoostCounts();

        if (value > 0) {
            if(!carBody.hasActions()) {
                activateAnimation();
            }
        }
        if (value == 0) {
            disableAnimation();
        }
    }

    /**
     * Always reports 106, whatever size was set on the actor.
     */
    @Override
    public float getWidth() {
        return WIDTH;
    }

    /**
     * Sets an absolute angle, not an added one: pixelsX 10 puts both wheels at 30 degrees.
     */
    public void updateRotate(float pixelsX) {
        for (Actor wheel : rotatedActors) {
            wheel.setRotation(3*pixelsX);
        }
    }

    @Override
    public String getName() {
        return bundle.get("shopCar");
    }

    @Override
    public Collector getCollector() {
        return null;
    }

    @Override
    public void showActor() {

    }

    @Override
    public void showBuy() {

    }

    @Override
    public boolean haveMessage() {
        return false;
    }
}
