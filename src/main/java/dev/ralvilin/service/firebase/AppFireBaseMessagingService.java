/*
 * Handles incoming Firebase messages for a logged-in user. Each message is stored as a
 * NotificationData row and the badge count is updated. A system notification is then posted on the
 * "alerts" channel, and a NotificationReceiver.ACTION_NAME broadcast lets visible screens refresh.
 * The notification's click action picks which activity opens, and the message's data map is passed
 * along as extras. Messages that arrive while no user is logged in are dropped without being
 * stored or shown.
 */
package dev.ralvilin.service.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import dev.ralvilin.PacJobDetailActivity;
import dev.ralvilin.R;
import dev.ralvilin.VehicleActivity;
import dev.ralvilin.api.DataUtils;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DateUtils;
import dev.ralvilin.data.NotificationData;
import dev.ralvilin.manager.DbQueriesManager;
import dev.ralvilin.manager.UserManager;
import dev.ralvilin.receiver.NotificationReceiver;

import java.util.Map;

public class AppFireBaseMessagingService extends FirebaseMessagingService {

    /**
     * These click-action values are matched in getPendingIntentFromClickAction. Any other value
     * gives a notification with no tap target.
     */
    public static final String CLICK_ACTION_PACJOB_DETAIL = "OPEN_PACJOB_DETAIL";
    public static final String CLICK_ACTION_VEHICLE_MAP = "OPEN_VEHICLE_MAP";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();
        try {
            // Storing happens first and catches its own errors, so a message that fails to save is
            // still shown.
            if (UserManager.getInstance().isLoggedIn()){
                saveNotificationData(remoteMessage);
                sendNotification(remoteMessage.getMessageId(), notification, data);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void sendNotification(String msgId, RemoteMessage.Notification notification, Map<String, String> data) {

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        // The channel id passed here must match the channel created below, or the notification is
        // not shown on Android 8 and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "alerts")
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setTicker(notification.getBody())
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentInfo(notification.getTitle())
                .setLargeIcon(icon)
                .setColor(getColor(R.color.colorPrimary))
                .setLights(Color.GREEN, 1000, 300)
                .setDefaults(NotificationCompat.DEFAULT_VIBRATE)
                .setPriority(4)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSmallIcon(R.mipmap.ic_launcher);

        // Without a click action no content intent is set, so tapping the notification opens
        // nothing.
        if (BeanUtils.isNotEmpty(notification.getClickAction()))
            notificationBuilder.setContentIntent(getPendingIntentFromClickAction(msgId, notification, data));

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            if (notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel that already exists does not reset its importance, so
                    // repeating this for each message keeps the user's channel settings.
                    notificationManager.createNotificationChannel(new NotificationChannel("alerts", getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
                }
                // Casting the millisecond time to int keeps only its low 32 bits. The ids still
                // differ for messages a millisecond apart, so each message gets its own
                // notification instead of replacing the last one.
                int id = (int) DateUtils.getCurrentTimeInMillis();
                notificationManager.notify(id, notificationBuilder.build());
            }

            //send broadcast to refresh ui
            Intent notificationBroadCast = new Intent(NotificationReceiver.ACTION_NAME);
            // If notify throws, this broadcast is skipped too, because both are in the same try
            // block.
            getApplicationContext().sendBroadcast(notificationBroadCast);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null for an unknown action, or when the key that action needs (PACJOB_ID or
     * OBJECT_ID) is missing or empty. Every data entry is copied into the extras, with the
     * notification flag and the message id.
     */
    private PendingIntent getPendingIntentFromClickAction(String msgId, RemoteMessage.Notification notification, Map<String, String> data) {

        PendingIntent pendingIntent = null;

        String clickAction = notification.getClickAction();
        // A switch on a null String throws NullPointerException, so the null check must come
        // first.
        if (clickAction != null) {

            Intent intent = null;
            Bundle extras = new Bundle();
            // The extras are built before the action is known. Keys from the data map can be
            // overwritten by the two fixed keys added next.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
            extras.putString("FROM_NOTIFICATION", "Y");
            extras.putString("google.message_id", msgId);

            switch (clickAction) {
                case CLICK_ACTION_PACJOB_DETAIL: {
                    String strPacJobId = data.get("PACJOB_ID");
                    if (!TextUtils.isEmpty(strPacJobId)) {
                        intent = new Intent(this, PacJobDetailActivity.class);
                        intent.putExtras(extras);
                        // The request code comes from the message id, so each message gets its own
                        // PendingIntent rather than reusing an earlier one with different extras.
                        // A null id becomes the string "null", so all such messages share one
                        // request code.
                        pendingIntent = PendingIntent.getActivity(this, String.valueOf(msgId).hashCode(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    }
                }
                break;

                case CLICK_ACTION_VEHICLE_MAP: {
                    String strObjectId = data.get("OBJECT_ID");
                    if (!TextUtils.isEmpty(strObjectId)) {
                        intent = new Intent(this, VehicleActivity.class);
                        // With FLAG_ACTIVITY_CLEAR_TOP, an existing VehicleActivity in the task is
                        // brought forward and the activities above it are closed, rather than a
                        // second instance being stacked on top.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setAction(clickAction);
                        intent.putExtras(extras);
                        pendingIntent = PendingIntent.getActivity(this, String.valueOf(msgId).hashCode(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                    }
                }
                break;
            }
        }
        return pendingIntent;
    }

    private void saveNotificationData(RemoteMessage message) {

        try {
            RemoteMessage.Notification remoteNotification = message.getNotification();
            // Messages with no notification part are not stored.
            if (remoteNotification != null) {

                NotificationData notification = new NotificationData();
                notification.setSentTime(message.getSentTime());
                notification.setReceivedTime(DateUtils.getCurrentTimeInMillis());
                notification.setTitle(remoteNotification.getTitle());
                notification.setDetail(remoteNotification.getBody());
                notification.setClickAction(remoteNotification.getClickAction());
                notification.setMessageId(message.getMessageId());
                notification.setUsername(UserManager.getInstance().getUser());
                notification.setIsOpened(NotificationData.NOT_OPEN);

                if (message.getData() != null) {
                    // TYPE must be present and numeric. parseInt on a missing or non-numeric value
                    // throws, the catch below swallows it, and neither the row nor the badge count
                    // is saved.
                    notification.setType(Integer.parseInt(message.getData().get("TYPE")));
                    // The whole data map is kept as JSON, for example
                    // {"TYPE":"1","PACJOB_ID":"42"}, so the stored row keeps every key.
                    notification.setPairedData(new Gson().toJson(message.getData()));
                }

                //save to db
                DbQueriesManager.getInstance().insertNotificationData(notification);
                DataUtils.updateBadgeCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
