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

        String name() {
            return (nz(firstName) + " " + nz(lastName)).trim();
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
        public String trackingUrl = "";
    }

    public static class QCard {
        public String cardId;
        public String cardType;
        public String amount;
        public String tripsAllowed;
        public String validDays;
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
