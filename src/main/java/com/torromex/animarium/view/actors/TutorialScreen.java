/*
 * Shows one tutorial step's message from a TutorialEvent. For the NOTIFICATION_ABOUT_CHEST step it
 * hides the pointer and right line and lays out two choices: a notification prompt on the right
 * and a dimmed "later" side on the left. Each side is stacked bottom-up, with every element's y
 * taken from the top of the one below. nextStep advances the GameManager tutorial unless
 * alternativeNext is set, then slides the screen off to the left and removes it.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.tutorial.Tutorial;
import com.torromex.animarium.view.ButtonInputListener;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.TutorialEvent;
import com.torromex.animarium.view.events.ViewEvents;

public class TutorialScreen extends BaseTutorialScreen{

    private final static String TAG = TutorialScreen.class.getSimpleName();

    private TutorialEvent event;

    /**
     * When true, nextStep leaves the tutorial state untouched and only slides this screen away.
     */
    private boolean alternativeNext;

    /**
     * Delegates with alternativeNext false, so nextStep advances the tutorial.
     */
    public TutorialScreen( TutorialEvent event, AssetManager assetManager) {
        this(event, assetManager, false);
    }

    public TutorialScreen( TutorialEvent event, AssetManager assetManager, boolean alternativeNext) {
        super(assetManager, event.getMessage());
        this.event = event;
        this.alternativeNext = alternativeNext;

        boolean notification = (event.getTutorial() == Tutorial.NOTIFICATION_ABOUT_CHEST);

        rightLine.setVisible(!notification);
        pointer.setVisible(!notification);

        if(notification){
            makePositiveActors();
            makeNegativeActors();
        }
        // Adding fontsGroup last puts it at the end of the child list, so its labels draw above
        // the images the make methods add directly.
        addActor(fontsGroup);
    }

    /**
     * Stacks, from the bottom up on the left side, the half-transparent "later" label, the wrapped
     * message and the sad icon.
     */
    public void makeNegativeActors() {
        Label later = new Label(bundle.get("later"), new Label.LabelStyle(Common.getNormalFont(), Color.WHITE));
        later.addAction(Actions.alpha(0.5f));
        later.setPosition(42, 45);
        fontsGroup.addActor(later);

        Label sadMessage = new Label(bundle.get("everythingWrong"),
                new Label.LabelStyle(Common.getCustomSizeFont(13), Color.WHITE));
        sadMessage.addAction(Actions.alpha(0.9f));
        sadMessage.setAlignment(Align.center);
        sadMessage.setWrap(true);
        sadMessage.setWidth(Common.scale(110));
        // The label keeps its one-line height while its wrapped text needs getPrefHeight, and
        // centre alignment spreads the extra evenly above and below; shift is that half in world
        // units, lifting the text so its lower edge sits 24 above "later".
        float shift = Common.unscale(sadMessage.getPrefHeight() - sadMessage.getHeight()) / 2;
        sadMessage.setPosition(10, later.getY() + Common.unscale(later.getHeight() ) + shift +24);
        fontsGroup.addActor(sadMessage);

        Image sadFace = new Image(atlas.findRegion("push-negative-icon"));
        // y + prefHeight - shift equals the top of the centred text (y + height + shift), so the
        // icon starts 30 units above the visible text.
        sadFace.setPosition(38, sadMessage.getY() + Common.unscale(sadMessage.getPrefHeight()) - shift + 30);
        sadFace.setSize(54, 68);
        addActor(sadFace);
    }

    /**
     * Builds the right-hand prompt inside a 180x280 panel: a creature near the panel top, the
     * request button on its bottom edge, and the energy and chest notices stacked above the
     * button.
     */
    public void makePositiveActors() {
        NinePatch ninePatch = new NinePatch(atlas.findRegion("push-white-bg"),
                Common.realScaleToInt(9), Common.realScaleToInt(9),
                Common.realScaleToInt(9), Common.realScaleToInt(9));
        Image notificationBackground = new Image(new NinePatchDrawable(ninePatch));
        notificationBackground.setSize(180, 280);

        // Uses this group's current width, so the group must already be sized when this runs; the
        // panel's right edge ends up 10 units inside it.
        notificationBackground.setPosition( getWidth() - notificationBackground.getWidth() - 10,10);
        addActor(notificationBackground);

        IdiotActor spine = new IdiotActor(0, 0.4f);
        spine.setShift(spine.getWidth()/2, 0);
        // Centres the creature on the panel, leaving 31 units between its top and the panel's top.
        spine.setPosition(notificationBackground.getX() + (notificationBackground.getWidth() - spine.getWidth())/2,
                notificationBackground.getY() + notificationBackground.getHeight() - spine.getHeight() - 31);
        addActor(spine);

        TextureRegion backgroundTexture = atlas.findRegion("button-yellow-38h-bg");
        int padding = Common.scaleToInt(15);
        // Keeps 15 scaled pixels on each side, 6 at the top and 18 at the bottom at a fixed size
        // while the centre stretches with the enlarged label.
        NinePatch buttonPatch = new NinePatch(backgroundTexture,
                padding, padding, Common.scaleToInt(6), Common.scaleToInt(18));
        Label.LabelStyle labelStyle = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);
        labelStyle.background = new NinePatchDrawable(buttonPatch);
        final Label getButton = new Label(bundle.get("wantGet"), labelStyle);
        // Adds 60 by 20 scaled units around the text so the background is larger than the label
        // text.
        getButton.setWidth(getButton.getWidth() + Common.scale(60));
        getButton.setHeight(getButton.getHeight() + Common.scale(20));

        getButton.setAlignment(Align.center);
        // Label sizes are in scaled units, so the width is unscaled before centring the button on
        // the panel.
        getButton.setPosition(notificationBackground.getX() + (notificationBackground.getWidth() - Common.unscale(getButton.getWidth()))/2,
                notificationBackground.getY());
        // On tap, emits NOTIFICATION_REQUEST on the shared view-event stream and records in the
        // game model that notifications were accepted.
        getButton.addListener(new ButtonInputListener(getButton) {
            @Override
            public void action() {
                MainScreenEvents.instance().getViewEvents().onNext(ViewEvents.NOTIFICATION_REQUEST);
                GameManager.getInstance().getGameModel().setResolutionForNotification(true);
            }
        });
        fontsGroup.addActor(getButton);


        Label notifyAboutEnergy = new Label(bundle.get("notifyAboutEnergy"),
                new Label.LabelStyle(Common.getCustomSizeFont(13), Common.getBaseColor()));
        notifyAboutEnergy.setWrap(true);
        notifyAboutEnergy.setWidth(Common.scale(130));
        notifyAboutEnergy.setPosition(notificationBackground.getX() + (notificationBackground.getWidth()
                - Common.unscale(notifyAboutEnergy.getWidth()))/2,
                getButton.getY() + Common.unscale(getButton.getHeight()) + 18);
        fontsGroup.addActor(notifyAboutEnergy);

        Label notifyAboutChest = new Label(bundle.get("notifyAboutChest"),
                new Label.LabelStyle(Common.getCustomSizeFont(13), Common.getBaseColor()));
        notifyAboutChest.setWrap(true);
        notifyAboutChest.pack();
        notifyAboutChest.setWidth(Common.scale(130));
        // Uses the energy notice's preferred height, since wrapping makes the text taller than its
        // set height.
        notifyAboutChest.setPosition(notifyAboutEnergy.getX(), notifyAboutEnergy.getY() +
                Common.unscale(notifyAboutEnergy.getPrefHeight()) + 10);
        fontsGroup.addActor(notifyAboutChest);
    }

    @Override
    public void nextStep() {

        // Removes this group's listeners first, so it reacts to no more input while it slides out.
        clearListeners();

        if(!alternativeNext) {

            // Ordinary steps just advance; CAN_SEND_MARUNS instead clears the current step's
            // actions and resumes the quest the model stored as suspended.
            if (event.getTutorial() != Tutorial.CAN_SEND_MARUNS)
                GameManager.getInstance().nextTutorialStep();
            else {
                // continue with the quest that was suspended earlier
                Tutorial suspendedQuest = GameManager.getInstance().getGameModel().getSuspendedQuest();
                GameManager.getInstance().getGameModel().getTutorialStep().setActions(null);
                GameManager.getInstance().nextTutorialStep(suspendedQuest);
            }
        }

        // Runs in both branches, so with alternativeNext the screen only disappears.
        close();
    }

    private void close(){
        // The sequence holds removal until the 0.3 s slide of one world width has finished.
        addAction(Actions.sequence(Actions.moveBy( -IdiotsGame.getWorldWidth(), 0, 0.3f),
                Actions.removeActor()));

    }
}
