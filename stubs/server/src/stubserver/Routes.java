/* Server replacement (stubs/server): a stand-in for the app's service, not part of the app. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import static stubserver.Proto.C15;
import static stubserver.Proto.NO_DATA_FOUND;
import static stubserver.Proto.f;
import static stubserver.Proto.fields;

/**
 * Server replacement (stand-in for the service, not part of the app): bus routes of the community
 * services (601R, 48SF) and where their vehicles are. Vehicles drive their route's path in a loop
 * at the route's speed, so positions and stop times follow the server's clock.
 */
final class Routes {

    private Routes() {
    }

    static void register(StubServer s) {
        s.command("601R", p -> routes(s, fields(p)));
        s.command("48SF", p -> agencyStops(s.data(), fields(p)));
    }

    /**
     * 601R. Route list: supplier, service, rc_null, rc_null, date; reply records "route id c14 route
     * name". One route: supplier, service, route id, "ALL", date; reply "JSON~route id", the JSON
     * {"routes":[{routeName, vehicleIds}], "routesStopList":[[{address, latitude, longitude,
     * scheduledEtas}]], "routesPolyline":[[{polyLine:[[lat,lng]...], endTime}]]}.
     */
    static String routes(StubServer s, String[] a) {
        State st = s.data();
        String supplier = f(a, 0);
        String service = f(a, 1);
        String routeId = f(a, 2);
        if (routeId.isEmpty()) {
            List<String> recs = new ArrayList<>();
            for (State.Route r : st.routes) {
                if (matches(st, r, supplier, service)) {
                    recs.add(Proto.join14(r.id, r.name));
                }
            }
            return recs.isEmpty() ? "NOK:No routes are available for this service." : Proto.joinList(C15, recs);
        }
        State.Route r = st.route(routeId);
        if (r == null || !matches(st, r, supplier, service)) {
            return "NOK:The route " + routeId + " is not available.~" + routeId;
        }
        JsonObject route = new JsonObject();
        route.addProperty("routeName", r.name);
        JsonArray vehicles = new JsonArray();
        for (State.Vehicle v : r.vehicles) {
            vehicles.add(v.id);
        }
        route.add("vehicleIds", vehicles);
        JsonArray stops = new JsonArray();
        for (State.Stop stop : r.stops) {
            JsonObject o = new JsonObject();
            o.addProperty("address", stop.name);
            o.addProperty("latitude", stop.lat);
            o.addProperty("longitude", stop.lng);
            JsonArray etas = new JsonArray();
            for (double m : stopTimes(r, stop)) {
                etas.add(ampm(m));
            }
            o.add("scheduledEtas", etas);
            stops.add(o);
        }
        JsonObject poly = new JsonObject();
        JsonArray pts = new JsonArray();
        for (double[] p : r.points) {
            JsonArray ll = new JsonArray();
            ll.add(p[0]);
            ll.add(p[1]);
            pts.add(ll);
        }
        poly.add("polyLine", pts);
        poly.addProperty("endTime", String.valueOf(r.endMin));
        JsonObject root = new JsonObject();
        JsonArray routes = new JsonArray();
        routes.add(route);
        root.add("routes", routes);
        JsonArray stopLists = new JsonArray();
        stopLists.add(stops);
        root.add("routesStopList", stopLists);
        JsonArray polyLists = new JsonArray();
        JsonArray polys = new JsonArray();
        polys.add(poly);
        polyLists.add(polys);
        root.add("routesPolyline", polyLists);
        return root + "~" + r.id;
    }

    /** The route belongs to the supplier (id or name) and service given (either may be empty). */
    static boolean matches(State st, State.Route r, String supplier, String service) {
        boolean sup = supplier.isEmpty() || r.supplierId.equalsIgnoreCase(supplier);
        if (!sup) {
            for (State.Service sv : st.services) {
                if (sv.supplierId.equalsIgnoreCase(r.supplierId) && sv.supplierName.equalsIgnoreCase(supplier)) {
                    sup = true;
                }
            }
        }
        return sup && (service.isEmpty() || r.serviceId.equalsIgnoreCase(service));
    }

    /**
     * 48SF: agency (supplier) id, stop id. The stops that the routes through that stop reach:
     * records "stop id c14 name c14 lat c14 lng c14 route id c14 route name".
     */
    static String agencyStops(State st, String[] a) {
        List<String> recs = new ArrayList<>();
        for (State.Route r : st.routes) {
            if (!r.supplierId.equalsIgnoreCase(f(a, 0)) || stop(r, f(a, 1)) == null) {
                continue;
            }
            for (State.Stop s : r.stops) {
                if (!s.id.equalsIgnoreCase(f(a, 1))) {
                    recs.add(Proto.join14(s.id, s.name, s.lat, s.lng, r.id, r.name));
                }
            }
        }
        return recs.isEmpty() ? NO_DATA_FOUND : Proto.joinList(C15, recs);
    }

    static State.Stop stop(State.Route r, String id) {
        for (State.Stop s : r.stops) {
            if (s.id.equalsIgnoreCase(id)) {
                return s;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- geometry and time

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Length of the route's path in km. */
    static double length(State.Route r) {
        double d = 0;
        for (int i = 1; i < r.points.size(); i++) {
            d += km(r.points.get(i - 1)[0], r.points.get(i - 1)[1], r.points.get(i)[0], r.points.get(i)[1]);
        }
        return d;
    }

    /** Minutes one loop takes. */
    static double loopMin(State.Route r) {
        return Math.max(1, length(r) / r.speedKmh * 60);
    }

    /** Distance in km along the path to the path point nearest the stop. */
    static double along(State.Route r, State.Stop s) {
        double best = Double.MAX_VALUE;
        double at = 0;
        double d = 0;
        for (int i = 0; i < r.points.size(); i++) {
            if (i > 0) {
                d += km(r.points.get(i - 1)[0], r.points.get(i - 1)[1], r.points.get(i)[0], r.points.get(i)[1]);
            }
            double k = km(r.points.get(i)[0], r.points.get(i)[1], s.lat, s.lng);
            if (k < best) {
                best = k;
                at = d;
            }
        }
        return at;
    }

    /** Minutes after midnight at which vehicles reach the stop today. */
    static List<Double> stopTimes(State.Route r, State.Stop s) {
        List<Double> out = new ArrayList<>();
        double loop = loopMin(r);
        double offset = along(r, s) / r.speedKmh * 60;
        for (State.Vehicle v : r.vehicles) {
            for (double t = r.startMin + v.offsetMin; t <= r.endMin; t += loop) {
                out.add(t + offset);
            }
        }
        out.sort(null);
        return out;
    }

    /** The next time a vehicle reaches the stop after the minute given, or -1. */
    static double nextStopTime(State.Route r, State.Stop s, double now) {
        for (double t : stopTimes(r, s)) {
            if (t >= now) {
                return t;
            }
        }
        return -1;
    }

    /** Where a vehicle is: {lat, lng, bearing, speed km/h}; at the first point when it is not running. */
    static double[] position(State.Route r, State.Vehicle v, double now) {
        double loop = loopMin(r);
        double start = r.startMin + v.offsetMin;
        double[] first = r.points.get(0);
        if (now < start || now > r.endMin + loop) {
            return new double[]{first[0], first[1], 0, 0};
        }
        double target = ((now - start) % loop) / loop * length(r);
        double d = 0;
        for (int i = 1; i < r.points.size(); i++) {
            double[] p0 = r.points.get(i - 1);
            double[] p1 = r.points.get(i);
            double seg = km(p0[0], p0[1], p1[0], p1[1]);
            if (d + seg >= target && seg > 0) {
                double t = (target - d) / seg;
                return new double[]{p0[0] + (p1[0] - p0[0]) * t, p0[1] + (p1[1] - p0[1]) * t, bearing(p0, p1), r.speedKmh};
            }
            d += seg;
        }
        double[] last = r.points.get(r.points.size() - 1);
        return new double[]{last[0], last[1], 0, r.speedKmh};
    }

    static double bearing(double[] a, double[] b) {
        double y = Math.sin(Math.toRadians(b[1] - a[1])) * Math.cos(Math.toRadians(b[0]));
        double x = Math.cos(Math.toRadians(a[0])) * Math.sin(Math.toRadians(b[0]))
                - Math.sin(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.cos(Math.toRadians(b[1] - a[1]));
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    static double minuteOfDay(LocalDateTime t) {
        return t.getHour() * 60 + t.getMinute() + t.getSecond() / 60.0;
    }

    /** "hh:mm AM" */
    static String ampm(double minutes) {
        int m = (int) Math.round(minutes) % (24 * 60);
        int h = m / 60;
        return String.format("%02d:%02d %s", h % 12 == 0 ? 12 : h % 12, m % 60, h < 12 ? "AM" : "PM");
    }
}
