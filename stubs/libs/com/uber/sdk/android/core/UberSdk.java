/*
 * Stand-in for the Uber Android SDK's UberSdk (package com.uber.sdk.android.core), which no registry
 * here serves (its core, com.uber.sdk.core, is the real uber-core). The app initialises it with its
 * configuration, which nothing here reads.
 */
package com.uber.sdk.android.core;

import com.uber.sdk.core.client.SessionConfiguration;

public final class UberSdk {

    private UberSdk() {
    }

    public static synchronized void initialize(SessionConfiguration configuration) {
    }
}
