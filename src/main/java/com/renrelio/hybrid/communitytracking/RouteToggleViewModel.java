package com.renrelio.hybrid.communitytracking;

/**
 * A route of a community service from the 601R route list, and whether the user tracks it.
 * DataSource stores one row per route.
 */
public class RouteToggleViewModel {
    private String supplierId;
    private String serviceId;
    private String routeId;
    private String routeName;
    private boolean enabled;

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
