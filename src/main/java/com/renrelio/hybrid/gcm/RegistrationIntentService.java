/*
 * Stores the Firebase registration token and reports it to the server together with the saved
 * device id and phone number. A token comes either from the "token" extra set by
 * MyFcmListenerService.onNewToken or, when that is absent, from a FirebaseInstanceId lookup. In
 * both paths the token is saved and sent only if the saved phone number has at least 10 characters
 * and the token differs from the saved reg_id. It then broadcasts "registrationComplete" locally.
 * onCreate makes the service foreground on O and later, which startForegroundService requires.
 */
package com.renrelio.hybrid.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.gcm.tasks.SendGCMToken100UT;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

import java.io.IOException;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};
    private PreferencesManager mPreferencesManager;

    public RegistrationIntentService() {
        super(TAG);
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

    @Override
    public void onCreate() {
        super.onCreate();
        // A service started with startForegroundService must call startForeground soon after, so
        // this posts a blank notification on its own channel with id 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                int aNotifyId = 1;

                String NOTIFICATION_CHANNEL_ID = "com.RenreLio.FeonixRide_channel_id";
                String channelName = getString(R.string.app_name);
                NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                manager.createNotificationChannel(chan);

                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
                Notification notification = notificationBuilder.setContentTitle("")
                        .setContentText("").build();
                startForeground(aNotifyId, notification);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set here on the worker thread before either branch, since sendRegistrationToServer and
        // the async listener both use it.
        mPreferencesManager = PreferencesManager.getInstance(this);

        // A token handed over by MyFcmListenerService.onNewToken passes the checks a looked-up one
        // passes below. Without one the current token is looked up.
        String newToken = intent.getStringExtra("token");
        if (newToken != null) {
            String msisdn = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");
            // The comparison ignores case. An unchanged token, or a missing or short phone number,
            // leaves preferences untouched and sends nothing.
            if (msisdn != null && msisdn.length() >= 10 && !mPreferencesManager.getStringValue(AppUtils.reg_id, "").equalsIgnoreCase(newToken)) {
                // reg_id is written before sendRegistrationToServer because that method builds its
                // request from the stored value.
                mPreferencesManager.setValue(AppUtils.reg_id, newToken);
                sendRegistrationToServer(newToken);
                mPreferencesManager.setValue("sentTokenToServer", true);
            }
        } else {
             try {
                 // getInstanceId is asynchronous. onComplete runs later through the Tasks
                 // listener, after onHandleIntent has already sent the broadcast below.
                 FirebaseInstanceId.getInstance().getInstanceId()
                         .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                             @Override
                             public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                 if (!task.isSuccessful()) {
                                     Log.w(TAG, "getInstanceId failed", task.getException());
                                     return;
                                 }

                                 // Get new Instance ID token
                                 try {
                                     String token = task.getResult().getToken();
                                     Log.i(TAG, "FCM Registration Token: " + token);

                                     String storedToken = mPreferencesManager.getStringValue(AppUtils.reg_id, "");
                                     String msisdn = mPreferencesManager.getStringValue(AppUtils.USERPHONE, "");
                                     // Same rule as the handed-over token: a phone of at least 10
                                     // characters and a token that differs from the stored one,
                                     // ignoring case.
                                     if (msisdn != null && msisdn.length() >= 10 && !storedToken.equalsIgnoreCase(token)) {
                                         mPreferencesManager.setValue(AppUtils.reg_id,token);
                                         sendRegistrationToServer(token);
                                         mPreferencesManager.setValue("sentTokenToServer", true);
                                     }
                                 } catch (Exception e) {
                                     e.printStackTrace();
                                 }
                             }
                         });
             } catch (Exception e) {
                 Log.d(TAG, "Failed to complete token refresh", e);
                 // Only failures thrown while starting the lookup reach here. A failed task is
                 // logged in onComplete and leaves the flag as it was.
                 mPreferencesManager.setValue("sentTokenToServer", false);
             }
        }

        // Notify listeners that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        // In the lookup branch this fires before the token is checked or stored, so listeners
        // cannot rely on reg_id being updated yet.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void subscribeTopics(String token) throws IOException {
    }

}
