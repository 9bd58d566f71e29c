/*
 * Shows the game's notifications on Android. A delay of zero shows a toast at once; any other
 * delay schedules an AlarmManager broadcast to AlarmReceiver, which posts the notification when it
 * fires. Cancelling rebuilds the matching broadcast PendingIntents for a range of ids and cancels
 * their alarms.
 */
package com.torromex.animarium;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torromex.animarium.model.GameConfig;
import com.torromex.animarium.view.NotificationsHandler;

public class AndroidNotificationAdapter implements NotificationsHandler {

    private static final String TAG = AndroidNotificationAdapter.class.getSimpleName();
    private Activity gameActivity;

    public AndroidNotificationAdapter(Activity activity) {
        this.gameActivity = activity;
    }

    @Override
    public void showNotification(int id, String title, final String text, float time) {

        // Only an exact zero shows a toast; for example, 0.0 gives a toast while 0.5 schedules an
        // alarm.
        if (Float.compare(0, time) == 0) {
            // Toasts must be made on the main looper, and this method may be called from another
            // thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(gameActivity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            Intent myIntent = new Intent(gameActivity, AlarmReceiver.class);
            myIntent.putExtra(AlarmReceiver.TITLE, title);
            myIntent.putExtra(AlarmReceiver.MESSAGE, text);
            myIntent.putExtra(AlarmReceiver.ID, id);
            // Using the id as the request code keeps alarms with different ids apart.
            // FLAG_CANCEL_CURRENT replaces any alarm already pending for the same id.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(gameActivity, id, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager alarmManager = (AlarmManager) gameActivity.getSystemService(Context.ALARM_SERVICE);
            // The delay is in seconds; 2.5 becomes 2500 ms from now. RTC_WAKEUP wakes the device
            // to deliver the alarm.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (long) (time * 1000), pendingIntent);
        }
    }

    @Override
    public void cancelAllNotification() {
        // Nothing is cancelled until the game config exists, because it supplies the id range.
        if (GameConfig.getInstance() != null) {
            AlarmManager alarmManager = (AlarmManager) gameActivity.getSystemService(Context.ALARM_SERVICE);
            // Ids run from 0 to RETURN_TO_GAME's ordinal plus the number of come-back times, minus
            // one. For example, ordinal 2 and three times give ids 0 to 4.
            for (int i = 0; i < IdiotsGame.Notifications.RETURN_TO_GAME.ordinal() + GameConfig.getInstance().getComeBackTime().length; i++) {
                Intent myIntent = new Intent(gameActivity, AlarmReceiver.class);
                myIntent.putExtra(AlarmReceiver.ID, i);
                // The PendingIntent is rebuilt with the same receiver class and request code that
                // showNotification used, so it matches the scheduled alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(gameActivity, i, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                alarmManager.cancel(pendingIntent);
            }
        }
    }
}
