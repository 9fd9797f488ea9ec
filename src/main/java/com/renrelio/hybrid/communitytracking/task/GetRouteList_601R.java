package com.renrelio.hybrid.communitytracking.task;

import android.app.Activity;

import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.AppUtils;

/**
 * Sends command "601R" to wsURI_QTIP: a community service's route list, or one route's polyline
 * and stops. A matching reply is passed on to WebApiLookup whole ("601R~list" or
 * "601R~json~route header"), since HomeScreen splits it on "~" itself. Retries stop at
 * max_attempt.
 */
public class GetRouteList_601R {

    private static String cmd = "601R";
    private Activity context;
    private String themsg;
    private boolean showProgress;
    private Connection_Universal ws = null;
    private String[] params = new String[2];
    private int attempt_count = 0;
    private WebApiLookup mWebApiLookup;

    public GetRouteList_601R(Activity context) {
        this.context = context;
        mWebApiLookup = WebApiLookup.getInstance();
    }


    public void Process(String payload) {
        String pCMD = payload.split("~", 2)[0];
        if (pCMD.equalsIgnoreCase(cmd)) {
            mWebApiLookup.sendResponsePayload(pCMD, payload);
        } else {
            requestData(themsg, showProgress);
        }
    }

    public void requestData(String data, boolean showProgress) {
        int number_of_attempts = context.getResources().getInteger(R.integer.max_attempt);
        if (attempt_count < number_of_attempts) {
            attempt_count++;
            themsg = data;
            this.showProgress = showProgress;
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
