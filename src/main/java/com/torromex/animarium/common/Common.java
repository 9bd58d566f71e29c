package com.torromex.animarium.common;

import com.badlogic.I18NBundle;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.torromex.animarium.IdiotsGame;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.Collector;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.MusicState;
import com.torromex.animarium.model.artifact.Artifact;
import com.torromex.animarium.model.artifact.Boost;
import com.torromex.animarium.view.OriginActorValue;
import com.torromex.animarium.view.controllers.MainScreenEvents;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import rx.Subscription;

/**
 * Static helpers shared by the views: scaling between world units and screen pixels, asset
 * folders, fonts, colours, number and time texts, sounds and show/hide effects.
 */
public final class Common {

    /**
     * Set once fonts were made in this process; IdiotsGame.create then destroys the old ones.
     */
    public static boolean initialize;

    public static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    private static final String BUNDLE = "i18n/bundle";
    /** Pixel size of the glyphs in rubik.fnt. */
    private static final float FONT_BASE_SIZE = 15f;
    private static final int SMALL_FONT_SIZE = 12;
    private static final int NORMAL_FONT_SIZE = 16;
    private static final int LARGE_FONT_SIZE = 24;
    private static final float SHOW_TIME = 0.2f;
    private static final float HIDE_TIME = 0.2f;

    private static final Map<Integer, BitmapFont> fonts = new HashMap<>();
    private static final Map<Integer, Texture> textures = new HashMap<>();
    private static final Map<Integer, Sound> idiotSounds = new HashMap<>();
    private static String[] multipliers = new String[0];
    private static DateFormat blackJackTimerFormat;

    private Common() {
    }

    // scaling

    /** World units to screen pixels. */
    public static float scale(float value) {
        return value * IdiotsGame.getScale();
    }

    /** Screen pixels to world units. */
    public static float unscale(float value) {
        return value / IdiotsGame.getScale();
    }

    public static int scaleToInt(float value) {
        return (int) scale(value);
    }

    /** World units to pixels of the atlas, whose density is one pixel per world unit. */
    public static float realScale(float value) {
        return value;
    }

    public static int realScaleToInt(float value) {
        return Math.round(realScale(value));
    }

    // assets

    public static String getCurrentPack() {
        return "pack/pack.atlas";
    }

    public static String getCurrentImageFolder() {
        return "images/";
    }

    public static String getCurrentFontFolder() {
        return "fonts/";
    }

    // fonts

    public static BitmapFont getSmallFont() {
        return getCustomSizeFont(SMALL_FONT_SIZE);
    }

    public static BitmapFont getNormalFont() {
        return getCustomSizeFont(NORMAL_FONT_SIZE);
    }

    public static BitmapFont getLargeFont() {
        return getCustomSizeFont(LARGE_FONT_SIZE);
    }

    /**
     * The font at size world units, in screen pixels. Made on the first call for each size, from
     * the internal font file, so it does not wait for the AssetManager.
     */
    public static BitmapFont getCustomSizeFont(int size) {
        BitmapFont font = fonts.get(size);
        if (font == null) {
            font = new BitmapFont(Gdx.files.internal(getCurrentFontFolder() + "rubik.fnt"));
            font.getData().setScale(scale(size) / FONT_BASE_SIZE);
            font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            fonts.put(size, font);
        }
        return font;
    }

    /**
     * Disposes the fonts and the solid textures, and forgets the sounds, which belonged to the
     * previous graphics and audio of the app.
     */
    public static void destroyFonts() {
        for (BitmapFont font : fonts.values()) {
            font.dispose();
        }
        fonts.clear();
        for (Texture texture : textures.values()) {
            texture.dispose();
        }
        textures.clear();
        idiotSounds.clear();
    }

    // colours

    public static Color getBaseColor() {
        return createColor(74, 74, 96);
    }

    public static Color getBlueColor() {
        return createColor(77, 195, 255);
    }

    public static Color getGrayColor() {
        return createColor(156, 164, 168);
    }

    public static Color getGreenColor() {
        return createColor(92, 213, 63);
    }

    public static Color getPinkColor() {
        return createColor(255, 76, 139);
    }

    public static Color getBlackJackTimerColor() {
        return createColor(255, 221, 87);
    }

    public static Color createColor(int r, int g, int b) {
        return createColor(r, g, b, 1f);
    }

    /**
     * @param a alpha, 0..1
     */
    public static Color createColor(int r, int g, int b, float a) {
        return new Color(r / 255f, g / 255f, b / 255f, a);
    }

    /** A 1×1 texture of the colour, one per colour. */
    public static Texture getTexture(Color color) {
        int key = Color.rgba8888(color);
        Texture texture = textures.get(key);
        if (texture == null) {
            Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
            pixmap.setColor(color);
            pixmap.fill();
            texture = new Texture(pixmap);
            pixmap.dispose();
            textures.put(key, texture);
        }
        return texture;
    }

    // texts

    /**
     * Reads the bundle's comma-separated suffixes of thousand, million, … (key numberSuffixes).
     */
    public static void initMultipliers(I18NBundle bundle) {
        multipliers = bundle.get("numberSuffixes").split(",");
    }

    /**
     * Below 1000 the number itself; above, the number in the largest thousands power that has a
     * suffix, with up to two decimals cut (not rounded) and the suffix: 1500 gives "1.5K".
     */
    public static String coolFormatString(BigInteger value) {
        return coolFormatString(value, RoundingMode.DOWN);
    }

    /**
     * As {@link #coolFormatString(BigInteger)}; with roundUp the decimals are rounded up, so a
     * price is never shown below what it is: 1501 gives "1.51K".
     */
    public static String coolFormatString(BigInteger value, boolean roundUp) {
        return coolFormatString(value, roundUp ? RoundingMode.UP : RoundingMode.DOWN);
    }

    private static String coolFormatString(BigInteger value, RoundingMode roundingMode) {
        int power = 0;
        BigInteger thousands = value.abs().divide(BigInteger.valueOf(1000));
        while (thousands.signum() > 0 && power < multipliers.length) {
            power++;
            thousands = thousands.divide(BigInteger.valueOf(1000));
        }
        if (power == 0) {
            return value.toString();
        }
        BigDecimal shortValue = new BigDecimal(value).movePointLeft(3 * power).setScale(2, roundingMode);
        return shortValue.stripTrailingZeros().toPlainString() + multipliers[power - 1].trim();
    }

    public static String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * The two largest non-zero units of the duration, e.g. "1h 5m" or "45s"; "0s" for less than a
     * second.
     */
    public static String getTimeString(AssetManager assetManager, long millis) {
        I18NBundle bundle = assetManager.get(BUNDLE, I18NBundle.class);
        long seconds = Math.max(0, millis / 1000);
        long[] values = {seconds / 86400, seconds / 3600 % 24, seconds / 60 % 60, seconds % 60};
        String[] units = {bundle.get("timeDays"), bundle.get("timeHours"), bundle.get("timeMinutes"),
                bundle.get("timeSeconds")};
        StringBuilder text = new StringBuilder();
        int parts = 0;
        for (int i = 0; i < values.length && parts < 2; i++) {
            if (values[i] != 0) {
                if (parts > 0) {
                    text.append(' ');
                }
                text.append(values[i]).append(units[i]);
                parts++;
            }
        }
        return parts == 0 ? "0" + units[3] : text.toString();
    }

    /** HH:mm:ss of a duration given as a date from 0 (GMT). */
    public static DateFormat getBlackJackTimerFormat() {
        if (blackJackTimerFormat == null) {
            blackJackTimerFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
            blackJackTimerFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }
        return blackJackTimerFormat;
    }

    /** The bundle text idiotName_&lt;collector id&gt;. */
    public static String getIdiotName(AssetManager assetManager, Collector collector) {
        return assetManager.get(BUNDLE, I18NBundle.class).get("idiotName_" + collector.getId());
    }

    /**
     * The artifact's title key formatted with its value ({0}: a duration for a time skip, else
     * the number) and the name of its target idiot ({1}, empty for all idiots).
     */
    public static String getArtifactDescription(AssetManager assetManager, Artifact artifact) {
        I18NBundle bundle = assetManager.get(BUNDLE, I18NBundle.class);
        String value;
        if (artifact.getBoost() == Boost.TIME_WASTE) {
            value = getTimeString(assetManager, (long) (artifact.getValue() * 1000));
        } else {
            value = BigDecimal.valueOf(artifact.getValue()).stripTrailingZeros().toPlainString();
        }
        String target = artifact.getTargetIdiot() >= 0
                ? bundle.get("idiotName_" + artifact.getTargetIdiot()) : "";
        return bundle.format(artifact.getTitle(), value, target);
    }

    /** The config artifact named by tutorialImproveArtifact, or null. */
    public static Artifact getTutorialArtifact() {
        String name = GameConfig.getInstance().getTutorialImproveArtifact();
        for (Artifact artifact : GameConfig.getInstance().getArtifacts()) {
            if (artifact.getName().equals(name)) {
                return artifact;
            }
        }
        return null;
    }

    // sounds

    /** The sound of the collector, music/idiot_&lt;id&gt;.mp3, made on the first call. */
    public static Sound getIdiotSound(int collectorId) {
        Sound sound = idiotSounds.get(collectorId);
        if (sound == null) {
            sound = Gdx.audio.newSound(Gdx.files.internal("music/idiot_" + collectorId + ".mp3"));
            idiotSounds.put(collectorId, sound);
        }
        return sound;
    }

    /** Plays unless the player turned sounds off. */
    public static void playSound(Sound sound) {
        MusicState state = GameManager.getInstance().getMusicState();
        if (state == MusicState.ALL || state == MusicState.SOUND) {
            sound.play();
        }
    }

    /** Plays unless the player turned music off. */
    public static void playMusic(Music music) {
        MusicState state = GameManager.getInstance().getMusicState();
        if (state == MusicState.ALL || state == MusicState.MUSIC) {
            music.play();
        }
    }

    public static void stopMusic(Music music) {
        if (music != null) {
            music.stop();
        }
    }

    // actors

    /**
     * Fades the actor in from transparent. Drops its pending actions first, so a hide still
     * running does not remove it.
     */
    public static void showActor(Actor actor) {
        actor.clearActions();
        actor.addAction(Actions.sequence(Actions.alpha(0), Actions.fadeIn(SHOW_TIME)));
    }

    /**
     * Fades the actor out and removes it, if it has a parent.
     *
     * @return whether the actor had a parent
     */
    public static boolean hideActor(Actor actor) {
        if (actor.getParent() == null) {
            return false;
        }
        actor.addAction(Actions.sequence(Actions.fadeOut(HIDE_TIME), Actions.removeActor(actor)));
        return true;
    }

    public static float getHideTime() {
        return HIDE_TIME;
    }

    /** A new endless pulse around the actor's origin. */
    public static Action getHeartAnimation() {
        return Actions.forever(Actions.sequence(
                Actions.scaleTo(1.15f, 1.15f, 0.3f),
                Actions.scaleTo(1f, 1f, 0.3f)));
    }

    /** The x FontsGroup.addActor stored for the actor, in world units. */
    public static float getXFromFontsActor(Actor actor) {
        return ((OriginActorValue) actor.getUserObject()).x;
    }

    public static float getYFromFontsActor(Actor actor) {
        return ((OriginActorValue) actor.getUserObject()).y;
    }

    public static void setXForFontsActor(Actor actor, float x) {
        actor.setUserObject(((OriginActorValue) actor.getUserObject()).x(x));
    }

    public static void setYForFontsActor(Actor actor, float y) {
        actor.setUserObject(((OriginActorValue) actor.getUserObject()).y(y));
    }

    public static void setPositionForFontsActor(Actor actor, float x, float y) {
        actor.setUserObject(((OriginActorValue) actor.getUserObject()).x(x).y(y));
    }

    /**
     * Drops the old back-button subscription; on a stage, subscribes onBack to the back button
     * (run on the render thread) and returns that subscription, else returns null.
     */
    public static Subscription checkStateAndBackSubscription(Subscription old, Stage stage, Runnable onBack) {
        if (old != null) {
            old.unsubscribe();
        }
        if (stage == null) {
            return null;
        }
        return MainScreenEvents.instance().getBackButtonEvents()
                .subscribe(ignore -> Gdx.app.postRunnable(onBack));
    }
}
