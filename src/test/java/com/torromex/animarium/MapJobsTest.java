/*
 * Drives the map on the main screen: panning and its edge arrows, the shop truck, the slot
 * machine, Rubby, the lucky offer, the music switch and the other-games page. Most taps go through
 * Scene helpers that find actors by class in the stage, and the model is read through Scene.model
 * or GameManager. holdings takes a snapshot of drugs, item counts and boosts before a pull,
 * pullTheLever returns the prize, and paid checks that the prize was added on top of the snapshot.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.model.MusicState;
import com.torromex.animarium.model.Purchase;
import com.torromex.animarium.model.pricses.BoostPrise;
import com.torromex.animarium.model.pricses.ChestPrise;
import com.torromex.animarium.model.pricses.IdiotsPrise;
import com.torromex.animarium.model.pricses.ResourcePrice;
import com.torromex.animarium.view.actors.BlackJackActor;
import com.torromex.animarium.view.actors.BlackJackPopupActor;
import com.torromex.animarium.view.actors.BlackJackPopupBackgroundActor;
import com.torromex.animarium.view.actors.BlackJackPrePlayDialog;
import com.torromex.animarium.view.actors.LuckyActor;
import com.torromex.animarium.view.actors.LuckyPriseActor;
import com.torromex.animarium.view.actors.MapActor;
import com.torromex.animarium.view.actors.MusicSwitchActor;
import com.torromex.animarium.view.actors.ShopActor;
import com.torromex.animarium.view.actors.ShopCarActor;
import com.torromex.animarium.view.actors.SpineActor;
import com.torromex.animarium.view.actors.VkSocialActor;
import com.torromex.blackbears.BlackbearsGamesManager;
import com.torromex.blackbears.BlackbearsGamesScreenController;
import com.torromex.host.Device;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map: its pan and arrows, the shop truck, black jack, Rubby, the lucky offer, the music switch and other games. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    /** A fling to the left: the map scrolls to its right end. */
    static void toTheMapsEnd(Device phone) {
        // A fast 280 px drag to the left flings the pane, and 1.2 s lets it come to rest.
        phone.drag(300, 330, 20, 330);
        phone.waitSeconds(1.2f);
    }

    static boolean onScreen(Actor arrow) {
        // Only x is checked: an arrow counts as shown when its left edge lies between 0 and the
        // device width.
        return arrow.getX() >= 0 && arrow.getX() <= Device.WIDTH;
    }

    @Test
    public void theMapPansUnderTheFingerAndItsArrowsBringWhatLiesPastTheEdge() {
        Device phone = Jobs.afterTutorial(null);
        // Resetting the lucky offer puts the gift on the map so it can be found below.
        GameManager.getInstance().resetLucky();
        phone.waitSeconds(0.5f);
        MapActor map = Scene.find(phone, MapActor.class);
        // The pane and both arrows are taken by their index among the map's children.
        ScrollPane pane = (ScrollPane) map.getChildren().get(0);
        Actor left = map.getChildren().get(2);
        Actor right = map.getChildren().get(3);
        Actor gift = Scene.find(phone, LuckyPriseActor.class);
        Actor rubby = Scene.all(map, SpineActor.class).get(0);
        assertFalse(onScreen(left));
        assertTrue("Rubby lies past the right edge", onScreen(right));
        assertTrue("VK is for Russian alone", Scene.all(map, VkSocialActor.class).isEmpty());

        float scroll = pane.getScrollX();
        toTheMapsEnd(phone);
        // The fling must move the view more than 100 px.
        assertTrue(pane.getScrollX() > scroll + 100);
        assertTrue("the gift lies past the left edge", onScreen(left));
        assertFalse(onScreen(right));

        Scene.tap(phone, left);
        phone.waitSeconds(0.5f);
        // The left arrow scrolls so the gift sits 10 px from the left edge, give or take 20 px.
        assertEquals(gift.getX() - 10, pane.getScrollX(), 20);
        assertTrue(onScreen(right));
        Scene.tap(phone, right);
        phone.waitSeconds(0.5f);
        // The right arrow scrolls so Rubby's right edge sits 10 px inside the pane's right edge;
        // with Rubby at x 900, 100 px wide, and a 320 px pane, the scroll is 690.
        assertEquals(rubby.getX() + rubby.getWidth() - pane.getWidth() + 10, pane.getScrollX(), 20);
    }

    @Test
    public void theShopTruckOpensTheShop() {
        Device phone = Jobs.afterTutorial(null);
        assertFalse(Scene.shows(phone, ShopActor.class));
        Scene.tap(phone, Scene.find(phone, ShopCarActor.class));
        phone.waitSeconds(0.5f);
        assertTrue(phone.screen(), Scene.shows(phone, ShopActor.class));
    }

    /** Pulls the lever down; returns the prize the reels stop at, once the finish dialog has risen with it. */
    static ChestPrise pullTheLever(Device phone) {
        BlackJackPopupBackgroundActor machine = Scene.find(phone, BlackJackPopupBackgroundActor.class);
        // A 60 px drag down the lever at x 298 starts the reels and uses up the lever's ready
        // state.
        phone.drag(298, 292, 298, 232);
        assertFalse(Scene.model().isBlackJackLeverReady());
        // The wait allows up to 8 s for the finish dialog, then 1.6 s for it to rise before the
        // prize is read.
        Play.showsWithin(phone, 8, "\"Done\"");
        phone.waitSeconds(1.6f);
        assertNotNull(machine.getSelectedItem());
        return machine.getSelectedItem();
    }

    /** What a prize can add to: drugs, each collector's items and the boosts got. */
    static Object[] holdings() {
        GameModel model = Scene.model();
        // Item counts are stored by collector id, so the ids must run from 0 to size - 1.
        long[] items = new long[model.getCollectors().size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = model.getCollectorById(i).getItemsCount();
        }
        // Drugs, item counts and boosts, in the order paid reads them.
        return new Object[]{model.getDrugs(), items, model.getAllBoosts()};
    }

    /** The model holds {@code prize} on top of what it held {@code before}. */
    static void paid(ChestPrise prize, Object[] before) {
        GameModel model = Scene.model();
        // Drug and item prizes are checked to the exact amount; any other prize must be a boost
        // that raises the boost total, by any amount.
        if (prize instanceof ResourcePrice) {
            assertEquals(((BigInteger) before[0]).add(((ResourcePrice) prize).value), model.getDrugs());
        } else if (prize instanceof IdiotsPrise) {
            IdiotsPrise idiots = (IdiotsPrise) prize;
            assertEquals(((long[]) before[1])[idiots.idiotsId] + idiots.count, model.getCollectorById(idiots.idiotsId).getItemsCount());
        } else {
            assertTrue(prize instanceof BoostPrise);
            assertTrue(model.getAllBoosts().compareTo((BigDecimal) before[2]) > 0);
        }
    }

    @Test
    public void blackJackIsFreeTheFirstTimeThenCostsDrugsAndItsReelsPayTheirPrize() {
        Device phone = Jobs.afterTutorial(null);
        GameModel model = Scene.model();
        toTheMapsEnd(phone);
        Scene.tap(phone, Scene.find(phone, BlackJackActor.class));
        phone.waitSeconds(0.6f);
        // The first game costs nothing.
        Play.shows(phone, "\"Free\"");
        phone.tap("Free");
        phone.waitSeconds(1f);
        assertTrue(model.isBlackJackLeverReady());
        Play.shows(phone, "Pull the lever");
        Object[] before = holdings();
        paid(pullTheLever(phone), before);
        // After a pull the machine is no longer active, so the next game has to be bought.
        assertFalse("the next game waits", model.blackJackIsActive());
        phone.tap("Done");
        phone.waitSeconds(1f);
        assertFalse(phone.screen(), Scene.shows(phone, BlackJackPopupActor.class));

        toTheMapsEnd(phone);
        Scene.tap(phone, Scene.find(phone, BlackJackActor.class));
        phone.waitSeconds(1f);
        // The second time round the Free offer is gone.
        assertFalse(phone.screen().contains("\"Free\""));
        // The second Table in the pre-play dialog is the drugs button, tapped at its horizontal
        // middle, 12 px above its bottom.
        Table drugsButton = Scene.all(Scene.find(phone, BlackJackPrePlayDialog.class), Table.class).get(1);
        BigInteger drugs = model.getDrugs();
        phone.tap(drugsButton.getX() + drugsButton.getWidth() / 2, drugsButton.getY() + 12);
        phone.waitSeconds(1f);
        // Exactly the configured drugs price is taken.
        drugs = drugs.subtract(BigInteger.valueOf(GameConfig.getInstance().getBlackJackDrugsPrize()));
        assertEquals(drugs, model.getDrugs());
        assertTrue(model.isBlackJackLeverReady());
        before = holdings();
        paid(pullTheLever(phone), before);
    }

    @Test
    public void rubbyRocksFreeTheFirstTimeAndIsProlongedAfterAnAd() {
        Device phone = Jobs.afterTutorial(null);
        GameModel model = Scene.model();
        // The configured run length, which the first run and each prolong add.
        float rubbyTime = GameConfig.getInstance().getRubbyTime();
        toTheMapsEnd(phone);
        phone.tap("Boo!");
        phone.waitSeconds(0.5f);
        assertTrue(model.isRubbyRun());
        assertEquals(rubbyTime, model.getRubbyTime(), 1);
        Play.shows(phone, "Rubby rocks!");
        // The first run shows no ad, as the ads log confirms.
        assertFalse(Shell.log("UnityAds").contains("ad shown"));

        float left = model.getRubbyTime();
        phone.tap("Prolong");
        phone.waitSeconds(0.5f);
        assertTrue(Shell.log("UnityAds").contains("ad shown"));
        // Prolonging adds another run length, capped at the maximum; with 50 s left, 60 s a run
        // and a 100 s cap, the time becomes 100.
        assertEquals(Math.min(left + rubbyTime, GameConfig.getInstance().getMaxRubyTime()), model.getRubbyTime(), 1);
    }

    @Test
    public void theLuckyGiftOpensTheLuckyOfferAndItsCrossClosesIt() {
        Device phone = Jobs.afterTutorial(null);
        GameManager.getInstance().resetLucky();
        phone.waitSeconds(0.3f);
        Scene.tap(phone, Scene.find(phone, LuckyPriseActor.class));
        phone.waitSeconds(0.5f);
        LuckyActor offer = Scene.find(phone, LuckyActor.class);
        // Each lucky purchase's price is looked up as a label inside the offer.
        for (Purchase purchase : GameConfig.getInstance().getPurchases()) {
            if (purchase.isLucky()) {
                Scene.label(offer, purchase.getPrice());
            }
        }
        Scene.tap(phone, Scene.label(offer, "×"));
        phone.waitSeconds(0.5f);
        assertFalse(Scene.shows(phone, LuckyActor.class));
        // Closing the offer leaves the lucky pack still on sale.
        assertTrue(GameManager.getInstance().canBuyLuckyPack());
    }

    @Test
    public void theMusicSwitchGoesFromMusicAndSoundToSoundToMusicToSilentAndBack() {
        Device phone = Jobs.afterTutorial(null);
        String[] labels = {"Music + Sound", "Sound", "Music", "Silent", "Music + Sound"};
        MusicState[] states = {MusicState.ALL, MusicState.SOUND, MusicState.MUSIC, MusicState.SILENT, MusicState.ALL};
        MusicSwitchActor musicSwitch = Scene.find(phone, MusicSwitchActor.class);
        // State and label are checked before each tap, so the fifth tap leaves the switch on
        // Sound.
        for (int i = 0; i < labels.length; i++) {
            assertEquals(states[i], GameManager.getInstance().getMusicState());
            assertEquals(labels[i], Scene.all(musicSwitch, Label.class).get(0).getText().toString());
            Scene.tap(phone, musicSwitch);
            phone.waitSeconds(0.2f);
        }
    }

    @Test
    public void theOtherGamesPageListsTheServersGamesOpensTheTappedOneAndClosesByCrossOrBack() throws Exception {
        // The page's manager is made once a process, by the first screen that asks; here the app makes it, as in a
        // new process, not a test that ran before in this one.
        Field manager = BlackbearsGamesManager.class.getDeclaredField("INSTANCE");
        manager.setAccessible(true);
        manager.set(null, null);
        Device phone = Jobs.afterTutorial(null);
        phone.tap("Other games");
        // Waits up to 5 s until both banners have their images loaded, not just created.
        assertTrue(phone.screen(), Play.until(phone, 5, () -> {
            List<Actor> games = Scene.all(phone.stages().get(0).getRoot(), "BannerViewController");
            return games.size() == 2 && ((Image) ((Group) games.get(0)).getChildren().get(0)).getDrawable() != null
                    && ((Image) ((Group) games.get(1)).getChildren().get(0)).getDrawable() != null;
        }));
        phone.waitSeconds(0.5f);
        Shell.started(phone);
        Scene.tap(phone, Scene.all(phone.stages().get(0).getRoot(), "BannerViewController").get(0));
        List<Intent> started = Shell.started(phone);
        // The tap on the first banner must start exactly one activity, whose data is that game's
        // store address.
        assertEquals(phone.screen(), 1, started.size());
        assertEquals("market://details?id=com.example.othergame.one", started.get(0).getDataString());

        // The × is found as a label inside the page's font group.
        Scene.tap(phone, Scene.label((Group) Scene.all(phone.stages().get(0).getRoot(), "OtherGamesFontsGroup").get(0), "×"));
        phone.waitSeconds(1f);
        assertFalse(Scene.shows(phone, BlackbearsGamesScreenController.class));
        phone.tap("Other games");
        phone.waitSeconds(0.5f);
        assertTrue(Scene.shows(phone, BlackbearsGamesScreenController.class));
        // The Back key also closes the page and leaves the main screen showing.
        phone.back();
        phone.waitSeconds(1f);
        assertFalse(Scene.shows(phone, BlackbearsGamesScreenController.class));
        assertTrue(phone.screen(), phone.screen().startsWith("MainScreen"));
    }
}
