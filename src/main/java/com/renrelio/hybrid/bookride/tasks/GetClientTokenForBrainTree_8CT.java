package com.renrelio.hybrid.bookride.tasks;

import android.app.Activity;

import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.AppUtils;

/**
 * Sends command "8CT" (Braintree client token for the stored token id) to wsURI_QTIP and passes
 * the whole reply, "8CT~token", on to WebApiLookup under "8CTC", the id the payment screens read it
 * under; they read the part after "~". Retries stop at max_attempt.
 */
public class GetClientTokenForBrainTree_8CT {

    private static String cmd = "8CT";
    private Activity context;
    private String themsg;
    private boolean isShowProgress;
    private Connection_Universal ws = null;
    private String[] params = new String[2];
    private int attempt_count = 0;
    private WebApiLookup mWebApiLookup;

    public GetClientTokenForBrainTree_8CT(Activity context) {
        this.context = context;
        mWebApiLookup = WebApiLookup.getInstance();
    }

    public void Process(String payload) {
        String pCMD = payload.split("~", 2)[0];
        if (pCMD.equalsIgnoreCase(cmd)) {
            mWebApiLookup.sendResponsePayload("8CTC", payload);
        } else {
            requestData(themsg, isShowProgress);
        }
    }

    public void requestData(String data, boolean isShowProgress) {

        int number_of_attempts = context.getResources().getInteger(R.integer.max_attempt);

        if (attempt_count < number_of_attempts) {
            attempt_count++;
            themsg = data;
            this.isShowProgress = isShowProgress;
            ws = new Connection_Universal(context, this, isShowProgress, AppUtils.WebURI.wsURI_QTIP);
            params = new String[]{cmd, data};
            AppUtils.executeAsyncTask(ws, params);
        } else {
            AppUtils.showAlertDialog(context, context.getString(R.string.could_not_connect_to_server));
        }
    }
}
