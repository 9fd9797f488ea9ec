/* Server replacement (stubs/server): a stand-in for the app's service, not part of the app. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static stubserver.Proto.NEMT_COL;
import static stubserver.Proto.NOK;
import static stubserver.Proto.NO_DATA_FOUND;
import static stubserver.Proto.OK;
import static stubserver.Proto.f;

/**
 * Server replacement (stand-in for the service, not part of the app): the tenant ("NEMT") side of
 * trips, for riders who are tenant clients: upcoming and past trips (getcpclienttrips,
 * getcpclientarchtrips), recurring orders (getsoinfobymmis), PT1 authorisations (getauthtripinfo),
 * booking (pushnemttrips), duplicates (getduplicatetrips), fares (getcalculaculatedfare), cancel
 * (cancelcptrip), complaints (addcomplaint) and the driver's position (bustracking?cmd=601S).
 * Fields are separated by NemtColSep, records by "~"; times are minutes after midnight.
 */
final class NemtTrips {

    private final StubServer s;

    private NemtTrips(StubServer s) {
        this.s = s;
    }

    static void register(StubServer s, Tenant t) {
        NemtTrips n = new NemtTrips(s);
        t.add("getcpclienttrips", q -> n.clientTrips(q, false));
        t.add("getcpclientarchtrips", q -> n.clientTrips(q, true));
        t.add("getsoinfobymmis", n::standingOrders);
        t.add("getauthtripinfo", n::authorizations);
        t.add("pushnemttrips", n::push);
        t.add("getduplicatetrips", n::duplicates);
        t.add("getcalculaculatedfare", n::fare);
        t.add("cancelcptrip", n::cancel);
        t.add("addcomplaint", n::complaint);
        t.add("601S", n::driverPosition);
    }

    private State st() {
        return s.data();
    }

    private static String none() {
        return NOK + NEMT_COL + NO_DATA_FOUND;
    }

    /**
     * getcpclienttrips / getcpclientarchtrips: client id ^ client type. Fields: 0 date, 1 drop-off
     * minutes, 2 client id, 3 first name, 4 last name, 5 pick-up address, 6 drop-off address, 7 trip
     * id, 8 tenant trip id, 9 notes, 10 mobilities, 11 operator, 12 collected fare, 13 fare, 14
     * disposition, 15 pick-up minutes, 16 operator, 17 operator phone, 18 escorts, 19 authorisation,
     * 20/21 pick-up/drop-off "lat,lng", 22 service id, 23 driver id, 24 driver name, 25 driver's
     * supplier; the archive adds 26 complaint id and 27 complaint status.
     */
    String clientTrips(Tenant.Query q, boolean archive) {
        State.Client c = st().client(f(q.params(NEMT_COL), 0));
        if (c == null) {
            return none();
        }
        LocalDateTime now = s.now();
        List<String> out = new ArrayList<>();
        for (State.Trip t : st().trips) {
            if (!t.clientId.equalsIgnoreCase(c.clientId) || t.tripId.startsWith("R")) {
                continue;
            }
            boolean past = Trips.isPast(t, now);
            if (archive ? !past : past || "C".equals(t.disposition)) {
                continue;
            }
            boolean accepted = "T".equals(t.disposition);
            String[] r = new String[archive ? 28 : 26];
            Arrays.fill(r, "");
            r[0] = t.travelDate;
            r[1] = String.valueOf(Trips.minutes(t.doTime));
            r[2] = c.clientId;
            r[3] = c.firstName;
            r[4] = c.lastName;
            r[5] = t.pu.oneLine();
            r[6] = t.dropOff.oneLine();
            r[7] = t.tripId;
            r[8] = t.tripId;
            r[9] = t.notes;
            r[10] = t.mobilities;
            r[11] = t.operatorId;
            r[12] = t.collectedFare;
            r[13] = t.fare;
            r[14] = t.disposition;
            r[15] = String.valueOf(Trips.minutes(t.puTime));
            r[16] = t.operatorId;
            r[17] = t.operatorPhone;
            r[18] = t.escorts;
            r[19] = t.authNum;
            r[20] = t.pu.latLng();
            r[21] = t.dropOff.latLng();
            r[22] = t.serviceId;
            r[23] = accepted ? t.driverId : "";
            r[24] = accepted ? t.driverName : "";
            r[25] = t.supplierId;
            if (archive) {
                r[26] = t.complaints.isEmpty() ? "" : t.complaints.get(t.complaints.size() - 1).split(" ", 2)[0];
                r[27] = t.complaints.isEmpty() ? "" : "PENDING";
            }
            out.add(String.join(NEMT_COL, r));
        }
        return out.isEmpty() ? none() : String.join("~", out);
    }

    /**
     * getsoinfobymmis: medicaid ^ client type. The client's recurring orders: 0 order id, 1
     * mobilities "CODE|count,...", 2 pick-up, 3 drop-off (in "^" parts), 4 start date, 5 end
     * date, 6 mobilities, 7 days, 8 pick-up minutes, 9 fare, 10 disposition.
     */
    String standingOrders(Tenant.Query q) {
        String medicaid = f(q.params(NEMT_COL), 0);
        List<String> out = new ArrayList<>();
        for (State.Client c : st().tenant.clients) {
            if (!c.medicaid.equalsIgnoreCase(medicaid) || medicaid.isEmpty()) {
                continue;
            }
            for (State.Trip t : st().trips) {
                if (t.clientId.equalsIgnoreCase(c.clientId) && t.tripId.startsWith("R")) {
                    StringBuilder mob = new StringBuilder();
                    for (String m : t.mobilities.split(",")) {
                        if (!m.isEmpty()) {
                            mob.append(mob.length() > 0 ? "," : "").append(m).append("|1");
                        }
                    }
                    out.add(String.join(NEMT_COL, t.tripId, mob.length() == 0 ? "AMB|1" : mob.toString(), t.pu.caretLine(),
                            t.dropOff.caretLine(), t.travelDate, t.endDate, t.mobilities, t.days,
                            String.valueOf(Trips.minutes(t.puTime)), t.fare, t.disposition));
                }
            }
        }
        return out.isEmpty() ? none() : String.join("~", out);
    }

    /**
     * getauthtripinfo: client id. One record per PT1 authorisation, 61 fields: 0 client id, 1 start,
     * 2 end, 3 trips per period, 4 auth number, 5 period unit, 11 trips taken, 39 PT1 number, 51
     * facility, 60 the destination address; the rest empty.
     */
    String authorizations(Tenant.Query q) {
        State.Client c = st().client(f(q.params(NEMT_COL), 0));
        if (c == null || c.authorizations.isEmpty()) {
            return none();
        }
        List<String> out = new ArrayList<>();
        for (State.Authorization au : c.authorizations) {
            String[] r = new String[61];
            Arrays.fill(r, "");
            State.Address dest = null;
            for (State.Address a : c.addresses) {
                if (a.aliasId.equals(au.destAliasId)) {
                    dest = a;
                }
            }
            r[0] = c.clientId;
            r[1] = au.startDate;
            r[2] = au.endDate;
            r[3] = au.frequency;
            r[4] = au.authNum;
            r[5] = au.periodUnit;
            r[11] = au.tripsTaken;
            r[39] = au.pt1Number;
            r[51] = au.facility;
            r[60] = dest == null ? "" : dest.oneLine();
            out.add(String.join(NEMT_COL, r));
        }
        return String.join("~", out);
    }

    /**
     * pushnemttrips, 37 "^" fields: 0 "NULL", 1 tenant, 2 date, 3 start minutes, 4 pick-up alias, 5
     * drop-off alias, 6 operator, 7 user id, 10 notes, 11 pick-up minutes, 13 fare, 15/16 name, 17
     * escorts, 21 PCA, 23 wheelchair, 25 authorisation, 27 round trip Y/N, 28 return minutes, 29
     * recurring Y/N, 30 end date, 31 days, 32 phone, 35 client type. Reply "OK~trip ids" or
     * "NOK~reason".
     */
    String push(Tenant.Query q) {
        String[] p = q.params("^");
        State.User u = st().user(f(p, 7));
        State.Client c = u == null ? null : st().client(u.nemtClientId);
        if (c == null) {
            return NOK + "~You are not registered with the transport provider.";
        }
        State.Address from = alias(c, f(p, 4));
        State.Address to = alias(c, f(p, 5));
        if (from == null || to == null) {
            return NOK + "~Please choose a pick-up and a drop-off address.";
        }
        String date = f(p, 2);
        if (Trips.date(date) == null) {
            return NOK + "~The travel date is not valid.";
        }
        int pick = (int) Booking.num(f(p, 11));
        boolean recurring = "Y".equalsIgnoreCase(f(p, 29));
        List<String> ids = new ArrayList<>();
        ids.add(nemtTrip(u, c, from, to, date, pick, p, recurring).tripId);
        if ("Y".equalsIgnoreCase(f(p, 27))) {
            ids.add(nemtTrip(u, c, to, from, date, (int) Booking.num(f(p, 28)), p, recurring).tripId);
        }
        return OK + "~" + String.join(",", ids);
    }

    State.Trip nemtTrip(State.User u, State.Client c, State.Address from, State.Address to, String date, int pick,
                        String[] p, boolean recurring) {
        State.Trip t = new State.Trip();
        t.tripId = (recurring ? "R" : "T") + st().next(recurring ? "recurring" : "trip", recurring ? 2101 : 1101);
        t.userId = u.userId;
        t.clientId = c.clientId;
        t.tripType = "NEMT";
        t.travelDate = date;
        t.pu = place(from);
        t.dropOff = place(to);
        double km = Booking.km(t.pu, t.dropOff);
        t.puTime = Routes.ampm(pick);
        t.doTime = Routes.ampm(pick + Math.ceil(km / 40 * 60) + 5);
        t.distance = Booking.money(km * 0.621371);
        t.fare = Booking.num(f(p, 13)) > 0 ? Booking.money(Booking.num(f(p, 13))) : "0.00";
        t.notes = f(p, 10);
        t.escorts = f(p, 17).isEmpty() ? "0" : f(p, 17);
        t.authNum = f(p, 25);
        t.mobilities = "Y".equalsIgnoreCase(f(p, 23)) ? "WC" : "AMB";
        t.community = u.preferredCommunity;
        State.Provider pr = null;
        for (State.Provider x : st().providers) {
            if (pr == null && Routes.km(x.lat, x.lng, t.pu.lat, t.pu.lng) <= x.radiusKm
                    && (!"WC".equals(t.mobilities) || x.mobilities.contains("WC"))) {
                pr = x;
            }
        }
        if (pr != null) {
            Booking.assign(t, pr);
        }
        if (recurring) {
            t.endDate = Trips.date(f(p, 30)) == null ? Trips.fmt(Trips.date(date).plusWeeks(4)) : f(p, 30);
            t.days = f(p, 31).isEmpty() ? Trips.date(date).getDayOfWeek().name().substring(0, 3) : f(p, 31);
            t.soDetails = t.travelDate + "," + t.endDate + "|" + t.days + "|" + Proto.RC_NULL;
        }
        st().trips.add(t);
        return t;
    }

    static State.Address alias(State.Client c, String aliasId) {
        for (State.Address a : c.addresses) {
            if (a.aliasId.equalsIgnoreCase(aliasId)) {
                return a;
            }
        }
        return null;
    }

    static State.Place place(State.Address a) {
        State.Place p = new State.Place();
        p.name = a.address;
        p.city = a.city;
        p.state = a.state;
        p.county = a.county;
        p.zip = a.zip;
        p.lat = a.lat;
        p.lng = a.lng;
        return p;
    }

    /**
     * getduplicatetrips: client id ^ date ^ client type. The client's trips that day: 0 trip id, 1
     * client id, 2 date, 3-7 places, 8 pick-up minutes, 9 drop-off minutes, 10 disposition, 11
     * details (HTML); "NOK^NO_DATA_FOUND" when there are none.
     */
    String duplicates(Tenant.Query q) {
        String[] p = q.params(NEMT_COL);
        List<String> out = new ArrayList<>();
        for (State.Trip t : st().trips) {
            if (t.clientId.equalsIgnoreCase(f(p, 0)) && !f(p, 0).isEmpty() && !"C".equals(t.disposition)
                    && Tenant.sameDate(t.travelDate, f(p, 1))) {
                out.add(String.join(NEMT_COL, t.tripId, t.clientId, t.travelDate, t.pu.name, t.pu.city, t.dropOff.name,
                        t.dropOff.city, t.providerName, String.valueOf(Trips.minutes(t.puTime)),
                        String.valueOf(Trips.minutes(t.doTime)), t.disposition,
                        "<b>" + t.tripId + "</b> " + t.puTime + " " + t.pu.name + " to " + t.dropOff.name));
            }
        }
        return out.isEmpty() ? none() : String.join("~", out);
    }

    /**
     * getcalculaculatedfare, 31 fields NemtColSep (3 operator, 8 pick-up "lat,lng", 12 drop-off
     * "lat,lng", 14 extra passengers, 19-30 passenger counts): the fare of the tenant's provider
     * (the one of that operator): its base fare and rate a mile, and 1.00 a passenger. Reply
     * "OK c14 fare".
     */
    String fare(Tenant.Query q) {
        String[] p = q.params(NEMT_COL);
        double[] a = latLng(f(p, 8));
        double[] b = latLng(f(p, 12));
        if (a == null || b == null) {
            return Proto.join14(NOK, "The addresses have no position.");
        }
        State.Provider pr = null;
        for (State.Provider x : st().providers) {
            if (x.operatorId.equalsIgnoreCase(f(p, 3))) {
                pr = x;
            }
        }
        if (pr == null) {
            return Proto.join14(NOK, "The operator has no fare.");
        }
        double miles = Routes.km(a[0], a[1], b[0], b[1]) * 0.621371;
        double passengers = Booking.num(f(p, 14));
        for (int i = 19; i <= 30; i++) {
            passengers += Booking.num(f(p, i));
        }
        return Proto.join14(OK, Booking.money(pr.baseFare + pr.perMile * miles + 1.0 * passengers));
    }

    static double[] latLng(String v) {
        String[] ll = v.split(",");
        try {
            return new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * cancelcptrip: "trip id^...^date^ONE^type^user" or "...^order id^date^ALL^type^user". Reply
     * "OK:trip id" or "NOK".
     */
    String cancel(Tenant.Query q) {
        String[] p = q.params("^");
        String id = "ALL".equalsIgnoreCase(f(p, 3)) ? f(p, 1) : f(p, 0);
        State.Trip t = st().trip(id);
        if (t == null || "C".equals(t.disposition)) {
            return NOK;
        }
        t.disposition = "C";
        return OK + ":" + t.tripId;
    }

    /** addcomplaint: the "^" complaint record (client, address, trip id, category...). Reply "OK~complaint id". */
    String complaint(Tenant.Query q) {
        String[] p = q.params("^");
        State.Trip t = null;
        for (String v : p) {
            if (t == null && st().trip(v.trim()) != null) {
                t = st().trip(v.trim());
            }
        }
        if (t == null) {
            return NOK + "~The trip was not found.";
        }
        String id = "CMP" + st().next("complaint", 5001);
        String category = "";
        for (int i = p.length - 1; i >= 0 && category.isEmpty(); i--) {
            category = p[i].trim();
        }
        t.complaints.add(id + " " + category + ": " + f(p, 21));
        return OK + "~" + id;
    }

    /** bustracking?cmd=601S&tripParam=driver c14 date c14 fix id: "601S~{gpsDataResponses JSON}". */
    String driverPosition(Tenant.Query q) {
        String param = q.all.getOrDefault("tripparam", q.param);
        String driver = Proto.f(Proto.fields(param), 0);
        JsonObject fix = Trips.fix(s, "", driver);
        if (fix == null) {
            return NO_DATA_FOUND;
        }
        JsonArray arr = new JsonArray();
        arr.add(fix);
        JsonObject root = new JsonObject();
        root.add("gpsDataResponses", arr);
        return "601S~" + root;
    }
}
