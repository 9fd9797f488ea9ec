/*
 * Checks a community id by sending the "100V" command with the caller's data to the QTAP service
 * URI, while the other tasks here use QTIP. A reply with a matching command goes to WebApiLookup.
 * A reply for another command, or an exception while passing the reply on, resends the saved data.
 * The constructor counts one attempt, so max_attempt N allows N−1 sends before the alert.
 */
package com.renrelio.hybrid.community.tasks;

import android.app.Activity;

import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

public class VerifyCommunityID {

    private static String cmd = "100V";
    private Activity context;
    private String themsg;
    private Connection_Universal ws = null;
    private String[] params = new String[2];
    private String char14 = AppUtils.char14;
    private int attempt_count = 0;
    private String[] payloadElements;
    private String reason;
    private PreferencesManager mPreferencesManager;
    private WebApiLookup mWebApiLookup;

    public VerifyCommunityID(Activity context) {
        attempt_count++;
        this.context = context;
        mPreferencesManager = PreferencesManager.getInstance(context);
        mWebApiLookup = WebApiLookup.getInstance();
    }


    public void Process(String payload) {

        String pCMD = payload.split("~", 2)[0];
        // Only the first '~' splits the payload; without one, index 1 throws before the try below.
        String pMSG = payload.split("~", 2)[1];

        if (pCMD.equalsIgnoreCase(cmd)) {
            try  {
                mWebApiLookup.sendResponsePayload(pCMD, pMSG);
            }catch (Exception e){
              // A failure while forwarding also costs one attempt, and the same data is resent.
              requestVerify(themsg);
            }
        } else {
            requestVerify(themsg);
        }
    }


    public void requestVerify(String data) {

        int number_of_attempts = context.getResources().getInteger(R.integer.max_attempt);

        if (attempt_count < number_of_attempts) {
            attempt_count++;
            // Saves the data so that each retry from Process resends exactly the same request.
            themsg = data;
            ws = new Connection_Universal(context, this, true, AppUtils.WebURI.wsURI_QTAP);
            if (ws != null) {
                params = new String[]{cmd, data};
                AppUtils.executeAsyncTask(ws, params);
            }
        } else {
            // Shown once the counter reaches max_attempt; no further request is sent.
            AppUtils.showAlertDialog(context,context.getString(R.string.could_not_connect_to_server));
        }
    }
}
