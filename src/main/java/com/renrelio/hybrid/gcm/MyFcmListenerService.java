/*
 * Receives Firebase Cloud Messaging callbacks and hands their data on to other app services.
 * onNewToken forwards a refreshed token to RegistrationIntentService, and onMessageReceived copies
 * a data payload's fields into an intent for GcmMessageHandler. onCreateNotification numbers each
 * notification from a persisted counter, trims older ones and posts the result of
 * BuildNotification. BuildNotification reads the pushType, mQuOnId, notifId and
 * mNotificationManager fields that onCreateNotification sets first, so it must run after them.
 * mPreferencesManager is assigned only in onMessageReceived.
 */
package com.renrelio.hybrid.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.gcm.tasks.SendGCMToken100UT;
import com.renrelio.hybrid.splash.SplashActivity;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

public class MyFcmListenerService extends FirebaseMessagingService {
    /**
     * Shared with BuildNotification, which replaces it on each call. It keeps its previous value
     * if building the intent throws.
     */
    public PendingIntent contentIntent;
    public NotificationManager mNotificationManager;
    private Uri soundUri;
    /**
     * Per-notification id, used both as the notify id and as the PendingIntent request code so
     * each notification keeps its own extras.
     */
    private int notifId;
    private Intent intent;
    private PreferencesManager mPreferencesManager;
    /**
     * pushType picks the "pt" extra in BuildNotification; mQuOnId is copied as "QuOnId" whenever
     * it is non-null, except for the HB and WN types.
     */
    private String pushType, mQuOnId;


    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);

        Log.d("NEW_TOKEN REST RE", s);
            // On O and later the service must be started in the foreground, and
            // RegistrationIntentService.onCreate calls startForeground to meet that. Any failure
            // to start it is only printed.
            try {
                Intent intent = new Intent(this, RegistrationIntentService.class);
                intent.putExtra("token", s);
                // Start the service that fetches the token and registers it with the server.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(intent);
                } else {
                    startService(intent);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    /**
     * Builds the notification whose tap target depends on app visibility and push type. It needs
     * mNotificationManager to be set on O and later, because the channel is created through it.
     */
    private Notification BuildNotification(String message) {

        System.out.println("FCM MESSAGE ::- " + message);
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        try {
            // While HomeScreen reports itself visible, the tap goes straight to it with "hsv"="Y".
            // Otherwise it goes through SplashActivity.
            if (HomeScreen.isIsAppVisible())
            {
                intent = new Intent(this, HomeScreen.class);
                intent.putExtra("hsv", "Y");

            } else
                intent = new Intent(this, SplashActivity.class);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Type matching ignores case, so "qc" is handled as "QC". WN adds no "pt" extra. Any
            // unlisted type, for example "XY", is sent as "CP".
            if (pushType.equalsIgnoreCase("HB"))
            {
                intent.putExtra("pt","HB");
            }
            else if (pushType.equalsIgnoreCase("QC"))
            {
                intent.putExtra("pt","QC");
                if (mQuOnId!=null)
                    intent.putExtra("QuOnId",mQuOnId);
            }
            else if (pushType.equalsIgnoreCase("WN"))
            {
            }
            else if (pushType.equalsIgnoreCase("AN"))
            {
                intent.putExtra("pt","AN");
                if (mQuOnId!=null)
                    intent.putExtra("QuOnId",mQuOnId);
            }
            else {
                intent.putExtra("pt","CP");
                if (mQuOnId!=null)
                    intent.putExtra("QuOnId",mQuOnId);

            }
            // FLAG_CANCEL_CURRENT replaces an earlier intent with the same notifId, and
            // FLAG_ONE_SHOT lets the tap fire only once.
            contentIntent = PendingIntent.getActivity(getApplicationContext(), notifId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // prepare the notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel with an existing id does not reset the user's settings for it.
            // The builder below must use this same id for the notification to show on O and later.
            NotificationChannel mChannel = new NotificationChannel("com.RenreLio.FeonixRide", getString(R.string.app_name) + " Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(getString(R.string.app_name) + " Alerts/Notification");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setVibrationPattern(new long[]{0, 1000, 0, 1000});
            mChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder nb = new NotificationCompat.Builder(this, "com.RenreLio.FeonixRide");
        nb.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setWhen(System.currentTimeMillis())
                .setSound(soundUri)
                .setSmallIcon(R.drawable.feonix_noti_icon)
                .setTicker(getString(R.string.app_name))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setLights(Color.GREEN, 300, 1000)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent)
                .setContentInfo("Info");

        Notification aNotification;
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "com.RenreLio.FeonixRide");
        mBuilder.setSound(soundUri)
                .setSmallIcon(R.drawable.feonix_noti_icon)
                .setDefaults(Notification.DEFAULT_SOUND)

                .setLights(Color.GREEN, 300, 1000)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(contentIntent);
        // Only nb is built and returned; mBuilder takes no part in the result.
        aNotification = nb.build();
        return aNotification;
    }

    /**
     * Sends the stored device id, phone number and registration id to the server.
     */
    private void sendRegistrationToServer(String token) {

        String cd = mPreferencesManager.getStringValue(AppUtils.user_device_id, "");
        String msisdn = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");
        String reg_id = mPreferencesManager.getStringValue(AppUtils.reg_id, "");

        if (msisdn != null && msisdn.length() >= 10) {
            String request = cd + AppUtils.char14
                    + msisdn + AppUtils.char14
                    + reg_id;

            new SendGCMToken100UT(this).request(request);
        }
    }

    /**
     * Posts one notification for the message. It increments the persisted GCM_COUNT and uses the
     * new count as the notification id.
     */
    public void onCreateNotification(String message) {
        pushType = "AN";
        mQuOnId = "Q123";

        mNotificationManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);

        int count = 0;
        try {
            // If the preference read throws, for example before onMessageReceived has set
            // mPreferencesManager, count stays 0 and the notification is posted with id 0.
            count = mPreferencesManager.getIntValue(AppUtils.GCM_COUNT, 0)+1;
            mPreferencesManager.setValue(AppUtils.GCM_COUNT,count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            notifId = count;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Beyond the fourth notification, the one three ids back is cancelled. For example, count
        // 5 cancels id 2 and count 6 cancels id 3, which bounds how many of these stay in the
        // shade.
        if (count > 4) {
            try {
                mNotificationManager.cancel(count - 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Notification aNotification = BuildNotification(message);

        try {

            if (aNotification != null) {
                // FLAG_AUTO_CANCEL removes the notification once it is tapped, as setAutoCancel
                // does on the builder.
                aNotification.flags |= Notification.FLAG_AUTO_CANCEL;
                System.out.println("FCM MESSAGE ::- " + "aNotification");
            }

            // From O on the notification goes to the channel created in BuildNotification.
            mNotificationManager.notify(notifId,
                    aNotification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(" ON RECEIVED", "From: " + remoteMessage.getFrom());

        // Only a data payload is forwarded. A notification-only message is just logged below.
        if (remoteMessage.getData().size() > 0) {
            Log.d(" ON RECEIVED", "Message data payload: " + remoteMessage.getData());

            mPreferencesManager=PreferencesManager.getInstance(this);

            // The message fields go to GcmMessageHandler by explicit component, which is why the
            // intent is created without an action.
            ComponentName Gcm_Message_Handler = new ComponentName(this.getPackageName(), GcmMessageHandler.class.getName());

            // Keys missing from the payload yield null, and those nulls are passed on as null
            // extras.
            String alert = remoteMessage.getData().get("alert");
            String badge = remoteMessage.getData().get("badge");
            String sound = remoteMessage.getData().get("sound");
            String pt = remoteMessage.getData().get("pt");
            String QuOnId = remoteMessage.getData().get("QuOnId");

            final Intent service = new Intent();
            service.putExtra("alert", alert);
            service.putExtra("badge", badge);
            service.putExtra("sound", sound);
            service.putExtra("pt",pt);
            service.putExtra("QuOnId", QuOnId);

            int version = Build.VERSION.SDK_INT;
            if(version >= Build.VERSION_CODES.O){
                startForegroundService(service.setComponent(Gcm_Message_Handler));
            } else
                startService(service.setComponent(Gcm_Message_Handler));
        }
        if (remoteMessage.getNotification() != null) {
            Log.d(" ON RECEIVED","Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

}
