package com.renrelio.hybrid.bustracking.application;

import com.renrelio.hybrid.bustracking.model.FavoriteRoute;
import com.renrelio.hybrid.bustracking.model.FavoriteStop;
import com.renrelio.hybrid.bustracking.model.Route;
import com.renrelio.hybrid.bustracking.model.RouteToggle;
import com.renrelio.hybrid.bustracking.model.TransitSystem;
import com.renrelio.hybrid.bustracking.ui.map.ToggledRouteViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Store of the bus tracker's transit systems, route toggles, favorites and the toggled routes
 * currently drawn. The models are Realm models, but Realm's native store does not load on every
 * platform, so the store is kept in memory for the life of the process (routes are fetched again
 * on the next start anyway). Every call is synchronized and hands out copies, since the map calls
 * it from worker threads too; saving an object with an existing primary key replaces it, as
 * Realm's copyToRealmOrUpdate does.
 */
public class RealmManager {
    private static RealmManager sInstance;

    private final Map<String, TransitSystem> transitSystems = new HashMap<>();
    private final Map<String, RouteToggle> toggledRoutes = new LinkedHashMap<>();
    private final List<FavoriteStop> favoriteStops = new ArrayList<>();
    private final List<FavoriteRoute> favoriteRoutes = new ArrayList<>();
    private final List<ToggledRouteViewModel> routesNew = new ArrayList<>();

    public static synchronized RealmManager getInstance() {
        if (sInstance == null) {
            sInstance = new RealmManager();
        }
        return sInstance;
    }

    /**
     * Returns a copy of the stored system, or null when none is stored under this id.
     */
    public synchronized TransitSystem getTransitSystem(String systemId) {
        TransitSystem system = transitSystems.get(systemId);
        if (system == null) {
            return null;
        }
        return new TransitSystem(system.getId(), system.getType(), system.getRoutes());
    }

    public synchronized void saveTransitSystem(TransitSystem system) {
        saveTransitSystem(system, system.getRoutes());
    }

    /**
     * Stores the system with the given routes. Routes are keyed by route id: a later route with
     * the same id replaces the earlier one, keeping the earlier one's place in the list.
     */
    public synchronized void saveTransitSystem(TransitSystem system, List<Route> routes) {
        Map<String, Route> routesById = new LinkedHashMap<>();
        for (Route route : routes) {
            routesById.put(route.getRouteId(), route);
        }
        transitSystems.put(system.getId(), new TransitSystem(system.getId(), system.getType(), new ArrayList<>(routesById.values())));
    }

    /**
     * Looks the route up in every stored system; null when no system has it.
     */
    public synchronized Route getRoute(String routeId) {
        for (TransitSystem system : transitSystems.values()) {
            for (Route route : system.getRoutes()) {
                if (route.getRouteId() != null && route.getRouteId().equals(routeId)) {
                    return route;
                }
            }
        }
        return null;
    }

    public synchronized List<RouteToggle> getToggledRoutes() {
        return new ArrayList<>(toggledRoutes.values());
    }

    public synchronized void toggleRoute(String routeId, boolean enabled) {
        if (enabled) {
            toggledRoutes.put(routeId, new RouteToggle(routeId));
        } else {
            toggledRoutes.remove(routeId);
        }
    }

    public synchronized List<FavoriteStop> getFavoriteStops() {
        return new ArrayList<>(favoriteStops);
    }

    public synchronized List<FavoriteRoute> getFavoriteRoutes() {
        return new ArrayList<>(favoriteRoutes);
    }

    public synchronized void deleteRoutesNew() {
        routesNew.clear();
    }

    public synchronized void saveRouteNew(List<ToggledRouteViewModel> routes) {
        routesNew.addAll(routes);
    }

    public synchronized List<ToggledRouteViewModel> getRouteNew() {
        return new ArrayList<>(routesNew);
    }
}
