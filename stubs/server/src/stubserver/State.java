/* Server replacement (stubs/server): a stand-in for the app's service, not part of the app. */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Server replacement (stand-in for the service, not part of the app): its data. Loaded from the
 * seed file (stubs/server/seed.json) and changed by the requests; reset() reloads the seed.
 */
public class State {

    public List<User> users = new ArrayList<>();
    public List<Community> communities = new ArrayList<>();
    public List<StateItem> states = new ArrayList<>();
    public List<Service> services = new ArrayList<>();
    public List<Route> routes = new ArrayList<>();
    public List<Provider> providers = new ArrayList<>();
    public List<Mobility> mobilities = new ArrayList<>();
    public List<Trip> trips = new ArrayList<>();
    public List<Announcement> announcements = new ArrayList<>();
    public TenantData tenant = new TenantData();
    public AppRelease app = new AppRelease();
    /** The maps key the login reply hands the app (for Google's services, not asked here). */
    public String mapsKey;
    /** Messages the service would have e-mailed or texted (support e-mails, codes). */
    public List<String> outbox = new ArrayList<>();
    public Map<String, Integer> counters = new LinkedHashMap<>();

    /** A rider account. */
    public static class User {
        public String userId;
        public String password;
        public String firstName;
        public String lastName;
        public String email;
        public String phone;
        public String isoCode;
        public int userType = 1;
        public String supplierId = "";
        public String tripType = "";
        public String dob = "";
        public String fsid = "";
        public String affiliation = "";
        public String pronouns = "";
        /** "T" when the user has to change the password at the next login. */
        public String mustChangePassword = "F";
        public String preferredCommunity = "";
        public List<Membership> communities = new ArrayList<>();
        /** The tenant (NEMT) client id this account is linked to, "" if none. */
        public String nemtClientId = "";
        public String deviceId = "";
        public String pushToken = "";
        public String resetCode = "";
        public String userIdCode = "";

        public boolean uberAuthorised;
        public List<PurchasedCard> cards = new ArrayList<>();
        /** Saved mobility needs (equipment ids). */
        public List<String> mobilityCodes = new ArrayList<>();
        /** Funds the user holds: fund source id, name, amount, payment type. */
        public List<Fund> funds = new ArrayList<>();
        public String uberToken = "";
        /** Customer id at the card processor stand-in. */
        public String customerId = "";

        String name() {
            return (nz(firstName) + " " + nz(lastName)).trim();
        }

        Membership membership(String communityId) {
            for (Membership m : communities) {
                if (m.communityId.equalsIgnoreCase(communityId)) {
                    return m;
                }
            }
            return null;
        }

        /** An accepted member of the community. */
        boolean member(String communityId) {
            Membership m = membership(communityId);
            return m != null && "CA".equals(m.status);
        }
    }

    /** A user's membership of a community: status "CA" accepted, "RQ" requested. */
    public static class Membership {
        public String communityId;
        public String status = "CA";

        Membership() {
        }

        Membership(String communityId, String status) {
            this.communityId = communityId;
            this.status = status;
        }
    }

    public static class Community {
        public String id;
        public String name;
        public String state;
        public String country = "US";
        public String address;
        public String weburl;
        /** txt_Public or txt_Private. */
        public String access = "Public";
        public String resultCombo = "L,D,G";
        public String phone;
        public String email;
        public String logo = "";
        public String description = "";
        public double lat;
        public double lng;
        public String isQCards = "N";
        public String isTracking = "N";
        /** The code a rider gives to verify membership (100V), "" if none is asked. */
        public String verifyCode = "";
        public List<Supplier> suppliers = new ArrayList<>();
        public List<QCard> qcards = new ArrayList<>();
        /** Its site configuration as the app reads it (CP_SiteConfig), but TenantUrl, which is this server's. */
        public JsonObject siteConfig;
    }

    /** The app's current release and the lists the app gets with the connection check. */
    public static class AppRelease {
        public String currentVersion = "1.0";
        /** "Y": the new version must be installed. */
        public String forceUpdate = "N";
        public List<String> pronouns = new ArrayList<>();
    }

    public static class Supplier {
        public String id;
        public String name;
        /** Its buses can be tracked (bus REST under /qmap/). */
        public boolean tracking;
    }

    public static class QCard {
        public String cardId;
        public String cardType;
        public String amount;
        public String tripsAllowed;
        public String validDays;
    }

    /** A Q-card a user bought. */
    public static class PurchasedCard {
        public String cardId;
        public String communityId;
        public String cardType;
        public String tripsAllowed;
        public String tripsTaken = "0";
        public String amount;
        public String validFrom;
        public String validUntil;
        public String ticketCount = "1";
    }

    public static class StateItem {
        public String code;
        public String name;
        public String country = "US";
    }

    public static class Service {
        public String id;
        public String name;
        public String location;
        public String communityId;
        public String supplierId;
        public String supplierName;
    }

    /** The tenant ("NEMT") side: brokers, clients with their addresses, places. */
    public static class TenantData {
        public List<Broker> brokers = new ArrayList<>();
        public List<Client> clients = new ArrayList<>();
        /** County, city/town and state entries for the address drop-downs. */
        public List<Town> places = new ArrayList<>();
        /** Days the tenant does not run, MM/dd/yyyy. */
        public List<String> holidays = new ArrayList<>();
    }

    public static class Broker {
        public String postId;
        public String siteId;
        public String siteName;
        /** Shown at login to its MMIS members who forgot their user id. */
        public String mmisMessage = "";
    }

    public static class Town {
        public String county;
        public String city;
        public String state;
    }

    /** A tenant client (rider known to the transport provider). */
    public static class Client {
        public String clientId;
        public String firstName;
        public String lastName;
        /** MM/dd/yyyy */
        public String dob;
        public String medicaid = "";
        public String regionId = "";
        public String portalId = "";
        public String tenantId = "";
        /** NONPT1 or PT1. */
        public String clientType = "NONPT1";
        public String phone = "";
        public String email = "";
        public List<Address> addresses = new ArrayList<>();
        /** Mobility list "Name^Code,Name^Code" and the code of the main one. */
        public String mobility = "Ambulatory^AMB";
        public String mobilityCode = "AMB";
        public String maxEscorts = "1";
        /** Trip purposes "Name-Code,Name-Code" and funding sources "Code^Name,Code^Name". */
        public String purposes = "Medical Appointment-MED,Dialysis-DIA,Pharmacy-PHA";
        public String fundingSources = "MCD^Medicaid,SELF^Self Pay";
        public List<Authorization> authorizations = new ArrayList<>();

        Authorization authorizationFor(Address a) {
            for (Authorization au : authorizations) {
                if (a.aliasId != null && a.aliasId.equals(au.destAliasId)) {
                    return au;
                }
            }
            return null;
        }

        /** The "^" client record of the login reply (field 60) and of 5CMD. */
        String nemtRecord() {
            return String.join("^", clientId, nz(firstName), nz(lastName), nz(dob), nz(phone), nz(medicaid),
                    nz(clientType), nz(regionId), nz(tenantId), nz(portalId));
        }
    }

    /** A PT1 authorisation: trips a client may take to a destination. */
    public static class Authorization {
        public String authNum;
        public String pt1Number;
        public String startDate;
        public String endDate;
        public String frequency = "3";
        public String periodUnit = "WEEK";
        public String tripsTaken = "0";
        public String facility = "";
        public String destAliasId;
        public String escort = "0";
        public String mobility = "Ambulatory^AMB";
        public String mobilityCode = "AMB";
    }

    /** A tenant client's address: type HOME, ALT or DEST. */
    public static class Address {
        public String aliasId;
        public String type = "HOME";
        public String name = "";
        public String address;
        public String unit = "";
        public String city;
        public String state;
        public String zip;
        public String county = "";
        public String country = "US";
        public String landmark = "";
        public double lat;
        public double lng;

        String oneLine() {
            return address + ", " + city + ", " + state + " " + zip;
        }
    }

    /**
     * A bus route of a supplier's service: a path of points, stops on it, the hours it runs and
     * its vehicles, which drive the path in a loop (the first leaves at startMin, the others
     * offsetMin later).
     */
    public static class Route {
        public String id;
        public String name;
        public String supplierId;
        public String serviceId;
        public String color = "#1E88E5";
        /** Minutes after midnight of the first and last departures. */
        public int startMin = 360;
        public int endMin = 1260;
        public double speedKmh = 24;
        public List<double[]> points = new ArrayList<>();
        public List<Stop> stops = new ArrayList<>();
        public List<Vehicle> vehicles = new ArrayList<>();
    }

    public static class Stop {
        public String id;
        public String name;
        public double lat;
        public double lng;
    }

    public static class Vehicle {
        public String id;
        public String driverId;
        public String driverName;
        /** Minutes after the route's start that this vehicle starts its first loop. */
        public int offsetMin;
    }

    /** A door-to-door transport provider (private search results). */
    public static class Provider {
        public String id;
        public String name;
        public String communityId;
        public String supplierId;
        public String serviceId;
        public String operatorId;
        public String phone;
        public String rideType = "Sedan";
        public String fareModel = "MILE";
        public double baseFare = 3;
        public double perMile = 1.5;
        public double speedKmh = 40;
        /** Where it drives: a centre and a radius. */
        public double lat;
        public double lng;
        public double radiusKm = 30;
        public int startMin = 360;
        public int endMin = 1320;
        public boolean autoAccept = true;
        public boolean acceptPayment = true;
        /** Mobility codes it carries (the walking rider always). */
        public List<String> mobilities = new ArrayList<>();
        public String driverId;
        public String driverName;
        public String vehicleId;
    }

    /** A mobility catalogue entry (17GM): category 4 specialised, 5 other, 6 vehicle, 10 medical. */
    public static class Mobility {
        public String category;
        public String equipmentId;
        public String description;
        public String language = "EN";
        public String localized = "";
    }

    public static class Fund {
        public String fundSourceId;
        public String name;
        public String amount;
        public String paymentType = "EF";
    }

    /** A place of a trip. */
    public static class Place {
        public String name = "";
        public String city = "";
        public String state = "";
        public String county = "";
        public String zip = "";
        public String country = "US";
        public double lat;
        public double lng;

        String oneLine() {
            return name + ", " + city + ", " + state + " " + zip;
        }

        /** As the app reads a recurring trip's address: house number ^ street ^ city, state zip. */
        String caretLine() {
            String[] ns = name.matches("\\d+\\s.*") ? name.split("\\s+", 2) : new String[]{"", name};
            return ns[0] + "^" + ns[1] + "^" + city + ", " + state + " " + zip;
        }

        String latLng() {
            return lat + "," + lng;
        }
    }

    /**
     * A booked trip. Ids: "T..." one trip, "R..." recurring series. Disposition: "S" booked and
     * waiting for the provider, "T" accepted (a driver is assigned), "C" cancelled.
     */
    public static class Trip {
        public String tripId;
        public String userId;
        /** Tenant client id for tenant (NEMT) trips, "" otherwise. */
        public String clientId = "";
        public String groupId = "";
        public int legIndex;
        /** MM/dd/yyyy and "hh:mm AM". */
        public String travelDate;
        public String puTime;
        public String doTime;
        public Place pu = new Place();
        public Place dropOff = new Place();
        public String distance = "0";
        public String fare = "0.00";
        public String collectedFare = "0";
        public String paymentFlag = "N";
        public String payUpFront = "N";
        public String operOnlinePayment = "Y";
        public String providerName = "";
        public String supplierId = "";
        public String serviceId = "";
        public String operatorId = "";
        public String operatorPhone = "";
        public String driverId = "";
        public String driverName = "";
        public String vehicleId = "";
        public String disposition = "S";
        public String notes = "";
        public String community = "";
        public String mobilities = "";
        /** OneWay, Recurring, QuOn, Pool, Lyft, Uber, Marketplace, MultiLeg, NEMT. */
        public String tripType = "OneWay";
        /** Recurring: "start,end|days|rc_null". */
        public String soDetails = "";
        public String endDate = "";
        public String days = "";
        /** Stars, a whole number as the app parses it ("0" until rated). */
        public String rating = "0";
        public String isTicket = "N";
        public String lyftRideId = "";
        public String escorts = "0";
        public String authNum = "";
        public List<String> complaints = new ArrayList<>();
        public List<String> payments = new ArrayList<>();
        /** The phones of the contacts a QuOn's organiser invited (26C). */
        public List<String> invitees = new ArrayList<>();
    }

    public static class Announcement {
        public int id;
        public String dateTime;
        public String operId;
        public String text;
        public int type = 1;
        public String color = "BLUE";
    }

    // ---------------------------------------------------------------- loading

    static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    static State fromJson(String json, java.time.LocalDate today) {
        State s = GSON.fromJson(json, State.class);
        if (s == null) {
            s = new State();
        }
        s.resolveDates(today);
        return s;
    }

    /** Seed dates may be given in days from today ("+2", "-5"); they become MM/dd/yyyy. */
    void resolveDates(java.time.LocalDate today) {
        for (Trip t : trips) {
            t.travelDate = relative(t.travelDate, today);
            t.endDate = relative(t.endDate, today);
            if (t.tripId.startsWith("R") && t.soDetails.isEmpty()) {
                t.soDetails = t.travelDate + "," + t.endDate + "|" + t.days + "|" + Proto.RC_NULL;
            }
        }
        for (Announcement a : announcements) {
            String[] p = nz(a.dateTime).split(" ", 2);
            a.dateTime = relative(p[0], today) + (p.length > 1 ? " " + p[1] : "");
        }
    }

    static String relative(String v, java.time.LocalDate today) {
        if (v != null && v.matches("[+-]\\d+")) {
            return today.plusDays(Integer.parseInt(v.replace("+", ""))).format(Trips.DATE);
        }
        return v == null ? "" : v;
    }

    // ---------------------------------------------------------------- look-ups

    User user(String userId) {
        if (userId == null) {
            return null;
        }
        for (User u : users) {
            if (u.userId.equalsIgnoreCase(userId.trim())) {
                return u;
            }
        }
        return null;
    }

    Community community(String id) {
        if (id == null) {
            return null;
        }
        for (Community c : communities) {
            if (c.id.equalsIgnoreCase(id.trim())) {
                return c;
            }
        }
        return null;
    }

    /** The public community every rider belongs to (the first of the seed). */
    Community defaultCommunity() {
        return communities.get(0);
    }

    Client client(String clientId) {
        if (clientId == null || clientId.trim().isEmpty()) {
            return null;
        }
        for (Client c : tenant.clients) {
            if (c.clientId.equalsIgnoreCase(clientId.trim())) {
                return c;
            }
        }
        return null;
    }

    Route route(String id) {
        for (Route r : routes) {
            if (r.id.equalsIgnoreCase(id == null ? "" : id.trim())) {
                return r;
            }
        }
        return null;
    }

    Trip trip(String id) {
        for (Trip t : trips) {
            if (t.tripId.equalsIgnoreCase(id == null ? "" : id.trim())) {
                return t;
            }
        }
        return null;
    }

    Provider provider(String supplierId, String serviceId) {
        for (Provider p : providers) {
            if (p.supplierId.equalsIgnoreCase(supplierId) && (serviceId.isEmpty() || p.serviceId.equalsIgnoreCase(serviceId))) {
                return p;
            }
        }
        return null;
    }

    /** Next number of a named sequence (trip ids, group ids...). */
    int next(String name, int first) {
        Integer v = counters.get(name);
        int n = v == null ? first : v + 1;
        counters.put(name, n);
        return n;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }
}
