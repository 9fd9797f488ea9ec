package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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
    public TenantData tenant = new TenantData();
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
        public List<Place> places = new ArrayList<>();
        /** Days the tenant does not run, MM/dd/yyyy. */
        public List<String> holidays = new ArrayList<>();
    }

    public static class Broker {
        public String postId;
        public String siteId;
        public String siteName;
    }

    public static class Place {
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

        Address home() {
            for (Address a : addresses) {
                if ("HOME".equalsIgnoreCase(a.type)) {
                    return a;
                }
            }
            return addresses.isEmpty() ? null : addresses.get(0);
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

    // ---------------------------------------------------------------- loading

    static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    static State fromJson(String json) {
        State s = GSON.fromJson(json, State.class);
        return s == null ? new State() : s;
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
