/* Server replacement (stubs/server): a stand-in for the app's service, not part of the app. */
package stubserver;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Server replacement (stand-in for the service, not part of the app): one small program that
 * answers the app on 127.0.0.1. WebSocket (default port 18765): messages "CMD~payload", replies
 * "CMD~body". HTTP (default port 18766): /rest/CMD (form field data, reply "CMD~body"), /tenant/
 * (the tenant "NEMT" API, ...NEMT?cmd=...&nemtparam=...), /qmap/ (bus-tracking REST, JSON) and
 * /web/ (the service's web pages). Every reply is computed from its data (seed.json, changed by the
 * requests). HTTP is a small listener of its own (Http), since the JDK's server refuses the app's
 * unencoded query characters. Start: StubServer.start(wsPort, httpPort); stop(); reset() reloads the seed.
 */
public class StubServer {

    public static final int DEFAULT_WS_PORT = 18765;
    public static final int DEFAULT_HTTP_PORT = 18766;

    /** One command: payload in, reply body out (the caller adds "CMD~"). */
    interface Command {
        String run(String payload) throws Exception;
    }

    private final Path seedFile;
    private final String seedJson;
    private final int wsPort;
    private final int httpPort;
    private final Map<String, Command> commands = new HashMap<>();
    private final Tenant tenant;
    private final QMap qmap;
    private final WebPages web;
    private State state;
    private Clock clock = Clock.systemDefaultZone();
    private Ws ws;
    private Http http;
    volatile boolean verbose = Boolean.getBoolean("stubserver.verbose");

    private StubServer(int wsPort, int httpPort, Path seedFile) throws IOException {
        this.wsPort = wsPort;
        this.httpPort = httpPort;
        this.seedFile = seedFile;
        this.seedJson = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8);
        this.state = State.fromJson(seedJson, LocalDateTime.now(clock).toLocalDate());
        Accounts.register(this);
        Communities.register(this);
        Routes.register(this);
        Payments.register(this);
        Trips.register(this);
        Booking.register(this);
        tenant = new Tenant(this);
        NemtTrips.register(this, tenant);
        qmap = new QMap(this);
        web = new WebPages(seedFile.getParent().resolve("web"));
    }

    // ---------------------------------------------------------------- in-process API

    public static StubServer start(int wsPort, int httpPort) throws Exception {
        StubServer s = new StubServer(wsPort, httpPort, findSeed());
        try {
            s.listen();
        } catch (Exception e) {
            s.stop();
            throw e;
        }
        return s;
    }

    /** The server's clock (vehicle positions, dates of trips); tests may fix it. */
    public synchronized void setClock(Clock clock) {
        this.clock = clock;
    }

    /** Fixes the clock at a local date and time (seed dates given from today follow at the next reset). */
    public void setTime(LocalDateTime t) {
        setClock(Clock.fixed(t.atZone(java.time.ZoneId.systemDefault()).toInstant(), java.time.ZoneId.systemDefault()));
    }

    LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    /** Back to the seed data: every change that requests made is forgotten. */
    public synchronized void reset() {
        state = State.fromJson(seedJson, now().toLocalDate());
    }

    /** The live data (read it to check what requests changed). */
    public synchronized State state() {
        return state;
    }

    /** Base address of the HTTP side, e.g. http://127.0.0.1:18766/ */
    public String httpBase() {
        return "http://127.0.0.1:" + httpPort + "/";
    }

    public void stop() {
        try {
            if (ws != null) {
                ws.stop(1000);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (http != null) {
            http.stop();
        }
    }

    /** Answers one command as the WebSocket and /rest/ do: "CMD~body". */
    public String handle(String cmd, String payload) {
        String body;
        Command c = commands.get(cmd == null ? "" : cmd.trim().toUpperCase());
        if (c == null) {
            log("unknown command " + cmd);
            body = "Unknown Request";
        } else {
            try {
                synchronized (this) {
                    body = c.run(payload == null ? "" : payload);
                }
            } catch (Exception e) {
                e.printStackTrace();
                body = Proto.NOK;
            }
        }
        return cmd + "~" + body;
    }

    // ---------------------------------------------------------------- wiring

    void command(String name, Command c) {
        commands.put(name.toUpperCase(), c);
    }

    State data() {
        return state;
    }

    void log(String s) {
        if (verbose) {
            System.out.println("[stubserver] " + s);
        }
    }

    static Path findSeed() throws URISyntaxException {
        Path here = Paths.get("stubs", "server", "seed.json");
        if (Files.exists(here)) {
            return here.toAbsolutePath();
        }
        // from target/test-classes up to the project
        Path cls = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        for (Path d = cls; d != null; d = d.getParent()) {
            Path s = d.resolve("stubs").resolve("server").resolve("seed.json");
            if (Files.exists(s)) {
                return s;
            }
        }
        return here.toAbsolutePath();
    }

    private void listen() throws Exception {
        ws = new Ws(new InetSocketAddress("127.0.0.1", wsPort));
        ws.setReuseAddr(true);
        ws.start();
        if (!ws.started.await(10, TimeUnit.SECONDS) || ws.failure != null) {
            throw new IOException("WebSocket port " + wsPort + " not open", ws.failure);
        }
        http = new Http(httpPort, this::onHttp);
    }

    private class Ws extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Ws(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            int i = message.indexOf('~');
            String cmd = i < 0 ? message : message.substring(0, i);
            String payload = i < 0 ? "" : message.substring(i + 1);
            log("ws " + cmd + " <- " + printable(payload));
            String reply = handle(cmd, payload);
            log("ws " + cmd + " -> " + printable(reply));
            conn.send(reply);
            // Java-WebSocket's selector may end an earlier write on this connection just after the
            // send asked to write, and drop that demand: the reply would wait in the queue for the
            // next ping. Ask again until it is out.
            Queue<ByteBuffer> out = ((WebSocketImpl) conn).outQueue;
            for (int tries = 0; tries < 100 && !out.isEmpty() && conn.isOpen(); tries++) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                onWriteDemand(conn);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            if (conn == null) {
                failure = ex;
                started.countDown();
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    // ---------------------------------------------------------------- HTTP

    private Http.Response onHttp(Http.Request r) throws Exception {
        String path = r.path.replaceAll("/{2,}", "/");
        String text = "text/plain; charset=utf-8";
        if (path.startsWith("/rest/")) {
            String cmd = path.substring("/rest/".length());
            Map<String, String> form = parseForm(r.body);
            if (!form.containsKey("data")) {
                form.putAll(parseForm(r.query));
            }
            String payload = form.getOrDefault("data", "");
            log("rest " + cmd + " <- " + printable(payload));
            String reply = handle(cmd, payload);
            log("rest " + cmd + " -> " + printable(reply));
            return new Http.Response(200, text, reply);
        } else if (path.startsWith("/tenant/")) {
            String reply;
            synchronized (this) {
                reply = tenant.handle(r.query);
            }
            log("tenant " + path + "?" + printable(r.query) + " -> " + printable(reply));
            return new Http.Response(200, text, reply);
        } else if (path.startsWith("/qmap/")) {
            String reply;
            synchronized (this) {
                reply = qmap.handle(path.substring("/qmap/".length()), parseForm(r.query));
            }
            log("qmap " + path + "?" + printable(r.query) + " -> " + printable(reply));
            return new Http.Response(200, "application/json; charset=utf-8", reply);
        } else if (path.startsWith("/web/")) {
            String page = web.page(path.substring("/web/".length()));
            if (page != null) {
                return new Http.Response(200, "text/html; charset=utf-8", page);
            }
        }
        return new Http.Response(404, text, "not found");
    }

    /** application/x-www-form-urlencoded (also a raw query). */
    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(decode(k, true), decode(v, true));
        }
        return m;
    }

    /** Percent-decodes; '+' becomes a space only when asked. A stray '%' is kept as is. */
    static String decode(String s, boolean plusIsSpace) {
        if (!plusIsSpace) {
            s = s.replace("+", "%2B");
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String printable(String s) {
        if (s == null) {
            return "";
        }
        String t = s.replace(Proto.C14, "\u2403").replace(Proto.C15, "\u2404").replace(Proto.C12, "\u240c");
        return t.length() > 400 ? t.substring(0, 400) + "..." : t;
    }

    // ---------------------------------------------------------------- main

    /** Arguments: [wsPort [httpPort]]. Runs until stopped (Ctrl-C). */
    public static void main(String[] args) throws Exception {
        int wsPort = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_WS_PORT;
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_HTTP_PORT;
        StubServer s = start(wsPort, httpPort);
        s.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("stubserver: WebSocket ws://127.0.0.1:" + wsPort + "/ , HTTP " + s.httpBase()
                + " (rest/, tenant/, qmap/, web/), seed " + s.seedFile);
        new CountDownLatch(1).await();
    }
}
