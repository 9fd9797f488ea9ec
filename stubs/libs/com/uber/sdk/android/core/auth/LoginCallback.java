/*
 * Stand-in for the Uber Android SDK's LoginCallback (package com.uber.sdk.android.core.auth), which
 * no registry here serves: how LoginManager reports the outcome of a sign-in.
 */
package com.uber.sdk.android.core.auth;

import com.uber.sdk.core.auth.AccessToken;

public interface LoginCallback {

    void onAuthorizationCodeReceived(String code);

    void onLoginCancel();

    void onLoginError(AuthenticationError error);

    void onLoginSuccess(AccessToken accessToken);
}
