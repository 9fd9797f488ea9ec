/*
 * Checks one command task end to end. GetQCard_24CI sends a request for the community "easton",
 * and the reply returns through the callback registered on the WebApiLookup singleton. The
 * callback records a result as "code|body" or "failed code|body", so a failure appears in the
 * asserted text.
 */
package com.renrelio.hybrid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.renrelio.hybrid.Api.WebApiCallback;
import com.renrelio.hybrid.Api.WebApiLookup;
import com.renrelio.hybrid.community.tasks.GetQCard_24CI;
import com.renrelio.hybrid.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A command task sends through Connection_Universal to the server; the reply reaches WebApiLookup's callback. */
public class CommandTaskTest extends ServerTestBase {

    @Test
    public void qCardListReachesTheRegisteredCallback() {
        // The task is given a plain Activity built by Robolectric.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> replies = new ArrayList<>();
        WebApiLookup.getInstance().setWebApiCallback(new WebApiCallback() {
            @Override
            public void requestData(String type, String message) {
            }

            @Override
            public void onRequestSuccessful(String requestCode, String response) {
                replies.add(requestCode + "|" + response);
            }

            @Override
            public void onRequestFailed(String requestCode, String error) {
                replies.add("failed " + requestCode + "|" + error);
            }
        });

        new GetQCard_24CI(activity).requestData("easton");

        waitFor("the 24CI reply", () -> !replies.isEmpty());
        // Limit 2 splits only at the first "|", keeping any "|" inside the body. The body holds
        // cards separated by AppUtils.char15, whose fields are separated by AppUtils.char14.
        String[] reply = replies.get(0).split("\\|", 2);
        assertEquals("24CI", reply[0]);
        String[] cards = reply[1].split(AppUtils.char15);
        assertEquals(2, cards.length);
        assertEquals("QC-10", cards[0].split(AppUtils.char14)[0]);
        assertEquals("Monthly Pass", cards[1].split(AppUtils.char14)[1]);
    }
}
