package stubserver;

import java.util.HashMap;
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
        String endpoint;
        String cmd = "";
        String userId = "";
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
    }

    void add(String name, Cmd c) {
        cmds.put(name.toLowerCase(), c);
    }

    String handle(String endpoint, String rawQuery) {
        Query q = parse(endpoint, rawQuery);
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

    static Query parse(String endpoint, String raw) {
        Query q = new Query();
        q.endpoint = endpoint.replace("/", "").toLowerCase();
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
        q.userId = q.all.getOrDefault("userid", "");
        q.tenantId = q.all.getOrDefault("tenantid", "");
        return q;
    }
}
