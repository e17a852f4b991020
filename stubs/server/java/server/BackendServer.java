// Stand-in for the maker's backend (R.string.base_api_url, http://localhost:8765/), which can't be had:
// the JSON API the app calls (app instances, device register/update, app-get, dictionary, notifications,
// users, feedback) and the resource and user images, answered from the live data loaded from data.json (tests read and change it via data()).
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class BackendServer implements HttpHandler {

    private final File dir;
    private final JSONObject data;
    private final HttpServer server;
    private final String base;
    private final Map<String, byte[]> userImages = new HashMap<>();

    // Loads <backend.dir>/data.json (default stubs/server, relative to the working directory) and starts serving.
    public BackendServer(int port) throws IOException, JSONException {
        dir = new File(System.getProperty("backend.dir", "stubs/server"));
        data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), "UTF-8"));
        base = "http://localhost:" + port + "/";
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
            if (ex.getRequestMethod().equals("GET") && path.startsWith("user/image/")) {
                byte[] image = userImages.get(path.substring("user/image/".length()));
                send(ex, image != null ? 200 : 404, "image/png", image != null ? image : new byte[0]);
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
        if ((arg = after(path, "notifications/toggle")) != null) return notificationsToggle(body);
        if ((arg = after(path, "notifications/list")) != null) return notificationsList(body);
        if ((arg = after(path, "notifications/delete")) != null) return notificationsDelete(body);
        if ((arg = after(path, "user/register")) != null) return registerUser(body);
        if ((arg = after(path, "user/migrate")) != null) return migrateUser(body);
        if ((arg = after(path, "user/edit/")) != null) return editUser(arg, body);
        if ((arg = after(path, "user/delete/")) != null) return deleteUser(arg);
        if ((arg = after(path, "user/clientcode/")) != null) return sendClientcode(arg, body);
        if ((arg = after(path, "feedback")) != null) return feedback(body);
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
                    notification.put("is_read", true);
                }
            }
        }
        return ok();
    }

    private JSONObject notificationsToggle(JSONObject body) throws JSONException {
        JSONObject device = data.getJSONObject("devices").optJSONObject(body.optString("device_uid"));
        if (device == null) {
            return error("unknown_device", "No device " + body.optString("device_uid"));
        }
        device.put("notifications", body.getBoolean("state"));
        return ok();
    }

    // The device's notifications (data "notifications": device uid -> list of {uid, message, is_read, distribution_finished})
    private JSONArray notifications(String deviceUid) throws JSONException {
        JSONObject all = data.getJSONObject("notifications");
        if (!all.has(deviceUid)) {
            all.put(deviceUid, new JSONArray());
        }
        return all.getJSONArray(deviceUid);
    }

    private JSONObject notificationsList(JSONObject body) throws JSONException {
        if (!data.getJSONObject("devices").has(body.optString("device_uid"))) {
            return error("unknown_device", "No device " + body.optString("device_uid"));
        }
        return ok().put("notifications", notifications(body.getString("device_uid")));
    }

    private JSONObject notificationsDelete(JSONObject body) throws JSONException {
        JSONArray list = notifications(body.optString("device_uid"));
        String uids = body.getJSONArray("notification_uids").toString();
        for (int i = list.length() - 1; i >= 0; i--) {
            if (uids.contains(JSONObject.quote(list.getJSONObject(i).optString("uid")))) {
                list.remove(i);
            }
        }
        return ok();
    }

    // Users (data "users": user uid -> user fields); a user gets a uid and a client code on registering.
    private JSONObject registerUser(JSONObject body) throws JSONException {
        if (body.optString("email").isEmpty()) {
            return error("user_email_missing", "An e-mail address is required");
        }
        JSONObject users = data.getJSONObject("users");
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            if (users.getJSONObject(it.next()).optString("email").equalsIgnoreCase(body.getString("email"))) {
                return error("user_email_exists", "A user with e-mail " + body.getString("email") + " exists");
            }
        }
        String uid = UUID.randomUUID().toString();
        JSONObject user = new JSONObject().put("user_uid", uid)
                .put("clientcode", String.valueOf(10000000 + new Random().nextInt(90000000))).put("credits", 0);
        users.put(uid, user);
        return userAnswer(updateUser(user, body));
    }

    // Copies the request's user fields into the user; a base64 image is kept and served as user/image/<uid>.
    private JSONObject updateUser(JSONObject user, JSONObject body) throws JSONException {
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.equals("image")) {
                userImages.put(user.getString("user_uid"), Base64.getMimeDecoder().decode(body.getString(key)));
                user.put("image", base + "user/image/" + user.getString("user_uid"));
            } else if (!key.equals("user_uid") && !key.equals("clientcode")) {
                user.put(key, body.get(key));
            }
        }
        return user;
    }

    private JSONObject userAnswer(JSONObject user) throws JSONException {
        JSONObject answer = new JSONObject(user.toString()).put("success", true);
        answer.remove("device_uid");
        return answer;
    }

    private JSONObject migrateUser(JSONObject body) throws JSONException {
        JSONObject user = findUser("clientcode", body.optString("clientcode"));
        if (user == null) {
            return error("user_clientcode_unknown", "No user with client code " + body.optString("clientcode"));
        }
        user.put("device_uid", body.optString("device_uid"));
        JSONObject answer = userAnswer(user);
        answer.remove("success");
        return ok().put("user", answer);
    }

    private JSONObject editUser(String uid, JSONObject body) throws JSONException {
        JSONObject user = data.getJSONObject("users").optJSONObject(uid);
        if (user == null) {
            return error("user_unknown", "No user " + uid);
        }
        return userAnswer(updateUser(user, body));
    }

    private JSONObject deleteUser(String uid) throws JSONException {
        if (data.getJSONObject("users").remove(uid) == null) {
            return error("user_unknown", "No user " + uid);
        }
        userImages.remove(uid);
        return ok();
    }

    // "Mails" the client code of the user with the e-mail address: kept in data "mails".
    private JSONObject sendClientcode(String instanceUid, JSONObject body) throws JSONException {
        if (!data.getJSONObject("apps").has(instanceUid)) {
            return error("unknown_app", "No app " + instanceUid);
        }
        JSONObject user = findUser("email", body.optString("email"));
        if (user == null) {
            return error("user_email_unknown", "No user with e-mail " + body.optString("email"));
        }
        data.getJSONArray("mails").put(new JSONObject().put("to", user.getString("email"))
                .put("instance_uid", instanceUid).put("clientcode", user.getString("clientcode")));
        return ok();
    }

    private JSONObject findUser(String key, String value) throws JSONException {
        JSONObject users = data.getJSONObject("users");
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            JSONObject user = users.getJSONObject(it.next());
            if (!value.isEmpty() && user.optString(key).equalsIgnoreCase(value)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject feedback(JSONObject body) throws JSONException {
        if (body.optString("message").trim().isEmpty()) {
            return error("feedback_empty", "No message");
        }
        data.getJSONArray("feedback").put(body.put("received", System.currentTimeMillis() / 1000));
        return ok();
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
