// Stand-in for the maker's backend (R.string.base_api_url, http://localhost:8765/), which can't be had: the JSON
// API the app calls (app instances, device register/update, app-get, dictionary, notifications, statistics, error
// log, demo apps, users, feedback, newsletter, client card, home deal purchases, webshop, hexon, schedule
// availability, capture photo upload), the Facebook page search over a table of pages, a Google-geocoding-shaped
// geocoder over the address table "geocoder", and the resource and user images, media files and stored photos,
// answered from the live data loaded from data.json (tests read and change it via data()).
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
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
            if (path.startsWith("img/") || path.startsWith("media/")) {
                // img/<name>: resource images; media/<name>: the media units' files (video, PDF). Any method: the
                // app's image downloader sends its GET with doOutput set, which makes it a POST
                File file = new File(new File(dir, path.substring(0, path.indexOf('/'))), new File(path).getName());
                if (file.isFile()) {
                    send(ex, 200, URLConnection.guessContentTypeFromName(file.getName()), Files.readAllBytes(file.toPath()));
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
            if (ex.getRequestMethod().equals("GET") && path.startsWith("schedule/availability/")) {
                JSONObject answer;
                synchronized (data) {
                    answer = availability(path.substring("schedule/availability/".length()).split("/"));
                }
                send(ex, 200, "application/json", answer.toString().getBytes("UTF-8"));
                return;
            }
            if (ex.getRequestMethod().equals("GET") && path.startsWith("user/image/")) {
                byte[] image = userImages.get(path.substring("user/image/".length()));
                send(ex, image != null ? 200 : 404, "image/png", image != null ? image : new byte[0]);
                return;
            }
            // in the charset the request declares; the app's StringEntity bodies name none and are ISO-8859-1
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(ex.getRequestBody().readAllBytes(), type.matches("(?i).*charset=.*")
                    ? type.replaceAll("(?i).*charset=\"?([^;\"\\s]+).*", "$1") : "ISO-8859-1").trim();
            JSONObject answer = null;
            synchronized (data) {
                // Google's geocoder (key in the query) and the payment provider's pages take no Basic auth
                if (path.equals("geocode")) {
                    send(ex, 200, "application/json", geocode(ex.getRequestURI().getRawQuery()).toString().getBytes("UTF-8"));
                    return;
                }
                if (ex.getRequestMethod().equals("GET") && path.startsWith("webshop/pay")) {
                    paymentPage(ex, path);
                    return;
                }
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
        if ((arg = after(path, "webshop/products/")) != null) return webshopProducts(arg, body);
        if ((arg = after(path, "webshop/order/status/")) != null) return orderStatus(arg);
        if ((arg = after(path, "webshop/order/")) != null) return addOrder(arg, body);
        if ((arg = after(path, "user/register")) != null) return registerUser(body);
        if ((arg = after(path, "user/migrate")) != null) return migrateUser(body);
        if ((arg = after(path, "newsletter")) != null) return newsletter(body);
        if ((arg = after(path, "notifications/toggle")) != null) return notificationsToggle(body);
        if ((arg = after(path, "notifications/list")) != null) return notificationsList(body);
        if ((arg = after(path, "notifications/delete")) != null) return notificationsDelete(body);
        if ((arg = after(path, "user/edit/")) != null) return editUser(arg, body);
        if ((arg = after(path, "user/delete/")) != null) return deleteUser(arg);
        if ((arg = after(path, "user/clientcode/")) != null) return sendClientcode(arg, body);
        if ((arg = after(path, "feedback")) != null) return feedback(body);
        if ((arg = after(path, "clientcard/vouchers/")) != null) return vouchers(arg);
        if ((arg = after(path, "clientcard/deals/")) != null) return deals(arg);
        if ((arg = after(path, "clientcard/credits")) != null) return addCredits(body);
        if ((arg = after(path, "clientcard/buy")) != null) return buyDeal(body);
        if ((arg = after(path, "clientcard/voucher/use/")) != null) return takeVoucher(arg, "loyalty", "used_vouchers");
        if ((arg = after(path, "clientcard/voucher/delete/")) != null) return takeVoucher(arg, "loyalty", null);
        if ((arg = after(path, "home/voucher/use/")) != null) return takeVoucher(arg, "home", "used_vouchers");
        if ((arg = after(path, "home/voucher/delete/")) != null) return takeVoucher(arg, "home", null);
        if ((arg = after(path, "hexon/filters")) != null) return hexonFilters(body);
        if ((arg = after(path, "hexon/cars")) != null) return hexonCars(body);
        if ((arg = after(path, "hexon/email")) != null) return hexonEmail(body);
        if ((arg = after(path, "capture/image/")) != null) return captureImage(arg, body);
        if ((arg = after(path, "statistics/periodic/")) != null) return periodicLog(arg, body);
        if ((arg = after(path, "statistics/end/")) != null) return sessionEnd(arg, body);
        if ((arg = after(path, "log/")) != null) return log(arg, body);
        if ((arg = after(path, "demo/get")) != null) return demoGet(body);
        if ((arg = after(path, "demo/create/")) != null) return demoCreate(arg);
        if ((arg = after(path, "demo/register/")) != null) return demoRegister(arg, body);
        if ((arg = after(path, "home/buy")) != null) return buyHomeDeal(body);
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
        // the settings unit's unread: this device's notifications not read
        JSONArray list = data.getJSONObject("notifications").optJSONArray(body.optString("device_uid"));
        int unread = 0;
        for (int i = 0; list != null && i < list.length(); i++) {
            unread += list.getJSONObject(i).optBoolean("is_read") ? 0 : 1;
        }
        for (Iterator<String> it = answer.getJSONObject("units").keys(); it.hasNext(); ) {
            JSONObject unit = answer.getJSONObject("units").getJSONObject(it.next());
            if (unit.getString("type").equals("appsettings")) {
                unit.getJSONObject("content").put("unread", unread);
            }
        }
        return answer.put("success", true);
    }

    private JSONObject dictionary(String uid, JSONObject body) throws JSONException {
        if (!data.getJSONObject("apps").has(uid)) {
            return error("unknown_app", "No app " + uid);
        }
        // the locale's texts over the default ones: a key the locale lacks is answered from default
        JSONObject dictionaries = data.getJSONObject("dictionary");
        JSONObject dictionary = new JSONObject(dictionaries.getJSONObject("default").toString());
        JSONObject locale = dictionaries.optJSONObject(body.optString("locale"));
        for (Iterator<String> it = (locale != null ? locale : new JSONObject()).keys(); it.hasNext(); ) {
            String key = it.next();
            dictionary.put(key, locale.get(key));
        }
        return ok().put("dictionary", dictionary);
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

    // Days of a month of a schedule location: "YYYY-MM-DD" -> availability (2 free, 1 partly booked, 0 closed or
    // full) and timeslots (time -> still free), from the location's opening weekdays, timeslots and bookings.
    private JSONObject availability(String[] locationYearMonth) throws JSONException {
        JSONObject location = data.getJSONObject("schedule").getJSONObject(locationYearMonth[0]);
        java.time.YearMonth month = java.time.YearMonth.of(Integer.parseInt(locationYearMonth[1]),
                Integer.parseInt(locationYearMonth[2]));
        JSONArray weekdays = location.getJSONArray("weekdays");
        JSONArray times = location.getJSONArray("timeslots");
        JSONObject answer = new JSONObject();
        for (int day = 1; day <= month.lengthOfMonth(); day++) {
            java.time.LocalDate date = month.atDay(day);
            JSONArray booked = location.getJSONObject("booked").optJSONArray(date.toString());
            boolean open = weekdays.toString().contains(String.valueOf(date.getDayOfWeek().getValue()));
            JSONObject slots = new JSONObject();
            int free = 0;
            for (int i = 0; i < times.length(); i++) {
                boolean slotFree = open && (booked == null || !booked.toString().contains(times.getString(i)));
                slots.put(times.getString(i), slotFree);
                free += slotFree ? 1 : 0;
            }
            answer.put(date.toString(), new JSONObject().put("timeslots", slots)
                    .put("availability", free == 0 ? 0 : free < times.length() ? 1 : 2));
        }
        return answer;
    }

    // Google-geocoder-shaped answer from the address table: "address=<text>" (words of a formatted address,
    // '+' for spaces) or "latlng=<lat>,<lng>" (the nearest address within ~1 km)
    private JSONObject geocode(String query) throws Exception {
        // Unlike Google's geocoder, the key parameter is never read here, and an address is
        // matched by a case-insensitive substring test on the formatted address with its commas
        // dropped, not by parsing it; a latlng query gives every row within 0.01 degrees in both
        // latitude and longitude.
        JSONArray table = data.getJSONArray("geocoder");
        JSONArray results = new JSONArray();
        String address = param(query, "address");
        String latlng = param(query, "latlng");
        String[] ll = latlng != null ? latlng.split(",") : null;
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < table.length(); i++) {
            rows.add(table.getJSONObject(i));
        }
        if (ll != null) { // nearest first
            rows.sort(java.util.Comparator.comparingDouble(a -> Math.hypot(a.optDouble("lat") - Double.parseDouble(ll[0]),
                    a.optDouble("lng") - Double.parseDouble(ll[1]))));
        }
        for (JSONObject a : rows) {
            boolean match;
            if (latlng != null) {
                match = Math.abs(a.getDouble("lat") - Double.parseDouble(ll[0])) < 0.01
                        && Math.abs(a.getDouble("lng") - Double.parseDouble(ll[1])) < 0.01;
            } else {
                match = address != null && a.getString("formatted_address").replace(",", "").toLowerCase()
                        .contains(address.replace("+", " ").trim().toLowerCase());
            }
            if (match) {
                JSONArray components = new JSONArray();
                for (String[] c : new String[][] {{"street_number", "number"}, {"route", "street"},
                        {"postal_code", "postal_code"}, {"locality", "city"}, {"country", "country"}}) {
                    // Each component gets only long_name and a single type, where Google's
                    // components also carry short_name and further types such as political.
                    components.put(new JSONObject().put("long_name", a.getString(c[1])).put("types", new JSONArray().put(c[0])));
                }
                results.put(new JSONObject().put("formatted_address", a.getString("formatted_address"))
                        .put("address_components", components).put("geometry", new JSONObject().put("location",
                                new JSONObject().put("lat", a.getDouble("lat")).put("lng", a.getDouble("lng")))));
            }
        }
        return new JSONObject().put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS").put("results", results);
    }

    private static String param(String query, String name) throws Exception {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return java.net.URLDecoder.decode(pair.substring(name.length() + 1).replace("+", "%2B"), "UTF-8");
            }
        }
        return null;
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
        JSONArray uids = body.getJSONArray("notification_uids");
        for (int j = 0; j < uids.length(); j++) {
            for (int i = list.length() - 1; i >= 0; i--) {
                if (list.getJSONObject(i).optString("uid").equals(uids.getString(j))) {
                    list.remove(i);
                }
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
        String code = String.valueOf(10000000 + new Random().nextInt(90000000));
        JSONObject user = new JSONObject().put("user_uid", uid).put("clientcode", code).put("credits", 0).put("barcode", barcode(code))
                .put("vouchers", new JSONObject().put("loyalty", new JSONArray()).put("home", new JSONArray()));
        users.put(uid, user);
        return userAnswer(updateUser(user, body));
    }

    // Copies the request's user fields into the user; a base64 image (URL-encoded, as the app sends it) is kept and
    // served as user/image/<uid>; a house number at the end of the street is kept as housenumber.
    private JSONObject updateUser(JSONObject user, JSONObject body) throws JSONException {
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            String key = it.next();
            if (key.equals("image")) {
                userImages.put(user.getString("user_uid"), Base64.getMimeDecoder().decode(
                        URLDecoder.decode(body.getString(key), java.nio.charset.StandardCharsets.UTF_8)));
                user.put("image", base + "user/image/" + user.getString("user_uid"));
            } else if (key.equals("street") && body.getString(key).matches(".+\\s\\d\\S*")) {
                user.put(key, body.getString(key).replaceAll("\\s+\\d\\S*$", ""))
                        .put("housenumber", body.getString(key).replaceAll(".*\\s", ""));
            } else if (!key.equals("user_uid") && !key.equals("clientcode")) {
                user.put(key, body.get(key));
            }
        }
        return user;
    }

    private JSONObject userAnswer(JSONObject user) throws JSONException {
        JSONObject answer = new JSONObject(user.toString()).put("success", true);
        answer.remove("device_uid");
        answer.remove("vouchers");
        answer.remove("used_vouchers");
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

    // The shop of a webshop unit, when it delivers to the postcode (its first four digits), with its catalogue
    private JSONObject webshopProducts(String unitUid, JSONObject body) throws JSONException {
        JSONObject shop = null;
        for (Iterator<String> it = data.getJSONObject("webshops").keys(); it.hasNext(); ) {
            JSONObject s = data.getJSONObject("webshops").getJSONObject(it.next());
            if (s.getJSONArray("units").toString().contains("\"" + unitUid + "\"")) {
                shop = s;
            }
        }
        if (shop == null) {
            return error("unknown_webshop", "No webshop " + unitUid);
        }
        String postcode = body.optString("postcode").replace(" ", "");
        if (postcode.length() < 4 || !shop.getJSONArray("postcodes").toString().contains("\"" + postcode.substring(0, 4) + "\"")) {
            return error("catalog_order_location_shop_unavailable", "No delivery to " + postcode);
        }
        JSONObject answer = new JSONObject(shop.getJSONObject("shop").toString());
        JSONArray times = new JSONArray();
        java.time.ZonedDateTime now = java.time.ZonedDateTime.now();
        for (int i = 0; i < shop.getJSONArray("delivery_hours").length(); i++) {
            java.time.ZonedDateTime t = now.truncatedTo(java.time.temporal.ChronoUnit.DAYS)
                    .plusHours(shop.getJSONArray("delivery_hours").getInt(i));
            times.put((t.isAfter(now) ? t : t.plusDays(1)).toEpochSecond());
        }
        answer.put("delivery_times", times);
        return ok().put("data", new JSONObject().put("shop", answer).put("elements", shop.getJSONArray("elements")));
    }

    // Checks the stock of every variation and option ordered (error data: the uids out of stock), prices the
    // order from the catalogue and the shop's fees, takes the stock and stores the order as "open"
    private JSONObject addOrder(String shopUid, JSONObject body) throws JSONException {
        JSONObject shop = data.getJSONObject("webshops").optJSONObject(shopUid);
        if (shop == null) {
            return error("unknown_webshop", "No webshop " + shopUid);
        }
        JSONObject fees = shop.getJSONObject("shop").getJSONObject("payment_fees");
        String method = body.getJSONObject("payment").optString("method");
        if (!fees.has(method)) {
            return error("catalog_order_contactdetails_alert_paymentmethod_missing_text", "Unknown payment method " + method);
        }
        java.util.Map<String, JSONObject> stock = new java.util.HashMap<>();
        collect(shop.getJSONArray("elements"), stock);
        java.util.Map<String, Integer> wanted = new java.util.HashMap<>();
        double amount = 0;
        JSONArray items = body.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONArray uids = new JSONArray(items.getJSONObject(i).getJSONArray("options").toString())
                    .put(items.getJSONObject(i).getString("variation"));
            for (int j = 0; j < uids.length(); j++) {
                JSONObject part = stock.get(uids.getString(j));
                if (part == null) {
                    return error("unknown_product", "No product " + uids.getString(j));
                }
                amount += part.getDouble("price");
                wanted.merge(uids.getString(j), 1, Integer::sum);
            }
        }
        JSONArray out = new JSONArray();
        for (String uid : wanted.keySet()) {
            if (!stock.get(uid).isNull("stock") && stock.get(uid).getInt("stock") < wanted.get(uid)) {
                out.put(uid);
            }
        }
        if (out.length() > 0) {
            JSONObject e = error("catalog_order_no_stock_alert_text", "Out of stock");
            e.getJSONObject("error").put("data", out);
            return e;
        }
        for (String uid : wanted.keySet()) {
            if (!stock.get(uid).isNull("stock")) {
                stock.get(uid).put("stock", stock.get(uid).getInt("stock") - wanted.get(uid));
            }
        }
        double deliveryFee = 0;
        double reached = Double.MAX_VALUE;
        JSONArray tiers = shop.getJSONObject("shop").getJSONArray("fees");
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < tiers.length(); i++) {
                double min = tiers.getJSONObject(i).getDouble("min");
                if (pass == 0 ? min < reached : min <= amount && min >= reached) {
                    reached = min;
                    deliveryFee = tiers.getJSONObject(i).getDouble("fee");
                }
            }
        }
        String uid = UUID.randomUUID().toString();
        boolean online = shop.getJSONArray("pay_online").toString().contains("\"" + method + "\"");
        data.getJSONObject("orders").put(uid, new JSONObject(body.toString()).put("shop", shopUid).put("status", "open")
                .put("amount", amount).put("total", amount + deliveryFee + fees.getDouble(method)));
        String pay = base + "webshop/pay/";
        return ok().put("order", new JSONObject().put("uid", uid)
                .put("payment_url", online ? pay + uid : JSONObject.NULL)
                .put("redirect_url", online ? pay + "return/" + uid : JSONObject.NULL));
    }

    // variation and option uid -> its catalogue object (price, stock)
    private static void collect(JSONArray elements, java.util.Map<String, JSONObject> parts) throws JSONException {
        for (int i = 0; i < elements.length(); i++) {
            JSONObject e = elements.getJSONObject(i);
            if (e.has("elements")) {
                collect(e.getJSONArray("elements"), parts);
            }
            for (String key : new String[] {"variations", "options"}) {
                for (int j = 0; e.has(key) && j < e.getJSONArray(key).length(); j++) {
                    parts.put(e.getJSONArray(key).getJSONObject(j).getString("uid"), e.getJSONArray(key).getJSONObject(j));
                }
            }
        }
    }

    private JSONObject orderStatus(String uid) throws JSONException {
        JSONObject order = data.getJSONObject("orders").optJSONObject(uid);
        if (order == null) {
            return error("unknown_order", "No order " + uid);
        }
        return ok().put("status", new JSONObject().put("transaction", order.getString("status")));
    }

    // The payment provider's page: pay/<order> shows the order with "cancel" (pay/cancel/<order>: marks it
    // cancelled) and "back to the shop" (leaves it open); both go to the redirect URL pay/return/<order>.
    // Nothing here marks an order paid.
    private void paymentPage(HttpExchange ex, String path) throws Exception {
        String[] parts = path.split("/");
        JSONObject order = data.getJSONObject("orders").optJSONObject(parts[parts.length - 1]);
        if (order == null) {
            send(ex, 404, "text/plain", "not found".getBytes());
            return;
        }
        String back = base + "webshop/pay/return/" + parts[parts.length - 1];
        if (path.startsWith("webshop/pay/cancel/")) {
            order.put("status", "cancelled");
            ex.getResponseHeaders().set("Location", back);
            ex.sendResponseHeaders(302, -1);
            ex.close();
        } else {
            String page = path.startsWith("webshop/pay/return/") ? "<p>" + order.getString("status") + "</p>"
                    : "<h1>" + String.format(java.util.Locale.ROOT, "EUR %.2f", order.getDouble("total")) + "</h1>"
                    + "<a href=\"cancel/" + parts[parts.length - 1] + "\">Cancel</a> <a href=\"" + back + "\">Back to the shop</a>";
            send(ex, 200, "text/html", ("<html><body>" + page + "</body></html>").getBytes("UTF-8"));
        }
    }

    // A contact unit's newsletter / contact form: stores the sign-up under "newsletter".
    private JSONObject newsletter(JSONObject body) throws JSONException {
        String unitUid = body.optString("unit_uid");
        boolean known = false;
        for (Iterator<String> it = data.getJSONObject("apps").keys(); it.hasNext(); ) {
            JSONObject unit = data.getJSONObject("apps").getJSONObject(it.next()).getJSONObject("units").optJSONObject(unitUid);
            known |= unit != null && unit.optString("type").equals("contact");
        }
        if (!known) {
            return error("unknown_unit", "No contact unit " + unitUid);
        }
        if (!body.optString("email").matches("[^@\\s]+@[^@\\s]+\\.[a-zA-Z]{2,}")) {
            return error("invalid_email", "Invalid e-mail address " + body.optString("email"));
        }
        data.getJSONArray("newsletter").put(new JSONObject().put("unit_uid", unitUid)
                .put("email", body.getString("email")).put("comment", body.optString("comment")));
        return ok();
    }

    private JSONObject feedback(JSONObject body) throws JSONException {
        if (body.optString("message").trim().isEmpty()) {
            return error("feedback_empty", "No message");
        }
        data.getJSONArray("feedback").put(body.put("received", System.currentTimeMillis() / 1000));
        return ok();
    }

    private JSONObject vouchers(String userUid) throws JSONException {
        JSONObject user = data.getJSONObject("users").optJSONObject(userUid);
        return user == null ? unknownUser() : ok().put("vouchers", user.optJSONObject("vouchers") != null
                ? user.getJSONObject("vouchers") : new JSONObject().put("loyalty", new JSONArray()).put("home", new JSONArray()));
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

    // Takes a voucher ("loyalty" or "home") from its user; a used one is kept under the given key.
    private JSONObject takeVoucher(String voucherUid, String kind, String keepUnder) throws JSONException {
        JSONObject users = data.getJSONObject("users");
        for (Iterator<String> it = users.keys(); it.hasNext(); ) {
            JSONObject user = users.getJSONObject(it.next());
            JSONArray vouchers = user.getJSONObject("vouchers").getJSONArray(kind);
            for (int i = 0; i < vouchers.length(); i++) {
                if (vouchers.getJSONObject(i).getString("uid").equals(voucherUid)) {
                    JSONObject voucher = (JSONObject) vouchers.remove(i);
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
    private String barcode(String code) {
        return base + "img/barcode.png?code=" + code;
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

    // Hexon stock: every filter with its label first (no choice), then the values of the cars that match the
    // other filters' posted values, the posted one marked selected.
    private JSONObject hexonFilters(JSONObject selection) throws JSONException {
        JSONArray defs = data.getJSONObject("hexon").getJSONArray("filters");
        java.util.Set<String> keys = new java.util.HashSet<>();
        for (int i = 0; i < defs.length(); i++) {
            keys.add(defs.getJSONObject(i).getString("key"));
        }
        for (Iterator<String> it = selection.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!keys.contains(key)) {
                return error("unknown_filter", "No filter " + key);
            }
        }
        JSONArray filters = new JSONArray();
        for (int i = 0; i < defs.length(); i++) {
            String key = defs.getJSONObject(i).getString("key"), label = defs.getJSONObject(i).getString("label");
            java.util.TreeSet<String> found = new java.util.TreeSet<>();
            for (JSONObject car : hexonMatches(selection, key)) {
                found.add(car.optString(key));
            }
            JSONArray values = new JSONArray().put(new JSONObject().put("label", label));
            for (String value : found) {
                values.put(new JSONObject().put("key", value).put("label", value)
                        .put("selected", value.equals(selection.optString(key))));
            }
            filters.put(new JSONObject().put("key", key).put("label", label).put("values", values));
        }
        return ok().put("filters", filters);
    }

    // The filters and the cars matching every posted value: "voertuig" is one car's object, an array of
    // several, or left out when none match (Hexon's XML turned into JSON).
    private JSONObject hexonCars(JSONObject selection) throws JSONException {
        JSONObject answer = hexonFilters(selection);
        java.util.List<JSONObject> cars = hexonMatches(selection, null);
        if (answer.getBoolean("success") && cars.size() == 1) {
            answer.put("voertuig", cars.get(0));
        } else if (answer.getBoolean("success") && cars.size() > 1) {
            answer.put("voertuig", new JSONArray(cars));
        }
        return answer;
    }

    private java.util.List<JSONObject> hexonMatches(JSONObject selection, String except) throws JSONException {
        JSONArray stock = data.getJSONObject("hexon").getJSONArray("voertuig");
        java.util.List<JSONObject> cars = new java.util.ArrayList<>();
        for (int i = 0; i < stock.length(); i++) {
            boolean match = true;
            for (Iterator<String> it = selection.keys(); it.hasNext(); ) {
                String key = it.next();
                match &= key.equals(except) || selection.getString(key).equals(stock.getJSONObject(i).optString(key));
            }
            if (match) {
                cars.add(stock.getJSONObject(i));
            }
        }
        return cars;
    }

    // An e-mail request about a car of the stock (by its title) is kept with the form's fields.
    private JSONObject hexonEmail(JSONObject body) throws JSONException {
        JSONObject hexon = data.getJSONObject("hexon");
        for (int i = 0; i < hexon.getJSONArray("voertuig").length(); i++) {
            if (hexon.getJSONArray("voertuig").getJSONObject(i).optString("title").equals(body.optString("car"))) {
                hexon.getJSONArray("requests").put(body);
                return ok();
            }
        }
        return error("unknown_car", "No car " + body.optString("car"));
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
        // Only q and limit are read; the Graph API also requires an access token and answers with
        // paging data, which this search neither checks nor gives.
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

    // Buying a home deal: recorded on the user ("home_deals", once per deal) with a home voucher for it.
    private JSONObject buyHomeDeal(JSONObject body) throws JSONException {
        JSONObject user = data.getJSONObject("users").optJSONObject(body.optString("user_uid"));
        if (user == null) {
            return unknownUser();
        }
        String dealUid = body.optString("deal_uid");
        JSONObject deal = null, home = null;
        JSONObject apps = data.getJSONObject("apps");
        for (Iterator<String> it = apps.keys(); it.hasNext(); ) {
            JSONObject units = apps.getJSONObject(it.next()).getJSONObject("units");
            for (Iterator<String> u = units.keys(); u.hasNext(); ) {
                JSONObject unit = units.getJSONObject(u.next());
                JSONArray deals = unit.getString("type").equals("home") ? unit.getJSONObject("content").getJSONArray("deals") : new JSONArray();
                for (int i = 0; i < deals.length(); i++) {
                    if (deals.getJSONObject(i).getString("uid").equals(dealUid)) {
                        deal = deals.getJSONObject(i);
                        home = unit;
                    }
                }
            }
        }
        if (deal == null) {
            return error("home_deal_alert_unknown_deal", "No deal " + dealUid);
        }
        JSONArray bought = user.optJSONArray("home_deals");
        for (int i = 0; bought != null && i < bought.length(); i++) {
            if (bought.getString(i).equals(dealUid)) {
                return error("home_deal_alert_already_purchased", "Deal " + dealUid + " was bought already");
            }
        }
        user.append("home_deals", dealUid);
        String uid = UUID.randomUUID().toString(), code = uid.substring(0, 8);
        String image = deal.getJSONObject("image").getString("portrait");
        user.getJSONObject("vouchers").getJSONArray("home").put(new JSONObject()
                .put("uid", uid).put("code", code).put("deal_uid", dealUid).put("home_uid", home.getString("uid"))
                .put("name", deal.getString("name")).put("description", deal.getString("description"))
                .put("price", deal.get("price")).put("barcode", barcode(code))
                .put("image", new JSONObject().put("source", image).put("thumb", image)));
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
