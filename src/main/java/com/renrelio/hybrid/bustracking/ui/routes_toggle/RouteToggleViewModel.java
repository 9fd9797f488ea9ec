package com.renrelio.hybrid.bustracking.ui.routes_toggle;

/**
 * A route row: name, id, whether it is shown on the map, and its extra info
 * "start-end^stops^driver^vehicle".
 */
public class RouteToggleViewModel {
    private String routeName;
    private String routeId;
    private boolean enabled;
    private String extraInfo;

    public RouteToggleViewModel(String routeName, String routeId, boolean enabled, String extraInfo) {
        this.routeName = routeName;
        this.routeId = routeId;
        this.enabled = enabled;
        this.extraInfo = extraInfo;
    }

    public String getRouteName() {
        return routeName;
    }

    public String getRouteId() {
        return routeId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * The search filter matches on this text.
     */
    @Override
    public String toString() {
        return routeName;
    }
}
