/* Server replacement (stubs/server): a stand-in for the app's service, not part of the app. */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Server replacement (stand-in for the service, not part of the app): the tenant ("NEMT") HTTP API
 * under /tenant/: .../NEMT?cmd=NAME&userid=...&tenantid=...&nemtparam=... (also "nemt", "/NEMT").
 * The app does not encode nemtparam, so everything after "nemtparam=" is the parameter.
 */
class Tenant {

    interface Cmd {
        String run(Query q) throws Exception;
    }

    /** One tenant request. */
    static class Query {
        String cmd = "";
        String tenantId = "";
        String param = "";
        Map<String, String> all = new HashMap<>();

        /** nemtparam split on a literal separator, "" for missing fields. */
        String[] params(String sep) {
            return Proto.split(param, sep);
        }
    }

    private final StubServer server;
    private final Map<String, Cmd> cmds = new HashMap<>();

    Tenant(StubServer server) {
        this.server = server;
        add("getclientregioninfo", this::clientRegionInfo);
        add("validateclient", this::validateClient);
        add("clientinfov1", this::clientInfo);
        add("clientinfov", this::clientInfo);
        add("gethomeaddresslist", this::homeAddressList);
        add("getaddressddlitems", this::addressItems);
        add("clientcheckduplicate", this::checkDuplicate);
        add("clientregistration", this::registerClient);
        add("getmobilityofclient", this::mobilityOfClient);
        add("getholidayslist", this::holidays);
    }

    /**
     * getmobilityofclient: client id ^ client type. Reply "OK c15 details", details char14: mobility
     * list "Name^Code,...", codes, client type, escort count, trip purposes "Name-Code,...", funding
     * sources "Code^Name,...".
     */
    String mobilityOfClient(Query q) {
        State.Client c = st().client(Proto.f(q.params("^"), 0));
        if (c == null) {
            return Proto.NOK + Proto.C15 + Proto.NO_DATA_FOUND;
        }
        StringBuilder codes = new StringBuilder();
        for (String item : c.mobility.split(",")) {
            String[] nc = item.split("\\^");
            codes.append(codes.length() > 0 ? "," : "").append(nc.length > 1 ? nc[1] : nc[0]);
        }
        return Proto.OK + Proto.C15 + Proto.join14(c.mobility, codes, c.clientType, c.maxEscorts, c.purposes, c.fundingSources);
    }

    /** getholidayslist: null ^ client type. Reply "DD-MON-YYYY,...|tenant|count". */
    String holidays(Query q) {
        List<String> out = new ArrayList<>();
        for (String d : st().tenant.holidays) {
            String n = normDate(d);
            if (n.length() == 8) {
                java.time.LocalDate ld = java.time.LocalDate.of(Integer.parseInt(n.substring(0, 4)),
                        Integer.parseInt(n.substring(4, 6)), Integer.parseInt(n.substring(6, 8)));
                out.add(String.format("%02d-%s-%d", ld.getDayOfMonth(),
                        ld.getMonth().name().substring(0, 3), ld.getYear()));
            }
        }
        return String.join(",", out) + "|" + q.tenantId + "|" + out.size();
    }

    private State st() {
        return server.data();
    }

    // ---------------------------------------------------------------- clients

    /** getclientregioninfo: MMIS id ^ DOB. Reply "OK~client id^name^region^medicaid^DOB" or "NOK~NO_DATA_FOUND". */
    String clientRegionInfo(Query q) {
        String[] p = q.params(Proto.NEMT_C14);
        for (State.Client c : st().tenant.clients) {
            if (c.medicaid.equalsIgnoreCase(Proto.f(p, 0)) && sameDate(c.dob, Proto.f(p, 1))) {
                return Proto.OK + Proto.NEMT_C15 + String.join(Proto.NEMT_C14, c.clientId,
                        c.firstName + " " + c.lastName, c.regionId, c.medicaid, c.dob);
            }
        }
        return Proto.NOK + Proto.NEMT_C15 + Proto.NO_DATA_FOUND;
    }

    /**
     * validateclient: client id ^ expiry ^ client type ^ first ^ last. Reply "OK~id^type^name^expiry^region"
     * (the expiry is the end of the client's last authorisation) or "NOK~NO_DATA_FOUND".
     */
    String validateClient(Query q) {
        String[] p = q.params("^");
        State.Client c = st().client(Proto.f(p, 0));
        if (c == null || !c.lastName.equalsIgnoreCase(Proto.f(p, 4)) && !Proto.f(p, 4).isEmpty()) {
            return Proto.NOK + "~" + Proto.NO_DATA_FOUND;
        }
        String end = "";
        for (State.Authorization au : c.authorizations) {
            if (normDate(au.endDate).compareTo(normDate(end)) > 0) {
                end = au.endDate;
            }
        }
        return Proto.OK + "~" + String.join("^", c.clientId, c.clientType, c.firstName + " " + c.lastName, end, c.regionId);
    }

    /**
     * clientinfov1: client id, region, client type (NemtColSep). Reply entries "~", fields NemtColSep:
     * client id, first name, last name, auth start, auth end, address, alias id, alias type (HOME,
     * ALT, other = destination), destination name, mobility, auth number, escort count, mobility code.
     */
    String clientInfo(Query q) {
        String[] p = q.params(Proto.NEMT_COL);
        State.Client c = st().client(Proto.f(p, 0));
        if (c == null || c.addresses.isEmpty()) {
            return Proto.NOK + Proto.NEMT_COL + Proto.NO_DATA_FOUND;
        }
        List<String> out = new ArrayList<>();
        for (State.Address a : c.addresses) {
            State.Authorization au = c.authorizationFor(a);
            out.add(String.join(Proto.NEMT_COL, c.clientId, c.firstName, c.lastName,
                    au == null ? "" : au.startDate, au == null ? "" : au.endDate, a.oneLine(), a.aliasId,
                    a.type, a.name, mobilityName(au == null ? c.mobility : au.mobility, au == null ? c.mobilityCode : au.mobilityCode),
                    au == null ? "" : au.authNum,
                    au == null ? "0" : au.escort, au == null ? c.mobilityCode : au.mobilityCode));
        }
        return String.join("~", out);
    }

    /**
     * gethomeaddresslist: first ^ last ^ DOB. Records char15, fields char14: address, city, unit,
     * state, county, country, landmark, lat, lng, zip (RegisterUserFragment reorders them).
     */
    String homeAddressList(Query q) {
        String[] p = q.params("^");
        List<String> recs = new ArrayList<>();
        for (State.Client c : clientsNamed(Proto.f(p, 0), Proto.f(p, 1), Proto.f(p, 2))) {
            for (State.Address a : c.addresses) {
                if ("HOME".equalsIgnoreCase(a.type) || "ALT".equalsIgnoreCase(a.type)) {
                    recs.add(Proto.join14(a.address, a.city, a.unit, a.state, a.county, a.country, a.landmark,
                            a.lat, a.lng, a.zip));
                }
            }
        }
        return recs.isEmpty() ? Proto.NO_DATA_FOUND : Proto.joinList(Proto.C15, recs);
    }

    /** getaddressddlitems: client type ^ ... Records char15 of "county c14 city/town c14 state". */
    String addressItems(Query q) {
        List<String> recs = new ArrayList<>();
        for (State.Town pl : st().tenant.places) {
            recs.add(Proto.join14(pl.county, pl.city, pl.state));
        }
        return recs.isEmpty() ? Proto.NOK : Proto.joinList(Proto.C15, recs);
    }

    /** clientcheckduplicate: first ^ last ^ DOB ^ address... Reply "OK^client id" or "OK^false". */
    String checkDuplicate(Query q) {
        String[] p = q.params("^");
        List<State.Client> found = clientsNamed(Proto.f(p, 0), Proto.f(p, 1), Proto.f(p, 2));
        return found.isEmpty() ? Proto.OK + "^false" : Proto.OK + "^" + found.get(0).clientId;
    }

    /**
     * clientregistration: first ^ last ^ DOB ^ address ^ ... ^ phone (8) ^ e-mail (9) ^ ... Two layouts
     * (sign-up: "street, city, unit" ^ "state, county, country" ^ "lat, lng" ^ zip ^ landmark;
     * home screen: "no, name, apt" ^ "city, state, zip" ^ "lat, lng" ^ county ^ extra).
     * Reply "OK^client id" (an existing client with the same name and DOB keeps its id).
     */
    String registerClient(Query q) {
        String[] p = q.params("^");
        String first = Proto.f(p, 0);
        String last = Proto.f(p, 1);
        if (first.isEmpty() || last.isEmpty()) {
            return Proto.NOK + "^The first and last name are required.";
        }
        List<State.Client> found = clientsNamed(first, last, Proto.f(p, 2));
        if (!found.isEmpty()) {
            return Proto.OK + "^" + found.get(0).clientId;
        }
        State.Client c = new State.Client();
        c.clientId = "C" + st().next("client", 100201);
        c.firstName = first;
        c.lastName = last;
        c.dob = Proto.f(p, 2);
        c.phone = Proto.f(p, 8);
        c.email = Proto.f(p, 9);
        c.tenantId = q.tenantId;
        c.portalId = "cp-" + q.tenantId.toLowerCase(Locale.ROOT); // as "cp-easton"; the login reply's client record ends with it
        State.Address a = new State.Address();
        a.aliasId = "A" + st().next("alias", 7001);
        a.type = "HOME";
        String[] addr = Proto.f(p, 3).split(",\\s*");
        String[] second = Proto.f(p, 4).split(",\\s*");
        String[] ll = Proto.f(p, 5).split(",\\s*");
        boolean homeScreenLayout = second.length == 3 && second[2].matches("[0-9]{5}.*");
        if (homeScreenLayout) {
            a.address = (part(addr, 0) + " " + part(addr, 1)).trim();
            a.unit = part(addr, 2);
            a.city = part(second, 0);
            a.state = part(second, 1);
            a.zip = part(second, 2);
            a.county = Proto.f(p, 6);
            a.landmark = Proto.f(p, 7);
        } else {
            a.address = part(addr, 0);
            a.city = part(addr, 1);
            a.unit = part(addr, 2);
            a.state = part(second, 0);
            a.county = part(second, 1);
            a.country = part(second, 2).isEmpty() ? "US" : part(second, 2);
            a.zip = Proto.f(p, 6);
            a.landmark = Proto.f(p, 7);
        }
        try {
            a.lat = Double.parseDouble(part(ll, 0));
            a.lng = Double.parseDouble(part(ll, 1));
        } catch (NumberFormatException e) {
            // no position given
        }
        c.addresses.add(a);
        st().tenant.clients.add(c);
        return Proto.OK + "^" + c.clientId;
    }

    /** The name of a code in a "Name^Code,Name^Code" list. */
    static String mobilityName(String list, String code) {
        for (String item : list.split(",")) {
            String[] nc = item.split("\\^");
            if (nc.length > 1 && nc[1].equalsIgnoreCase(code)) {
                return nc[0];
            }
        }
        return code;
    }

    List<State.Client> clientsNamed(String first, String last, String dob) {
        List<State.Client> out = new ArrayList<>();
        for (State.Client c : st().tenant.clients) {
            if (c.firstName.equalsIgnoreCase(first) && c.lastName.equalsIgnoreCase(last)
                    && (dob.isEmpty() || sameDate(c.dob, dob))) {
                out.add(c);
            }
        }
        return out;
    }

    private static String part(String[] a, int i) {
        return i < a.length ? a[i].trim() : "";
    }

    /** Compares dates given as MM/dd/yyyy, MM-dd-yyyy, yyyy-MM-dd or yyyyMMdd. */
    static boolean sameDate(String a, String b) {
        return normDate(a).equals(normDate(b)) && !normDate(a).isEmpty();
    }

    static String normDate(String s) {
        if (s == null) {
            return "";
        }
        String[] p = s.trim().split("[/\\-. ]");
        if (p.length == 3) {
            if (p[0].length() == 4) {
                return p[0] + pad(p[1]) + pad(p[2]);
            }
            return p[2] + pad(p[0]) + pad(p[1]);
        }
        return s.trim().replaceAll("[^0-9]", "");
    }

    private static String pad(String s) {
        return s.length() == 1 ? "0" + s : s;
    }

    void add(String name, Cmd c) {
        cmds.put(name.toLowerCase(), c);
    }

    String handle(String rawQuery) {
        Query q = parse(rawQuery);
        Cmd c = cmds.get(q.cmd.toLowerCase());
        if (c == null) {
            server.log("tenant: unknown cmd " + q.cmd);
            return Proto.NOK;
        }
        try {
            return c.run(q);
        } catch (Exception e) {
            e.printStackTrace();
            return Proto.NOK;
        }
    }

    static Query parse(String raw) {
        Query q = new Query();
        // URLEncoder-encoded requests (the PT1 booking) have '^' as %5E and spaces as '+'
        boolean plusIsSpace = raw.contains("%5E") || raw.contains("%5e");
        String rest = raw;
        int np = raw.indexOf("nemtparam=");
        if (np >= 0) {
            q.param = StubServer.decode(raw.substring(np + "nemtparam=".length()), plusIsSpace);
            rest = raw.substring(0, np);
        }
        for (String pair : rest.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) {
                continue;
            }
            String k = pair.substring(0, i).toLowerCase();
            String v = StubServer.decode(pair.substring(i + 1), plusIsSpace);
            q.all.put(k, v);
        }
        q.cmd = q.all.getOrDefault("cmd", "");
        q.tenantId = q.all.getOrDefault("tenantid", "");
        return q;
    }
}
