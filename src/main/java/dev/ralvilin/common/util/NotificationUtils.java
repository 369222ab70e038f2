/*
 * Posts a system notification that opens a given activity when tapped. The shorter overload passes
 * a null bundle to the full one, which wraps an Intent for the target class in a PendingIntent,
 * builds the notification, and then edits its public fields for sound, vibration, lights and flags
 * before posting it.
 */
package dev.ralvilin.common.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import dev.ralvilin.R;

/**
 * Utility to perform some operations of notification messages.
 */

public class NotificationUtils {

    public static <T> void notify(Context context, String title, String message, String subTitle, int idNotification, Class<T> clazz) {
        notify(context, title, message, subTitle, idNotification, clazz, null);
    }

    public static <T> void notify(Context context, String title, String message, String subTitle, int idNotification, Class<T> clazz, Bundle bundle) {
        final NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // The request code is the current time cast to an int, so it changes between calls and
        // separate calls do not share one PendingIntent.
        PendingIntent notifyIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, 0);


        Notification note = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(notifyIntent)
                .setAutoCancel(true).build();
        note.defaults |= Notification.DEFAULT_SOUND;
        note.defaults |= Notification.DEFAULT_VIBRATE;
        note.defaults |= Notification.DEFAULT_LIGHTS;
        // This plain assignment replaces all flags set by the builder, so FLAG_SHOW_LIGHTS must be
        // ORed in afterwards or it would be lost.
        note.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONGOING_EVENT;
        note.ledARGB = Color.GREEN;
        note.ledOnMS = 300;
        note.ledOffMS = 1000;
        note.flags |= Notification.FLAG_SHOW_LIGHTS;
        // Posting again with the same idNotification replaces the notification shown under that
        // id.
        mgr.notify(idNotification, note);
    }
}
