package com.renrelio.hybrid.bustracking.ui.routes_toggle;

/**
 * Feedback from RouteToggleAdapter while a switched-on route is loaded.
 */
public interface RouteToggleCallback {
    void onRouteToggled();

    void onRouteFetched();

    void onError();
}
