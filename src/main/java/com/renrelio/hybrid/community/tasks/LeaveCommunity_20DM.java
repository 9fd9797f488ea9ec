/*
 * Sends the leave command over wsURI_QTIP and handles reply payloads in Process, which splits each
 * payload at its first "~". A reply whose leading part is the command is forwarded to
 * WebApiLookup. Any other reply resends the last request. requestData counts attempts against
 * max_attempt and shows the could-not-connect alert once they are used up.
 */
package com.renrelio.hybrid.community.tasks;

import android.app.Activity;

import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.AppUtils;

/**
 * Sends leave request "20DM" to wsURI_QTIP and appends the list position given at construction to
 * the forwarded reply, e.g. reply "OK" at position 3 becomes "OK^3".
 */
public class LeaveCommunity_20DM {

    private static String cmd = "20DM";
    private Activity context;
    private String themsg;
    private Connection_Universal ws = null;
    private String[] params = new String[2];
    private int attempt_count = 0;
    private WebApiLookup mWebApiLookup;
    private int position;

    public LeaveCommunity_20DM(Activity context, int position) {
        this.context = context;
        this.position = position;
        mWebApiLookup = WebApiLookup.getInstance();
    }


    /**
     * The payload is split at its first "~" only, so a message that holds further "~" stays whole
     * in pMSG.
     */
    public void Process(String payload) {
        String pCMD = payload.split("~", 2)[0];
        String pMSG = payload.split("~", 2)[1];
        if (pCMD.equalsIgnoreCase(cmd)) {
            mWebApiLookup.sendResponsePayload(pCMD, pMSG + "^" + position);
        } else {
            // themsg holds the data of the last requestData call, so a non-matching reply resends
            // the same request and uses up one more attempt.
            requestData(themsg);
        }
    }

    public void requestData(String data) {
        // attempt_count only grows, so the limit covers the whole life of this instance: with
        // max_attempt 3, the fourth call shows the alert instead of sending.
        int number_of_attempts = context.getResources().getInteger(R.integer.max_attempt);
        if (attempt_count < number_of_attempts) {
            attempt_count++;
            themsg = data;
            ws = new Connection_Universal(context, this, true, AppUtils.WebURI.wsURI_QTIP);
            if (ws != null) {
                params = new String[]{cmd, data};
                AppUtils.executeAsyncTask(ws, params);
            }
        } else {
            AppUtils.showAlertDialog(context, context.getString(R.string.could_not_connect_to_server));
        }
    }
}
