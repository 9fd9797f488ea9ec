/*
 * Stand-in for Google Analytics' HitBuilders (package com.google.android.gms.analytics), which no
 * registry here serves. The builders make the hit Tracker.send takes (an event or a screen view);
 * Tracker drops every hit, so the hit holds nothing.
 */
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        public EventBuilder setCategory(String category) {
            return this;
        }

        public EventBuilder setAction(String action) {
            return this;
        }

        public Map<String, String> build() {
            return Collections.emptyMap();
        }
    }

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            return Collections.emptyMap();
        }
    }
}
