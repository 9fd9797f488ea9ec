/*
 * Fetches the fare for one search result over the network and writes it into the fragment's list
 * through handler. The creator fills the four package fields, then runs the task. run builds a
 * request URL from the tenant URL preference, the supplier id and the fragment's fare payload,
 * posts it with an empty form body, and logs the request and the reply. The reply text goes to a
 * Runnable posted on handler, which parses it and, on success, sets the fare of the list entry at
 * position and refreshes the adapter.
 */
package com.renrelio.hybrid.bookride;

import android.os.Handler;

import com.renrelio.hybrid.R;
import com.renrelio.hybrid.bookride.objects.PublicSearchItem;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.RenreLioLogger;

import okhttp3.FormBody;
import okhttp3.Response;

 class FareCalculationTask implements Runnable {
    /**
     * These fields are set by the creator before run; fragment, item and handler are dereferenced
     * without null checks.
     */
    SearchResultFragment fragment;
    PublicSearchItem item;
    Handler handler;
    int position;

    @Override
    public void run() {
        // This stays empty if the post returns null or something throws before it is assigned, and
        // the posted step skips an empty text.
        String response = "";
        String fareInfoJson = fragment.getRLFareCalculationPayload(item);
        String supplierId = item.getSupplierId();

        try {
            String TenantUrl = fragment.mPreferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "");
            // The id is upper-cased before underscores are swapped, so tenantid keeps them: for
            // abc_x the URL placeholder gets abc-x while tenantid gets ABC_X.
            String supplierIdUpperCase = supplierId.toUpperCase();
            if (supplierId.contains("_")) {
                supplierId = supplierId.replace("_", "-");
            }
            String BaseRequestUrl = TenantUrl.replace("{0}", supplierId);
            String Req_URL = BaseRequestUrl + "NEMT?cmd=getcalculaculatedfare&userid=svc-user&tenantid=";
            Req_URL += supplierIdUpperCase + "&nemtparam=" + fareInfoJson;

            // Log the request
            fragment.mLogHelper.Msg("rest request", Req_URL);
            RenreLioLogger.log(fragment.mActivity, "rest request ", Req_URL);

            FormBody requestBody = new FormBody.Builder()
                    .build();
            Response webresponse = AppUtils.rydeLogPost(Req_URL, requestBody);
            if (webresponse != null) {
                // The body text is read once here; a null response leaves the text empty.
                response = webresponse.body().string();
            }

            // Log the response
            fragment.mLogHelper.Msg("rest response", response);
            RenreLioLogger.log(fragment.mActivity, "rest response ", response);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The anonymous Runnable needs a final copy of the reply.
        final String responseText = response;
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (responseText.length() > 0) {
                    try {
                        // The reply is split on AppUtils.char14. The first token must match the ok
                        // string, ignoring case, and the second must pass AppUtils.isNumeric; any
                        // other reply leaves the fare unchanged.
                        String[] responseArray = responseText.split(AppUtils.char14);
                        if (responseArray[0].equalsIgnoreCase(fragment.getString(R.string.ok))) {
                            if (responseArray.length > 1) {
                                if (AppUtils.isNumeric(responseArray[1])) {
                                    // The fare goes into mPrivateSearchItems at position, not into
                                    // item. An index out of range throws and is caught below.
                                    fragment.mPrivateSearchItems.get(position).setFare(responseArray[1]);
                                    fragment.mPrivateSearchResultAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
    }
}
