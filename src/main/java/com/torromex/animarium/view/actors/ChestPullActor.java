/*
 * Animates a rope lift that scrolls up with the game model's progress and, near the end, shows a
 * platform carrying the next chest. act() eases scroll toward progress times height. While a fly
 * animation runs, act() instead raises the chest until it nears the top of the world, then swaps
 * in the texture loaded on the last level increase. draw() reads the same scroll: below the
 * platform threshold it draws three rope tiles clipped to the actor bounds, otherwise one tile
 * plus platform and chest, unclipped. The two GameManager subscriptions set the fly flag and
 * reload the chest texture.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Chest;

public class ChestPullActor extends Actor {

    public static final float TOP_PADDING = 0;

    private static final String TAG = ChestPullActor.class.getSimpleName();

    private float scroll, targetY;
    private TextureRegionDrawable verticalRopeRegion;
    /**
     * nextChest holds a freshly loaded texture until updateDrawable moves it into chest and sets
     * it back to null.
     */
    private TextureRegionDrawable chestPlatform, chest,nextChest;
    private float targetPlatformY;
    private AssetManager assetManager;
    /**
     * Set by a chest event carrying a closed chest and a valid id; cleared by act once the chest
     * has flown high enough.
     */
    private boolean runFlyAnimation;
    private float chestFly;

    private float topPadding = TOP_PADDING;

    private boolean firstLaunch = true;


    public ChestPullActor(AssetManager assetManager) {
        this.assetManager = assetManager;
        verticalRopeRegion = new TextureRegionDrawable(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("chest-lift-rope-2"));
        chestPlatform = new TextureRegionDrawable(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("chest-lift-rope-ladle"));
        updateChest();

        GameManager.getInstance().getChestEvents().filter(chestEvent ->
                chestEvent.chest != null && chestEvent.id != -1 && chestEvent.chest.getState() == Chest.State.CLOSED)
                .subscribe(chestEvent -> runFlyAnimation = true);

        GameManager.getInstance().getLevelIncrease().subscribe(aVoid -> updateChest());
    }

    /**
     * Loads the region named "chest-" plus the next chest level plus one, e.g. level 2 gives
     * "chest-3". During a flight the swap waits, so the flying chest keeps its old picture until
     * act calls updateDrawable.
     */
    private void updateChest() {
        nextChest = new TextureRegionDrawable
            (assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion
                ("chest-" + (GameManager.getInstance().getGameModel().getNextChest().getLevel() + 1)));

        if (!runFlyAnimation){
            updateDrawable();
        }
    }

    private void updateDrawable(){
        chest = nextChest;
        nextChest = null;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        float x = getX(), y = getY(), sx = getScaleX(), sy = getScaleY();
        // Wrapping by height makes the tiles repeat as scroll grows; once progress reaches 100 the
        // rope is pinned at full height minus the padding.
        float realScroll = scroll % getHeight();
        if (GameManager.getInstance().getGameModel().getProgress() >= 100f){
            realScroll = getHeight() - topPadding;
        }

        // Since act sets targetPlatformY to 99 heights, the platform appears once scroll passes 99
        // times the height, e.g. 990 for a height of 10.
        boolean runPullAnimation = (scroll >= targetPlatformY) || runFlyAnimation;

        if (!runPullAnimation){
            // Flushing first keeps sprites batched earlier out of the scissor area; if the clipped
            // area is empty nothing is drawn.
            batch.flush();
            if (!clipBegin()) return;
        }

        batch.setColor(getColor());
        //верхний фитилек
        verticalRopeRegion.draw(batch, x, y + realScroll, getWidth() * sx, getHeight() * sy);

        if (runPullAnimation) {
            //тарелка
            chestPlatform.draw(batch, (x - 27f) + 0.5f, y + realScroll - getHeight() + 20f, 54f, 67f);
            //сундук
            chest.draw(batch, x - 30f, y + realScroll - getHeight() + 7f + chestFly, 60f, 60f);
        } else {
            //остальные фитильки
            verticalRopeRegion.draw(batch, x, y + realScroll - getHeight(), getWidth() * sx, getHeight() * sy);
            verticalRopeRegion.draw(batch, x, y + realScroll - 2f * getHeight(), getWidth() * sx, getHeight() * sy);
        }

        if (!runPullAnimation){
            batch.flush();
            clipEnd();
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (runFlyAnimation){
            // Raises the chest 100 units per second, e.g. a 0.5 second frame adds 50.
            chestFly += 100f * delta;
            if (chestFly + getY() > IdiotsGame.getWorldHeight() - 64f){
                runFlyAnimation = false;
                chestFly = 0;
                updateDrawable();
            }
        } else {
            targetY = GameManager.getInstance().getGameModel().getProgress() * getHeight() - topPadding;

            // While a top padding is set the scroll snaps to the target every frame instead of
            // easing.
            if (firstLaunch || topPadding != 0) {
                scroll = targetY;
                firstLaunch = false;
                targetPlatformY = 99f * getHeight();
                return;
            }

            float deltaY = targetY - scroll;
            // Closes a share of the gap in proportion to frame time: a gap of 20 at delta 0.02
            // adds 2.
            scroll += deltaY * delta * 5;
            // Snaps when progress isn't running, on overshoot, or when the gap is under 0.3, which
            // also covers any drop in progress because deltaY is then negative.
            if (!isMove() || scroll > targetY || deltaY < 0.3f) {
                scroll = targetY;
            }
        }
    }

    public boolean isMove() {
        return GameManager.getInstance().getGameModel().isProgressRun();
    }

    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
    }
}
