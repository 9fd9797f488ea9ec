package com.renrelio.hybrid;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.renrelio.hybrid.utils.AppUtils;
import com.renrelio.hybrid.utils.PreferencesManager;

/**
 * The application. At start it takes every server address from the settings resource
 * (res/values/settings.xml): the WebSocket address of the commands, the bus-tracking REST
 * address, the web page roots, and the REST, website and tenant addresses that the screens read
 * from the preferences. It also keeps the analytics tracker.
 */
public class RenreLio extends Application {

    private static final String TRACKING_ID = "UA-00000000-1";
    private static RenreLio sInstance;
    private Tracker mTracker;

    /**
     * The running application, for code that has no context of its own.
     */
    public static RenreLio getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        AppUtils.WebURI.wsURI_QTIP = getString(R.string.ws_uri);
        AppUtils.WebURI.wsURI_QTAP = getString(R.string.ws_uri);
        AppUtils.QMapRestUrl = getString(R.string.qmap_rest_uri);
        ServerUrl.baseUrl = getString(R.string.web_uri);
        ServerUrl.nemtBaseUrl = getString(R.string.web_uri);

        // Nothing in the app stores these addresses: they always come from the settings.
        PreferencesManager preferencesManager = PreferencesManager.getInstance(this);
        preferencesManager.setValue(AppUtils.resturi_QTIP, getString(R.string.rest_uri));
        preferencesManager.setValue(AppUtils.url_website, getString(R.string.web_uri));
        preferencesManager.setValue(AppUtils.CONSUMERRYDELOGBASEURL, getString(R.string.tenant_uri));
        // The tenant address may come with a community's configuration; until then, the settings'.
        if (preferencesManager.getStringValue(AppUtils.CP_Site_TenantUrl, "").length() == 0) {
            preferencesManager.setValue(AppUtils.CP_Site_TenantUrl, getString(R.string.tenant_uri));
        }
    }

    /**
     * The tracker of the app's screen views and events.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
