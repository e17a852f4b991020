// Stand-in for the maker's backend (R.string.base_api_url, http://localhost:8765/), which can't be had:
// the JSON API the app calls (app instances, device register/update, app-get, dictionary, notification read,
// statistics, error log, demo apps), the resource images and the Facebook page search (a table of pages), answered from the live data loaded from data.json (tests read and change it via data()).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Iterator;
import java.util.UUID;

public class BackendServer implements HttpHandler {

    private final File dir;
    private final JSONObject data;
    private final HttpServer server;

    // Loads <backend.dir>/data.json (default stubs/server, relative to the working directory) and starts serving.
    public BackendServer(int port) throws IOException, JSONException {
        dir = new File(System.getProperty("backend.dir", "stubs/server"));
        data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), "UTF-8"));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this);
        server.start();
    }

    public JSONObject data() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new BackendServer(8765);
        System.out.println("Backend running on http://localhost:8765/");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            // images: any method (ImageDownloader's http download is a POST)
            if (path.startsWith("img/")) {
                ex.getRequestBody().readAllBytes();
                File file = new File(new File(dir, "img"), new File(path).getName());
                if (file.isFile()) {
                    send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes());
                }
                return;
            }
            if (ex.getRequestMethod().equals("GET") && path.equals("facebook/search")) {
                synchronized (data) {
                    send(ex, 200, "application/json", facebookSearch(ex.getRequestURI().getQuery()).toString().getBytes("UTF-8"));
                }
                return;
            }
            String text = new String(ex.getRequestBody().readAllBytes(), "UTF-8").trim();
            JSONObject answer = null;
            synchronized (data) {
                JSONObject auth = data.getJSONObject("auth");
                String expected = "Basic " + Base64.getEncoder().encodeToString(
                        (auth.getString("user") + ":" + auth.getString("pass")).getBytes("UTF-8"));
                if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                    send(ex, 401, "text/plain", "unauthorized".getBytes());
                    return;
                }
                if (ex.getRequestMethod().equals("POST")) {
                    answer = route(path, text.isEmpty() ? new JSONObject() : new JSONObject(text));
                }
            }
            if (answer == null) {
                send(ex, 404, "text/plain", "not found".getBytes());
            } else {
                send(ex, 200, "application/json", answer.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    // Path prefix -> handler; null = unknown path (404). Longer prefixes go before shorter ones they start with.
    private JSONObject route(String path, JSONObject body) throws JSONException {
        String arg;
        if ((arg = after(path, "app/instances/")) != null) return instances(arg);
        if ((arg = after(path, "device/register")) != null) return registerDevice(body);
        if ((arg = after(path, "device/update/")) != null) return updateDevice(arg, body);
        if ((arg = after(path, "app/get/")) != null) return appGet(arg, body);
        if ((arg = after(path, "app/dictionary/")) != null) return dictionary(arg, body);
        if ((arg = after(path, "notifications/read")) != null) return notificationsRead(body);
        if ((arg = after(path, "statistics/periodic/")) != null) return periodicLog(arg, body);
        if ((arg = after(path, "statistics/end/")) != null) return sessionEnd(arg, body);
        if ((arg = after(path, "log/")) != null) return log(arg, body);
        if ((arg = after(path, "demo/get")) != null) return demoGet(body);
        if ((arg = after(path, "demo/create/")) != null) return demoCreate(arg);
        if ((arg = after(path, "demo/register/")) != null) return demoRegister(arg, body);
        return null;
    }

    private static String after(String path, String prefix) {
        return path.startsWith(prefix) ? path.substring(prefix.length()) : null;
    }

    private JSONObject instances(String appUid) throws JSONException {
        JSONArray list = data.getJSONObject("apps_by_app_uid").optJSONArray(appUid);
        if (list == null) {
            return error("unknown_app", "No app " + appUid);
        }
        return ok().put("instances", list);
    }

    private JSONObject registerDevice(JSONObject body) throws JSONException {
        String appUid = body.optString("app_uid");
        if (!data.getJSONObject("apps").has(appUid) && !data.getJSONObject("apps_by_app_uid").has(appUid)) {
            return error("unknown_app", "No app " + appUid);
        }
        String deviceUid = UUID.randomUUID().toString();
        data.getJSONObject("devices").put(deviceUid, body);
        return ok().put("device_uid", deviceUid);
    }

    private JSONObject updateDevice(String deviceUid, JSONObject body) throws JSONException {
        JSONObject device = data.getJSONObject("devices").optJSONObject(deviceUid);
        if (device == null) {
            return error("unknown_device", "No device " + deviceUid);
        }
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String key = it.next();
            device.put(key, body.get(key));
        }
        return ok();
    }

    private JSONObject appGet(String uid, JSONObject body) throws JSONException {
        JSONObject app = data.getJSONObject("apps").optJSONObject(uid);
        if (app == null) {
            return error("unknown_app", "No app " + uid);
        }
        if (app.optBoolean("fail")) {
            return error("app_unavailable", "App " + uid + " can not be loaded");
        }
        JSONObject answer = new JSONObject(app.toString());
        answer.remove("fail");
        String session = UUID.randomUUID().toString();
        data.getJSONObject("sessions").put(session,
                body.put("app_uid", uid).put("start", System.currentTimeMillis() / 1000));
        answer.getJSONObject("statistics").put("session", session);
        return answer.put("success", true);
    }

    private JSONObject dictionary(String uid, JSONObject body) throws JSONException {
        if (!data.getJSONObject("apps").has(uid)) {
            return error("unknown_app", "No app " + uid);
        }
        JSONObject dictionaries = data.getJSONObject("dictionary");
        JSONObject dictionary = dictionaries.optJSONObject(body.optString("locale"));
        return ok().put("dictionary", dictionary != null ? dictionary : dictionaries.getJSONObject("default"));
    }

    private JSONObject notificationsRead(JSONObject body) throws JSONException {
        JSONArray list = data.getJSONObject("notifications").optJSONArray(body.optString("device_uid"));
        JSONArray uids = body.getJSONArray("notification_uids");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject notification = list.getJSONObject(i);
            for (int j = 0; j < uids.length(); j++) {
                if (notification.optString("uid").equals(uids.getString(j))) {
                    notification.put("read", true);
                }
            }
        }
        return ok();
    }

    // Unit use of a session: the activities are added to the session app-get started
    private JSONObject periodicLog(String session, JSONObject body) throws JSONException {
        JSONObject stored = data.getJSONObject("sessions").optJSONObject(session);
        if (stored == null) {
            return error("unknown_session", "No session " + session);
        }
        JSONArray activities = stored.optJSONArray("activities");
        stored.put("activities", activities == null ? activities = new JSONArray() : activities);
        JSONArray added = body.getJSONArray("activities");
        for (int i = 0; i < added.length(); i++) {
            activities.put(added.get(i));
        }
        return ok();
    }

    private JSONObject sessionEnd(String session, JSONObject body) throws JSONException {
        JSONObject stored = data.getJSONObject("sessions").optJSONObject(session);
        if (stored == null) {
            return error("unknown_session", "No session " + session);
        }
        stored.put("end", body.get("end")).put("location", body.opt("location"));
        return ok();
    }

    private JSONObject log(String type, JSONObject body) throws JSONException {
        if (!type.matches("error|warning|debug")) {
            return error("unknown_log_type", "No log type " + type);
        }
        data.getJSONArray("logs").put(body.put("type", type));
        return ok();
    }

    // A demo code names the app it shows; the error key is the app's own string for a wrong code
    private JSONObject demoGet(JSONObject body) throws JSONException {
        String uid = data.getJSONObject("demos").getJSONObject("codes").optString(body.optString("code").toUpperCase(), null);
        if (uid == null) {
            return error("demo_alert_compose_incorrect_code_text_label", "No demo with code " + body.optString("code"));
        }
        return ok().put("uid", uid);
    }

    // Makes a demo app for a Facebook page: a copy of the template app with the page's name
    private JSONObject demoCreate(String facebookId) throws JSONException {
        JSONObject page = null;
        JSONArray pages = data.getJSONArray("facebook_pages");
        for (int i = 0; i < pages.length(); i++) {
            if (pages.getJSONObject(i).getString("id").equals(facebookId)) {
                page = pages.getJSONObject(i);
            }
        }
        if (page == null) {
            return error("unknown_page", "No Facebook page " + facebookId);
        }
        JSONObject demos = data.getJSONObject("demos");
        String uid = "demo-" + facebookId;
        String code = "FB" + facebookId;
        JSONObject app = new JSONObject(data.getJSONObject("apps").getJSONObject(demos.getString("template")).toString());
        data.getJSONObject("apps").put(uid, app.put("uid", uid).put("name", page.getString("name")));
        demos.getJSONObject("codes").put(code, uid);
        return ok().put("instance", new JSONObject().put("uid", uid).put("demo_code", code));
    }

    private JSONObject demoRegister(String uid, JSONObject body) throws JSONException {
        if (!data.getJSONObject("apps").has(uid)) {
            return error("unknown_app", "No app " + uid);
        }
        JSONObject accounts = data.getJSONObject("demos").getJSONObject("accounts");
        if (accounts.has(body.getString("email"))) {
            return error("email_taken", "email is taken");
        }
        accounts.put(body.getString("email"), new JSONObject().put("app_uid", uid).put("password", body.getString("password")));
        return ok();
    }

    // Graph-style page search: pages whose name contains q, at most limit
    private JSONObject facebookSearch(String query) throws Exception {
        String q = "";
        int limit = 10;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            String value = kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "";
            if (kv[0].equals("q")) q = value.toLowerCase();
            if (kv[0].equals("limit")) limit = Integer.parseInt(value);
        }
        JSONArray found = new JSONArray();
        JSONArray pages = data.getJSONArray("facebook_pages");
        for (int i = 0; i < pages.length() && found.length() < limit; i++) {
            if (pages.getJSONObject(i).getString("name").toLowerCase().contains(q)) {
                found.put(pages.getJSONObject(i));
            }
        }
        return new JSONObject().put("data", found);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static JSONObject error(String key, String message) throws JSONException {
        return new JSONObject().put("success", false)
                .put("error", new JSONObject().put("key", key).put("message", message));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
