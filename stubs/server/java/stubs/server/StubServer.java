// Stand-in for the app's backend server, which can't be had here: the HTTP side (binding, envelope, dispatch).
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Serves the app's API on 127.0.0.1 with a fresh seeded {@link State}. Every API call is a POST of
 * {"header":{"uid":..},"body":{..}}; the answer is HTTP 200 with {"status":"1-001",...}. One
 * HttpServer on a free port does the work; each public port (url host, file host) reaches it
 * through a {@link Front}. GET serves the pages and uploaded files.
 */
public class StubServer {

    private final State state = State.seeded();
    private HttpServer http;
    private final List<Front> fronts = new ArrayList<Front>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });

    /** Binds each distinct port of the given base urls (e.g. "http://127.0.0.1:18089") on loopback. */
    public static StubServer start(String... baseUrls) {
        StubServer server = new StubServer();
        Set<Integer> ports = new LinkedHashSet<Integer>();
        for (String url : baseUrls) {
            URI uri = URI.create(url.trim());
            ports.add(uri.getPort() > 0 ? uri.getPort() : 80);
        }
        try {
            // one HttpServer on a free port, reached through a Front on each public port
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.http.createContext("/", server::handle);
            server.http.setExecutor(server.pool);
            server.http.start();
            for (int port : ports) {
                server.fronts.add(new Front(port, server.http.getAddress().getPort(), server.pool));
            }
        } catch (IOException e) {
            server.stop();
            throw new IllegalStateException("cannot bind " + ports, e);
        }
        return server;
    }

    public void stop() {
        for (Front f : fronts) {
            try {
                f.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        fronts.clear();
        if (http != null) http.stop(0);
        http = null;
        pool.shutdownNow();
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public State state() {
        return state;
    }

    /** By-hand runs: java stubs.server.StubServer [baseUrl...] (default the app's two hosts). */
    public static void main(String[] args) throws InterruptedException {
        String[] urls = args.length > 0 ? args : new String[]{"http://127.0.0.1:18089", "http://127.0.0.1:18090"};
        start(urls);
        System.out.println("stub server on " + String.join(", ", urls));
        Thread.sleep(Long.MAX_VALUE);
    }

    /**
     * Decodes %XX, drops whitespace and control characters, collapses repeated slashes:
     * "/version/v1/get_version%20" → "/version/v1/get_version", "//essay/v1/essay_doings" →
     * "/essay/v1/essay_doings".
     */
    static String normalise(String rawPath) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < rawPath.length(); i++) {
            char c = rawPath.charAt(i);
            if (c == '%' && i + 2 < rawPath.length() && isHex(rawPath.charAt(i + 1)) && isHex(rawPath.charAt(i + 2))) {
                bytes.write(Integer.parseInt(rawPath.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(b, 0, b.length);
            }
        }
        String decoded = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < decoded.length(); i++) {
            char c = decoded.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c) || Character.isSpaceChar(c)) continue;
            if (c == '/' && out.length() > 0 && out.charAt(out.length() - 1) == '/') continue;
            out.append(c);
        }
        if (out.length() == 0 || out.charAt(0) != '/') out.insert(0, '/');
        if (out.length() > 1 && out.charAt(out.length() - 1) == '/') out.setLength(out.length() - 1);
        return out.toString();
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String raw = ex.getRequestURI().getRawPath();
            String path = normalise(raw == null ? "" : raw);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1";
            byte[] body = readAll(ex.getRequestBody());
            String method = ex.getRequestMethod().toUpperCase();
            if ("GET".equals(method)) {
                get(ex, path);
            } else if ("POST".equals(method)) {
                post(ex, path, host, body);
            } else {
                send(ex, 405, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json;charset=utf-8", "{\"status\":\"1-500\"}".getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the answer had already started
            }
        } finally {
            ex.close();
        }
    }

    private void get(HttpExchange ex, String path) throws IOException {
        synchronized (state) {
            State.UploadedFile f = state.files.get(path);
            if (f != null) {
                send(ex, 200, contentType(f.name), f.bytes);
                return;
            }
            String html = Handlers.pageHtml(state, path);
            if (html != null) {
                send(ex, 200, "text/html;charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private void post(HttpExchange ex, String path, String host, byte[] body) throws Exception {
        Handlers.Req r = new Handlers.Req();
        r.s = state;
        r.host = host;
        r.raw = body;
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) r.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        Handlers.Handler handler;
        if (path.equals("/img/app/transferImg")) {
            handler = Handlers::upload;
        } else {
            handler = Handlers.ROUTES.get(path);
            if (handler == null) {
                send(ex, 404, "application/json;charset=utf-8", "{\"status\":\"1-404\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject envelope;
            try {
                envelope = new JSONObject(new String(body, StandardCharsets.UTF_8));
            } catch (Exception e) {
                envelope = new JSONObject();
            }
            JSONObject header = envelope.optJSONObject("header");
            JSONObject b = envelope.optJSONObject("body");
            if (header != null) r.header = header;
            if (b != null) r.body = b;
            r.uid = r.header.optString("uid", "");
        }
        JSONObject answer;
        synchronized (state) {
            answer = handler.run(r);
        }
        send(ex, 200, "application/json;charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
