// Stand-in for the maker's backend (R.string.base_api_url, http://localhost:8765/), which can't be had:
// the JSON API the app calls (app instances, device register/update, app-get, dictionary, notification read,
// client card users, vouchers, deals and credits)
// and the resource images, answered from the live data loaded from data.json (tests read and change it via data()).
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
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
        if ((arg = after(path, "user/register")) != null) return registerUser(body);
        if ((arg = after(path, "user/migrate")) != null) return migrateUser(body);
        if ((arg = after(path, "user/clientcode/")) != null) return retrieveClientcode(arg, body);
        if ((arg = after(path, "clientcard/vouchers/")) != null) return vouchers(arg);
        if ((arg = after(path, "clientcard/deals/")) != null) return deals(arg);
        if ((arg = after(path, "clientcard/credits")) != null) return addCredits(body);
        if ((arg = after(path, "clientcard/buy")) != null) return buyDeal(body);
        if ((arg = after(path, "clientcard/voucher/use/")) != null) return takeVoucher(arg, "used_vouchers");
        if ((arg = after(path, "clientcard/voucher/delete/")) != null) return takeVoucher(arg, null);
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

    // Users (data "users", keyed by uid): the card fields the app reads, plus credits and vouchers {loyalty, home}.
    private JSONObject registerUser(JSONObject body) throws JSONException {
        if (body.optString("firstname").isEmpty() || body.optString("lastname").isEmpty()
                || body.optString("email").isEmpty()) {
            return error("clientcard_alert_user_incomplete", "firstname, lastname and email are required");
        }
        if (findUser("email", body.getString("email")) != null) {
            return error("clientcard_alert_email_taken", "A user with this e-mail exists");
        }
        JSONObject user = new JSONObject(body.toString());
        user.put("photo", user.remove("image"));
        String uid = UUID.randomUUID().toString();
        String code = uid.substring(0, 8).toUpperCase();
        user.put("user_uid", uid).put("credits", 0).put("clientcode", code).put("barcode", barcode(code))
                .put("vouchers", new JSONObject().put("loyalty", new JSONArray()).put("home", new JSONArray()));
        data.getJSONObject("users").put(uid, user);
        return card(user).put("success", true);
    }

    private JSONObject migrateUser(JSONObject body) throws JSONException {
        JSONObject user = findUser("clientcode", body.optString("clientcode"));
        if (user == null) {
            return error("clientcard_alert_clientcode_unknown", "No user with this client code");
        }
        user.put("device_uid", body.optString("device_uid"));
        return ok().put("user", card(user));
    }

    private JSONObject retrieveClientcode(String instanceUid, JSONObject body) throws JSONException {
        if (!data.getJSONObject("apps").has(instanceUid)) {
            return error("unknown_app", "No app " + instanceUid);
        }
        JSONObject user = findUser("email", body.optString("email"));
        if (user == null) {
            return error("settings_account_alert_unknown_email", "No user with this e-mail");
        }
        user.put("clientcode_sent", true);
        return ok();
    }

    private JSONObject vouchers(String userUid) throws JSONException {
        JSONObject user = data.getJSONObject("users").optJSONObject(userUid);
        return user == null ? unknownUser() : ok().put("vouchers", user.getJSONObject("vouchers"));
    }

    private JSONObject deals(String unitUid) throws JSONException {
        JSONObject unit = findUnit(unitUid);
        return unit == null ? error("clientcard_alert_unknown_unit", "No unit " + unitUid)
                : ok().put("deals", unit.getJSONObject("content").getJSONArray("deals"));
    }

    // A credit code (content.creditcodes of a client card unit) gives its credits once.
    private JSONObject addCredits(JSONObject body) throws JSONException {
        JSONObject user = data.getJSONObject("users").optJSONObject(body.optString("user_uid"));
        if (user == null) {
            return unknownUser();
        }
        String code = body.optString("creditcode_uid");
        JSONObject credit = null;
        for (JSONObject unit : clientcardUnits()) {
            JSONObject codes = unit.getJSONObject("content").optJSONObject("creditcodes");
            if (codes != null && codes.has(code)) {
                credit = codes.getJSONObject(code);
            }
        }
        if (credit == null) {
            return error("clientcard_qr_alert_unknown_code", "Unknown credit code " + code);
        }
        if (credit.has("used_by")) {
            return error("clientcard_qr_alert_used_code", "Credit code " + code + " was used");
        }
        credit.put("used_by", user.getString("user_uid"));
        user.put("credits", user.getInt("credits") + credit.getInt("credits"));
        return ok().put("credits_added", credit.getInt("credits"));
    }

    // Buying a deal takes its credits and gives the user a loyalty voucher for it.
    private JSONObject buyDeal(JSONObject body) throws JSONException {
        JSONObject user = data.getJSONObject("users").optJSONObject(body.optString("user_uid"));
        if (user == null) {
            return unknownUser();
        }
        JSONObject deal = null;
        for (JSONObject unit : clientcardUnits()) {
            JSONArray deals = unit.getJSONObject("content").getJSONArray("deals");
            for (int i = 0; i < deals.length(); i++) {
                if (deals.getJSONObject(i).getString("uid").equals(body.optString("deal_uid"))) {
                    deal = deals.getJSONObject(i);
                }
            }
        }
        if (deal == null) {
            return error("clientcard_alert_unknown_deal", "No deal " + body.optString("deal_uid"));
        }
        int credits = deal.optInt("credits");
        if (user.getInt("credits") < credits) {
            return error("clientcard_voucher_alert_nocredits", "Too few credits");
        }
        user.put("credits", user.getInt("credits") - credits);
        String uid = UUID.randomUUID().toString();
        user.getJSONObject("vouchers").getJSONArray("loyalty").put(new JSONObject()
                .put("uid", uid).put("deal_uid", deal.getString("uid")).put("name", deal.getString("name"))
                .put("description", deal.getString("description")).put("code", uid.substring(0, 8))
                .put("barcode", barcode(uid.substring(0, 8))).put("credits", credits)
                .put("expiration", deal.get("expiration")));
        return ok();
    }

    // Takes a loyalty voucher from its user; a used one is kept under the given key.
    private JSONObject takeVoucher(String voucherUid, String keepUnder) throws JSONException {
        JSONObject users = data.getJSONObject("users");
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            JSONObject user = users.getJSONObject(it.next());
            JSONArray loyalty = user.getJSONObject("vouchers").getJSONArray("loyalty");
            for (int i = 0; i < loyalty.length(); i++) {
                if (loyalty.getJSONObject(i).getString("uid").equals(voucherUid)) {
                    JSONObject voucher = (JSONObject) loyalty.remove(i);
                    if (keepUnder != null) {
                        user.append(keepUnder, voucher);
                    }
                    return ok();
                }
            }
        }
        return error("clientcard_alert_unknown_voucher", "No voucher " + voucherUid);
    }

    // The barcode image of a code (every code gets the placeholder image img/barcode.png).
    private static String barcode(String code) {
        return "http://localhost:8765/img/barcode.png?code=" + code;
    }

    private JSONObject findUser(String key, String value) throws JSONException {
        JSONObject users = data.getJSONObject("users");
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            JSONObject user = users.getJSONObject(it.next());
            if (!value.isEmpty() && value.equals(user.optString(key))) {
                return user;
            }
        }
        return null;
    }

    // The user's fields as the app reads them (without the vouchers, the uploaded photo and the server's own marks).
    private static JSONObject card(JSONObject user) throws JSONException {
        JSONObject card = new JSONObject(user.toString());
        card.remove("vouchers");
        card.remove("photo");
        card.remove("used_vouchers");
        card.remove("device_uid");
        card.remove("clientcode_sent");
        return card;
    }

    private JSONObject findUnit(String unitUid) throws JSONException {
        JSONObject apps = data.getJSONObject("apps");
        for (Iterator<String> it = apps.keys(); it.hasNext(); ) {
            JSONObject unit = apps.getJSONObject(it.next()).getJSONObject("units").optJSONObject(unitUid);
            if (unit != null) {
                return unit;
            }
        }
        return null;
    }

    private List<JSONObject> clientcardUnits() throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONObject apps = data.getJSONObject("apps");
        for (Iterator<String> it = apps.keys(); it.hasNext(); ) {
            JSONObject units = apps.getJSONObject(it.next()).getJSONObject("units");
            for (Iterator<String> u = units.keys(); u.hasNext(); ) {
                JSONObject unit = units.getJSONObject(u.next());
                if (unit.getString("type").equals("clientcard")) {
                    list.add(unit);
                }
            }
        }
        return list;
    }

    private static JSONObject unknownUser() throws JSONException {
        return error("clientcard_alert_unknown_user", "No such user");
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
