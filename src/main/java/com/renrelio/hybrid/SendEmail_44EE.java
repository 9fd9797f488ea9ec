/*
 * Sends the 44EE command with a message over a new connection to wsURI_QTIP, and Process reads a
 * reply of the form command~message: a 44EE reply shows whether the mail went, and any other reply
 * resends the last message until max_attempt requests have been made.
 */
package com.renrelio.hybrid;

import android.app.Activity;

import com.renrelio.hybrid.utils.AppUtils;

/**
 * Sends command "44EE" (e-mail to technical support about an undelivered pickup message) to
 * wsURI_QTIP and tells the user whether it went.
 */
public class SendEmail_44EE {

    private static String cmd = "44EE";
    private Activity context;
    private String themsg;
    private Connection_Universal ws = null;
    private String[] params = new String[2];
    private int attempt_count = 0;

    public SendEmail_44EE(Activity context) {
        this.context = context;
    }

    public void Process(String payload) {
        // Split at the first "~" only: "44EE~done~x" gives command "44EE" and message "done~x";
        // without "~" the message is empty.
        String pCMD = payload.split("~", 2)[0];
        String pMSG = payload.contains("~") ? payload.split("~", 2)[1] : "";
        if (pCMD.equalsIgnoreCase(cmd)) {
            if (pMSG.trim().equalsIgnoreCase(context.getString(R.string.ok))) {
                AppUtils.showAlertDialog(context, context.getString(R.string.email_sent_to_tech_support));
            } else {
                AppUtils.showAlertDialog(context, context.getString(R.string.could_not_process_request));
            }
        } else {
            requestData(themsg);
        }
    }

    public void requestData(String data) {

        int number_of_attempts = context.getResources().getInteger(R.integer.max_attempt);

        // Counts every request this object sends, the first included, and is not reset, so
        // max_attempt caps them all; once reached, only the failure alert shows.
        if (attempt_count < number_of_attempts) {
            attempt_count++;
            themsg = data;
            ws = new Connection_Universal(context, this, true, AppUtils.WebURI.wsURI_QTIP);
            params = new String[]{cmd, data};
            AppUtils.executeAsyncTask(ws, params);
        } else {
            AppUtils.showAlertDialog(context, context.getString(R.string.could_not_connect_to_server));
        }
    }
}
