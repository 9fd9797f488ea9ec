package com.renrelio.hybrid.drivertracking;

import android.app.Activity;

import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.AppUtils;

/**
 * Sends command "601SD" (a driver's GPS positions: supplier id, driver id, last adid and date,
 * joined by char14) to wsURI_QTIP and passes a matching reply on to WebApiLookup. Retries stop at
 * max_attempt. The first request of the tracking poll comes from a worker thread, so no progress
 * dialog is shown.
 */
public class GetDriverGps_601SD {

    private static String cmd = "601SD";
    private Activity context;
    private String themsg;
    private Connection_Universal ws = null;
    private String[] params = new String[2];
    private int attempt_count = 0;
    private WebApiLookup mWebApiLookup;

    public GetDriverGps_601SD(Activity context) {
        attempt_count++;
        this.context = context;
        mWebApiLookup = WebApiLookup.getInstance();
    }


    public void Process(String payload) {
        String pCMD = payload.split("~", 2)[0];
        String pMSG = payload.split("~", 2)[1];
        if (pCMD.equalsIgnoreCase(cmd)) {
            mWebApiLookup.sendResponsePayload(pCMD, pMSG);
        } else {
            requestData(themsg);
        }
    }

    public void requestData(String data) {

        int number_of_attempts = context.getResources().getInteger(R.integer.max_attempt);

        if (attempt_count < number_of_attempts) {
            attempt_count++;
            themsg = data;
            ws = new Connection_Universal(context, this, false, AppUtils.WebURI.wsURI_QTIP);
            if (ws != null) {
                params = new String[]{cmd, data};
                AppUtils.executeAsyncTask(ws, params);
            }
        } else {
            AppUtils.showAlertDialog(context,context.getString(R.string.could_not_connect_to_server));
        }

    }
}
