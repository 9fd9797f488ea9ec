/* Server replacement (stubs/server): a stand-in for the app's service, not part of the app. */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Proto.C14;
import static stubserver.Proto.NOK;
import static stubserver.Proto.OK;
import static stubserver.Proto.f;
import static stubserver.Proto.fields;

/**
 * Server replacement (stand-in for the service, not part of the app): log in (5G), sign up (100ID,
 * 5E, 100U), account help (5FP2, 5ID, 5MCP), community id check at sign-up (100V), brokers (40SU),
 * push token (100UT) and the connection check (GetConStatus).
 */
final class Accounts {

    /** Web site and NEMT page versions given at login and sign-up (…/web/v2/, …/web/nemt/). */
    static final String WEBSITE_VERSION = "v2";
    static final String NEMT_VERSION = "nemt";

    private Accounts() {
    }

    static void register(StubServer s) {
        s.command("GetConStatus", p -> appSettings(s.data()));
        s.command("5G", p -> login(s, fields(p)));
        s.command("100ID", p -> s.data().user(f(fields(p), 0)) == null ? OK
                : Proto.join14(NOK, "The user id " + f(fields(p), 0) + " is already taken. Please choose another."));
        s.command("5E", p -> userByEmail(s.data(), f(fields(p), 0)) == null ? OK : NOK);
        s.command("100U", p -> registerUser(s.data(), fields(p)));
        s.command("100V", p -> verifyCommunity(s.data(), f(fields(p), 0)));
        s.command("5FP2", p -> forgotPassword(s.data(), fields(p)));
        s.command("5ID", p -> forgotUserId(s.data(), fields(p)));
        s.command("5CP", p -> changePassword(s.data(), fields(p)));
        s.command("5MCP", p -> forgotPt1Password(s.data(), fields(p)));
        s.command("40SU", p -> brokers(s));
        s.command("100UT", p -> pushToken(s.data(), fields(p)));
    }

    /**
     * 100UT: device id, phone, push token. The token is stored with the user of that phone (or
     * device). Reply "OK", or "NOK" when no user has that phone or device.
     */
    static String pushToken(State st, String[] a) {
        State.User found = null;
        String phone = digits(f(a, 1));
        for (State.User u : st.users) {
            if ((!phone.isEmpty() && digits(u.phone).endsWith(phone))
                    || (!f(a, 0).isEmpty() && f(a, 0).equals(u.deviceId))) {
                found = u;
            }
        }
        if (found == null || f(a, 2).isEmpty()) {
            return NOK;
        }
        found.pushToken = f(a, 2);
        if (!f(a, 0).isEmpty()) {
            found.deviceId = f(a, 0);
        }
        return OK;
    }

    // ---------------------------------------------------------------- 5G

    /**
     * Payload: user id (or the MMIS id of the rider's tenant client), password, rc_null[, rc_null,
     * language]. Reply "OK c14 user record" or "NOK c14 text".
     */
    static String login(StubServer s, String[] a) {
        State st = s.data();
        State.User u = st.user(f(a, 0));
        for (State.Client c : st.tenant.clients) {
            if (u == null && !c.medicaid.isEmpty() && c.medicaid.equalsIgnoreCase(f(a, 0))) {
                for (State.User rider : st.users) {
                    if (c.clientId.equalsIgnoreCase(rider.nemtClientId)) {
                        u = rider;
                    }
                }
            }
        }
        if (u == null || !u.password.equals(a.length > 1 ? a[1].trim() : "")) {
            return Proto.join14(NOK, "The user id or password is incorrect.");
        }
        return Proto.join14(OK, userRecord(s, u));
    }

    /** The 61 fields of the login reply that LoginFragment/RegisterUserFragment read (0..60). */
    static String userRecord(StubServer s, State.User u) {
        State st = s.data();
        String[] r = new String[61];
        java.util.Arrays.fill(r, "");
        State.Client c = st.client(u.nemtClientId);
        r[0] = u.userId;
        r[1] = State.nz(u.phone);
        r[2] = State.nz(u.supplierId);
        r[3] = State.nz(u.tripType);
        r[4] = String.valueOf(u.userType);
        r[5] = u.name();
        r[6] = State.nz(u.email);
        r[13] = State.nz(st.mapsKey);
        r[16] = u.mustChangePassword;
        r[19] = State.nz(u.isoCode);
        r[22] = u.dob == null || u.dob.isEmpty() ? "N" : u.dob;
        r[23] = c == null ? "N" : c.regionId;
        r[24] = c == null ? "N" : c.portalId;
        r[25] = c == null ? "N" : c.medicaid;
        r[26] = c == null ? "N" : c.clientId;
        r[27] = c == null ? "N" : s.httpBase() + "tenant/NEMT?";
        r[31] = NEMT_VERSION;
        r[32] = WEBSITE_VERSION;
        r[34] = State.nz(u.fsid);
        r[54] = u.uberAuthorised ? "Y" : "N";
        r[57] = "10";
        r[58] = "N";
        r[59] = c == null ? "N" : "Y";
        r[60] = c == null ? "" : c.nemtRecord();
        return Proto.join(C14, (Object[]) r);
    }

    // ---------------------------------------------------------------- sign up

    static State.User userByEmail(State st, String email) {
        for (State.User u : st.users) {
            if (u.email != null && !email.isEmpty() && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /**
     * 100U, from sign-up (21 fields) and from a known user's new device (20 fields): device id, push
     * id, os, iso.phone, "first|last", "0", image, community id, password, user id, e-mail, NEMT
     * client id, region, medicaid, DOB, portal id, group, channel, app, language[, pronouns].
     * Reply "OK^website version^nemt version^fsid^affiliation", or "NOK^text".
     */
    static String registerUser(State st, String[] a) {
        String userId = f(a, 9);
        String password = a.length > 8 ? a[8].trim() : "";
        if (userId.isEmpty() || password.isEmpty()) {
            return NOK + "^The user id and password are required.";
        }
        State.User u = st.user(userId);
        if (u == null && userId.contains("-") && st.user(userId.substring(0, userId.indexOf('-'))) != null) {
            // a known user registering a device under "user-TENANT"
            u = st.user(userId.substring(0, userId.indexOf('-')));
        }
        String isoPhone = f(a, 3);
        String iso = isoPhone.contains(".") ? isoPhone.substring(0, isoPhone.indexOf('.')) : "";
        String phone = isoPhone.contains(".") ? isoPhone.substring(isoPhone.indexOf('.') + 1) : isoPhone;
        if (u != null) {
            // a known user registering this device
            if (!u.password.equals(password)) {
                return NOK + "^The user id " + userId + " is already registered.";
            }
        } else {
            u = new State.User();
            u.userId = userId;
            u.password = password;
            String[] name = f(a, 4).replace("''", "'").split("\\|", 2);
            u.firstName = name[0].trim();
            u.lastName = name.length > 1 ? name[1].trim() : "";
            u.email = f(a, 10);
            u.dob = f(a, 14);
            u.pronouns = f(a, 20);
            u.fsid = String.valueOf(st.next("fsid", 500));
            State.Community home = st.defaultCommunity();
            u.communities.add(new State.Membership(home.id, "CA"));
            u.preferredCommunity = home.id;
            State.Community joined = st.community(f(a, 7));
            if (joined != null && !joined.id.equalsIgnoreCase(home.id)) {
                u.communities.add(new State.Membership(joined.id, "CA"));
            }
            u.affiliation = joined != null ? joined.id : home.id;
            // a tenant client who signs up with the client id as user id leaves field 11 empty
            State.Client c = st.client(f(a, 11).isEmpty() ? userId : f(a, 11));
            if (c != null) {
                u.nemtClientId = c.clientId;
            }
            st.users.add(u);
        }
        if (!phone.isEmpty()) {
            u.phone = phone;
        }
        if (!iso.isEmpty()) {
            u.isoCode = iso;
        }
        u.deviceId = f(a, 0);
        u.pushToken = f(a, 1);
        return Proto.join("^", OK, WEBSITE_VERSION, NEMT_VERSION, u.fsid, State.nz(u.affiliation));
    }

    /** 100V: community id (or its verification code), rc_null. Reply "OK^id^name" or "NOK^text". */
    static String verifyCommunity(State st, String code) {
        for (State.Community c : st.communities) {
            if (!code.isEmpty() && (c.id.equalsIgnoreCase(code) || code.equalsIgnoreCase(c.verifyCode))) {
                return Proto.join("^", OK, c.id, c.name);
            }
        }
        return NOK + "^The community id " + code + " is not valid.";
    }

    // ---------------------------------------------------------------- account help

    /** 5FP2 step A: user id, "1", phone, site, MOBILE, app, language; step B: user id, code. */
    static String forgotPassword(State st, String[] a) {
        State.User u = st.user(f(a, 0));
        if (a.length <= 2) {
            String code = f(a, 1);
            if (u == null || u.resetCode.isEmpty() || !u.resetCode.equals(code)) {
                return Proto.join14(NOK, "The verification code is not valid.");
            }
            u.resetCode = "";
            u.password = "Tmp" + st.next("temppassword", 40271) + "x";
            u.mustChangePassword = "T";
            return Proto.join14(OK, "Your temporary password is " + u.password + ". Please change it after you log in.");
        }
        if (u == null || !digits(u.phone).endsWith(digits(f(a, 2))) || digits(f(a, 2)).isEmpty()) {
            return Proto.join14(NOK, "The user id and phone number do not match our records.");
        }
        u.resetCode = String.valueOf(st.next("smscode", 4821));
        st.outbox.add("sms " + u.phone + ": your verification code is " + u.resetCode);
        return Proto.join14(OK, "A verification code has been sent to " + u.phone + ".");
    }

    /** 5CP: user id, current password, new password, language. Sets the new one and ends the must-change state. */
    static String changePassword(State st, String[] a) {
        State.User u = st.user(f(a, 0));
        if (u == null || !u.password.equals(f(a, 1))) {
            return Proto.join14(NOK, "The current password is incorrect.");
        }
        if (f(a, 2).isEmpty()) {
            return Proto.join14(NOK, "The new password is empty.");
        }
        u.password = f(a, 2);
        u.mustChangePassword = "F";
        return OK;
    }

    /**
     * 5ID. A: community, "1", site, last name, phone, MOBILE, language (sends a code); B: community,
     * last name, rc_null x3, MOBILE; C: code, rc_null. Reply "OK c14 text" or "NOK".
     */
    static String forgotUserId(State st, String[] a) {
        if (a.length <= 2) {
            String code = f(a, 0);
            for (State.User u : st.users) {
                if (!code.isEmpty() && code.equals(u.userIdCode)) {
                    u.userIdCode = "";
                    return Proto.join14(OK, "Your user id is " + u.userId + ".");
                }
            }
            return NOK;
        }
        boolean withPhone = "1".equals(f(a, 1));
        String lastName = withPhone ? f(a, 3) : f(a, 1);
        String phone = withPhone ? digits(f(a, 4)) : "";
        List<State.User> found = new ArrayList<>();
        for (State.User u : st.users) {
            if (u.lastName != null && u.lastName.equalsIgnoreCase(lastName)
                    && (!withPhone || (!phone.isEmpty() && digits(u.phone).endsWith(phone)))
                    && (f(a, 0).isEmpty() || u.member(f(a, 0)) || st.community(f(a, 0)) == null)) {
                found.add(u);
            }
        }
        if (found.size() != 1) {
            return NOK;
        }
        State.User u = found.get(0);
        if (withPhone) {
            u.userIdCode = String.valueOf(st.next("smscode", 4821));
            st.outbox.add("sms " + u.phone + ": your verification code is " + u.userIdCode);
            return Proto.join14(OK, "A verification code has been sent to " + u.phone + ".");
        }
        return Proto.join14(OK, "Your user id is " + u.userId + ".");
    }

    /**
     * GetConStatus, the launcher's connection check. Reply JSON: the app's current version and
     * whether it must be installed, the MassHealth sites of the login screen ("site id|name|message",
     * joined by "^") and the pronouns of the sign-up (joined by "/").
     */
    static String appSettings(State st) {
        List<String> sites = new ArrayList<>();
        for (State.Broker b : st.tenant.brokers) {
            sites.add(String.join("|", b.siteId, b.siteName, b.mmisMessage));
        }
        JsonObject o = new JsonObject();
        o.addProperty("CurrentVersion", st.app.currentVersion);
        o.addProperty("ForceUpdate", st.app.forceUpdate);
        o.addProperty("DdlForMassHealth", String.join("^", sites));
        o.addProperty("PronounsData", String.join("/", st.app.pronouns));
        return o.toString();
    }

    /** 5MCP: MMIS id, MassHealth site id (of the login screen's list), rc_null. The password goes by SMS. */
    static String forgotPt1Password(State st, String[] a) {
        for (State.Client c : st.tenant.clients) {
            if (!f(a, 0).isEmpty() && f(a, 0).equalsIgnoreCase(c.medicaid) && f(a, 1).equalsIgnoreCase(c.tenantId)) {
                for (State.User u : st.users) {
                    if (c.clientId.equalsIgnoreCase(u.nemtClientId)) {
                        st.outbox.add("sms " + c.phone + ": your password is " + u.password);
                        return Proto.join14(OK, "Your password has been sent to the phone number on file.");
                    }
                }
            }
        }
        return Proto.join14(NOK, "The MMIS id " + f(a, 0) + " was not found.");
    }

    /** 40SU: brokers, records "postId c14 siteId c14 siteName c14 siteUrl" (the site URL ends in "NEMT?"). */
    static String brokers(StubServer s) {
        List<String> recs = new ArrayList<>();
        for (State.Broker b : s.data().tenant.brokers) {
            recs.add(Proto.join14(b.postId, b.siteId, b.siteName, s.httpBase() + "tenant/NEMT?"));
        }
        return recs.isEmpty() ? Proto.NO_DATA_FOUND : Proto.joinList(Proto.C15, recs);
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }
}
