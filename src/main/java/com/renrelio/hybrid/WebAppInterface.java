/*
 * Exposes HomeScreen's page-facing actions to JavaScript, one bridge method per action, each
 * passing its arguments unchanged to the HomeScreen method of the same name. Bridge methods run on
 * a thread other than the UI thread, so they fall into three groups: calls made directly, two that
 * return a string the page receives at once, and calls queued onto the UI thread through the
 * private runOnUiThread helper. Queued calls return to the page immediately, before the work runs.
 */
package com.renrelio.hybrid;

import android.webkit.JavascriptInterface;

/**
 * What the web pages call, as the JavaScript object "Android" (HomeScreen.setupWebView). Pages
 * call in on the web view's own thread: the HomeScreen methods that post to messageHandler are
 * called as they are, the ones that answer with a value are called at once, and the rest run on
 * the UI thread.
 */
public class WebAppInterface {

    /**
     * The one activity that every call is forwarded to, fixed for the bridge's whole life.
     */
    private HomeScreen mHomeScreen;

    public WebAppInterface(HomeScreen homeScreen) {
        this.mHomeScreen = homeScreen;
    }

    /**
     * Not annotated, so pages cannot call it; Activity.runOnUiThread runs the runnable at once
     * when already on the UI thread, and otherwise posts it to the UI thread's queue.
     */
    private void runOnUiThread(Runnable runnable) {
        mHomeScreen.runOnUiThread(runnable);
    }

    // Posted to HomeScreen.messageHandler by HomeScreen itself.

    @JavascriptInterface
    public void showScreen(String screenType) {
        // The page's script waits until a direct call returns, so it waits as long as HomeScreen's
        // method takes; no argument is checked here, so null or empty strings reach HomeScreen as
        // they are.
        mHomeScreen.showScreen(screenType);
    }

    @JavascriptInterface
    public void openHybridPage(String pageUrl) {
        mHomeScreen.openHybridPage(pageUrl);
    }

    @JavascriptInterface
    public void openDriverTracking(String pickupLatLng, String dropoffLatLng) {
        // Both points are forwarded as the page's strings, unparsed and unchecked.
        mHomeScreen.openDriverTracking(pickupLatLng, dropoffLatLng);
    }

    @JavascriptInterface
    public void pageTitleRequest(String pageTitle) {
        mHomeScreen.pageTitleRequest(pageTitle);
    }

    @JavascriptInterface
    public void handleShowAlertStatus(String identifier, String status) {
        mHomeScreen.handleShowAlertStatus(identifier, status);
    }

    @JavascriptInterface
    public void handleNavigation(String navigationMenu) {
        mHomeScreen.handleNavigation(navigationMenu);
    }

    @JavascriptInterface
    public void loadPayment(String tripInfo) {
        mHomeScreen.loadPayment(tripInfo);
    }

    @JavascriptInterface
    public void sendTripFeedBack(String theFeedBackData) {
        mHomeScreen.sendTripFeedBack(theFeedBackData);
    }

    @JavascriptInterface
    public void setStops() {
        mHomeScreen.setStops();
    }

    @JavascriptInterface
    public void updateQuonRecipients(String message) {
        mHomeScreen.updateQuonRecipients(message);
    }

    @JavascriptInterface
    public void showHeartlineScreen() {
        mHomeScreen.showHeartlineScreen();
    }

    @JavascriptInterface
    public void showQBeatsScreen() {
        mHomeScreen.showQBeatsScreen();
    }

    @JavascriptInterface
    public void loadInviteFriendsQuon() {
        mHomeScreen.loadInviteFriendsQuon();
    }

    /**
     * showToast is forwarded directly, while showSnackBar below is queued, so the two enter
     * HomeScreen on different threads.
     */
    @JavascriptInterface
    public void showToast(String message) {
        mHomeScreen.showToast(message);
    }

    @JavascriptInterface
    public void clearSearch() {
        mHomeScreen.clearSearch();
    }

    @JavascriptInterface
    public void clearWebViewHistory() {
        mHomeScreen.clearWebViewHistory();
    }

    @JavascriptInterface
    public void reloadCurrentPage() {
        mHomeScreen.reloadCurrentPage();
    }

    // Answer the page with a value.

    @JavascriptInterface
    public String getDeviceIdandType() {
        // Returned to JavaScript as a string; a queued call could not hand a value back, so this
        // one runs on the bridge thread.
        return mHomeScreen.getDeviceIdandType();
    }

    @JavascriptInterface
    public String getDeviceCurrentDateTime() {
        // Also answered in place, for the same reason as getDeviceIdandType.
        return mHomeScreen.getDeviceCurrentDateTime();
    }

    // Run on the UI thread.

    @JavascriptInterface
    public void requestStops(final String agencyIdList) {
        // The parameter is final so the anonymous Runnable can capture it; the page gets no
        // result, and its call returns before requestStops runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.requestStops(agencyIdList);
            }
        });
    }

    @JavascriptInterface
    public void createNEMTTrip(final String jsonStringData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.createNEMTTrip(jsonStringData);
            }
        });
    }

    /**
     * Returns nothing to the page; only the two methods above answer with a value.
     */
    @JavascriptInterface
    public void getNEMTTrips() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.getNEMTTrips();
            }
        });
    }

    @JavascriptInterface
    public void setMMISandTenantId() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.setMMISandTenantId();
            }
        });
    }

    @JavascriptInterface
    public void setCountryISOCode() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.setCountryISOCode();
            }
        });
    }

    @JavascriptInterface
    public void setDateControl(final String controlId, final String control) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.setDateControl(controlId, control);
            }
        });
    }

    @JavascriptInterface
    public void setTimeControl(final String hourOfDay, final String minute, final String control) {
        // Hour and minute arrive as strings and are forwarded unconverted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.setTimeControl(hourOfDay, minute, control);
            }
        });
    }

    @JavascriptInterface
    public void setTripTypeonUrl(final String tripType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.setTripTypeonUrl(tripType);
            }
        });
    }

    @JavascriptInterface
    public void sendCurrentDateTime(final String url, final String cacheId) {
        // url and cacheId are captured as they are at the moment of the call; strings are
        // immutable, so the queued call sees exactly those values.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.sendCurrentDateTime(url, cacheId);
            }
        });
    }

    @JavascriptInterface
    public void refreshTripsData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.refreshTripsData();
            }
        });
    }

    @JavascriptInterface
    public void checkLoginSession() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.checkLoginSession();
            }
        });
    }

    @JavascriptInterface
    public void doSilentLogin() {
        // Runnables posted from the bridge thread run in the order the page made the calls, so
        // checkLoginSession followed by doSilentLogin keeps that order on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.doSilentLogin();
            }
        });
    }

    @JavascriptInterface
    public void loginFailed(final boolean isTimeOut) {
        // The page's boolean arrives here already converted to a Java boolean.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.loginFailed(isTimeOut);
            }
        });
    }

    @JavascriptInterface
    public void cancelTimer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.cancelTimer();
            }
        });
    }

    @JavascriptInterface
    public void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.dismissProgressDialog();
            }
        });
    }

    @JavascriptInterface
    public void getReadLocationPermission(final boolean isCallFromWeb) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.getReadLocationPermission(isCallFromWeb);
            }
        });
    }

    @JavascriptInterface
    public void processData_601SD(final String dataJSON) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.processData_601SD(dataJSON);
            }
        });
    }

    @JavascriptInterface
    public void openQuonChatPage(final String pageUrl) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.openQuonChatPage(pageUrl);
            }
        });
    }

    @JavascriptInterface
    public void setTabSelected(final int position) {
        // The page's number is converted to an int by the bridge before this method runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.setTabSelected(position);
            }
        });
    }

    @JavascriptInterface
    public void showSnackBar(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.showSnackBar(msg);
            }
        });
    }

    @JavascriptInterface
    public void hideSnackBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.hideSnackBar();
            }
        });
    }

    @JavascriptInterface
    public void showReadyForPickupBar(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.showReadyForPickupBar(msg);
            }
        });
    }

    @JavascriptInterface
    public void showComingSoonAlert() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.showComingSoonAlert();
            }
        });
    }

    @JavascriptInterface
    public void showQuickAction(final String jsAction) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.showQuickAction(jsAction);
            }
        });
    }

    @JavascriptInterface
    public void stopAllMonitoring() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.stopAllMonitoring();
            }
        });
    }

    @JavascriptInterface
    public void startServiceForEta() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.startServiceForEta();
            }
        });
    }

    @JavascriptInterface
    public void sendAnalytics(final String key) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.sendAnalytics(key);
            }
        });
    }

    @JavascriptInterface
    public void SendTripFeedBackToServer(final String jsonData) {
        // Reaches the same HomeScreen method that SendFeedbackDialog uses for web pages, but here
        // the page supplies the JSON itself and the call is queued onto the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHomeScreen.SendTripFeedBackToServer(jsonData);
            }
        });
    }
}
