/*
 * Requests the state list for a country code with the "12S" command and passes a non-empty
 * matching reply to WebApiLookup. Callers create the object and then call the GetStatelist_12S
 * method with a country code. Process retries a reply with the wrong command using the saved code,
 * and on any exception it retries with the USERISOCODE preference. When attempts run out, requests
 * simply stop, with no alert.
 */
package com.renrelio.hybrid.community.tasks;

import android.app.Activity;

import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.Connection_Universal;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

public class GetStatelist_12S {

    private static String cmd = "12S";
    private Activity context;
    private String themsg;
    private Connection_Universal ws = null;
    private String[] params = new String[2];
    private int attempt_count = 0;
    private PreferencesManager mPreferencesManager;
    private WebApiLookup mWebApiLookup;

    public GetStatelist_12S(Activity context) {
        attempt_count++;
        this.context = context;
        mPreferencesManager = PreferencesManager.getInstance(context);
        mWebApiLookup = WebApiLookup.getInstance();
    }

    /**
     * The void return type makes this an ordinary method, not a constructor, even though it has
     * the class's name; it also replaces the stored context.
     */
    public void GetStatelist_12S(Activity context, String countrycode) {
        int number_of_attempts = context.getResources().getInteger(R.integer.max_attempt);

        // When the limit is reached nothing is sent and nothing is shown.
        if (attempt_count < number_of_attempts) {
            attempt_count++;
            this.context = context;
            themsg = countrycode;
            ws = new Connection_Universal(context, this, true, AppUtils.WebURI.wsURI_QTIP);
            params = new String[]{cmd, countrycode};
            AppUtils.executeAsyncTask(ws, params);
        }
    }

    public void Process(String payload) {
        try {
            String pCMD = payload.split("~", 2)[0];
            String pMSG = payload.split("~", 2)[1];
            if (pCMD.equalsIgnoreCase(cmd)) {
               // An empty message after the '~' is neither forwarded nor retried.
               if(pMSG!=null && pMSG.length()>0) {
                   mWebApiLookup.sendResponsePayload(pCMD, pMSG);
               }
            } else {
                GetStatelist_12S(context,themsg);
            }
        } catch (Exception e) {
            // Covers a missing '~' and failures inside sendResponsePayload; the saved ISO code is
            // used, or an empty string if none is saved.
            GetStatelist_12S(context,mPreferencesManager.getStringValue(AppUtils.USERISOCODE,""));
        }
    }
}
