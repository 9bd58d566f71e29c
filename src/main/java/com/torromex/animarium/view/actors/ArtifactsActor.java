/*
 * A shop tab that asks GameManager for the artifacts of its type and builds one tapped-to-buy row
 * per artifact, or an EmptyShopActor when the list is empty. While the tab is on a stage it
 * listens to the manager's artifact updates. An update for a shown artifact redraws just that row.
 * An update for any other artifact goes through updateChildren, which rebuilds the rows only if
 * the offered list changed. It then refreshes every FontsGroup beneath this group.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.artifact.Artifact;
import com.torromex.animarium.model.artifact.Boost;
import com.torromex.animarium.model.artifact.ShopArtifactType;
import com.torromex.animarium.model.events.ArtifactEvent;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;
import com.torromex.animarium.view.events.Notification;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.math.BigInteger;
import java.util.List;

import rx.Subscription;

/**
 * One shop tab: the artifacts GameManager offers for the type, one ArtifactActor row each, in a
 * vertical scroll area below the shop's top decoration; EmptyShopActor when there are none. A tap
 * on a row buys it: energy and brain prices at once, drug prices through the shop's rebuy popup.
 */
public class ArtifactsActor extends Group {

    /**
     * Used both as the gap between rows and as the padding above the first row and below the last.
     */
    private static final float SPACE = 8f;

    private final AssetManager assetManager;
    private final float decorationHeight;
    private final ShopArtifactType type;
    private final VerticalGroup rows = new VerticalGroup();
    private final ScrollPane scrollPane = new ScrollPane(rows);
    /**
     * The list last passed to fill. updateChildren compares against it to skip rebuilds when
     * nothing changed.
     */
    private List<Artifact> artifacts;
    /**
     * Non-null only while the list is empty, so at most one placeholder exists.
     */
    private EmptyShopActor emptyShopActor;
    /**
     * Set only while this actor is on a stage.
     */
    private Subscription artifactsSubscription;

    public ArtifactsActor(AssetManager assetManager, float decorationHeight, ShopArtifactType type) {
        this.assetManager = assetManager;
        this.decorationHeight = decorationHeight;
        this.type = type;

        rows.space(SPACE).padTop(SPACE).padBottom(SPACE);
        // Scrolls only vertically, and only the vertical axis bounces past its ends.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setOverscroll(false, true);
        addActor(scrollPane);
        fill(GameManager.getInstance().getShopBoosts(type));
    }

    private void fill(List<Artifact> artifacts) {
        this.artifacts = artifacts;
        // Dropping the old rows also drops their tap listeners, so a rebuilt tab never buys
        // through a stale row.
        rows.clearChildren();
        if (emptyShopActor != null) {
            emptyShopActor.remove();
            emptyShopActor = null;
        }
        if (artifacts.isEmpty()) {
            emptyShopActor = new EmptyShopActor(assetManager);
            addActor(emptyShopActor);
            return;
        }
        for (Artifact artifact : artifacts) {
            ArtifactActor row = new ArtifactActor(artifact, assetManager);
            row.addListener(new ActorGestureListener() {
                @Override
                public void tap(InputEvent event, float x, float y, int count, int button) {
                    super.tap(event, x, y, count, button);
                    // Each listener captures its own row's artifact.
                    buy(artifact);
                }
            });
            rows.addActor(row);
        }
    }

    private void buy(Artifact artifact) {
        GameManager manager = GameManager.getInstance();
        // An artifact whose boost is already active ignores taps and is not bought again.
        if (manager.getGameModel().getActivatedBoostForArtifact(artifact) != null) {
            return;
        }
        // Drug prices go through the shop's rebuy popup. Other artifacts are bought at once, and a
        // failed purchase shows the boughtFail text as a failure notification.
        if (artifact.getType() == ShopArtifactType.DRUGS) {
            ShopActor.openRebuyActor.onNext(artifact);
        } else if (!manager.buyArtifact(artifact)) {
            MainScreenEvents.instance().getNotifications().onNext(new Notification(Notification.Type.FAIL,
                    assetManager.get("i18n/bundle", I18NBundle.class).get("boughtFail")));
        }
    }

    /**
     * A bought or returned artifact redraws its row; a bought time skip also shows the time-waste
     * overlay for its seconds.
     */
    private void onArtifactEvent(ArtifactEvent event) {
        boolean shown = false;
        for (Actor actor : rows.getChildren()) {
            // The cast holds because fill adds only ArtifactActor rows to rows.
            ArtifactActor row = (ArtifactActor) actor;
            if (row.getArtifact().getName().equals(event.artifactName)) {
                row.update();
                shown = true;
                if (event.type == ArtifactEvent.Type.BUY && row.getArtifact().getBoost() == Boost.TIME_WASTE) {
                    // The value is cut to whole seconds, so 90.7 gives 90.
                    MainScreenEvents.instance().getBlackouts().onNext(Blackout.TIME_WASTE
                            .setValue(BigInteger.valueOf((long) row.getArtifact().getValue())));
                }
            }
        }
        // No row has this name, so the offered list may differ from the shown one.
        if (!shown) {
            updateChildren();
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // The pane starts at the bottom and leaves the top strip for the decoration. A height of
        // 600 with a decoration of 120 gives a pane 480 high at y 0.
        scrollPane.setBounds(0, 0, getWidth(), getHeight() - decorationHeight);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);
        if (artifactsSubscription != null) {
            // Dropped first so that moving to another stage never leaves two subscriptions.
            // Leaving the stage (null) keeps none.
            artifactsSubscription.unsubscribe();
            artifactsSubscription = null;
        }
        if (stage != null) {
            artifactsSubscription = GameManager.getInstance().getArtifactsUpdate().subscribe(this::onArtifactEvent);
        }
    }

    /**
     * Rebuilds the rows when the offered artifacts changed, then re-projects the font groups.
     */
    public void updateChildren() {
        List<Artifact> current = GameManager.getInstance().getShopBoosts(type);
        // List.equals compares element by element using Artifact.equals.
        if (!current.equals(artifacts)) {
            fill(current);
        }
        // Runs even when no rebuild happened.
        updateFontsGroups(this);
    }

    private static void updateFontsGroups(Group group) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof FontsGroup) {
                ((FontsGroup) actor).updateChildren();
            }
            if (actor instanceof Group) {
                // Searches depth first, so font groups nested at any depth are reached.
                updateFontsGroups((Group) actor);
            }
        }
    }

    /** Lets the rows follow this slide's fade. */
    public void activateBatchColor() {
        for (Actor actor : rows.getChildren()) {
            ((ArtifactActor) actor).activateBatchColor();
        }
    }

    public ShopArtifactType getType() {
        return type;
    }
}
