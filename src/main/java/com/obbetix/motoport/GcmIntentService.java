package com.obbetix.motoport;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.obbetix.model.ColorSchemeModel;
import com.obbetix.model.UAModel;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for
 *  this service while the service does its work. When the service is finished, it calls
 *  {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {

    // Identifier for the notification
    public static final int NOTIFICATION_ID = 1;
    // Extra when opened with notification
    public static final String OPENED_WITH_NOTIFICATION = "opened_with_notification";
    // Tag
    private static final String TAG = GcmIntentService.class.getName();

    private NotificationManager mNotificationManager;

    NotificationCompat.Builder builder;

    /**
     * The name is given to the IntentService worker thread.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Intents without extras post nothing. Every path still reaches completeWakefulIntent,
        // which must run or the wake lock stays held.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type; any other message
             * types are ignored.
             **/
            if (GoogleCloudMessaging.
                    MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // Error and deleted-message notifications carry a null notification uid.
                sendNotification("Send error: " + extras.toString(), null);
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_DELETED.equals(messageType)) {
                sendNotification("Deleted messages on server: " +
                        extras.toString(), null);
                // If it's a regular GCM message, do some work.
            } else if (GoogleCloudMessaging.
                    MESSAGE_TYPE_MESSAGE.equals(messageType)) {

                // Post notification of received message.
                sendNotification(extras.getString("message"), extras.getString("notification_uid"));
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    // Put the message into a notification and post it.
    @Deprecated
    private void sendNotification(String msg, String notificationUid) {
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent;

        // If the activity is in foreground
        if (ObbeTix.isActivityVisible()) {
            Intent notificationIntent = new Intent(this, Template.class);
            // CLEAR_TOP reuses an existing Template in the task instead of stacking another.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            notificationIntent.putExtra(OPENED_WITH_NOTIFICATION, notificationUid);
            contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            Intent notificationIntent = new Intent(this, Demo.class);
            notificationIntent.putExtra(OPENED_WITH_NOTIFICATION, notificationUid);
            contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setSmallIcon(R.drawable.icon)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setContentText(msg)
                        .setAutoCancel(true);

        ColorSchemeModel ccModel = UAModel.getInstance(this).getColorSchemeModel();

        // The icon background colour is applied only when a colour scheme has been loaded.
        if (ccModel != null){
            mBuilder.setColor(ccModel.getLogoBGColour());
        }

        long[] pattern = {800L};

        mBuilder.setVibrate(pattern);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setContentIntent(contentIntent);
        mBuilder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
        mBuilder.setAutoCancel(true);

        // The fixed id means each new message replaces the previous notification instead of adding
        // one.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Receives GCM broadcasts and hands them to GcmIntentService.
     */
    public static class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Explicitly specify that GcmIntentService will handle the intent.
            ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
            // Start the service, keeping the device awake while it is launching.
            startWakefulService(context, (intent.setComponent(comp)));
            // The explicit component sends the intent to this service. startWakefulService holds a
            // wake lock until the service calls completeWakefulIntent.
            setResultCode(Activity.RESULT_OK);
        }
    }
}
