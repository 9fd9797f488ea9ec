/*
 * Requests one card with the "24CI" command over the QTIP service URI and sends a reply with a
 * matching command on to WebApiLookup. Any other reply resends the saved data until the attempt
 * count reaches max_attempt, and then an alert is shown. The constructor's increment means a limit
 * of N allows N−1 sends.
 */
package com.renrelio.hybrid.community.tasks;

import android.app.Activity;

import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.AppUtils;

public class GetQCard_24CI {

    private static String cmd = "24CI";
    private Activity context;
    private String themsg;
    private Connection_Universal ws = null;
    private String[] params = new String[2];
    private int attempt_count = 0;
    private WebApiLookup mWebApiLookup;

    public GetQCard_24CI(Activity context) {
        attempt_count++;
        this.context = context;
        mWebApiLookup = WebApiLookup.getInstance();
    }


    public void Process(String payload) {
        // Splits only at the first '~'; a payload without one throws on index 1.
        String pCMD = payload.split("~", 2)[0];
        String pMSG = payload.split("~", 2)[1];
        if (pCMD.equalsIgnoreCase(cmd)) {
            mWebApiLookup.sendResponsePayload(pCMD, pMSG);
        } else {
            // A reply with the wrong command costs one attempt from the shared counter.
            requestData(themsg);
        }
    }

    public void requestData(String data) {

        int number_of_attempts = context.getResources().getInteger(R.integer.max_attempt);

        if (attempt_count < number_of_attempts) {
            attempt_count++;
            // The data is saved so that Process can resend the same request.
            themsg = data;
            ws = new Connection_Universal(context, this, true, AppUtils.WebURI.wsURI_QTIP);
            if (ws != null) {
                params = new String[]{cmd, data};
                AppUtils.executeAsyncTask(ws, params);
            }
        } else {
            AppUtils.showAlertDialog(context,context.getString(R.string.could_not_connect_to_server));
        }

    }
}
