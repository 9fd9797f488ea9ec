/* Server replacement (stubs/server): a stand-in for the app's service, not part of the app. */
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static stubserver.Proto.C12;
import static stubserver.Proto.C14;
import static stubserver.Proto.C15;
import static stubserver.Proto.NOK;
import static stubserver.Proto.NO_DATA_FOUND;
import static stubserver.Proto.OK;
import static stubserver.Proto.f;
import static stubserver.Proto.fields;

/**
 * Server replacement (stand-in for the service, not part of the app): searching and booking.
 * Search (2G) answers from the providers (door to door, within their area and hours, carrying the
 * mobility asked) and the bus routes (stops near both ends). Bookings (6U, 27C, 26C, 26JP, 6MR,
 * 6L) become trips that 7GM then lists. Also the mobility catalogue (17GM), the user's mobility
 * (14MG), Uber sign-in token (41UT), trip e-mail (6PR) and the community list (6SC). Lyft and Uber
 * rides are booked with a plain stand-in for those services.
 */
final class Booking {

    /** Search result reference kept in field 33 of each 2G record (sent back as 6MR field 45). */
    static final int REF = 33;

    private Booking() {
    }

    static void register(StubServer s) {
        s.command("2G", p -> search(s, fields(p)));
        s.command("17GM", p -> mobilityCatalogue(s.data()));
        s.command("14MG", p -> userMobility(s.data(), f(fields(p), 0)));
        s.command("6U", p -> bookOneWay(s, fields(p)));
        s.command("27C", p -> bookRecurring(s, fields(p)));
        s.command("26C", p -> createQuOn(s, p));
        s.command("26JP", p -> joinPool(s, fields(p)));
        s.command("6MR", p -> bookMultiLeg(s, p));
        s.command("6L", p -> bookLyftUber(s, fields(p)));
        s.command("41UT", p -> uberToken(s.data(), fields(p)));
        s.command("6PR", p -> emailTrip(s.data(), fields(p)));
        s.command("6SC", p -> communityList(s.data()));
    }

    // ---------------------------------------------------------------- search

    /** Places of a 2G or 6U request: name, city, state, county, zip, "lat,lng" from index i. */
    static State.Place place(String[] a, int i) {
        State.Place p = new State.Place();
        p.name = f(a, i);
        p.city = f(a, i + 1);
        p.state = f(a, i + 2);
        p.county = f(a, i + 3);
        p.zip = f(a, i + 4);
        String[] ll = f(a, i + 5).split(",");
        try {
            p.lat = Double.parseDouble(ll[0].trim());
            p.lng = Double.parseDouble(ll[1].trim());
        } catch (RuntimeException e) {
            // no position
        }
        return p;
    }

    static double km(State.Place a, State.Place b) {
        return Routes.km(a.lat, a.lng, b.lat, b.lng);
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** Providers of the community (or of any community when none is given) that can drive this trip. */
    static List<State.Provider> providersFor(State st, String community, State.Place pu, State.Place dof, int puMin,
                                             List<String> mobilities) {
        List<State.Provider> out = new ArrayList<>();
        for (State.Provider p : st.providers) {
            if (!community.isEmpty() && !p.communityId.equalsIgnoreCase(community)
                    && !p.communityId.equalsIgnoreCase(st.defaultCommunity().id)) {
                continue;
            }
            if (Routes.km(p.lat, p.lng, pu.lat, pu.lng) > p.radiusKm || Routes.km(p.lat, p.lng, dof.lat, dof.lng) > p.radiusKm) {
                continue;
            }
            if (puMin < p.startMin || puMin > p.endMin) {
                continue;
            }
            boolean carries = true;
            for (String m : mobilities) {
                if (!m.isEmpty() && !p.mobilities.contains(m)) {
                    carries = false;
                }
            }
            if (carries) {
                out.add(p);
            }
        }
        return out;
    }

    /**
     * 2G: pick-up (0-5: name, city, state, county, zip, "lat,lng"), drop-off (6-11), time (12),
     * date (13), wheelchair (14), community + ",C" (15), depart/arrive (16), mobility codes (17),
     * result combo (18), "epoch,offset" (19). Records char15, fields char14 (36 fields), in the order
     * that SearchResultFragment and AppUtils.Get6UPayload read: 0 type ("0" door to door, "3"
     * public), 1 fare model, 2 distance (miles), 3 travel minutes, 4 fare, 5 operator (supplier
     * user) id, 6 supplier id, 7 service id, 8 provider, 9 auto-accept Y/N, 10 accepts payment
     * Y/N, 11 can book Y/N, 12 ride type, 13 stops on the way (public), 14 the legs as
     * MultiModalItemList JSON (public); then 15 pick-up time, 16 drop-off time, 17 date, 18
     * provider phone, 19 logo (rc_null), 20 community, 21 pick-up, 22 drop-off, 23 mobilities
     * carried, 24 route id, 25/26 pick-up/drop-off stop id, 27/28 pick-up/drop-off "lat,lng",
     * 29-32 empty, 33 result reference (6MR sends it back), 34 seats, 35 route or service name.
     * Lyft and Uber options (rideService) carry their ride types in field 14; open QuOns going the
     * same way (openQuOn) and, where the community's result combo has "M", the marketplace
     * (marketplace) come as door-to-door records of their own fare model.
     */
    static String search(StubServer s, String[] a) {
        State st = s.data();
        State.Place pu = place(a, 0);
        State.Place dof = place(a, 6);
        int time = Trips.minutes(f(a, 12));
        String date = f(a, 13);
        String community = f(a, 15).split(",")[0];
        boolean arriveBy = f(a, 16).toUpperCase(Locale.ROOT).startsWith("A");
        List<String> mobs = new ArrayList<>();
        for (String m : f(a, 17).split(",")) {
            if (!m.trim().isEmpty()) {
                mobs.add(m.trim());
            }
        }
        if ("Y".equalsIgnoreCase(f(a, 14)) && !mobs.contains("WC")) {
            mobs.add("WC");
        }
        String combo = f(a, 18).toUpperCase(Locale.ROOT);
        List<String> recs = new ArrayList<>();
        double km = km(pu, dof);
        double miles = km * 0.621371;
        for (State.Provider p : providersFor(st, community, pu, dof, time, mobs)) {
            int minutes = (int) Math.ceil(km / p.speedKmh * 60) + 5;
            int puMin = arriveBy ? time - minutes : time;
            String[] r = blank();
            r[0] = "0";
            r[1] = p.fareModel;
            r[2] = money(miles);
            r[3] = String.valueOf(minutes);
            r[4] = money(p.baseFare + p.perMile * miles);
            r[5] = p.operatorId;
            r[6] = p.supplierId;
            r[7] = p.serviceId;
            r[8] = p.name;
            r[9] = p.autoAccept ? "Y" : "N";
            r[10] = p.acceptPayment ? "Y" : "N";
            r[11] = "Y";
            r[12] = p.rideType;
            r[13] = "0";
            r[15] = Routes.ampm(puMin);
            r[16] = Routes.ampm(puMin + minutes);
            r[17] = date;
            r[18] = p.phone;
            r[19] = Proto.RC_NULL;
            r[20] = p.communityId;
            r[21] = pu.oneLine();
            r[22] = dof.oneLine();
            r[23] = String.join(",", p.mobilities);
            r[27] = pu.latLng();
            r[28] = dof.latLng();
            r[REF] = "P:" + p.id;
            r[34] = "4";
            r[35] = p.name;
            recs.add(Proto.join(C14, (Object[]) r));
        }
        for (State.Trip t : st.trips) {
            if ("QuOn".equals(t.tripType) && !"C".equals(t.disposition) && Tenant.sameDate(t.travelDate, date)
                    && km(t.pu, pu) <= 2 && km(t.dropOff, dof) <= 1 && Math.abs(Trips.minutes(t.puTime) - time) <= 60) {
                recs.add(openQuOn(st, t));
            }
        }
        if (combo.isEmpty() || combo.contains("G") || combo.contains("L")) {
            recs.addAll(publicOptions(st, pu, dof, time, date, mobs));
        }
        if (combo.contains("L") && !mobs.contains("WC") && rideArea(st, pu) && rideArea(st, dof)) {
            recs.add(rideService("Lyft Ride", "lyftapis", "Lyft", "LYFTSUPP", miles, time, date, pu, dof,
                    new String[][]{{"lyft", "Lyft", ""}, {"lyft_plus", "Lyft XL", ""}}));
            recs.add(rideService("Uber Ride", "ubersupps", "Uber", "ubersupp", miles, time, date, pu, dof,
                    new String[][]{{"UberX", "UberX", "uberx-0001"}, {"UberXL", "UberXL", "uberxl-0002"}}));
        }
        State.Community home = st.community(community);
        if (home != null && home.resultCombo.contains("M")) {
            recs.add(marketplace(miles, time, date, pu, dof));
        }
        return recs.isEmpty() ? NO_DATA_FOUND : Proto.joinList(C15, recs);
    }

    /**
     * An open QuOn (a shared ride others may join, 26JP), fare model "QUON": 14 its stops as the
     * app's QuOn address data (address, time, name, userId, userPhone of the organiser's and each
     * member's pick-up, then the drop-off), 15-17 its times and date, 21/22 its ends, 24 the
     * group id, 25 the members' phones.
     */
    static String openQuOn(State st, State.Trip q) {
        com.google.gson.JsonArray stops = new com.google.gson.JsonArray();
        List<String> phones = new ArrayList<>();
        for (State.Trip t : st.trips) {
            State.User u = st.user(t.userId);
            if (t.groupId.equals(q.groupId) && !"C".equals(t.disposition) && u != null) {
                phones.add(u.phone);
                stops.add(quOnStop(t.pu.oneLine(), t.puTime, u.firstName + " " + u.lastName, u.userId, u.phone));
            }
        }
        stops.add(quOnStop(q.dropOff.oneLine(), q.doTime, "", "", ""));
        String[] r = blank();
        r[0] = "0";
        r[1] = "QUON";
        r[2] = q.distance;
        r[3] = String.valueOf(Math.max(0, Trips.minutes(q.doTime) - Trips.minutes(q.puTime)));
        r[4] = q.fare;
        r[5] = q.operatorId;
        r[6] = q.supplierId;
        r[7] = q.serviceId;
        r[8] = "QuOn " + q.groupId;
        r[9] = "N";
        r[10] = "N";
        r[11] = "Y";
        r[12] = "QuOn";
        r[13] = "0";
        r[14] = stops.toString();
        r[15] = q.puTime;
        r[16] = q.doTime;
        r[17] = q.travelDate;
        r[19] = Proto.RC_NULL;
        r[20] = q.community;
        r[21] = q.pu.oneLine();
        r[22] = q.dropOff.oneLine();
        r[24] = q.groupId;
        r[25] = String.join(",", phones);
        r[27] = q.pu.latLng();
        r[28] = q.dropOff.latLng();
        r[REF] = "Q:" + q.groupId;
        r[34] = "4";
        r[35] = r[8];
        return Proto.join(C14, (Object[]) r);
    }

    static JsonObject quOnStop(String address, String time, String name, String userId, String phone) {
        JsonObject o = new JsonObject();
        o.addProperty("address", address);
        o.addProperty("time", time);
        o.addProperty("name", name);
        o.addProperty("userId", userId);
        o.addProperty("userPhone", phone);
        return o;
    }

    /**
     * The marketplace: the trip posted for any provider of the community to take, fare model
     * "MARKETPLACE", no provider and no fare (its 6U sends rc_null ids and fare "0").
     */
    static String marketplace(double miles, int time, String date, State.Place pu, State.Place dof) {
        int minutes = (int) Math.ceil(miles / 0.621371 / 40 * 60) + 5;
        String[] r = blank();
        r[0] = "0";
        r[1] = "MARKETPLACE";
        r[2] = money(miles);
        r[3] = String.valueOf(minutes);
        r[4] = "0";
        r[5] = Proto.RC_NULL;
        r[6] = Proto.RC_NULL;
        r[7] = Proto.RC_NULL;
        r[8] = "Marketplace";
        r[9] = "N";
        r[10] = "N";
        r[11] = "Y";
        r[12] = "Any";
        r[13] = "0";
        r[15] = Routes.ampm(time);
        r[16] = Routes.ampm(time + minutes);
        r[17] = date;
        r[19] = Proto.RC_NULL;
        r[21] = pu.oneLine();
        r[22] = dof.oneLine();
        r[27] = pu.latLng();
        r[28] = dof.latLng();
        r[REF] = "M";
        r[34] = "4";
        r[35] = r[8];
        return Proto.join(C14, (Object[]) r);
    }

    /**
     * A Lyft or Uber option (the plain stand-in of those services, where the result combo has
     * "L", no wheelchair is asked and both ends are in their area): provider "Lyft Ride"/"Uber Ride", the ids 6L and 6MR send
     * for it, and in field 14 its ride types as LyftRide JSON (fare, estimateFare, duration,
     * distance, rideType, displayName, canRequestRide, productId, lowEstimate); field 4 is the
     * lowest fare. Rides cost 3.00 plus 1.60 a mile, the larger car half as much again.
     */
    static String rideService(String name, String supplierUser, String supplier, String service, double miles,
                              int time, String date, State.Place pu, State.Place dof, String[][] types) {
        int minutes = (int) Math.ceil(miles / 0.621371 / 40 * 60) + 3;
        com.google.gson.JsonArray rides = new com.google.gson.JsonArray();
        double low = 0;
        for (int i = 0; i < types.length; i++) {
            double fare = (3.0 + 1.6 * miles) * (i == 0 ? 1 : 1.5);
            low = i == 0 ? fare : low;
            JsonObject ride = new JsonObject();
            ride.addProperty("fare", money(fare));
            ride.addProperty("estimateFare", "$" + (int) Math.floor(fare) + "-" + (int) Math.ceil(fare * 1.2));
            ride.addProperty("duration", String.valueOf(minutes));
            ride.addProperty("distance", money(miles));
            ride.addProperty("rideType", types[i][0]);
            ride.addProperty("displayName", types[i][1]);
            ride.addProperty("canRequestRide", true);
            ride.addProperty("productId", types[i][2]);
            ride.addProperty("lowEstimate", (float) Math.floor(fare));
            rides.add(ride);
        }
        String[] r = blank();
        r[0] = "0";
        r[1] = "FLAT";
        r[2] = money(miles);
        r[3] = String.valueOf(minutes);
        r[4] = money(low);
        r[5] = supplierUser;
        r[6] = supplier;
        r[7] = service;
        r[8] = name;
        r[9] = "Y";
        r[10] = "N";
        r[11] = "Y";
        r[12] = types[0][0];
        r[13] = "0";
        r[14] = rides.toString();
        r[15] = Routes.ampm(time);
        r[16] = Routes.ampm(time + minutes);
        r[17] = date;
        r[19] = Proto.RC_NULL;
        r[21] = pu.oneLine();
        r[22] = dof.oneLine();
        r[27] = pu.latLng();
        r[28] = dof.latLng();
        r[REF] = "L:" + supplier;
        r[34] = "4";
        r[35] = name;
        return Proto.join(C14, (Object[]) r);
    }

    /** Lyft and Uber drive within 60 km of a community. */
    static boolean rideArea(State st, State.Place p) {
        for (State.Community c : st.communities) {
            if (Routes.km(c.lat, c.lng, p.lat, p.lng) <= 60) {
                return true;
            }
        }
        return false;
    }

    static String[] blank() {
        String[] r = new String[36];
        Arrays.fill(r, "");
        return r;
    }

    /** Bus routes with a stop within 1 km of both ends, the pick-up stop first along the path. */
    static List<String> publicOptions(State st, State.Place pu, State.Place dof, int time, String date, List<String> mobs) {
        List<String> out = new ArrayList<>();
        for (State.Route r : st.routes) {
            State.Stop a = nearest(r, pu);
            State.Stop b = nearest(r, dof);
            if (a == null || b == null || a == b || Routes.along(r, a) >= Routes.along(r, b)) {
                continue;
            }
            double dep = Routes.nextStopTime(r, a, time);
            if (dep < 0) {
                continue;
            }
            double ride = (Routes.along(r, b) - Routes.along(r, a)) / r.speedKmh * 60;
            double miles = (Routes.along(r, b) - Routes.along(r, a)) * 0.621371;
            String supplierName = r.supplierId;
            for (State.Service sv : st.services) {
                if (sv.id.equalsIgnoreCase(r.serviceId)) {
                    supplierName = sv.supplierName;
                }
            }
            String ref = "R:" + r.id + ":" + a.id + ":" + b.id;
            String[] rec = blank();
            rec[0] = "3";
            rec[1] = "PUBLIC";
            rec[2] = money(miles);
            rec[3] = String.valueOf((int) Math.ceil(ride));
            rec[4] = money(1.5);
            rec[5] = r.supplierId;
            rec[6] = r.supplierId;
            rec[7] = r.serviceId;
            rec[8] = supplierName;
            rec[9] = "Y";
            rec[10] = "N";
            rec[11] = "Y";
            rec[12] = "Bus";
            rec[13] = String.valueOf(Math.abs(r.stops.indexOf(b) - r.stops.indexOf(a)));
            rec[15] = Routes.ampm(dep);
            rec[16] = Routes.ampm(dep + ride);
            rec[17] = date;
            rec[18] = "";
            rec[19] = Proto.RC_NULL;
            rec[21] = a.name;
            rec[22] = b.name;
            rec[23] = "WC";
            rec[24] = r.id;
            rec[25] = a.id;
            rec[26] = b.id;
            rec[27] = a.lat + "," + a.lng;
            rec[28] = b.lat + "," + b.lng;
            rec[REF] = ref;
            rec[34] = "30";
            rec[35] = r.name;
            State.Trip leg = new State.Trip();
            leg.travelDate = date;
            leg.puTime = Routes.ampm(dep);
            leg.doTime = Routes.ampm(dep + ride);
            leg.pu = stopPlace(a);
            leg.dropOff = stopPlace(b);
            leg.distance = money(miles);
            leg.fare = money(1.5);
            leg.providerName = supplierName;
            leg.supplierId = r.supplierId;
            leg.serviceId = r.serviceId;
            leg.operatorId = r.supplierId;
            leg.isTicket = "Y";
            leg.notes = r.name;
            JsonObject list = new JsonObject();
            com.google.gson.JsonArray items = new com.google.gson.JsonArray();
            items.add(multiModalItem(leg));
            list.add("MultiModalItem", items);
            rec[14] = list.toString();
            out.add(Proto.join(C14, (Object[]) rec));
        }
        return out;
    }

    static State.Stop nearest(State.Route r, State.Place p) {
        State.Stop best = null;
        double d = 1.0;
        for (State.Stop s : r.stops) {
            double k = Routes.km(s.lat, s.lng, p.lat, p.lng);
            if (k <= d) {
                d = k;
                best = s;
            }
        }
        return best;
    }

    static State.Place stopPlace(State.Stop s) {
        State.Place p = new State.Place();
        p.name = s.name;
        p.lat = s.lat;
        p.lng = s.lng;
        return p;
    }

    /**
     * One leg as the app's MultiModalItem holds it (Gson field names): traveltime, boxdisptime,
     * pustoplat, pustoplong, pustopname, dostoplat, dostoplong, dostopname, pustopcounty, dostopcity, serviceImage, transport,
     * selectedServiceNameFare, selectedServiceFare, selectedServiceData (char14: 0 type, 1 service
     * id, 2 supplier id, 3 route/trip id, 4 operator id, 5 supplier id, 6 phone, 7 service id,
     * 8 pick-up, 9 name; 30 fields), leg2gRequestData (char14: name, passengers, pick-up unit,
     * pick-up, drop-off unit, drop-off, date, time, page, minutes, e-mail, selected at, picture,
     * app), isTicketOrPass, distance, legDoTime, qCardId.
     */
    static JsonObject multiModalItem(State.Trip t) {
        JsonObject o = new JsonObject();
        int minutes = Math.max(0, Trips.minutes(t.doTime) - Trips.minutes(t.puTime));
        o.addProperty("traveltime", String.valueOf(minutes));
        o.addProperty("boxdisptime", t.puTime + " - " + t.doTime);
        o.addProperty("pustoplat", t.pu.lat);
        o.addProperty("pustoplong", t.pu.lng);
        o.addProperty("pustopname", t.pu.name);
        o.addProperty("dostoplat", t.dropOff.lat);
        o.addProperty("dostoplong", t.dropOff.lng);
        o.addProperty("dostopname", t.dropOff.name);
        o.addProperty("pustopcounty", t.pu.county);
        o.addProperty("dostopcity", t.dropOff.city);
        o.addProperty("serviceImage", Proto.RC_NULL);
        o.addProperty("transport", "Y".equals(t.isTicket) ? "Bus" : t.providerName);
        o.addProperty("selectedServiceNameFare", t.providerName + " $" + t.fare);
        o.addProperty("selectedServiceFare", t.fare);
        String[] svc = new String[30];
        Arrays.fill(svc, "");
        svc[0] = "Y".equals(t.isTicket) ? "3" : "0";
        svc[1] = t.serviceId;
        svc[2] = t.supplierId;
        svc[3] = t.tripId == null ? "" : t.tripId;
        svc[4] = t.operatorId;
        svc[5] = t.supplierId;
        svc[6] = t.operatorPhone;
        svc[7] = t.serviceId;
        svc[8] = t.pu.name;
        svc[9] = t.providerName;
        o.addProperty("selectedServiceData", Proto.join(C14, (Object[]) svc));
        o.addProperty("leg2gRequestData", Proto.join14("", "1", "", t.pu.name, "", t.dropOff.name, t.travelDate,
                t.puTime, "search", String.valueOf(minutes), "", t.travelDate + " " + t.puTime, Proto.RC_NULL, "FeonixRide"));
        o.addProperty("isTicketOrPass", t.isTicket);
        o.addProperty("distance", t.distance);
        o.addProperty("legDoTime", t.doTime);
        o.addProperty("qCardId", Proto.RC_NULL);
        return o;
    }

    // ---------------------------------------------------------------- catalogue

    /** 17GM: "renrelio". Records: category, equipment id, description, language, localized description. */
    static String mobilityCatalogue(State st) {
        List<String> recs = new ArrayList<>();
        for (State.Mobility m : st.mobilities) {
            recs.add(Proto.join14(m.category, m.equipmentId, m.description, m.language, m.localized));
        }
        return recs.isEmpty() ? NO_DATA_FOUND : Proto.joinList(C15, recs);
    }

    /** 14MG: user id, rc_null. The user's mobility codes, comma separated. */
    static String userMobility(State st, String userId) {
        State.User u = st.user(userId);
        return u == null || u.mobilityCodes.isEmpty() ? NO_DATA_FOUND : String.join(",", u.mobilityCodes);
    }

    // ---------------------------------------------------------------- booking

    /**
     * 6U, 42 fields: 0 distance, 1 travel time, 2 fare, 3-7 ids (rc_null, or supplier and service of
     * the option), 8-13 pick-up, 14-19 drop-off, 20 phone, 21 pick-up time, 22 date, 23 notes,
     * 24 user id, 25 site, 26 user id, 27 community, 28 fare zone, 30/31 country codes, 33 "T",
     * 34 mobilities, 37 notes, 41 "D"; then language, "N", promo. Reply: the new trip id, or
     * "NOK c14 text".
     */
    static String bookOneWay(StubServer s, String[] a) {
        State st = s.data();
        State.User u = st.user(f(a, 24));
        if (u == null) {
            return Proto.join14(NOK, "Please log in again.");
        }
        State.Trip t = newTrip(s, u, a);
        if (t == null) {
            return Proto.join14(NOK, "No provider can take this trip. Please call your community.");
        }
        t.tripId = "T" + st.next("trip", 1101);
        st.trips.add(t);
        return t.tripId;
    }

    /** A trip from the 6U layout; the provider is the one named in fields 3-7 or the first that can drive it. */
    static State.Trip newTrip(StubServer s, State.User u, String[] a) {
        State st = s.data();
        State.Trip t = new State.Trip();
        t.userId = u.userId;
        t.pu = place(a, 8);
        t.dropOff = place(a, 14);
        t.puTime = f(a, 21);
        t.travelDate = f(a, 22).isEmpty() ? Trips.fmt(s.now().toLocalDate()) : f(a, 22);
        t.notes = f(a, 23);
        t.community = f(a, 27).isEmpty() ? u.preferredCommunity : f(a, 27);
        t.mobilities = f(a, 34);
        List<String> mobs = new ArrayList<>();
        for (String m : t.mobilities.split(",")) {
            if (!m.trim().isEmpty()) {
                mobs.add(m.trim());
            }
        }
        State.Provider p = null;
        for (int i = 3; i <= 7 && p == null; i++) {
            for (State.Provider q : st.providers) {
                if (!f(a, i).isEmpty() && (q.id.equalsIgnoreCase(f(a, i)) || q.supplierId.equalsIgnoreCase(f(a, i)))) {
                    p = q;
                }
            }
        }
        double km = km(t.pu, t.dropOff);
        if (p == null) {
            List<State.Provider> ps = providersFor(st, t.community, t.pu, t.dropOff, Trips.minutes(t.puTime), mobs);
            boolean marketplace = "0".equals(f(a, 2)) && f(a, 3).isEmpty();
            if (ps.isEmpty() && !marketplace) {
                return null;
            }
            p = ps.isEmpty() || marketplace ? null : ps.get(0);
        }
        t.distance = f(a, 0).isEmpty() ? money(km * 0.621371) : f(a, 0);
        int minutes = p == null ? 0 : (int) Math.ceil(km / p.speedKmh * 60) + 5;
        t.doTime = Routes.ampm(Trips.minutes(t.puTime) + minutes);
        if (p == null) {
            // a request posted for any provider to take (marketplace / COVID help)
            t.tripType = "Marketplace";
            t.disposition = "S";
            t.fare = "0.00";
            return t;
        }
        double fare = p.baseFare + p.perMile * km * 0.621371;
        try {
            if (Double.parseDouble(f(a, 2)) > 0) {
                fare = Double.parseDouble(f(a, 2));
            }
        } catch (NumberFormatException e) {
            // computed fare
        }
        assign(t, p);
        t.fare = money(fare);
        return t;
    }

    /** The provider takes the trip; one that accepts at once assigns its driver. */
    static void assign(State.Trip t, State.Provider p) {
        t.providerName = p.name;
        t.supplierId = p.supplierId;
        t.serviceId = p.serviceId;
        t.operatorId = p.operatorId;
        t.operatorPhone = p.phone;
        t.payUpFront = p.acceptPayment ? "Y" : "N";
        t.disposition = p.autoAccept ? "T" : "S";
        if (p.autoAccept) {
            t.driverId = p.driverId;
            t.driverName = p.driverName;
            t.vehicleId = p.vehicleId;
        }
    }

    /**
     * 27C, recurring: the 6U fields, then start date, end date and days (Y/N from Monday, or
     * MON,WED,...) wherever they come after the pick-up time. Reply "OK c14 Recurring trip ID:
     * R...<br/>dates" or "NOK c14 text".
     */
    static String bookRecurring(StubServer s, String[] a) {
        State st = s.data();
        State.User u = null;
        for (String v : a) {
            if (u == null && st.user(v.trim()) != null) {
                u = st.user(v.trim());
            }
        }
        if (u == null) {
            return Proto.join14(NOK, "Please log in again.");
        }
        State.Trip t = newTrip(s, u, a);
        if (t == null) {
            return Proto.join14(NOK, "No provider can take this trip. Please call your community.");
        }
        List<String> dates = new ArrayList<>();
        String days = "";
        for (int i = 23; i < a.length; i++) {
            String v = a[i].trim();
            if (v.matches("\\d{1,2}/\\d{1,2}/\\d{4}")) {
                dates.add(v);
            } else if (days.isEmpty() && v.toUpperCase(Locale.ROOT).matches("([YN],){6}[YN]")) {
                // Y/N from Monday
                String[] yn = v.split(",");
                String[] names = {"MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN"};
                List<String> on = new ArrayList<>();
                for (int d = 0; d < 7; d++) {
                    if (yn[d].equalsIgnoreCase("Y")) {
                        on.add(names[d]);
                    }
                }
                days = String.join(",", on);
            } else if (days.isEmpty() && v.toUpperCase(Locale.ROOT).matches("(SUN|MON|TUE|WED|THU|FRI|SAT)[A-Z]*([,^ ]+(SUN|MON|TUE|WED|THU|FRI|SAT)[A-Z]*)*")) {
                days = v.toUpperCase(Locale.ROOT);
            }
        }
        LocalDate start = Trips.date(dates.isEmpty() ? t.travelDate : dates.get(0));
        if (start == null) {
            start = s.now().toLocalDate();
        }
        LocalDate end = dates.size() > 1 ? Trips.date(dates.get(dates.size() - 1)) : start.plusWeeks(4);
        if (days.isEmpty()) {
            days = start.getDayOfWeek().name().substring(0, 3);
        }
        t.tripId = "R" + st.next("recurring", 2101);
        t.tripType = "Recurring";
        t.travelDate = Trips.fmt(start);
        t.endDate = Trips.fmt(end);
        t.days = days;
        t.soDetails = Trips.fmt(start) + "," + Trips.fmt(end) + "|" + days + "|" + Proto.RC_NULL;
        st.trips.add(t);
        return Proto.join14(OK, "Recurring trip ID: " + t.tripId + "<br/>" + t.travelDate + " to " + t.endDate + " on " + days);
    }

    /**
     * 26C, a QuOn (shared ride): "app" c15 member records c15 ... (25 fields: phone, user id, country,
     * date, time, pick-up name, city, zip, state, country, lat, lng, drop-off name, city, zip, state,
     * country, lat, lng, ...). The first record is the organiser, the others are the invited contacts
     * (their phones are kept with the QuOn). Reply: the group id.
     */
    static String createQuOn(StubServer s, String payload) {
        State st = s.data();
        String[] recs = Proto.split(payload, C15);
        if (recs.length < 2) {
            return NOK;
        }
        String[] me = fields(recs[1]);
        State.User u = st.user(f(me, 1));
        if (u == null) {
            u = byPhone(st, f(me, 0));
        }
        if (u == null) {
            return NOK;
        }
        String group = "Q" + st.next("group", 3101);
        State.Trip t = quOnTrip(st, u, me, group);
        for (int i = 2; i < recs.length; i++) {
            if (!f(fields(recs[i]), 0).isEmpty()) {
                t.invitees.add(f(fields(recs[i]), 0));
            }
        }
        st.trips.add(t);
        return group;
    }

    static State.Trip quOnTrip(State st, State.User u, String[] r, String group) {
        State.Trip t = new State.Trip();
        t.tripId = "T" + st.next("trip", 1101);
        t.userId = u.userId;
        t.groupId = group;
        t.tripType = "QuOn";
        t.travelDate = f(r, 3);
        t.puTime = f(r, 4);
        t.pu.name = f(r, 5);
        t.pu.city = f(r, 6);
        t.pu.zip = f(r, 7);
        t.pu.state = f(r, 8);
        t.pu.country = f(r, 9);
        t.pu.lat = num(f(r, 10));
        t.pu.lng = num(f(r, 11));
        t.dropOff.name = f(r, 12);
        t.dropOff.city = f(r, 13);
        t.dropOff.zip = f(r, 14);
        t.dropOff.state = f(r, 15);
        t.dropOff.country = f(r, 16);
        t.dropOff.lat = num(f(r, 17));
        t.dropOff.lng = num(f(r, 18));
        t.doTime = Routes.ampm(Trips.minutes(t.puTime) + Math.ceil(km(t.pu, t.dropOff) / 40 * 60) + 5);
        t.distance = money(km(t.pu, t.dropOff) * 0.621371);
        t.community = u.preferredCommunity;
        t.disposition = "S";
        return t;
    }

    /**
     * 26JP, join a pool: phone, app id, user id, group id, pick-up name, city, zip, state, country,
     * lat, lng, rc_null. Reply "OK c14 text" or "NOK c14 text".
     */
    static String joinPool(StubServer s, String[] a) {
        State st = s.data();
        State.User u = st.user(f(a, 2));
        State.Trip owner = null;
        for (State.Trip t : st.trips) {
            if (t.groupId.equalsIgnoreCase(f(a, 3)) && !"C".equals(t.disposition) && owner == null) {
                owner = t;
            }
        }
        if (u == null || owner == null) {
            return Proto.join14(NOK, "This ride is no longer open.");
        }
        for (State.Trip t : st.trips) {
            if (t.groupId.equalsIgnoreCase(owner.groupId) && t.userId.equalsIgnoreCase(u.userId) && !"C".equals(t.disposition)) {
                return Proto.join14(OK, "You are already in ride " + owner.groupId + ".");
            }
        }
        State.Trip t = new State.Trip();
        t.tripId = "T" + st.next("trip", 1101);
        t.userId = u.userId;
        t.groupId = owner.groupId;
        t.tripType = "Pool";
        t.travelDate = owner.travelDate;
        t.puTime = owner.puTime;
        t.doTime = owner.doTime;
        t.pu.name = f(a, 4);
        t.pu.city = f(a, 5);
        t.pu.zip = f(a, 6);
        t.pu.state = f(a, 7);
        t.pu.country = f(a, 8);
        t.pu.lat = num(f(a, 9));
        t.pu.lng = num(f(a, 10));
        t.dropOff = owner.dropOff;
        t.distance = money(km(t.pu, t.dropOff) * 0.621371);
        t.community = owner.community;
        t.providerName = owner.providerName;
        t.supplierId = owner.supplierId;
        t.disposition = owner.disposition;
        st.trips.add(t);
        return Proto.join14(OK, "You have joined ride " + owner.groupId + ". Your trip id is " + t.tripId + ".");
    }

    /**
     * 6MR, multi-leg: legs separated by char12, each 48 fields (char14) and the promo code. Read:
     * 0 distance, 1 travel time, 2 fare, 3 operator, 4 supplier, 6 service, 11 pick-up, 13
     * drop-off, 14 date, 15 time, 23 notes, 24 user id, 34 mobilities, 38 drop-off time, 43 ticket
     * ("Y|card" or "N|rc_null"), 44 leg number, 45 the 2G result reference. Reply: one part per leg
     * (char12), "OK c14 leg c14 group id c14 trip id c14 pay now Y/N c14 fare".
     */
    static String bookMultiLeg(StubServer s, String payload) {
        State st = s.data();
        String[] legs = Proto.split(payload, C12);
        String group = "G" + st.next("group", 3101);
        List<String> out = new ArrayList<>();
        for (String leg : legs) {
            String[] a = fields(leg);
            if (a.length < 25) {
                continue;
            }
            State.User u = st.user(f(a, 24));
            if (u == null) {
                return Proto.join14(NOK, "Please log in again.");
            }
            State.Trip t = new State.Trip();
            t.tripId = "T" + st.next("trip", 1101);
            t.userId = u.userId;
            t.groupId = group;
            t.legIndex = (int) num(f(a, 44));
            t.tripType = "MultiLeg";
            t.distance = f(a, 0);
            t.fare = f(a, 2).isEmpty() ? "0.00" : f(a, 2);
            t.operatorId = f(a, 3);
            t.supplierId = f(a, 4);
            t.serviceId = f(a, 6);
            t.pu.name = f(a, 11);
            t.dropOff.name = f(a, 13);
            t.travelDate = f(a, 14);
            t.puTime = f(a, 15);
            t.notes = f(a, 23);
            t.mobilities = f(a, 34);
            t.doTime = f(a, 38).isEmpty() ? t.puTime : f(a, 38);
            t.isTicket = f(a, 43).startsWith("Y") ? "Y" : "N";
            t.community = u.preferredCommunity;
            String[] ref = f(a, 45).split(":");
            if (ref.length == 4 && ref[0].equals("R") && st.route(ref[1]) != null) {
                State.Route r = st.route(ref[1]);
                State.Stop a1 = Routes.stop(r, ref[2]);
                State.Stop b1 = Routes.stop(r, ref[3]);
                if (a1 != null && b1 != null) {
                    t.pu = stopPlace(a1);
                    t.dropOff = stopPlace(b1);
                }
                t.providerName = r.name;
                t.disposition = "T";
            } else {
                State.Provider p = st.provider(t.supplierId, t.serviceId);
                if (p != null) {
                    String fare = t.fare;
                    assign(t, p);
                    t.fare = fare;
                } else {
                    t.providerName = t.supplierId;
                    t.disposition = "S";
                }
            }
            st.trips.add(t);
            boolean payNow = "Y".equals(t.payUpFront) && num(t.fare) > 0 && !"Y".equals(t.isTicket);
            out.add(Proto.join14(OK, String.valueOf(t.legIndex), group, t.tripId, payNow ? "Y" : "N", t.fare));
        }
        return out.isEmpty() ? NOK : Proto.joinList(C12, out);
    }

    /**
     * 6L, Lyft or Uber through a plain stand-in of those services: 0 distance, 1 duration, 2 fare,
     * 3 "lyftapis"/"ubersupps", 4 "Lyft"/"Uber", 5 phone, 6 support id, 7-12 pick-up, 13-18
     * drop-off, 19 e-mail, 20 time, 21 date, 22 user id, ... 37 ride type, 38 "D"/"S", 39 unix time,
     * 40 language. Reply "OK c14 text c14 ride id c14 trip id c14 fare c14 N" (paid to the service).
     */
    static String bookLyftUber(StubServer s, String[] a) {
        State st = s.data();
        State.User u = st.user(f(a, 22));
        if (u == null) {
            return Proto.join14(NOK, "Please log in again.");
        }
        boolean uber = f(a, 4).equalsIgnoreCase("Uber") || f(a, 3).toLowerCase(Locale.ROOT).startsWith("uber");
        if (uber && !u.uberAuthorised) {
            return Proto.join14(NOK, "Please sign in to Uber first.");
        }
        State.Trip t = new State.Trip();
        t.tripId = "T" + st.next("trip", 1101);
        t.userId = u.userId;
        t.tripType = uber ? "Uber" : "Lyft";
        t.distance = f(a, 0);
        t.fare = f(a, 2).isEmpty() ? "0.00" : f(a, 2);
        t.providerName = uber ? "Uber" : "Lyft";
        t.supplierId = f(a, 3);
        t.operatorId = f(a, 6);
        t.pu = place(a, 7);
        t.dropOff = place(a, 13);
        t.puTime = f(a, 20);
        t.travelDate = f(a, 21);
        t.doTime = Routes.ampm(Trips.minutes(t.puTime) + num(f(a, 1)));
        t.notes = f(a, 33);
        t.community = u.preferredCommunity;
        t.lyftRideId = (uber ? "uber-" : "lyft-") + st.next("ride", 9001);
        t.disposition = "T";
        t.driverId = t.lyftRideId;
        t.driverName = uber ? "Uber driver" : "Lyft driver";
        t.payUpFront = "N";
        st.trips.add(t);
        return Proto.join14(OK, "Your " + t.providerName + " ride is booked.", t.lyftRideId, t.tripId, t.fare, "N");
    }

    /** 41UT: client id, secret, access token, refresh token, expiry, type, scopes, user id, affiliation. */
    static String uberToken(State st, String[] a) {
        State.User u = st.user(f(a, 7));
        if (u == null || f(a, 2).isEmpty()) {
            return NOK;
        }
        u.uberToken = f(a, 2);
        u.uberAuthorised = true;
        return OK;
    }

    /** 6PR: user id, e-mail, pick-up, drop-off, date, time, fare, rc_null, travel time, service, supplier, community. */
    static String emailTrip(State st, String[] a) {
        if (f(a, 1).isEmpty() || !f(a, 1).contains("@")) {
            return Proto.join14(NOK, "The e-mail address is not valid.");
        }
        st.outbox.add("mail " + f(a, 1) + ": trip " + f(a, 2) + " to " + f(a, 3) + " on " + f(a, 4) + " " + f(a, 5) + ", fare " + f(a, 6));
        return OK;
    }

    /** 6SC: the communities, "Communities" c15 "id c14 name" c15 ... then "|". */
    static String communityList(State st) {
        List<String> recs = new ArrayList<>();
        recs.add("Communities");
        for (State.Community c : st.communities) {
            recs.add(Proto.join14(c.id, c.name));
        }
        return Proto.joinList(C15, recs) + "|";
    }

    static State.User byPhone(State st, String phone) {
        String d = Accounts.digits(phone);
        for (State.User u : st.users) {
            if (!d.isEmpty() && Accounts.digits(u.phone).endsWith(d)) {
                return u;
            }
        }
        return null;
    }

    static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
