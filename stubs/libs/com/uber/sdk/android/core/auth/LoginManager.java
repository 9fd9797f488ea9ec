/*
 * Stand-in for the Uber Android SDK's LoginManager (package com.uber.sdk.android.core.auth), which
 * no registry here serves. login() asks for the Uber sign-in with an activity result (action
 * ACTION_LOGIN, package com.ubercab); nothing in this setup answers it, so it never succeeds on its
 * own. onActivityResult reports what came back: RESULT_OK with EXTRA_ACCESS_TOKEN (and the other
 * token extras) is a sign-in, stored in the AccessTokenStorage; RESULT_OK with EXTRA_CODE an
 * authorization code; RESULT_CANCELED a cancel; anything else an error (EXTRA_ERROR, or "unknown").
 */
package com.uber.sdk.android.core.auth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.uber.sdk.core.auth.AccessToken;
import com.uber.sdk.core.auth.AccessTokenStorage;
import com.uber.sdk.core.client.SessionConfiguration;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.uber.sdk.android.core.auth.LOGIN";
    public static final String EXTRA_CLIENT_ID = "CLIENT_ID";
    public static final String EXTRA_REDIRECT_URI = "REDIRECT_URI";
    public static final String EXTRA_ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String EXTRA_TOKEN_TYPE = "TOKEN_TYPE";
    public static final String EXTRA_EXPIRES_IN = "EXPIRES_IN";
    public static final String EXTRA_REFRESH_TOKEN = "REFRESH_TOKEN";
    public static final String EXTRA_CODE = "CODE";
    public static final String EXTRA_ERROR = "ERROR";

    private final AccessTokenStorage accessTokenStorage;
    private final LoginCallback callback;
    private final SessionConfiguration configuration;
    private final int requestCode;

    public LoginManager(AccessTokenStorage accessTokenStorage, LoginCallback callback,
                        SessionConfiguration configuration, int requestCode) {
        this.accessTokenStorage = accessTokenStorage;
        this.callback = callback;
        this.configuration = configuration;
        this.requestCode = requestCode;
    }

    public void login(Activity activity) {
        Intent intent = new Intent(ACTION_LOGIN)
                .setPackage("com.ubercab")
                .putExtra(EXTRA_CLIENT_ID, configuration.getClientId())
                .putExtra(EXTRA_REDIRECT_URI, configuration.getRedirectUri());
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            callback.onLoginError(new AuthenticationError("unavailable"));
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onLoginCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_ACCESS_TOKEN) != null) {
            AccessToken accessToken = new AccessToken(data.getLongExtra(EXTRA_EXPIRES_IN, 0),
                    configuration.getScopes(), data.getStringExtra(EXTRA_ACCESS_TOKEN),
                    data.getStringExtra(EXTRA_REFRESH_TOKEN), data.getStringExtra(EXTRA_TOKEN_TYPE));
            accessTokenStorage.setAccessToken(accessToken);
            callback.onLoginSuccess(accessToken);
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_CODE) != null) {
            callback.onAuthorizationCodeReceived(data.getStringExtra(EXTRA_CODE));
        } else {
            String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
            callback.onLoginError(new AuthenticationError(error != null ? error : "unknown"));
        }
    }
}
