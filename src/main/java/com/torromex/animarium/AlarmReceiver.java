/*
 * Posts a system notification when a scheduled alarm broadcast arrives. The title, text and id
 * come from intent extras stored under the TITLE, MESSAGE and ID keys, which
 * AndroidNotificationAdapter fills in. Tapping the notification opens AndroidLauncher through a
 * back stack built from its declared parent activities.
 */
package com.torromex.animarium;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * These extra keys are shared with AndroidNotificationAdapter, which writes the values this
     * receiver reads back.
     */
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String ID = "id";
    private static final String TAG = AlarmReceiver.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();

        // With auto-cancel set, the notification is removed as soon as the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(b.getString(TITLE))
                .setContentText(b.getString(MESSAGE));

        Intent resultIntent = new Intent(context, AndroidLauncher.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(AndroidLauncher.class);
        stackBuilder.addNextIntent(resultIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one
        // PendingIntent, which is updated in place.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The extra id becomes the notification id, so a later alarm with the same id replaces the
        // notification on screen rather than adding a second one.
        mNotificationManager.notify(b.getInt(ID), builder.build());
    }

}
