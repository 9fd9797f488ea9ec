/* Server replacement (stubs/server): a stand-in for the app's service, not part of the app. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Server replacement (stand-in for the service, not part of the app): the bus-tracking REST API
 * under /qmap/ (AppUtils.QMapRestUrl + path), JSON replies {"cmd_name", "status", "result"}.
 * GetAllRoutes, GetRoutePolyline?data=ALL|ids, GetAllStopsWithETAForRoute?data=ids,
 * GetAvlData?data=ids and GetAnnouncements, from the routes of the seed (a route is one segment;
 * ids are route ids). Vehicles move along their routes with the server's clock; ETAs are
 * milliseconds after midnight, record times "hh:mm AM", a fix's ad id (a number, as the app parses
 * it) the second it was taken.
 */
class QMap {

    private final StubServer server;

    QMap(StubServer server) {
        this.server = server;
    }

    String handle(String path, Map<String, String> query) {
        String name = path.replace("/", "");
        List<State.Route> routes = selected(query.getOrDefault("data", "ALL"));
        JsonArray result = new JsonArray();
        switch (name.toLowerCase()) {
            case "getallroutes":
                for (State.Route r : server.data().routes) {
                    JsonObject o = new JsonObject();
                    o.addProperty("segment_id", r.id);
                    o.addProperty("description", r.name);
                    o.addProperty("start_time", String.valueOf(r.startMin));
                    o.addProperty("end_time", String.valueOf(r.endMin));
                    o.addProperty("stop_count", String.valueOf(r.stops.size()));
                    o.addProperty("driver_id", r.vehicles.isEmpty() ? "" : r.vehicles.get(0).driverId);
                    o.addProperty("vehicle_id", r.vehicles.isEmpty() ? "" : r.vehicles.get(0).id);
                    result.add(o);
                }
                break;
            case "getroutepolyline":
                for (State.Route r : routes) {
                    JsonObject o = new JsonObject();
                    o.addProperty("segment_id", r.id);
                    JsonArray pts = new JsonArray();
                    for (double[] p : r.points) {
                        JsonArray ll = new JsonArray();
                        ll.add(p[0]);
                        ll.add(p[1]);
                        pts.add(ll);
                    }
                    o.add("polyline_latlng", pts);
                    JsonObject style = new JsonObject();
                    style.addProperty("color", r.color);
                    style.addProperty("weight", 5);
                    o.add("polyline_style", style);
                    result.add(o);
                }
                break;
            case "getallstopswithetaforroute": {
                double now = Routes.minuteOfDay(server.now());
                for (State.Route r : routes) {
                    for (State.Stop s : r.stops) {
                        double next = Routes.nextStopTime(r, s, now);
                        JsonObject o = new JsonObject();
                        o.addProperty("route_id", r.id);
                        o.addProperty("segment_id", r.id);
                        o.addProperty("stop_name", s.name);
                        o.addProperty("lat", s.lat);
                        o.addProperty("lng", s.lng);
                        o.addProperty("eta", next < 0 ? "" : String.valueOf((long) (next * 60000)));
                        result.add(o);
                    }
                }
                break;
            }
            case "getavldata": {
                LocalDateTime t = server.now();
                double now = Routes.minuteOfDay(t);
                for (State.Route r : routes) {
                    JsonArray avl = new JsonArray();
                    for (State.Vehicle v : r.vehicles) {
                        double[] p = Routes.position(r, v, now);
                        JsonObject o = new JsonObject();
                        o.addProperty("adid", String.valueOf(t.toEpochSecond(ZoneOffset.UTC)));
                        o.addProperty("record_time", Routes.ampm(now));
                        o.addProperty("lat", p[0]);
                        o.addProperty("lng", p[1]);
                        o.addProperty("direction", String.valueOf(Math.round(p[2])));
                        o.addProperty("speed", String.valueOf(Math.round(p[3] * 0.621371))); // mph, as the map labels it
                        avl.add(o);
                    }
                    JsonObject seg = new JsonObject();
                    seg.addProperty("segment_id", r.id);
                    seg.add("avl_data", avl);
                    result.add(seg);
                }
                break;
            }
            case "getannouncements":
                for (State.Announcement a : server.data().announcements) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", a.id);
                    o.addProperty("date_time", a.dateTime + " EST");
                    o.addProperty("oper_id", a.operId);
                    o.addProperty("announcement", a.text);
                    o.addProperty("type", a.type);
                    o.addProperty("color", a.color);
                    result.add(o);
                }
                break;
            default:
                return reply(name, "NOK:Unknown request " + name, new JsonArray());
        }
        return reply(name, result.size() == 0 ? Proto.NO_DATA_FOUND : Proto.OK, result);
    }

    static String reply(String cmd, String status, JsonArray result) {
        JsonObject root = new JsonObject();
        root.addProperty("cmd_name", cmd);
        root.addProperty("status", status);
        root.add("result", result);
        return root.toString();
    }

    /** Routes named in "data" (comma separated ids, "ALL" for every route). */
    private List<State.Route> selected(String data) {
        List<State.Route> out = new ArrayList<>();
        for (State.Route r : server.data().routes) {
            if (data.trim().equalsIgnoreCase("ALL")) {
                out.add(r);
                continue;
            }
            for (String id : data.split(",")) {
                if (id.trim().equalsIgnoreCase(r.id)) {
                    out.add(r);
                }
            }
        }
        return out;
    }
}
