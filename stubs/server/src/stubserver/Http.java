/* Server replacement (stubs/server): a stand-in for the app's service, not part of the app. */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Server replacement (stand-in for the service, not part of the app): a minimal HTTP/1.1 listener.
 * The app sends tenant requests with '^', '|' and '{' unencoded in the query (okhttp keeps them as
 * they are); the JDK's com.sun.net.httpserver refuses such request lines (400, URISyntaxException),
 * so the request line is taken here as raw text. Keep-alive and Content-Length bodies.
 */
class Http {

    /** One request as received: raw path (no query), raw query (or ""), body. */
    static class Request {
        String path;
        String query;
        String body;
    }

    static class Response {
        int code;
        String type;
        String text;

        Response(int code, String type, String text) {
            this.code = code;
            this.type = type;
            this.text = text;
        }
    }

    interface Handler {
        Response handle(Request r) throws Exception;
    }

    private final ServerSocket socket;
    private final Handler handler;
    private final ExecutorService pool;
    /** Connections being served: a stopped server closes them, so no kept-alive one reaches it. */
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();
    private volatile boolean running = true;

    Http(int port, Handler handler) throws IOException {
        this.handler = handler;
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-http");
            t.setDaemon(true);
            return t;
        });
        Thread accept = new Thread(this::acceptLoop, "stubserver-http-accept");
        accept.setDaemon(true);
        accept.start();
    }

    void stop() {
        running = false;
        try {
            socket.close();
        } catch (IOException e) {
            // closing anyway
        }
        pool.shutdownNow();
        for (Socket s : open) {
            try {
                s.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = socket.accept();
                open.add(s);
                pool.execute(() -> {
                    serve(s);
                    open.remove(s);
                });
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            while (running) {
                String line = readLine(in);
                if (line == null) {
                    return;
                }
                if (line.isEmpty()) {
                    continue;
                }
                String[] rl = line.split(" ");
                Request r = new Request();
                String target = rl.length > 1 ? rl[1] : "/";
                int contentLength = 0;
                boolean close = rl.length > 2 && rl[2].equals("HTTP/1.0");
                String h;
                while ((h = readLine(in)) != null && !h.isEmpty()) {
                    int i = h.indexOf(':');
                    if (i < 0) {
                        continue;
                    }
                    String name = h.substring(0, i).trim().toLowerCase(Locale.ROOT);
                    String value = h.substring(i + 1).trim();
                    if (name.equals("content-length")) {
                        contentLength = Integer.parseInt(value);
                    } else if (name.equals("connection")) {
                        close = value.equalsIgnoreCase("close");
                    }
                }
                r.body = new String(readN(in, contentLength), StandardCharsets.UTF_8);
                int q = target.indexOf('?');
                r.path = q < 0 ? target : target.substring(0, q);
                r.query = q < 0 ? "" : target.substring(q + 1);
                int hash = r.query.indexOf('#');
                if (hash >= 0) {
                    r.query = r.query.substring(0, hash);
                }
                Response resp;
                try {
                    resp = handler.handle(r);
                } catch (Exception e) {
                    e.printStackTrace();
                    resp = new Response(500, "text/plain; charset=utf-8", Proto.NOK);
                }
                byte[] text = resp.text.getBytes(StandardCharsets.UTF_8);
                String head = "HTTP/1.1 " + resp.code + " " + (resp.code == 200 ? "OK" : resp.code == 404 ? "Not Found" : "Error")
                        + "\r\nContent-Type: " + resp.type
                        + "\r\nContent-Length: " + text.length
                        + "\r\nConnection: " + (close ? "close" : "keep-alive") + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                out.write(text);
                out.flush();
                if (close) {
                    return;
                }
            }
        } catch (SocketException | java.net.SocketTimeoutException e) {
            // client went away
        } catch (IOException e) {
            if (running) {
                e.printStackTrace();
            }
        }
    }

    /** A header line (ISO-8859-1 bytes, as sent), without CRLF; null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                byte[] a = b.toByteArray();
                int n = a.length > 0 && a[a.length - 1] == '\r' ? a.length - 1 : a.length;
                return new String(a, 0, n, StandardCharsets.UTF_8);
            }
            b.write(c);
        }
        return b.size() == 0 ? null : b.toString("UTF-8");
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(buf, off, n - off);
            if (r < 0) {
                break;
            }
            off += r;
        }
        return buf;
    }
}
