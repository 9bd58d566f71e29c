/*
 * Builds the pre-play panel of the blackjack popup. It holds a coloured question line, a start
 * button whose label shows either a free-play text or a countdown, a drugs-prize button and a
 * close button. All four widgets sit in one FontsGroup child, and both setColor overrides pass
 * colour changes on to it. Taps become BlackJackPrePlay values on BlackJackPopupActor's dialog
 * event stream, and a start tap counts only while the game model reports blackjack active.
 * updateStartButtonWidth refreshes the start label and recentres the start and drugs buttons as a
 * pair; it runs when the dialog joins a stage and then about once a second from the label's act.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.events.AdsEvent;
import com.torromex.animarium.view.ButtonInputListener;
import com.torromex.animarium.view.events.BlackJackPrePlay;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.util.Date;

public class BlackJackPrePlayDialog extends Group {

    /**
     * Unscaled height shared by the start, drugs and close buttons; every use passes it through
     * Common.scale.
     */
    public static final float BUTTTONS_HEIGHT = 65f;
    public static final int BUTTTONS_Y_POS = 61;
    public static final int OVER_MOVE_ACTIONS_HEIGHT = 10;

    private static final String TAG = BlackJackPrePlayDialog.class.getSimpleName();
    /**
     * Dialog width, which is also the reference for centring the question label and the close
     * button.
     */
    private static final int WIDTH = IdiotsGame.getWorldWidth();
    private static final int HEIGHT = 176;

    private static final Color QUESTION_COLOR = new Color(0xffe66cff);
    /**
     * Left and right ninepatch split for all three button backgrounds; updateStartButtonWidth also
     * uses its unscaled value to make the start and drugs buttons overlap.
     */
    private static final int PADDING = Common.realScaleToInt(12f);

    private final I18NBundle bundle;

    /**
     * updateStartButtonWidth swaps between these two styles: white while a free play is available,
     * the blackjack timer colour while counting down.
     */
    private Label.LabelStyle activeStartStyle = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);
    private Label.LabelStyle notActiveStartStyle = new Label.LabelStyle(Common.getNormalFont(), Common.getBlackJackTimerColor());

    private Label questionLabelBoosts;
    private Table startButton;
    private final Label startLabel;
    private Table drugsButton;
    private Table closeButton;

    private FontsGroup fontsGroup;

    public BlackJackPrePlayDialog(AssetManager assetManager) {
        super();
        setSize(WIDTH, HEIGHT);
        fontsGroup = new FontsGroup();

        bundle = assetManager.get("i18n/bundle", I18NBundle.class);

        // Question about boosts
        Label.LabelStyle style = new Label.LabelStyle(Common.getNormalFont(), QUESTION_COLOR);
        // This style is shared with startLabel, which keeps it only until its first update.
        questionLabelBoosts = new Label(null, style);
        questionLabelBoosts.setText(bundle.get("banditsBoost"));
        // A zero width with centre alignment keeps the text centred on x, which is set to the
        // dialog's middle; y puts the 18-high row at the top of the panel.
        questionLabelBoosts.setSize(0, 18);
        questionLabelBoosts.setAlignment(Align.center);
        questionLabelBoosts.setPosition(WIDTH / 2, HEIGHT - questionLabelBoosts.getHeight());

        int topPadding = Common.realScaleToInt(6f);
        int bottomPadding = Common.realScaleToInt(16f);

        // Play blackjack button
        startButton = new Table();
        startButton.setSize(Common.scale(186), Common.scale(BUTTTONS_HEIGHT));
        TextureRegion region = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("button-yellow-38h-bg");
        // Splits are PADDING on the left and right, with scaled 6 on top and 16 at the bottom.
        NinePatch patch = new NinePatch(region, PADDING, PADDING, topPadding, bottomPadding);
        startLabel = new Label(null, style) {
            // Starts at 0, so the first act call goes below zero and refreshes at once; after that
            // the label refreshes each time a full second of delta has built up.
            private float timeForUpdate;

            @Override
            public void act(float delta) {
                super.act(delta);
                timeForUpdate -= delta;
                if (timeForUpdate < 0f) {
                    timeForUpdate = 1f;
                    // Calls the enclosing dialog's method, which may resize the button because the
                    // countdown text changes width.
                    updateStartButtonWidth();
                }
            }
        };
        startButton.setTouchable(Touchable.enabled);

        startLabel.setAlignment(Align.right);
        // expandX with right alignment pushes the label against the video icon that follows it.
        startButton.add(startLabel).expandX().right().padRight(Common.scale(9)).padLeft(Common.scale(14));

        Image videoIcon = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("cur-video-play"));
        startButton.add(videoIcon).width(Common.scale(24)).height(Common.scale(24)).padRight(Common.scale(9));
        startButton.setBackground(new NinePatchDrawable(patch));

        // Drugs
        Label.LabelStyle drugsStyle = new Label.LabelStyle(Common.getNormalFont(), Color.WHITE);

        region = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("button-drugs-38h-bg");
        patch = new NinePatch(region, PADDING, PADDING, topPadding, bottomPadding);

        drugsButton = new Table();
        Label labelDrugs = new Label(null, drugsStyle);
        // The prize amount is read once here and is not refreshed afterwards.
        labelDrugs.setText(Integer.toString(GameConfig.getInstance().getBlackJackDrugsPrize()));
        drugsButton.add(labelDrugs).padRight(Common.scale(4));
        Image drugs = new Image(assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("cur-drugs"));
        drugsButton.add(drugs).width(Common.scale(24)).height(Common.scale(24));
        drugsButton.setTouchable(Touchable.enabled);
        drugsButton.setBackground(new NinePatchDrawable(patch));
        // pack sizes the button to its content, and setSize then overrides the width with a fixed
        // scaled 94; the position set here is replaced when updateStartButtonWidth runs.
        drugsButton.pack();
        drugsButton.setHeight(Common.scale(BUTTTONS_HEIGHT));
        drugsButton.setPosition(192, BUTTTONS_Y_POS);
        drugsButton.setSize(Common.scale(94), Common.scale(BUTTTONS_HEIGHT));

        // Close
        region = assetManager.get(Common.getCurrentPack(), TextureAtlas.class).findRegion("button-gray-38h-bg");
        patch = new NinePatch(region, PADDING, PADDING, topPadding, bottomPadding);
        closeButton = new Table();
        closeButton.setSize(Common.scale(80), Common.scale(BUTTTONS_HEIGHT));
        Label.LabelStyle closeStyle = new Label.LabelStyle(Common.getLargeFont(), null);
        Label closeSign = new Label(null, closeStyle);
        closeSign.setText("×");
        closeSign.setAlignment(Align.center);
        closeButton.setTouchable(Touchable.enabled);
        closeButton.add(closeSign);
        closeButton.setBackground(new NinePatchDrawable(patch));
        // Centres the button horizontally using its unscaled width; y of -12 places it partly
        // below the panel's bottom edge.
        closeButton.setPosition(WIDTH / 2 - Common.unscale(closeButton.getWidth()) / 2, -12);

        fontsGroup.addActor(questionLabelBoosts);
        fontsGroup.addActor(startButton);
        fontsGroup.addActor(drugsButton);
        fontsGroup.addActor(closeButton);

        fontsGroup.setUseActorColor(true);

        // Must run after all three buttons are assigned, because it attaches listeners to each of
        // them.
        setListeners();

        addActor(fontsGroup);

        fontsGroup.setSize(WIDTH, HEIGHT);
    }

    /**
     * Sets the start label to the free text or to the remaining time, then lays the start and
     * drugs buttons out as one centred block. The start button's left edge sits at diffX-2, and
     * the drugs button starts 2x before the start button's unscaled right edge. For example, with
     * a start width of 140, a drugs width of 94, x of 12 and a dialog width of 480, the block is
     * 212 wide, diffX is 134, the start goes to 132 and the drugs button to 250.
     */
    public void updateStartButtonWidth() {
        if (GameManager.getInstance().getGameModel().blackJackIsActive()) {
            startLabel.setStyle(activeStartStyle);
            startLabel.setText(bundle.get("free"));
        } else {
            startLabel.setStyle(notActiveStartStyle);
            final long remains = GameManager.getInstance().getGameModel().getBlackJackRemains();

            // remains is taken as seconds, so it is multiplied by 1000 to get the milliseconds
            // that Date expects before the shared timer format is applied.
            startLabel.setText(Common.getBlackJackTimerFormat().format(new Date(remains * 1000)));
        }

        // pack fits the button to the new text, which can also shrink it, so the width is then
        // floored at scaled 130 and the height is reset to the fixed button height.
        startButton.pack();
        startButton.setWidth(Math.max(Common.scale(130f), startButton.getWidth()));
        startButton.setHeight(Common.scale(BUTTTONS_HEIGHT));

        final float x = Common.unscale(PADDING);
        // Adding 2 makes up for the -2 shift both buttons get below, so diffX centres the
        // overlapped pair.
        final float width = Common.unscale(startButton.getWidth()) + Common.unscale(drugsButton.getWidth()) - 2 * x + 2;
        final float diffX = (getWidth() - width) / 2;

        Common.setPositionForFontsActor(startButton, diffX - 2, BUTTTONS_Y_POS);
        Common.setPositionForFontsActor(drugsButton, Common.unscale(startButton.getWidth()) + diffX - 2 * x, BUTTTONS_Y_POS);

        // The positions above are set through Common, and this call lets the group apply them to
        // its children.
        fontsGroup.recalculateChildrenPositions();
    }

    private void setListeners() {
        startButton.addListener(new ButtonInputListener(startButton) {

            @Override
            public void action() {
                // While the countdown is running, tapping start does nothing.
                if (GameManager.getInstance().getGameModel().blackJackIsActive()) {
                    // The first play goes straight to START. Later plays wrap START in an
                    // AdsEvent, so the popup is told only when that event's callback runs.
                    if (GameManager.getInstance().getGameModel().isShowedBlackJack()) {
                        AdsEvent event = new AdsEvent(() -> {
                            BlackJackPopupActor.getDialogEvents().onNext(BlackJackPrePlay.START);
                        });
                        GameManager.getInstance().getAdsEvents().onNext(event);
                    } else {
                        // The flag is set before emitting, so the next tap takes the ad branch.
                        GameManager.getInstance().getGameModel().setupShowedBlackJack();
                        BlackJackPopupActor.getDialogEvents().onNext(BlackJackPrePlay.START);
                    }
                }
            }
        });

        closeButton.addListener(new ButtonInputListener(closeButton) {
            @Override
            public void action() {
                BlackJackPopupActor.getDialogEvents().onNext(BlackJackPrePlay.CLOSE);
            }
        });

        drugsButton.addListener(new ButtonInputListener(drugsButton) {

            @Override
            public void action() {
                BlackJackPopupActor.getDialogEvents().onNext(BlackJackPrePlay.DRUGS);
            }
        });
    }

    /**
     * Both setColor overloads forward to fontsGroup so its text fades and tints together with the
     * dialog.
     */
    @Override
    public void setColor(Color color) {
        super.setColor(color);
        fontsGroup.setColor(color);
    }

    @Override
    protected void setStage(Stage stage) {
        super.setStage(stage);

        // Removal from a stage passes null and is skipped; only attaching refreshes the label and
        // the layout before the first act tick.
        if (stage != null) {
            updateStartButtonWidth();
        }
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        super.setColor(r, g, b, a);
        fontsGroup.setColor(r, g, b, a);
    }
}
