/*
 * Covers the loader when the app starts with the test server unreachable or serving an unreadable
 * config, and when it resumes after pauses of different lengths. Pauses are faked by moving the
 * model's pause timestamp back in milliseconds before resume, so 10_000 is ten seconds and 120_000
 * two minutes. Each change to the shared GameServer sits inside a try block whose finally restores
 * it, so a failed assertion cannot leave the server broken for the next test. After a retry, tests
 * wait for MainScreen with Play.until and check that the game state survived.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.model.GameModel;
import com.torromex.animarium.view.screens.LoaderScreen;
import com.torromex.animarium.view.screens.MainScreen;
import com.torromex.host.Device;
import com.torromex.host.Phone;
import com.torromex.host.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LoaderJobsTest {

    @Test
    public void withTheServerDownTheErrorPanelShowsAndItsTapRetriesOnceTheServerIsBack() throws Exception {
        GameServer.shared().setReachable(false);
        Device phone;
        try {
            phone = Phone.start(null, null);
            Play.showsWithin(phone, 10, "No connection");
            phone.waitSeconds(0.5f); // the panel slides in
        } finally {
            GameServer.shared().setReachable(true);
        }
        // Tapping the panel retries, and by then the server is reachable again.
        phone.tap(160, 300);
        Play.until(phone, 10, () -> phone.currentScreen() instanceof MainScreen);
        assertTrue(phone.screen(), phone.currentScreen() instanceof MainScreen);
        Play.shows(phone, "CollectorActor Jo");
    }

    @Test
    public void aConfigFromTheServerThatCannotBeReadShowsTheErrorPanel() throws Exception {
        // A lone brace is not valid JSON, so reading the config fails.
        GameServer.shared().putFile("config.json", "{".getBytes(StandardCharsets.UTF_8));
        try {
            Play.showsWithin(Phone.start(null, null), 10, "No connection");
        } finally {
            GameServer.shared().resetFiles();
        }
    }

    @Test
    public void afterALongPauseWithTheServerDownTheRetryGoesBackToTheGameInPlay() throws Exception {
        Device phone = Jobs.afterTutorial(null);
        GameModel model = GameManager.getInstance().getGameModel();
        phone.tap(116, 37); // buy Jo
        phone.waitSeconds(0.3f);
        phone.pause();
        // Moving the pause two minutes back makes the resume go through the loader, which then
        // meets the server down.
        model.setTimeOnPause(model.getTimeOnPause() - 120_000);
        GameServer.shared().setReachable(false);
        try {
            phone.resume();
            Play.showsWithin(phone, 10, "No connection");
            phone.waitSeconds(0.5f);
        } finally {
            GameServer.shared().setReachable(true);
        }
        phone.tap(160, 300);
        assertTrue(Play.until(phone, 10, () -> phone.currentScreen() instanceof MainScreen));
        // The retry keeps the same model object, so the purchase made before the pause still
        // stands.
        assertSame(model, GameManager.getInstance().getGameModel());
        model.addEnergy(100);
        phone.tap(116, 37); // buy a second Jo
        phone.waitSeconds(0.3f);
        // A label "2" followed by the Level label shows Jo's second item.
        assertTrue(phone.screen(), Pattern.compile("\"2\"\n *Label - [-\\d ]+\"Level\"").matcher(phone.screen()).find());
    }

    @Test
    public void aPassThroughTheLoaderLeavesNoTexturesBehind() {
        Device phone = Jobs.afterTutorial(null);
        GameModel model = GameManager.getInstance().getGameModel();
        // The count of managed textures is taken before the pause and must be the same after the
        // loader hands back to MainScreen.
        int textures = Texture.getNumManagedTextures();
        phone.pause();
        model.setTimeOnPause(model.getTimeOnPause() - 120_000);
        phone.resume();
        assertTrue(phone.screen(), phone.currentScreen() instanceof LoaderScreen);
        assertTrue(Play.until(phone, 10, () -> phone.currentScreen() instanceof MainScreen));
        assertEquals(textures, Texture.getNumManagedTextures());
    }

    @Test
    public void aShortPauseResumesInPlaceALongOneGoesThroughTheLoaderAndCatchesUp() {
        Device phone = Jobs.afterTutorial(null);
        GameModel model = GameManager.getInstance().getGameModel();
        phone.tap(116, 37); // the energy button buys Jo
        phone.waitSeconds(0.3f);
        assertEquals(1, model.getCollectorById(0).getItemsCount());

        phone.pause();
        model.setTimeOnPause(model.getTimeOnPause() - 10_000); // 10 s away, under cheaterTime
        long timeUpdate = model.getTimeUpdate();
        phone.resume();
        phone.frames(2);
        assertTrue(phone.currentScreen() instanceof MainScreen);
        // The time update must move on by at least the ten seconds spent away.
        assertTrue("the gap is replayed", model.getTimeUpdate() - timeUpdate >= 10_000);

        Play.until(phone, 3, () -> model.getCollectorById(0).isFull());
        phone.tap(160, 180); // collect Jo's energy
        phone.pause();
        model.setTimeOnPause(model.getTimeOnPause() - 120_000); // 2 min away: over cheaterTime and the offline-bonus time
        model.setTimeUpdate(model.getTimeUpdate() - 120_000);
        phone.resume();
        assertTrue(phone.screen(), phone.currentScreen() instanceof LoaderScreen);
        assertTrue(Play.until(phone, 10, () -> phone.currentScreen() instanceof MainScreen));
        Play.showsWithin(phone, 2, "OfflineBonusActor");
    }
}
