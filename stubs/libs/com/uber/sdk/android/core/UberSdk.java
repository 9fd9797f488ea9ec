/*
 * Stand-in for the Uber Android SDK's UberSdk (package com.uber.sdk.android.core), which no registry
 * here serves (its core, com.uber.sdk.core, is the real uber-core). It keeps the configuration the
 * app initialises it with.
 */
package com.uber.sdk.android.core;

import com.uber.sdk.core.client.SessionConfiguration;

public final class UberSdk {

    private static SessionConfiguration sConfiguration;

    private UberSdk() {
    }

    public static synchronized void initialize(SessionConfiguration configuration) {
        sConfiguration = configuration;
    }
}
