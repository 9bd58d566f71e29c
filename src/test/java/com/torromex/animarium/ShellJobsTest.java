/*
 * Drives the Android shell under Robolectric and checks what it does around the game. It covers
 * the services set up at start, analytics events, the feedback mail from the rate dialog, the
 * other-games page, and the exit dialog. Each test reaches the main screen through Play or Shell.
 * It then acts by taps or by pushing events into the game's managers, and reads the Android log or
 * the intents the app started.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.torromex.animarium.controller.BackbuttonManager;
import com.torromex.animarium.controller.CoreManager;
import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.controller.SqbaHelper;
import com.torromex.animarium.view.controllers.MainScreenEvents;
import com.torromex.blackbears.BlackbearsGamesManager;
import com.torromex.animarium.view.events.Blackout;
import com.torromex.host.Device;
import com.torromex.vksociallibrary.model.VkSocialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** The Android shell's own jobs: start, analytics, feedback mail, other games, exit. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    @Test
    public void theAppStartsWithCrashReportingVkAndTheShellsHandlers() throws Exception {
        Device phone = Play.toMain();
        // The identity is held in a private static of SqbaHelper, so reflection reads it directly.
        Field identity = SqbaHelper.class.getDeclaredField("sqbaData");
        identity.setAccessible(true);
        assertEquals("Animarium", ((AndroidSQBAData) identity.get(null)).getAppName());
        // The log under this tag must hold exactly this one message, so an extra or missing kit
        // start fails the test.
        assertEquals(Arrays.asList("kit started: com.crashlytics.sdk.android:crashlytics"), Shell.log("Fabric"));
        assertNotNull(VkSocialManager.getInstance());
        assertTrue(CoreManager.instance().getPlatformConnector() instanceof AndroidPlatformConnector);
        assertTrue(CoreManager.instance().getBackpressManager() instanceof BackbuttonManager);
        assertTrue(GameManager.getInstance().canShowAds());
        assertTrue(Shell.log("UnityAds").contains("initialized for game YOUR_UNITY_ADS_GAME_ID"));
        Play.shows(phone, "CollectorActor Jo");
    }

    @Test
    public void gameEventsReachAnswersAsCustomEvents() {
        Device phone = Play.toMain();
        phone.tap("Hello!");
        phone.waitSeconds(0.5f);
        // The whole analytics log is the failure message, so a wrong event shows what was sent
        // instead.
        assertTrue(Shell.log("Answers").toString(), Shell.log("Answers").contains("custom event: Idiots event {STEP_TUTORIAL=0}"));
    }

    @Test
    public void theRateDialogSendsFeedbackByMail() {
        Device phone = Shell.ready();
        GameManager.getInstance().sendRateEvent();
        phone.waitSeconds(1);
        // one star of five
        phone.tap(60, 90);
        phone.waitSeconds(0.5f);
        // Draining the started activities here drops whatever the rating tap launched, so the next
        // call sees only what "Write to us" starts.
        Shell.started(phone);
        phone.tap("Write to us");
        phone.waitSeconds(0.5f);
        List<Intent> started = Shell.started(phone);
        assertEquals(1, started.size());
        assertEquals(Intent.ACTION_CHOOSER, started.get(0).getAction());
        // The chooser wraps the real mail intent in its EXTRA_INTENT extra; the checks below read
        // that inner intent.
        Intent mail = started.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("[support@example.com]", Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("App version: 1.0\nAndroid version: 15", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theOtherGamesPageOpensAnInstalledGameElseItsStorePage() throws Exception {
        // a new process: the page's manager is kept for the process, and a test before may have set it up
        Field manager = BlackbearsGamesManager.class.getDeclaredField("INSTANCE");
        manager.setAccessible(true);
        // Clearing the static instance makes the page's manager build itself again, so it sees the
        // package setup that follows.
        manager.set(null, null);
        ComponentName two = new ComponentName("com.example.othergame.two", "com.example.othergame.two.Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Only the second game is registered as installed, with an activity that handles its own
        // URL scheme. The first game has no such entry, so its tap must fall back to the store
        // page.
        packages.addActivityIfNotPresent(two);
        IntentFilter scheme = new IntentFilter(Intent.ACTION_VIEW);
        scheme.addDataScheme("othergametwo");
        packages.addIntentFilterForActivity(two, scheme);
        Device phone = Shell.ready();
        MainScreenEvents.instance().getBlackouts().onNext(Blackout.OTHER_GAMES);
        phone.waitSeconds(1);
        // Draining here leaves only the two taps' intents for the assertions.
        Shell.started(phone);

        phone.tap(90, 389);
        phone.tap(230, 389);
        List<Intent> started = Shell.started(phone);
        assertEquals(2, started.size());
        assertEquals(Intent.ACTION_VIEW, started.get(0).getAction());
        assertEquals("market://details?id=com.example.othergame.one", started.get(0).getDataString());
        assertEquals(Intent.ACTION_MAIN, started.get(1).getAction());
        assertEquals(two, started.get(1).getComponent());
        // The flag is tested with a mask, so other flags on the launch intent do not matter.
        assertTrue((started.get(1).getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void backWithNothingOpenAsksToExitYesEndsTheAppNoStays() {
        Device phone = Shell.ready();
        phone.back();
        Play.shows(phone, "Do you really want to quit?");
        phone.tap("No");
        // Any text with "quit" still on the screen would mean the dialog was not dismissed.
        assertFalse(phone.screen().contains("quit"));
        assertFalse(phone.app().isFinishing());

        phone.back();
        phone.tap("Yes");
        // One frame lets the quit reach the activity before the check that none is left on top.
        phone.frames(1);
        assertNull(phone.top());
    }
}
