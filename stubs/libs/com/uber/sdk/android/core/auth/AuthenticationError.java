/*
 * Stand-in for the Uber Android SDK's AuthenticationError (package com.uber.sdk.android.core.auth),
 * which no registry here serves: why a sign-in failed, as a short code.
 */
package com.uber.sdk.android.core.auth;

public final class AuthenticationError {

    private final String code;

    AuthenticationError(String code) {
        this.code = code;
    }

    public String toStandardString() {
        return code;
    }
}
