package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the club's API server, which can't be had: a small working replacement on a free loopback port,
 * used by the tests and the start command. Its data lives in memory, seeded from stubs/server/data.json.
 *
 * Wire: the app POSTs a JSON object to BASE/<lang>/api/<endpoint> (or BASE/api/<endpoint>); every reply is
 * {"code":int,"op":int,"message":str,"content":obj}. GET BASE/img/<name> serves images ("{base}" in the data
 * stands for the base URL).
 *
 * To add an area: write stubserver/XxxEndpoints.java with
 *     static void register(ApiServer s) { s.on("area/endpoint", r -> { ...; return content; }); }
 * and add XxxEndpoints.register(this) to the constructor below. A handler
 * - reads the request with r.body, r.integer(key), r.string(key);
 * - finds the caller with r.user() or r.userId() (code 99 without a valid session; a guest has id 0);
 * - reads and writes the rows of data.json with table/find/where/insert (the rows hold the keys that the model
 *   classes read; a user row also holds "password": serve users through without(u, "password"));
 * - returns the content object (r.message and r.op set the other keys), or refuses with
 *   throw new ApiServer.Fail(code, message).
 */
public class ApiServer {

    /** An endpoint: returns the reply's content. */
    public interface Handler {
        JSONObject handle(Request r) throws Exception;
    }

    /** A refusal: the reply carries this code and message. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One call: the body the app sent, and what the reply says besides the content. */
    public class Request {
        public final JSONObject body;
        public String message = "";
        public int op = 0;

        Request(JSONObject body) {
            this.body = body;
        }

        public int integer(String key) {
            return body.optInt(key, 0);
        }

        public String string(String key) {
            return body.isNull(key) ? "" : body.optString(key, "");
        }

        /** The signed-in user's id (0 for a guest); code 99 when the session is missing or unknown. */
        public int userId() {
            Integer id = sessions.get(string("session"));
            if (id == null) throw new Fail(99, "Your session has expired, please sign in again");
            return id;
        }

        /** The signed-in user's record; code 99 without a valid session, 10 for a guest. */
        public JSONObject user() {
            int id = userId();
            if (id == 0) throw new Fail(10, "Sign in or create an account to do this");
            return find("usuarios", id);
        }
    }

    private static ApiServer instance;

    final JSONObject data;
    public final Map<String, Integer> sessions = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, Handler> handlers = new HashMap<>();
    private final HttpServer http;

    private ApiServer() throws Exception {
        String file = System.getProperty("stubserver.data", "stubs/server/data.json");
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        // the areas, one register call each
        AuthEndpoints.register(this);
        NewsEndpoints.register(this);
        TournamentEndpoints.register(this);
        TeamEndpoints.register(this);
        ProfileEndpoints.register(this);
        HomeEndpoints.register(this);
        MatchEndpoints.register(this);
        FriendlyEndpoints.register(this);
        EventEndpoints.register(this);
        CalendarEndpoints.register(this);
        SettingsEndpoints.register(this);
        SearchEndpoints.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized ApiServer start() {
        if (instance == null) {
            try {
                instance = new ApiServer();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (instance != null) instance.http.stop(0);
        instance = null;
    }

    public static void main(String[] args) {
        System.out.println(start().baseUrl());
    }

    public void on(String endpoint, Handler handler) {
        handlers.put(endpoint, handler);
    }

    /** The content key under which a handler hands back a bare reply: that array is sent alone, with no envelope. */
    public static final String BARE = "bare reply";

    // ---- data ---- (JSONException is checked in Android's org.json, which the tests run with: it is rethrown unchecked)

    public JSONArray table(String name) {
        try {
            if (!data.has(name)) data.put(name, new JSONArray());
            return data.getJSONArray(name);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The row of a table with this "id", or null. */
    public JSONObject find(String table, int id) {
        List<JSONObject> rows = where(table, "id", id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows whose key holds this value (compared as text, so 3 and "3" match). */
    public List<JSONObject> where(String table, String key, Object value) {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = table(table);
        for (int i = 0; i < all.length(); i++) {
            JSONObject row = all.optJSONObject(i);
            if (row != null && row.has(key) && String.valueOf(row.opt(key)).equalsIgnoreCase(String.valueOf(value))) rows.add(row);
        }
        return rows;
    }

    /** Adds a row with the next free id and returns it. */
    public JSONObject insert(String table, JSONObject row) {
        JSONArray all = table(table);
        int max = 0;
        for (int i = 0; i < all.length(); i++) max = Math.max(max, all.optJSONObject(i).optInt("id"));
        try {
            row.put("id", max + 1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        all.put(row);
        return row;
    }

    /** A copy of a row without some keys (say, a user without "password"). */
    public static JSONObject without(JSONObject row, String... keys) {
        try {
            JSONObject copy = new JSONObject(row.toString());
            for (String k : keys) copy.remove(k);
            return copy;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new session token for this user (0 = guest). */
    public String openSession(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    // ---- http ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                send(ex, 200, "application/octet-stream", TournamentEndpoints.file(this, path.substring(7)));
                return;
            }
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", image(path.substring(5)));
                return;
            }
            int at = path.indexOf("/api/");
            String endpoint = at < 0 ? "" : path.substring(at + 5).replaceAll("/+$", "");
            String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
            JSONObject reply;
            synchronized (this) {
                reply = call(endpoint, body);
            }
            Object bare = reply.getJSONObject("content").opt(BARE);
            String json = (bare != null ? bare : reply).toString().replace("{base}", baseUrl());
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    JSONObject call(String endpoint, JSONObject body) throws Exception {
        Request r = new Request(body);
        JSONObject content;
        int code = 0;
        Handler h = handlers.get(endpoint);
        try {
            if (h == null) throw new Fail(404, "Unknown endpoint: " + endpoint);
            content = h.handle(r);
        } catch (Fail f) {
            code = f.code;
            r.message = f.getMessage();
            content = new JSONObject();
        } catch (Exception e) {
            code = 500;
            r.message = "Server error: " + e;
            content = new JSONObject();
        }
        return new JSONObject().put("code", code).put("op", r.op).put("message", r.message)
                .put("content", content == null ? new JSONObject() : content);
    }

    /** An uploaded image, or a plain solid square whose colour comes from the name. */
    private byte[] image(String name) throws IOException {
        if (images.containsKey(name)) return images.get(name);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
        int rgb = (name.hashCode() & 0x7f7f7f) + 0x404040;
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
