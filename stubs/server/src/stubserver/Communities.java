/* Server replacement (stubs/server): a stand-in for the app's service, not part of the app. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static stubserver.Proto.C15;
import static stubserver.Proto.NOK;
import static stubserver.Proto.NO_DATA_FOUND;
import static stubserver.Proto.OK;
import static stubserver.Proto.f;
import static stubserver.Proto.fields;

/**
 * Server replacement (stand-in for the service, not part of the app): communities and membership
 * (20AUC, 20AD), states (12S) and Q-cards (24CI, 24CQ).
 */
final class Communities {

    private Communities() {
    }

    static void register(StubServer s) {
        s.command("20AUC", p -> joined(s, f(fields(p), 0)));
        s.command("20AD", p -> join(s.data(), fields(p)));
        s.command("12S", p -> states(s.data(), f(fields(p), 0)));
        s.command("24CI", p -> qcards(s.data(), f(fields(p), 0)));
        s.command("24CQ", p -> purchasedCards(s.data(), f(fields(p), 0)));
        s.command("20AC", p -> saveHomeCommunity(s.data(), p));
        s.command("20DM", p -> leave(s.data(), fields(p)));
        s.command("106MC", p -> communitiesAndSuppliers(s, f(fields(p), 0)));
        s.command("11PL", p -> services(s.data(), f(fields(p), 0)));
        s.command("5CMD", p -> clientOfUser(s.data(), fields(p)));
        s.command("20SC", p -> byState(s.data(), f(fields(p), 0), f(fields(p), 1)));
        s.command("20SCL", p -> search(s.data(), fields(p)));
    }

    /**
     * 20SC: state (code or name), user id. Records: id, name, result combo, address, web URL,
     * access, the user's status ("CA" member, "RQ" requested, "N" none), logo, phone, e-mail,
     * description, lat, lng.
     */
    static String byState(State st, String state, String userId) {
        String code = state;
        for (State.StateItem si : st.states) {
            if (si.name.equalsIgnoreCase(state)) {
                code = si.code;
            }
        }
        List<String> recs = new ArrayList<>();
        for (State.Community c : st.communities) {
            if (c.state.equalsIgnoreCase(code)) {
                recs.add(record(st, c, userId));
            }
        }
        return recs.isEmpty() ? NO_DATA_FOUND : Proto.joinList(C15, recs);
    }

    /** 20SCL: country code, user id, text. Communities whose name, id or address contains the text. */
    static String search(State st, String[] a) {
        String text = f(a, 2).toLowerCase(java.util.Locale.ROOT);
        List<String> recs = new ArrayList<>();
        for (State.Community c : st.communities) {
            if ((f(a, 0).isEmpty() || c.country.equalsIgnoreCase(f(a, 0)))
                    && (c.name + " " + c.id + " " + c.address).toLowerCase(java.util.Locale.ROOT).contains(text)) {
                recs.add(record(st, c, f(a, 1)));
            }
        }
        return recs.isEmpty() ? NO_DATA_FOUND : Proto.joinList(C15, recs);
    }

    static String record(State st, State.Community c, String userId) {
        State.User u = st.user(userId);
        State.Membership m = u == null ? null : u.membership(c.id);
        return Proto.join14(c.id, c.name, c.resultCombo, c.address, c.weburl, c.access, m == null ? "N" : m.status,
                Proto.orNull(c.logo), c.phone, c.email, Proto.orNull(c.description), c.lat, c.lng);
    }

    /**
     * 20AC: records char15 of "user id c14 community id c14 Y|N c14 access", the user's joined
     * communities with the selected one marked Y. The selected community becomes the preferred one.
     */
    static String saveHomeCommunity(State st, String payload) {
        State.User u = null;
        String selected = null;
        for (String rec : Proto.split(payload, C15)) {
            String[] a = fields(rec);
            if (u == null) {
                u = st.user(f(a, 0));
            }
            if ("Y".equalsIgnoreCase(f(a, 2))) {
                selected = f(a, 1);
            }
        }
        if (u == null) {
            return NOK;
        }
        if (selected != null && (u.member(selected) || selected.equalsIgnoreCase(st.defaultCommunity().id))) {
            State.Community c = st.community(selected);
            u.preferredCommunity = c == null ? selected : c.id;
        }
        return OK;
    }

    /** 20DM: user id, user id, community id. Leaves the community; reply "OK" or "NO_DATA_FOUND". */
    static String leave(State st, String[] a) {
        State.User u = st.user(f(a, 0));
        if (u == null || u.membership(f(a, 2)) == null || f(a, 2).equalsIgnoreCase(st.defaultCommunity().id)) {
            return NO_DATA_FOUND;
        }
        u.communities.remove(u.membership(f(a, 2)));
        if (u.preferredCommunity.equalsIgnoreCase(f(a, 2))) {
            u.preferredCommunity = st.defaultCommunity().id;
        }
        return OK;
    }

    /**
     * 106MC: user id (optional). One record per community and supplier (the user's communities, or
     * all): id, name, supplier id, supplier name, tracking URL, state, address, e-mail, phone, logo,
     * Q-cards Y/N, tracking Y/N.
     */
    static String communitiesAndSuppliers(StubServer s, String userId) {
        State st = s.data();
        State.User u = st.user(userId);
        List<String> recs = new ArrayList<>();
        for (State.Community c : st.communities) {
            if (u != null && !u.member(c.id)) {
                continue;
            }
            for (State.Supplier sp : c.suppliers) {
                recs.add(Proto.join14(c.id, c.name, sp.id, sp.name, sp.tracking ? s.httpBase() + "qmap/" : Proto.RC_NULL, c.state, c.address,
                        c.email, c.phone, Proto.orNull(c.logo), c.isQCards, c.isTracking));
            }
        }
        return recs.isEmpty() ? NO_DATA_FOUND : Proto.joinList(C15, recs);
    }

    /**
     * 11PL: community id, "COMMUNITY". Records: service id, name, location, supplier name, community
     * id, supplier id (the app takes field 5, lower-cased, as the supplier of its 601R requests).
     */
    static String services(State st, String communityId) {
        List<String> recs = new ArrayList<>();
        for (State.Service sv : st.services) {
            if (sv.communityId.equalsIgnoreCase(communityId)) {
                recs.add(Proto.join14(sv.id, sv.name, sv.location, sv.supplierName, sv.communityId, sv.supplierId));
            }
        }
        return recs.isEmpty() ? NO_DATA_FOUND : Proto.joinList(C15, recs);
    }

    /**
     * 5CMD: user id, community id. The tenant client linked to the user: "client id^first^last^DOB^
     * phone^medicaid^client type^region^tenant^portal id", or rc_null when there is none.
     */
    static String clientOfUser(State st, String[] a) {
        State.User u = st.user(f(a, 0));
        State.Client c = u == null ? null : st.client(u.nemtClientId);
        return c == null ? Proto.RC_NULL : c.nemtRecord();
    }

    /**
     * 20AUC: user id. Reply JSON {"CommunityInfo":[{CommunityId, CommunityName, pref_comm, result_combo,
     * address, homeurl, comm_access, request_type, Phone, email, logo, description}]} of the
     * communities the user is an accepted member of, and "CP_SiteConfig": {"COMMUNITY ID": site
     * configuration} of every community.
     */
    static String joined(StubServer s, String userId) {
        State st = s.data();
        State.User u = st.user(userId);
        if (u == null) {
            return NO_DATA_FOUND;
        }
        JsonArray arr = new JsonArray();
        for (State.Membership m : u.communities) {
            State.Community c = st.community(m.communityId);
            if (c == null || !"CA".equals(m.status)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("CommunityId", c.id);
            o.addProperty("CommunityName", c.name);
            o.addProperty("pref_comm", c.id.equalsIgnoreCase(u.preferredCommunity) ? "Y" : "N");
            o.addProperty("result_combo", c.resultCombo);
            o.addProperty("address", c.address);
            o.addProperty("homeurl", c.weburl);
            o.addProperty("comm_access", c.access);
            o.addProperty("request_type", m.status);
            o.addProperty("Phone", c.phone);
            o.addProperty("email", c.email);
            o.addProperty("logo", c.logo);
            o.addProperty("description", c.description);
            arr.add(o);
        }
        if (arr.size() == 0) {
            return NO_DATA_FOUND;
        }
        JsonObject configs = new JsonObject();
        for (State.Community c : st.communities) {
            if (c.siteConfig != null) {
                JsonObject config = c.siteConfig.deepCopy();
                config.addProperty("TenantUrl", s.httpBase() + "tenant/");
                configs.add(c.id.toUpperCase(java.util.Locale.ROOT), config);
            }
        }
        JsonObject root = new JsonObject();
        root.add("CommunityInfo", arr);
        root.add("CP_SiteConfig", configs);
        return root.toString();
    }

    /**
     * 20AD: user id, "renrelio", community id, "CA", rc_null, "Y". A public community is joined at
     * once, a private one gets a membership request. Reply "OK", "NOK" (no such community) or "FAIL".
     */
    static String join(State st, String[] a) {
        State.User u = st.user(f(a, 0));
        State.Community c = st.community(f(a, 2));
        if (c == null) {
            return NOK;
        }
        if (u == null) {
            return Proto.FAIL;
        }
        State.Membership m = u.membership(c.id);
        String status = c.access.equalsIgnoreCase(Proto.PRIVATE) ? "RQ" : "CA";
        if (m == null) {
            u.communities.add(new State.Membership(c.id, status));
        } else if (!"CA".equals(m.status)) {
            m.status = status;
        }
        return OK;
    }

    /** 12S: country code. Records "state code c14 state name". */
    static String states(State st, String country) {
        List<String> recs = new ArrayList<>();
        for (State.StateItem s : st.states) {
            if (country.isEmpty() || s.country.equalsIgnoreCase(country)) {
                recs.add(Proto.join14(s.code, s.name));
            }
        }
        return recs.isEmpty() ? NO_DATA_FOUND : Proto.joinList(C15, recs);
    }

    /** 24CI: community id. Records "card id c14 type c14 amount c14 trips allowed c14 valid days". */
    static String qcards(State st, String communityId) {
        State.Community c = st.community(communityId);
        if (c == null || c.qcards.isEmpty()) {
            return NO_DATA_FOUND;
        }
        List<String> recs = new ArrayList<>();
        for (State.QCard q : c.qcards) {
            recs.add(Proto.join14(q.cardId, q.cardType, q.amount, q.tripsAllowed, q.validDays));
        }
        return Proto.joinList(C15, recs);
    }

    /**
     * 24CQ: user id. Records as PurchasedQCardItem holds them: community name, card type, trips
     * allowed, trips taken, amount, valid from, valid until, ticket count, card id.
     */
    static String purchasedCards(State st, String userId) {
        State.User u = st.user(userId);
        if (u == null || u.cards.isEmpty()) {
            return NO_DATA_FOUND;
        }
        List<String> recs = new ArrayList<>();
        for (State.PurchasedCard p : u.cards) {
            State.Community c = st.community(p.communityId);
            recs.add(Proto.join14(c == null ? p.communityId : c.name, p.cardType, p.tripsAllowed, p.tripsTaken,
                    p.amount, p.validFrom, p.validUntil, p.ticketCount, p.cardId));
        }
        return Proto.joinList(C15, recs);
    }
}
