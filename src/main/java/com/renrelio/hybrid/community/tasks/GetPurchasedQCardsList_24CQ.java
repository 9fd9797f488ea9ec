/*
 * Sends the "24CQ" command with caller data through Connection_Universal and passes a matching
 * reply to WebApiLookup. Process expects a payload shaped command~message. A reply for another
 * command starts a new request with the last data, until the max_attempt resource limit is
 * reached; after that an alert is shown. The constructor already counts one attempt, so a limit of
 * 3 allows two requests.
 */
package com.renrelio.hybrid.community.tasks;

import android.app.Activity;

import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.AppUtils;

public class GetPurchasedQCardsList_24CQ {

    private static String cmd = "24CQ";
    private Activity context;
    private String themsg;
    private Connection_Universal ws = null;
    private String[] params = new String[2];
    private int attempt_count = 0;
    private WebApiLookup mWebApiLookup;

    public GetPurchasedQCardsList_24CQ(Activity context) {
        // Counting starts at 1 here: with max_attempt 3, requests run at counts 1 and 2, and the
        // alert shows at 3.
        attempt_count++;
        this.context = context;
        mWebApiLookup = WebApiLookup.getInstance();
    }


    public void Process(String payload) {
        // A payload with no '~' makes index 1 throw ArrayIndexOutOfBoundsException. The limit of 2
        // keeps later tildes in the message: "24CQ~a~b" gives "24CQ" and "a~b".
        String pCMD = payload.split("~", 2)[0];
        String pMSG = payload.split("~", 2)[1];
        if (pCMD.equalsIgnoreCase(cmd)) {
            mWebApiLookup.sendResponsePayload(pCMD, pMSG);
        } else {
            // Retries with the data saved by the last requestData call; this is null if
            // requestData never ran.
            requestData(themsg);
        }
    }

    public void requestData(String data) {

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
            AppUtils.showAlertDialog(context,context.getString(R.string.could_not_connect_to_server));
        }

    }
}
