package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's backend server (not served anywhere): a small HTTP server on loopback
 * with its data from stubs/backend/backend-data.json. It serves every endpoint the workers call
 * (api/..., below), the terms page at terms, rich pages under rich/ and content images under
 * images/, all under url(); config.AppConstants.baseUrl (the terms page) is set to
 * url() + "terms" and the SDK's API URLs are taken from its folder.
 * The API checks Basic auth (user + ":" + password, as HttpUtil and the WebView send it) and the
 * API key sent as "key"; it registers devices, stores received logs and device tokens and counts
 * each device's content sends reported in the logs for the send limit. Answers are computed from
 * the request and the data.
 * "{base}" in the data file stands for the server's own base URL.
 * Start it alone: java -cp target/classes:ANDROID_ALL_JAR backend.BackendServer [port] (default 8080).
 */
public final class BackendServer {
    private final HttpServer server;
    public final JSONObject data;
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    public final Map<Long, JSONObject> devices = new LinkedHashMap<>();
    public final Map<Long, String> tokens = new HashMap<>();
    public final List<JSONObject> logs = new ArrayList<>();
    /** Content sends (log_category 1) per userdevice_id, by content id. */
    public final Map<Long, Map<Long, Integer>> sendCounts = new HashMap<>();

    private BackendServer(int port, String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        JSONArray seeded = data.getJSONArray("devices");
        for (int i = 0; i < seeded.length(); i++) {
            devices.put(seeded.getJSONObject(i).getLong("userdevice_id"), seeded.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) throws IOException, JSONException {
        return new BackendServer(port, System.getProperty("backend.data", "stubs/backend/backend-data.json"));
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** The parameters of every request received on one endpoint ("api/apikey", ...), in order. */
    public synchronized List<Map<String, String>> received(String endpoint) {
        return received.computeIfAbsent(endpoint, k -> new ArrayList<>());
    }

    public static void main(String[] args) throws Exception {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend stand-in at " + backend.url());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            // Content images and rich pages are public: the notification and the rich-push screen fetch them without credentials.
            if (!path.startsWith("images/") && !path.startsWith("rich/") && !authorized(exchange)) {
                exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"backend\"");
                send(exchange, 401, "text/plain", "Unauthorized".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("terms")) {
                send(exchange, 200, "text/html; charset=utf-8", page(data.getString("terms_html")));
            } else if (path.startsWith("rich/")) {
                send(exchange, 200, "text/html; charset=utf-8", page("<h1>" + path.substring(5) + "</h1>" + data.getString("rich_html")));
            } else if (path.startsWith("images/")) {
                send(exchange, 200, "image/png", image(path));
            } else if (path.startsWith("api/")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> params = path.equals("api/send_logs") ? jsonParams(body) : formParams(body + "&" + exchange.getRequestURI().getRawQuery());
                received(path).add(params);
                JSONObject answer = api(path, params, body);
                if (answer == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", answer.toString().replace("{base}", url()).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject api(String path, Map<String, String> p, String body) throws JSONException {
        JSONObject out = new JSONObject();
        if (!contains(data.getJSONArray("api_keys"), p.get("key"))) {
            return envelope("NG", "Invalid API key.", out);
        }
        long now = System.currentTimeMillis() / 1000;
        if (path.equals("api/apikey")) {
            long id = number(p.get("user_device_id"));
            if ("1".equals(p.get("newdevice")) || !devices.containsKey(id)) {
                id = devices.isEmpty() ? 1 : java.util.Collections.max(devices.keySet()) + 1;
            }
            devices.put(id, new JSONObject(p).put("userdevice_id", id));
            out = new JSONObject(data.getJSONObject("settings").toString()).put("userdevice_id", id);
            return envelope("OK", "", out);
        }
        if (path.equals("api/user_status")) {
            out = new JSONObject(data.getJSONObject("settings").toString()).put("status", data.getInt("user_status"));
            return envelope("OK", "", out);
        }
        long device = number(p.get("userdevice_id"));
        if (!devices.containsKey(device)) {
            return envelope("NG", "Unknown device.", out);
        }
        switch (path) {
            case "api/beacons":
                out = new JSONObject(data.getJSONObject("beacon_list").toString());
                for (String list : new String[]{"holiday", "beacons", "geofences", "groups", "usergroups", "contents"}) {
                    out.put(list, data.getJSONArray(list));
                }
                return envelope("OK", "", out);
            case "api/conditional_content": {
                // only a content that a group or user group lists among its conditional contents
                String conditional = ids(data.getJSONArray("groups"), "conditional_content_ids") + ids(data.getJSONArray("usergroups"), "conditional_content_ids")
                        + ids(data.getJSONArray("download_groups"), "conditional_content_ids");
                JSONObject content = find(named(data.getJSONArray("contents"), "content_id", conditional), "content_id", number(p.get("content_id")));
                out.put("success", content != null).put("timestamp", now + data.getLong("conditional_valid_seconds"));
                if (content != null) {
                    out.put("content", content);
                }
                return envelope("OK", "", out);
            }
            case "api/notified_contents": {
                // the items of the category (0: any) sent within from..to
                JSONArray items = data.getJSONArray("notified_contents");
                JSONArray all = new JSONArray();
                long category = number(p.get("send_category"));
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    if ((category == 0 || item.getLong("content_send_category") == category)
                            && within(item.getString("content_send_datetime"), p.get("from"), p.get("to"))) {
                        all.put(item);
                    }
                }
                int page = (int) number(p.get("page"));
                int size = Math.max(1, (int) number(p.get("page_size")));
                JSONArray contents = new JSONArray();
                for (int i = page * size; i < Math.min(all.length(), (page + 1) * size); i++) {
                    contents.put(new JSONObject(all.getJSONObject(i).toString()).put("userdevice_id", device));
                }
                out.put("has_next", (page + 1) * size < all.length()).put("page", page).put("page_size", size)
                        .put("from", String.valueOf(p.get("from"))).put("to", String.valueOf(p.get("to")))
                        .put("send_category", number(p.get("send_category"))).put("contents", contents);
                return envelope("OK", "", out);
            }
            case "api/content_send_limit": {
                JSONArray items = new JSONArray();
                for (String id : String.valueOf(p.get("content_ids")).split(",")) {
                    JSONObject content = find(data.getJSONArray("contents"), "content_id", number(id));
                    int limit = content == null ? 0 : content.optInt("send_limit", 0);
                    int sent = sendCounts.getOrDefault(device, Map.of()).getOrDefault(number(id), 0);
                    items.put(new JSONObject().put("content_id", number(id)).put("exceeded", limit > 0 && sent >= limit));
                }
                return envelope("OK", "", out.put("items", items));
            }
            case "api/device_token":
                tokens.put(device, p.get("token"));
                return envelope("OK", "", out);
            case "api/download_groups":
                out.put("groups", data.getJSONArray("download_groups")).put("usergroups", data.getJSONArray("usergroups"))
                        .put("contents", data.getJSONArray("contents")).put("expires", now + data.getLong("download_expires_seconds"));
                return envelope("OK", "", out);
            case "api/send_logs": {
                JSONObject log = new JSONObject(body);
                logs.add(log);
                JSONArray contents = log.optJSONArray("contents");
                for (int i = 0; contents != null && i < contents.length(); i++) {
                    // log_category 1 is a send, 2 a view of a tapped notification
                    if (contents.getJSONObject(i).getInt("log_category") == 1) {
                        sendCounts.computeIfAbsent(device, k -> new HashMap<>()).merge(contents.getJSONObject(i).getLong("contents_id"), 1, Integer::sum);
                    }
                }
                return envelope("OK", "", out);
            }
            case "api/wildcard_beacon": {
                JSONArray known = data.getJSONArray("wildcard_beacons");
                JSONObject beacon = null;
                for (int i = 0; i < known.length(); i++) {
                    JSONObject b = known.getJSONObject(i);
                    if (b.getString("uuid").equalsIgnoreCase(p.get("uuid")) && b.getLong("major") == number(p.get("major")) && b.getLong("minor") == number(p.get("minor"))) {
                        beacon = b;
                    }
                }
                if (beacon == null) {
                    return envelope("OK", "", out.put("beacon_id", 0));
                }
                // the beacon's groups, the user groups they name, and the contents both name
                JSONArray groups = named(data.getJSONArray("groups"), "group_id", beacon.getString("group_ids"));
                JSONArray usergroups = named(data.getJSONArray("usergroups"), "usergroup_id", ids(groups, "usergroup_ids"));
                String contentIds = ids(groups, "content_ids", "conditional_content_ids") + ids(usergroups, "content_ids", "conditional_content_ids");
                out = new JSONObject(beacon.toString()).put("groups", groups).put("usergroups", usergroups)
                        .put("contents", named(data.getJSONArray("contents"), "content_id", contentIds));
                return envelope("OK", "", out);
            }
            default:
                return null;
        }
    }

    private boolean authorized(HttpExchange exchange) throws JSONException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        JSONObject auth = data.getJSONObject("basic_auth");
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
        String user = auth.getString("user");
        String password = auth.getString("password");
        return credentials.equals(user + ":" + password);
    }

    private static JSONObject envelope(String status, String message, JSONObject body) throws JSONException {
        return new JSONObject().put("status", status).put("message", message).put("data", body);
    }

    /** The body (and query) as HttpUtil sends it: k=v pairs joined by "&", not encoded. */
    private static Map<String, String> formParams(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && !params.containsKey(pair.substring(0, eq))) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    private static Map<String, String> jsonParams(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        Map<String, String> params = new LinkedHashMap<>();
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, String.valueOf(json.get(key)));
        }
        return params;
    }

    private static long number(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject find(JSONArray array, String key, long id) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getLong(key) == id) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /** The items of array whose key is one of the comma-separated ids. */
    private static JSONArray named(JSONArray array, String key, String ids) throws JSONException {
        List<Long> wanted = new ArrayList<>();
        for (String id : ids.split(",")) {
            wanted.add(number(id));
        }
        JSONArray out = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (wanted.contains(array.getJSONObject(i).getLong(key))) {
                out.put(array.getJSONObject(i));
            }
        }
        return out;
    }

    /** The comma-separated ids under the keys of every item, each list led by a comma. */
    private static String ids(JSONArray items, String... keys) throws JSONException {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            for (String key : keys) {
                ids.append(',').append(items.getJSONObject(i).optString(key));
            }
        }
        return ids.toString();
    }

    /**
     * Whether time ("yyyy-MM-dd HH:mm:ss") lies within from..to, given in that form or a leading
     * part of it ("yyyy-MM-dd"); a bound that is missing, empty or "null" is open.
     */
    private static boolean within(String time, String from, String to) {
        boolean afterFrom = from == null || from.isEmpty() || from.equals("null") || time.compareTo(from) >= 0;
        boolean beforeTo = to == null || to.isEmpty() || to.equals("null") || time.substring(0, Math.min(time.length(), to.length())).compareTo(to) <= 0;
        return afterFrom && beforeTo;
    }

    private static byte[] page(String body) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** A solid placeholder image, its colour taken from the image name. */
    private static byte[] image(String path) throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
