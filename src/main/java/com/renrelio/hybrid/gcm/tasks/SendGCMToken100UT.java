package com.renrelio.hybrid.gcm.tasks;

import android.content.Context;
import android.util.Log;

import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.AppUtils;

/**
 * Sends command "100UT" with "deviceId ^14 phone ^14 push token" to wsURI_QTAP, where the other
 * device registration commands (100U, 100V) go, so the server can reach this device with push
 * messages. The reply "100UT~..." is only logged. Retries stop at max_attempt. It runs from the
 * push services, so it shows no progress and no dialog.
 */
public class SendGCMToken100UT {

    private static final String TAG = "SendGCMToken100UT";
    private static String cmd = "100UT";
    private Context context;
    private String themsg;
    private Connection_Universal ws = null;
    private String[] params = new String[2];
    private int attempt_count = 0;

    public SendGCMToken100UT(Context context) {
        // The constructor counts as an attempt, as in the other command tasks.
        attempt_count++;
        this.context = context;
    }


    public void Process(String payload) {
        String pCMD = payload.split("~", 2)[0];
        String pMSG = payload.split("~", 2)[1];
        if (pCMD.equalsIgnoreCase(cmd)) {
            Log.d(TAG, "Token registered: " + pMSG);
        } else {
            // A reply for another command re-sends the token while attempts remain.
            request(themsg);
        }
    }

    public void request(String data) {

        int number_of_attempts = context.getResources().getInteger(R.integer.max_attempt);

        if (attempt_count < number_of_attempts) {
            attempt_count++;
            themsg = data;
            ws = new Connection_Universal(context, this, false, AppUtils.WebURI.wsURI_QTAP);
            if (ws != null) {
                params = new String[]{cmd, data};
                AppUtils.executeAsyncTask(ws, params);
            }
        } else {
            Log.d(TAG, context.getString(R.string.could_not_connect_to_server));
        }

    }
}
