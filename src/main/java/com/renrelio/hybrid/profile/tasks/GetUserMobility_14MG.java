/*
 * Sends command "14MG" with the caller's data to wsURI_QTIP through a Connection_Universal task,
 * and Process receives the reply. A reply whose text before the first '~' equals 14MG, in any
 * case, is passed whole to WebApiLookup. Any other reply resends the last data, until
 * attempt_count reaches R.integer.max_attempt and an alert is shown instead.
 */
package com.renrelio.hybrid.profile.tasks;

import android.app.Activity;

import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.AppUtils;

/**
 * Sends command "14MG" (the user's saved mobilities) to wsURI_QTIP and passes a matching reply on
 * to WebApiLookup. The whole "14MG~codes" reply is passed on, since the receiver splits it at '~'
 * itself. Retries stop at max_attempt.
 */
public class GetUserMobility_14MG {

    private static String cmd = "14MG";
    private Activity context;
    private String themsg;
    private boolean showProgress;
    private Connection_Universal ws = null;
    private String[] params = new String[2];
    private int attempt_count = 0;
    private WebApiLookup mWebApiLookup;

    public GetUserMobility_14MG(Activity context) {
        // The constructor counts as one attempt. With max_attempt 3, for example: the first send
        // raises the count to 2, one retry raises it to 3, and the next failure shows the alert,
        // so only two requests go out.
        attempt_count++;
        this.context = context;
        mWebApiLookup = WebApiLookup.getInstance();
    }

    public void Process(String payload) {
        // The split limit of 2 keeps just the command part; a payload with no '~' is compared as a
        // whole.
        String pCMD = payload.split("~", 2)[0];
        if (pCMD.equalsIgnoreCase(cmd)) {
            mWebApiLookup.sendResponsePayload(pCMD, payload);
        } else {
            // Resends the data and progress flag saved by the last requestData call.
            requestData(themsg, showProgress);
        }
    }

    public void requestData(String data, boolean showProgress) {

        int number_of_attempts = context.getResources().getInteger(R.integer.max_attempt);

        if (attempt_count < number_of_attempts) {
            attempt_count++;
            themsg = data;
            this.showProgress = showProgress;
            // The task is given this instance, and the progress flag is kept so a retry shows the
            // same progress behaviour.
            ws = new Connection_Universal(context, this, showProgress, AppUtils.WebURI.wsURI_QTIP);
            if (ws != null) {
                params = new String[]{cmd, data};
                AppUtils.executeAsyncTask(ws, params);
            }
        } else {
            AppUtils.showAlertDialog(context, context.getString(R.string.could_not_connect_to_server));
        }

    }
}
