/*
 * Builds the lucky-offer panel: a full-width background, close and buy buttons, a crossed-out old
 * price, two reward rows for brains and drugs, a live countdown and a title. The constructor takes
 * the first purchase flagged lucky from GameConfig and throws if there is none. Every label and
 * reward row goes into fontsGroup, which is added only after its children are placed, while the
 * price strike image is added last to the group itself. The buttons reach the rest of the game
 * only through the MainScreenEvents blackout and notification streams and GameManager.buyPurchase.
 */
package com.torromex.animarium.view.actors;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.common.Common;
import com.torromex.animarium.common.Timer;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.Purchase;
import com.torromex.animarium.view.ButtonInputListener;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.animarium.view.events.Blackout;
import com.torromex.animarium.view.events.Notification;
import com.torromex.animarium.view.widgets.FontsGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static com.torromex.animarium.common.Common.createColor;
import static com.torromex.animarium.common.Common.getCurrentImageFolder;
import static com.torromex.animarium.common.Common.getCurrentPack;
import static com.torromex.animarium.common.Common.getSmallFont;
import static com.torromex.animarium.common.Common.realScaleToInt;
import static com.torromex.animarium.common.Common.unscale;

public class LuckyActor extends Group {
    private static final String TAG = LuckyActor.class.getSimpleName();
    private final FontsGroup fontsGroup = new FontsGroup();
    final I18NBundle bundle;
    /**
     * Formats a duration as HH:mm:ss; the GMT zone set in the constructor keeps the device's
     * offset out of it, so 3725 seconds reads 01:02:05.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * Gates how often the countdown label in the constructor refreshes its text.
     */
    private final Timer luckyTimer = new Timer(1f);
    /**
     * Set by makeBrainsBlock and read later to stack the countdown above the brains row, so
     * makeBrainsBlock must run before that positioning.
     */
    private Image brainBackground;
    Purchase luckyPurchase;

    public LuckyActor(AssetManager assetManager) {
        bundle = assetManager.get("i18n/bundle", I18NBundle.class);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        // Takes the first lucky purchase in config order; any later ones are ignored.
        for (Purchase purchase : GameConfig.getInstance().getPurchases()) {
            if (purchase.isLucky()) {
                luckyPurchase = purchase;
                break;
            }
        }
        if (luckyPurchase == null) throw new RuntimeException("We haven't lucky purchase in config!");
        // finishLoading blocks until this and anything else queued on the manager is loaded, so
        // the texture can be fetched synchronously a few lines below.
        assetManager.load(getCurrentImageFolder()+ "lucky-bg.png", Texture.class);
        assetManager.finishLoading();

        TextureAtlas atlas = assetManager.get(getCurrentPack(), TextureAtlas.class);
        Texture luckyTexture = assetManager.get(getCurrentImageFolder()+ "lucky-bg.png", Texture.class);
        // Only the top band, realScaleToInt(135) high, is fixed; the rest of the image stretches
        // vertically when the height is set below.
        NinePatch ninePatch = new NinePatch(luckyTexture, 0, 0, realScaleToInt(135), 0);
        // Scale factor that makes the texture as wide as the world; 1f keeps the division in
        // floating point, e.g. a 1080-wide world over a 540-wide texture gives 2.0.
        float scale = 1f * IdiotsGame.getWorldWidth() / ninePatch.getTexture().getWidth();
        ninePatch.scale(scale, scale);
        Image background = new Image(new NinePatchDrawable(ninePatch));
        // Leaves 84 units (64 + 20) of world height uncovered.
        background.setSize(IdiotsGame.getWorldWidth(), IdiotsGame.getWorldHeight() - 64 - 20);
        addActor(background);
        // The group takes the background's size, and the later centring math reads it back through
        // getWidth().
        setSize(background.getWidth(), background.getHeight());

        // The close button reuses the yellow* variables with a gray region; they are reassigned
        // for the buy button below.
        TextureRegion yellowBg = atlas.findRegion("button-gray-38h-bg");
        NinePatch yellowNp = new NinePatch(yellowBg, realScaleToInt(16), realScaleToInt(16), realScaleToInt(6),
                realScaleToInt(18));
        LabelStyle yellowStyle = new LabelStyle(Common.getLargeFont(), null);
        yellowStyle.background = new NinePatchDrawable(yellowNp);
        Label backButton = new Label("×", yellowStyle);
        // center alignment
        backButton.setAlignment(1);
        backButton.setSize(Common.scale(80), Common.scale(60));
        // Sits 10 units below the group's bottom edge; the buy button copies this y.
        backButton.setY(-10);
        backButton.addListener(new ButtonInputListener(backButton) {
            @Override
            public void action() {
                // Closing only emits Blackout.NONE on the shared stream; the panel is not removed
                // here.
                MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
            }
        });
        fontsGroup.addActor(backButton);

        yellowBg = atlas.findRegion("button-yellow-38h-bg");
        yellowNp = new NinePatch(yellowBg, realScaleToInt(16), realScaleToInt(16), realScaleToInt(6),
                realScaleToInt(18));
        yellowStyle = new LabelStyle(Common.getNormalFont(), Color.WHITE);
        yellowStyle.background = new NinePatchDrawable(yellowNp);
        Label buyButton = new Label(luckyPurchase.getPrice(), yellowStyle);
        buyButton.setSize(Common.scale(130), Common.scale(60));
        // Centred horizontally: the group width minus the unscaled button width, halved.
        buyButton.setPosition((getWidth() - unscale(buyButton.getWidth())) / 2f, backButton.getY());

        buyButton.setAlignment(1);
        fontsGroup.addActor(buyButton);
        buyButton.addListener(new ButtonInputListener(buyButton) {
            @Override
            public void action() {
                // A full blackout is raised before the purchase starts, and each of the two
                // callbacks below lowers it again, so the overlay is lifted on success and on
                // failure alike.
                MainScreenEvents.instance().getBlackouts().onNext(Blackout.FULL);
                GameManager.getInstance().buyPurchase(luckyPurchase, () -> {
                    // On success the lucky offer is disabled before the success notification goes
                    // out.
                    GameManager.getInstance().disableLucky();
                    MainScreenEvents.instance().getNotifications()
                            .onNext(new Notification(Notification.Type.SUCCESS, bundle.get("drugsBought")));
                    MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
                }, () ->  {
                    MainScreenEvents.instance().getNotifications()
                            .onNext(new Notification(Notification.Type.FAIL, bundle.get("boughtFail")));
                    MainScreenEvents.instance().getBlackouts().onNext(Blackout.NONE);
                });
            }
        });
        // Fixed text, not taken from luckyPurchase; the strike image added at the end of the
        // constructor is centred over it.
        Label oldPriceLabel = new Label("1 120 ₽", new LabelStyle(Common.getCustomSizeFont(22),
                Color.WHITE));
        // Placed above the buy button: the button's y plus its unscaled height plus 12.
        oldPriceLabel.setPosition(
                (getWidth() - unscale(oldPriceLabel.getWidth())) / 2f,
                buyButton.getY() + unscale(buyButton.getHeight() + 12)
        );
        fontsGroup.addActor(oldPriceLabel);

        // The brains row must be built before the countdown label, which is positioned from
        // brainBackground.
        makeBrainsBlock(assetManager);
        makeDrugsBlock(assetManager);

        LabelStyle luckyTimerStyle = new LabelStyle(getSmallFont(), Common.getBaseColor());
        TextureRegion yellowLuckyBg = atlas.findRegion("mark-yellow-bg");
        NinePatch yellowLuckyNp = new NinePatch(yellowLuckyBg, realScaleToInt(10), realScaleToInt(10), realScaleToInt(1),
                realScaleToInt(3));
        // Scales the marker so its width becomes Common.scale(54).
        scale = Common.scale(54) / yellowLuckyBg.getRegionWidth();
        yellowLuckyNp.scale(scale, scale);
        luckyTimerStyle.background = new NinePatchDrawable(yellowLuckyNp);
        // Starts with no text; its first text, size and centred x come from act once luckyTimer
        // reports a positive value.
        Label luckyTime = new Label(null, luckyTimerStyle) {
            @Override
            public void act(float delta) {
                super.act(delta);
                if (luckyTimer.act(delta) > 0) {
                    float time = GameManager.getInstance().getGameModel().getLuckyTime();
                    // Lucky time is read as seconds and turned into milliseconds for Date, so 90.5
                    // becomes 90500 ms and reads 00:01:30.
                    setText(format.format(new Date((long) (time * 1000))));
                    // pack resizes the label to the new text so the centring below uses the
                    // current width.
                    pack();
                    setX(Common.scale((IdiotsGame.getWorldWidth() - unscale(getWidth())) / 2f));
                }
            }
        };
        luckyTimer.makeNow();
        // Stacked 20 units above the top of the brains row.
        luckyTime.setY(brainBackground.getY() + unscale(brainBackground.getHeight()) + 20);
        // Provisional x until the first refresh in act recentres the label.
        luckyTime.setX(IdiotsGame.getWorldWidth() / 2);
        fontsGroup.addActor(luckyTime);
        Label titleLabel = new Label(bundle.get("luckyPurchase"), new LabelStyle(Common.getNormalFont(), Color.WHITE));
        titleLabel.setAlignment(1);
        // With zero width and centre alignment the text is centred on the x given below, the
        // middle of the world.
        titleLabel.setWidth(0);
        // Sits 26 units above the countdown.
        titleLabel.setPosition(IdiotsGame.getWorldWidth() / 2, luckyTime.getY() + 26);
        fontsGroup.addActor(titleLabel);

        // fontsGroup is sized to match the panel and added after all its children are placed.
        fontsGroup.setSize(getWidth(), getHeight());
        addActor(fontsGroup);

        // Added to the group after fontsGroup, so it draws on top of the old price text.
        Image oldPriceStrike = new Image(atlas.findRegion("old-price-strike"));
        oldPriceStrike.setSize(128, 8);
        oldPriceStrike.setPosition(
                (getWidth() - oldPriceStrike.getWidth()) / 2f,
                oldPriceLabel.getY() + (unscale(oldPriceLabel.getHeight()) - oldPriceStrike.getHeight()) / 2f
        );
        addActor(oldPriceStrike);
    }

    /**
     * Builds the brains reward row at y 152: a colour block, the currency icon at its right edge,
     * the bonus count to the icon's left and a small caption beneath. It assigns the
     * brainBackground field that the constructor later reads.
     */
    public void makeBrainsBlock(AssetManager assetManager) {
        brainBackground = makeColorButton(createColor(255, 0x4c, 0x8b));
        brainBackground.setPosition(
                (IdiotsGame.getWorldWidth() - unscale(brainBackground.getWidth())) / 2f,
                152
        );
        fontsGroup.addActor(brainBackground);

        Image brainsLogo = new Image(assetManager.get(getCurrentPack(), TextureAtlas.class).findRegion("cur-brains"));
        brainsLogo.setSize(Common.scale(24), Common.scale(24));
        // The icon sits 8 units in from the block's right edge and 18 above its bottom.
        brainsLogo.setPosition(
                brainBackground.getX() + unscale(brainBackground.getWidth()) - unscale(
                        brainsLogo.getWidth()) - 8,
                brainBackground.getY() + 18
        );
        fontsGroup.addActor(brainsLogo);
        Label brainCount = new Label("+" + luckyPurchase.getBrains(),
                new LabelStyle(Common.getNormalFont(), Color.WHITE));
        // right alignment
        brainCount.setAlignment(16);
        // Zero size with right alignment makes the text end at its x, two units left of the icon.
        brainCount.setSize(0, 0);
        brainCount.setPosition(brainsLogo.getX() - 2, brainsLogo.getY() + 11.5f);
        fontsGroup.addActor(brainCount);
        Label brainExplain = new Label(bundle.get("forBoosts"),
                new LabelStyle(Common.getSmallFont(), Color.WHITE));
        brainExplain.setAlignment(16);
        brainExplain.setPosition(brainBackground.getX() + unscale(brainBackground.getWidth()) - 8,
                brainBackground.getY() + 5);
        // Zero width with right alignment makes the caption end 8 units in from the block's right
        // edge.
        brainExplain.setWidth(0);
        fontsGroup.addActor(brainExplain);
    }

    /**
     * Same layout as makeBrainsBlock, 52 units lower at y 100 and showing the purchase's drugs
     * amount; its colour block is a local, so the brainBackground field is left unchanged.
     */
    public void makeDrugsBlock(AssetManager assetManager) {
        Image brainBackground = makeColorButton(createColor(92, 213, 63));
        brainBackground.setPosition(
                (IdiotsGame.getWorldWidth() - unscale(brainBackground.getWidth())) / 2f,
                100
        );
        fontsGroup.addActor(brainBackground);

        Image brainsLogo = new Image(assetManager.get(getCurrentPack(), TextureAtlas.class).findRegion("cur-drugs"));
        brainsLogo.setSize(Common.scale(24), Common.scale(24));
        brainsLogo.setPosition(
                brainBackground.getX() + unscale(brainBackground.getWidth()) - unscale(
                        brainsLogo.getWidth()) - 8,
                brainBackground.getY() + 18
        );
        fontsGroup.addActor(brainsLogo);
        Label brainCount = new Label("+" + luckyPurchase.getDrugs(),
                new LabelStyle(Common.getNormalFont(), Color.WHITE));
        brainCount.setAlignment(16);
        brainCount.setSize(0, 0);
        brainCount.setPosition(brainsLogo.getX() - 2, brainsLogo.getY() + 11.5f);
        fontsGroup.addActor(brainCount);
        Label brainExplain = new Label(bundle.get("brainForAll"),
                new LabelStyle(Common.getSmallFont(), Color.WHITE));
        brainExplain.setAlignment(16);
        brainExplain.setPosition(brainBackground.getX() + unscale(brainBackground.getWidth()) - 8,
                brainBackground.getY() + 5);
        brainExplain.setWidth(0);
        fontsGroup.addActor(brainExplain);
    }

    /**
     * Solid block of the given colour, half the world width wide and 50 high, both passed through
     * Common.scale.
     */
    protected Image makeColorButton(Color color) {
        Image ret = new Image(Common.getTexture(color));
        ret.setSize(Common.scale(IdiotsGame.getWorldWidth() / 2), Common.scale(50));
        return ret;
    }
}
