/*
 * Refreshes an AlertFragment's notification list when a broadcast arrives while the app is
 * visible. AppFireBaseMessagingService sends ACTION_NAME after posting each notification.
 */
package dev.ralvilin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import dev.ralvilin.common.util.AppUtils;
import dev.ralvilin.fragment.AlertFragment;

public class NotificationReceiver extends BroadcastReceiver {

    public static final String ACTION_NAME = "NOTIFICATION_RECEIVER";
    private AlertFragment alertFragment;

    public NotificationReceiver(AlertFragment alertFragment) {
        this.alertFragment = alertFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            boolean isAppOnForeGround = AppUtils.isAppVisible(context);
            // Nothing happens while the app is in the background or when no fragment was given,
            // and any exception is only printed.
            if(isAppOnForeGround) {
                if(alertFragment != null) {
                    alertFragment.getNotificationList(0, true);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
