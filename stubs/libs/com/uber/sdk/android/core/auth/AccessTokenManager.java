/*
 * Stand-in for the Uber Android SDK's AccessTokenManager (package com.uber.sdk.android.core.auth),
 * which no registry here serves: the storage (uber-core's AccessTokenStorage) where LoginManager
 * keeps the token of a finished sign-in, for as long as the app runs.
 */
package com.uber.sdk.android.core.auth;

import android.content.Context;

import com.uber.sdk.core.auth.AccessToken;
import com.uber.sdk.core.auth.AccessTokenStorage;

public class AccessTokenManager implements AccessTokenStorage {

    private AccessToken accessToken;

    public AccessTokenManager(Context context) {
    }

    @Override
    public AccessToken getAccessToken() {
        return accessToken;
    }

    @Override
    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public void removeAccessToken() {
        accessToken = null;
    }
}
