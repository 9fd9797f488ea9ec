package com.renrelio.hybrid.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.renrelio.hybrid.HomeScreen;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.splash.SplashActivity;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

/**
 * Started by MyFcmListenerService (explicit component, startForegroundService on O and later) with
 * the data of a push message: alert, badge, sound, pt, QuOnId. It posts the alert as a notification
 * built as MyFcmListenerService.BuildNotification does: a tap opens HomeScreen with hsv=Y when the
 * app is in the foreground, otherwise SplashActivity, with "pt" (HB, QC, AN, nothing for WN, CP for
 * any other type) and QuOnId. Notification ids come from GCM_COUNT as in onCreateNotification.
 */
public class GcmMessageHandler extends Service {

    private static final String CHANNEL_ID = "com.RenreLio.FeonixRide";
    private NotificationManager mNotificationManager;
    private PreferencesManager mPreferencesManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mPreferencesManager = PreferencesManager.getInstance(this);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        String alert = intent.getStringExtra("alert");
        String badge = intent.getStringExtra("badge");
        String sound = intent.getStringExtra("sound");
        String pushType = intent.getStringExtra("pt");
        String quOnId = intent.getStringExtra("QuOnId");

        // Each notification gets the next GCM_COUNT as id; from id 5 on, the one three ids back is
        // cancelled.
        int notifId = mPreferencesManager.getIntValue(AppUtils.GCM_COUNT, 0) + 1;
        mPreferencesManager.setValue(AppUtils.GCM_COUNT, notifId);
        if (notifId > 4) {
            mNotificationManager.cancel(notifId - 3);
        }

        Notification notification = buildNotification(alert, badge, sound, pushType, quOnId, notifId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Started with startForegroundService, so it enters the foreground with the
            // notification, then detaches it so that it stays posted when the service stops.
            startForeground(notifId, notification);
            stopForeground(STOP_FOREGROUND_DETACH);
        } else {
            mNotificationManager.notify(notifId, notification);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private Notification buildNotification(String message, String badge, String sound, String pushType,
                                           String quOnId, int notifId) {
        Intent intent;
        if (HomeScreen.isIsAppVisible()) {
            intent = new Intent(this, HomeScreen.class);
            intent.putExtra("hsv", "Y");
        } else {
            intent = new Intent(this, SplashActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if ("HB".equalsIgnoreCase(pushType)) {
            intent.putExtra("pt", "HB");
        } else if ("QC".equalsIgnoreCase(pushType) || "AN".equalsIgnoreCase(pushType)) {
            intent.putExtra("pt", pushType.toUpperCase());
            if (quOnId != null)
                intent.putExtra("QuOnId", quOnId);
        } else if (!"WN".equalsIgnoreCase(pushType)) {
            intent.putExtra("pt", "CP");
            if (quOnId != null)
                intent.putExtra("QuOnId", quOnId);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), notifId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, getString(R.string.app_name) + " Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(getString(R.string.app_name) + " Alerts/Notification");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setVibrationPattern(new long[]{0, 1000, 0, 1000});
            mChannel.enableVibration(true);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder nb = new NotificationCompat.Builder(this, CHANNEL_ID);
        nb.setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.feonix_noti_icon)
                .setTicker(getString(R.string.app_name))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(message)
                .setLights(Color.GREEN, 300, 1000)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(contentIntent);
        // "sound" asks for the default notification sound; "badge" is the count shown with it.
        if (sound != null && sound.length() > 0) {
            nb.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        if (badge != null && badge.matches("\\d+")) {
            nb.setNumber(Integer.parseInt(badge));
        }
        return nb.build();
    }
}
