// Stand-in for the maker's backend (R.string.base_api_url, http://localhost:8765/), which can't be had:
// the JSON API the app calls (app instances, device register/update, app-get, dictionary, notification read,
// capture photo upload) and the resource images and stored photos, answered from the live data loaded from
// data.json (tests read and change it via data()).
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
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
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
            if (ex.getRequestMethod().equals("GET") && path.startsWith("img/")) {
                File file = new File(new File(dir, "img"), new File(path).getName());
                if (file.isFile()) {
                    send(ex, 200, "image/png", Files.readAllBytes(file.toPath()));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes());
                }
                return;
            }
            if (ex.getRequestMethod().equals("GET") && path.startsWith("capture/image/")) {
                JSONObject capture;
                synchronized (data) {
                    capture = data.getJSONObject("captures").optJSONObject(new File(path).getName());
                }
                if (capture != null) {
                    send(ex, 200, "image/jpeg", Base64.getDecoder().decode(capture.getString("image")));
                } else {
                    send(ex, 404, "text/plain", "not found".getBytes());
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
        if ((arg = after(path, "capture/image/")) != null) return captureImage(arg, body);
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

    // Stores the photo of a capture unit (base64 "image") and answers the url it is served back at (GET)
    private JSONObject captureImage(String unitUid, JSONObject body) throws JSONException {
        boolean known = false;
        for (Iterator<String> it = data.getJSONObject("apps").keys(); it.hasNext(); ) {
            JSONObject unit = data.getJSONObject("apps").getJSONObject(it.next()).getJSONObject("units").optJSONObject(unitUid);
            known |= unit != null && unit.optString("type").equals("capture");
        }
        if (!known) {
            return error("unknown_unit", "No capture unit " + unitUid);
        }
        if (!data.getJSONObject("devices").has(body.optString("device_uid"))) {
            return error("unknown_device", "No device " + body.optString("device_uid"));
        }
        byte[] image; // the app sends it base64 (with line breaks), URL-encoded
        try {
            image = Base64.getMimeDecoder().decode(URLDecoder.decode(body.optString("image"), "UTF-8"));
        } catch (IllegalArgumentException | UnsupportedEncodingException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return error("no_image", "No image");
        }
        String id = UUID.randomUUID() + ".jpg";
        data.getJSONObject("captures").put(id, new JSONObject().put("unit_uid", unitUid)
                .put("device_uid", body.getString("device_uid")).put("image", Base64.getEncoder().encodeToString(image)));
        return ok().put("url", "http://localhost:" + server.getAddress().getPort() + "/capture/image/" + id);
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
