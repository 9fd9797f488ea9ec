/*
 * Stand-in for Google Analytics' Tracker (package com.google.android.gms.analytics), which no
 * registry here serves. The app names its screen and sends event and screen hits; no analytics
 * service is reached, so the hits are dropped.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
