/*
 * Fetches the user's joined communities through one HTTP form post per requestData call, run on an
 * AsyncTask. The request runs off the UI thread, and the optional progress dialog opens and closes
 * on it. WebApiLookup always gets a payload under "20AUC", so its listener is called once per
 * request whether the request works or fails.
 */
package com.renrelio.hybrid.community.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.R;
import com.renrelio.hybrid.customwidgets.ProgressDialog;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

import okhttp3.FormBody;
import okhttp3.Response;

/**
 * Posts the user id to the REST command "20AUC" (resturi_QTIP + "20AUC", form field "data") and
 * passes the joined-communities JSON after "~" on to WebApiLookup; an empty or failed reply is
 * passed on as no_data_found. The flag shows a progress dialog while the request runs.
 */
public class GetJoinedCommunities_20AUC {

    private static String cmd = "20AUC";
    private Activity context;
    private boolean isShowProgress;
    private PreferencesManager mPreferencesManager;
    private WebApiLookup mWebApiLookup;

    public GetJoinedCommunities_20AUC(Activity context) {
        this.context = context;
        mPreferencesManager = PreferencesManager.getInstance(context);
        mWebApiLookup = WebApiLookup.getInstance();
    }

    /**
     * No attempt count or retry: each call starts one new task.
     */
    public void requestData(String data, boolean isShowProgress) {
        // Read by the task's onPreExecute; a second call before the first task starts would change
        // the first task's flag too.
        this.isShowProgress = isShowProgress;
        AppUtils.executeAsyncTask(new GetJoinedCommunityTask(), data);
    }

    private class GetJoinedCommunityTask extends AsyncTask<String, String, String> {

        /**
         * One dialog per task, so overlapping requests each close only their own.
         */
        private ProgressDialog progressGJC = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isShowProgress) {
                progressGJC = ProgressDialog.show(context, "", "");
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "";
            try {
                // The base address is read from preferences on every request, so a changed address
                // takes effect on the next call.
                String urlStr = mPreferencesManager.getStringValue(AppUtils.resturi_QTIP, "") + cmd;
                FormBody formBody = new FormBody.Builder().add("data", params[0]).build();
                Response resp = AppUtils.post(urlStr, formBody);
                // A null response leaves the result as an empty string.
                if (resp != null) {
                    response = resp.body().string();
                }
            } catch (Exception e) {
                // Network or read errors are swallowed here and leave the result empty;
                // onPostExecute turns that into no_data_found.
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String responseStr) {
            super.onPostExecute(responseStr);
            // Closed before the payload is sent, so a listener that opens a new screen does not
            // find this dialog still up.
            if (progressGJC != null) {
                progressGJC.dismiss();
            }

            String payload;
            try {
                // Takes everything after the first "~": "20AUC~[{...}]" gives "[{...}]". The
                // command part is not checked, and an empty or "~"-less reply throws, which gives
                // no_data_found.
                payload = responseStr.split("~", 2)[1];
            } catch (Exception e) {
                payload = context.getString(R.string.no_data_found);
            }
            // Always sent under "20AUC", with either the data or the no-data text.
            mWebApiLookup.sendResponsePayload(cmd, payload);
        }
    }
}
