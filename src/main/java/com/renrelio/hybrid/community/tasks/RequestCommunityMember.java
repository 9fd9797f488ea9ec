/*
 * Sends a "20AD" request built from the saved user id and the caller's data, then passes the reply
 * to WebApiLookup with the list position appended. lastData keeps the raw caller data for retries,
 * and requestData rebuilds the full string each time. Unlike the tasks that count an attempt in
 * the constructor, this one starts at 0, so a max_attempt of N allows N requests.
 */
package com.renrelio.hybrid.community.tasks;

import android.app.Activity;

import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

public class RequestCommunityMember {

    private static String cmd = "20AD";
    private Activity context;
    private String themsg;
    private String lastData;
    private Connection_Universal ws = null;
    private String[] params = new String[2];
    private String char14 = AppUtils.char14;
    private int attempt_count = 0;
    private PreferencesManager mPreferencesManager;
    private WebApiLookup mWebApiLookup;
    /**
     * The row index passed in by the caller; it is added to every reply passed on, so the receiver
     * can find the row.
     */
    private int position;

    public RequestCommunityMember(Activity context,int position) {
        this.context = context;
        this.position=position;
        mPreferencesManager = PreferencesManager.getInstance(context);
        mWebApiLookup = WebApiLookup.getInstance();
    }


    public void Process(String payload) {
        String pCMD = payload.split("~", 2)[0];
        String pMSG = payload.split("~", 2)[1];
        if (pCMD.equalsIgnoreCase(cmd)) {
            if(pMSG!=null) {
                // The Java literal "\\^" is a backslash followed by a caret, so the message "OK"
                // with position 3 becomes OK\^3.
                String textToSendBack=pMSG+"\\^"+position;
                mWebApiLookup.sendResponsePayload(pCMD, textToSendBack);
            }else
                requestData(lastData);
        } else {
            // A reply for another command rebuilds the request from the raw lastData, not from the
            // earlier themsg.
            requestData(lastData);
        }
    }

    public void requestData(String data) {
        int number_of_attempts = context.getResources().getInteger(R.integer.max_attempt);
        if (attempt_count < number_of_attempts) {
            // Field order is user id (empty if none is saved), "renrelio", data, "CA", rc_null, "Y".
            // themsg keeps the fully built string.
            attempt_count++;
            lastData = data;
            // request fields are separated by character 14
            themsg = mPreferencesManager.getStringValue(AppUtils.USERID,"") + char14
                    + "renrelio" + char14 +data
                    + char14 +"CA"+ char14  + AppUtils.rc_null
                    + AppUtils.char14  +"Y";

            ws = new Connection_Universal(context, this, true, AppUtils.WebURI.wsURI_QTIP);
            if (ws != null) {
                params = new String[]{cmd, themsg};
                AppUtils.executeAsyncTask(ws, params);
            }
        } else {
            // Shows this fixed text instead of the string resource the other tasks use.
            AppUtils.showAlertDialog(context,"Couldn't process your request.Please try later!");
        }
    }
}
