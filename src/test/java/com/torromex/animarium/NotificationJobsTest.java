/*
 * Checks with Robolectric that going to the background turns the game's state into wake-up alarms,
 * that starting or returning to the app removes them, and that a fired alarm posts a notification
 * which opens the game. Both tests read the shadow alarm manager through scheduled(), which keys
 * each pending alarm by the ID extra of its broadcast intent. assertAlarm then checks an alarm's
 * type, title, message and trigger time. The app context and alarm manager fields are taken from
 * Robolectric's application anew for each test instance.
 */
package com.torromex.animarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.torromex.animarium.controller.GameManager;
import com.torromex.animarium.controller.ModelGenerator;
import com.torromex.animarium.model.Chest;
import com.torromex.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    @Test
    public void pauseSchedulesTheNotificationsAndStartAndResumeCancelThem() {
        // an alarm left by the last run
        alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60_000, PendingIntent.getBroadcast(app, 3,
                new Intent(app, AlarmReceiver.class).putExtra(AlarmReceiver.ID, 3), PendingIntent.FLAG_CANCEL_CURRENT));
        // The alarm with ID 3 set just above must be gone once the app is ready, so the assertion
        // below shows that startup clears alarms left from a previous run.
        Device phone = Shell.ready();
        assertEquals(0, scheduled().size());
        Chest chest = ModelGenerator.getInstance().generateChest();
        GameManager.getInstance().getGameModel().addChest(chest);
        GameManager.getInstance().resetRubby();

        // Read before the pause so that the expected trigger times (now plus 30 s, 60 s, one day)
        // are measured from the same moment; assertAlarm allows 1000 ms of drift.
        long now = System.currentTimeMillis();
        phone.pause();
        phone.frames(1);
        assertEquals("You can start opening a chest", ShadowToast.getTextOfLatestToast());
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> set = scheduled();
        // The TreeMap orders the keys, so this string is stable regardless of the order the shadow
        // returns alarms; alarm 4 is required to exist but its contents are not checked.
        assertEquals("[0, 3, 4, 5]", set.keySet().toString());
        assertAlarm(set.get(0), "Rubby calmed down", "Come back and wake Rubby up", now + 30_000);
        assertAlarm(set.get(3), "Your idiots are bored", "Come back and play", now + 60_000);
        assertAlarm(set.get(5), "Your idiots are bored", "Come back and play", now + 86_400_000);

        phone.resume();
        // Resuming must cancel every alarm that the pause scheduled.
        assertEquals(0, scheduled().size());
        GameManager.getInstance().startOpenChest(chest);
        phone.pause();
        phone.frames(1);
        // The chest alarm (ID 2) appears only once a chest is being opened; its time is now plus
        // the chest's open time in seconds converted to ms, e.g. an open time of 1.5 gives now +
        // 1500.
        assertAlarm(scheduled().get(2), "Chest opened", "Your chest is ready, come and look inside", System.currentTimeMillis() + (long) (chest.getOpenTime() * 1000));
    }

    @Test
    public void anAlarmShowsANotificationThatOpensTheGame() throws Exception {
        Device phone = Shell.ready();
        GameManager.getInstance().resetRubby();
        phone.pause();
        phone.frames(1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());

        // the phone's clock reaches Rubby's alarm
        shadowOf(alarms).fireAlarm(scheduled().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(notifications).size());
        Notification rubby = shadowOf(notifications).getNotification(0);
        assertEquals("Rubby calmed down", rubby.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back and wake Rubby up", rubby.extras.getString(Notification.EXTRA_TEXT));
        // The notification must be auto-cancelling, so tapping it removes it from the shade.
        assertTrue((rubby.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Sending the content intent should start the launcher activity, which the shadow
        // application records as the next started activity.
        rubby.contentIntent.send();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AndroidLauncher.class.getName(), opened.getComponent().getClassName());
    }

    /**
     * Builds an ID-to-alarm map from the ID extra of each alarm's saved intent; an alarm without
     * the extra lands under -1, and if two alarms share an ID the later one in the shadow's list
     * replaces the earlier.
     */
    private Map<Integer, ShadowAlarmManager.ScheduledAlarm> scheduled() {
        Map<Integer, ShadowAlarmManager.ScheduledAlarm> byId = new TreeMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            byId.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra(AlarmReceiver.ID, -1), alarm);
        }
        return byId;
    }

    /**
     * Checks a single scheduled alarm against the expected notification texts and trigger time.
     */
    private static void assertAlarm(ShadowAlarmManager.ScheduledAlarm alarm, String title, String message, long at) {
        // The title doubles as the failure message, so a missing alarm names the notification it
        // was expected to carry.
        assertNotNull(title, alarm);
        Bundle extras = shadowOf(alarm.operation).getSavedIntent().getExtras();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(title, extras.getString(AlarmReceiver.TITLE));
        assertEquals(message, extras.getString(AlarmReceiver.MESSAGE));
        // Delta of 1000 ms because the test reads the clock before the pause while the app reads
        // it during the pause.
        assertEquals(title, at, alarm.triggerAtTime, 1000);
    }
}
