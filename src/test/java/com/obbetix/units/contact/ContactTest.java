/*
 * Robolectric tests open the contact and face units in a new Template activity on a 2000dp-high
 * screen and check what they show, start and send against the in-process BackendServer. setUp
 * replaces Picasso's singleton, by reflection, with one that answers maps.googleapis.com image
 * requests with an 8x8 bitmap and records each URL. As a result, map image checks read staticMaps.
 * Map markers are read back through reflection on GoogleMap and Marker fields. Outgoing intents
 * are made resolvable by registering a ResolveInfo for the exact intent before the click, and
 * started activities are looked up on the activity first, then on the application.
 */
package com.obbetix.units.contact;

import static com.obbetix.motoport.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.face.UAFragFaceMap;
import com.obbetix.units.face.UAFragFaceUnitDetail;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.BackendServer;

/** Contact unit (list, map, newsletter, own location, share) and face unit (groups, detail, map). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ContactTest {

    private BackendServer server;
    private Template template;
    /** Google static map images the screens asked for (served here: no test calls an outside host) */
    private final List<String> staticMaps = Collections.synchronizedList(new ArrayList<String>());

    /**
     * JUnit builds a new test instance per test, so each test gets its own Picasso instance and an
     * empty staticMaps list, and map request counts do not carry over.
     */
    @Before
    public void setUp() throws Exception {
        server = server();
        // Drops the entry at index 1 of the app list in apps_by_app_uid; this edit comes before
        // open() starts the app in each test.
        server.data().getJSONObject("apps_by_app_uid").getJSONArray("motoport-app").remove(1);
        // Picasso keeps its shared instance in a private static field named singleton; setting it
        // makes the app's Picasso.with calls use this builder.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, new Picasso.Builder(RuntimeEnvironment.getApplication()).addRequestHandler(new RequestHandler() {
            // Only requests whose host is exactly maps.googleapis.com are taken here; other images
            // go to Picasso's built-in handlers.
            @Override public boolean canHandleRequest(Request data) {
                return "maps.googleapis.com".equals(data.uri.getHost());
            }
            @Override public Result load(Request request, int networkPolicy) {
                staticMaps.add(request.uri.toString());
                // Reported as loaded from the network, as a real map fetch would be.
                return new Result(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
            }
        }).build());
    }

    private Fragment open(String type) throws Exception {
        // Starts a fresh Template per call and returns the fragment that openUnit opened.
        template = start(Template.class);
        return openUnit(template, type);
    }

    private Fragment screen() throws Exception {
        // Idles first, because tests call this right after a click that replaces the fragment.
        idle(500);
        return template.getFragmentManager().findFragmentById(R.id.container);
    }

    private View view(int id) {
        // Searches the whole activity window, so it finds the first view with the id on any screen
        // still attached.
        return template.findViewById(id);
    }

    private void confirm() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    /** The activity the app started last, from the screen or the application */
    private Intent started() {
        Intent next = shadowOf(template).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call moves down the queue
        // and returns null once both queues are empty.
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String markers(MapView map) throws Exception {
        Field f = GoogleMap.class.getDeclaredField("markers");
        f.setAccessible(true);
        StringBuilder s = new StringBuilder();
        for (Marker m : (List<Marker>) f.get(map.getMap())) {
            Field o = Marker.class.getDeclaredField("options");
            o.setAccessible(true);
            Object opts = o.get(m);
            Field p = opts.getClass().getDeclaredField("position");
            p.setAccessible(true);
            com.google.android.gms.maps.model.LatLng ll = (com.google.android.gms.maps.model.LatLng) p.get(opts);
            s.append(m.getTitle()).append('@').append(ll.latitude).append(',').append(ll.longitude);
        }
        return s.toString();
    }

    private void resolve(Intent intent) {
        // Registers a handler under a made-up package for exactly this intent, so a package
        // manager lookup by the app finds something to start.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "app.handler";
        info.activityInfo.name = "Handler";
        shadowOf(template.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void contactListShowsEachContactWithItsMapImage() throws Exception {
        assertTrue(open("contact") instanceof UAFragContact);
        // Map images load asynchronously, so the test waits for the first request before counting
        // them.
        idleUntil(() -> !staticMaps.isEmpty());
        String text = texts(view(R.id.contactList));
        for (String s : new String[]{"Motoport Amsterdam", "Kabelweg 21", "1014 BA Amsterdam", "Nederland", "020-6001122",
                "06-12345678", "amsterdam@motoport.nl", "Ma-za 9:00-18:00", "Werkplaats\n0800-1234"}) {
            assertTrue(s, text.contains(s));
        }
        // only the contact with "map" gets the static map, centred on its location
        assertEquals(1, staticMaps.size());
        assertTrue(staticMaps.get(0), staticMaps.get(0).contains("center=52.3912,4.8464"));
        // Both rows inflate the map view, and the second row, whose contact has no map, hides it
        // with GONE.
        assertEquals(2, findAll(view(R.id.contactList), R.id.contactLVMap).size());
        assertEquals(View.GONE, findAll(view(R.id.contactList), R.id.contactLVMap).get(1).getVisibility());
    }

    @Test
    public void contactMapPinsTheContactAndNavigatesAfterAsking() throws Exception {
        open("contact");
        // The list's first map view opens UAFragContactMap with a single marker at the contact's
        // coordinates.
        view(R.id.contactLVMap).performClick();
        assertTrue(screen() instanceof UAFragContactMap);
        assertEquals("Motoport Amsterdam@52.3912,4.8464", markers((MapView) view(R.id.mapview)));
        // The navigation intent is registered before the click, and the comparison covers only its
        // Uri.
        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=52.3912,4.8464"));
        resolve(navigation);
        view(R.id.mapNavigate).performClick();
        // The navigate button asks first; confirming the dialog starts the intent.
        assertTrue(dialogText().contains("Start the navigation to this address?"));
        confirm();
        Intent started = started();
        assertEquals(navigation.getData(), started.getData());
    }

    private void send(String email, String comment) throws Exception {
        ((EditText) view(R.id.contactNewsletterEmail)).setText(email);
        ((EditText) view(R.id.contactNewsletterBody)).setText(comment);
        view(R.id.contactSendBtn).performClick();
        // Waits for the first dialog that is not the loading one, which is the outcome alert.
        idleUntil(() -> !dialogText().isEmpty() && !dialogText().contains("Loading"));
    }

    @Test
    public void newsletterSendsTheSignUpAndTheServerStoresIt() throws Exception {
        open("contact");
        // The server appends each sign-up to its newsletter array with the unit uid, the address
        // and the comment.
        send("piet@example.nl", "Wanneer is de open dag?");
        assertTrue(dialogText(), dialogText().contains("Thank you, we received your request."));
        JSONArray stored = server.data().getJSONArray("newsletter");
        assertEquals(1, stored.length());
        assertEquals("ams-contact", stored.getJSONObject(0).getString("unit_uid"));
        assertEquals("piet@example.nl", stored.getJSONObject(0).getString("email"));
        assertEquals("Wanneer is de open dag?", stored.getJSONObject(0).getString("comment"));
    }

    @Test
    public void emptyOrBadEmailGetsTheAlertAndNothingIsStored() throws Exception {
        open("contact");
        // An empty address is stopped with an alert, which confirm() dismisses before the second
        // try.
        send("", "vraag");
        assertTrue(dialogText(), dialogText().contains("Please enter your e-mail address."));
        confirm();
        send("piet@", "vraag");
        // An incomplete address ends in the send-failure alert, and the server's newsletter array
        // stays empty after both tries.
        assertTrue(dialogText(), dialogText().contains("Your request could not be sent."));
        assertEquals(0, server.data().getJSONArray("newsletter").length());
    }

    @Test
    public void ownLocationAddsTheAddressToTheCommentOnce() throws Exception {
        open("contact");
        EditText body = (EditText) view(R.id.contactNewsletterBody);
        body.setText("Mijn adres:");
        // A GPS location near the contact, with 10 m accuracy and the current time, is pushed to
        // the shadow LocationManager before the location button is pressed.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.3910);
        fix.setLongitude(4.8460);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) template.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        view(R.id.contactLocationBtn).performClick();
        assertTrue(idleUntil(() -> body.getText().toString().contains("Kabelweg 21")));
        // The address is appended on a new line after the existing text: street, then postcode and
        // city, then country.
        assertEquals("Mijn adres:\nKabelweg 21 \n1014 BA Amsterdam, Nederland", body.getText().toString());
        // the same address is not added twice
        view(R.id.contactLocationBtn).performClick();
        // Waits a full second so that a late second append would show up.
        idle(1000);
        assertEquals("Mijn adres:\nKabelweg 21 \n1014 BA Amsterdam, Nederland", body.getText().toString());
    }

    @Test
    public void shareMenuSharesTheAppBySmsTwitterEmailAndFacebook() throws Exception {
        open("contact");
        // Opens the share options; each share button then starts its own intent.
        view(R.id.replacementButton).performClick();
        idle(100);
        Intent sms = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
        resolve(sms);
        // SMS shares the site link in sms_body on an sms: Uri.
        view(R.id.contactShareSms).performClick();
        Intent started = started();
        assertEquals("sms:", started.getDataString());
        assertEquals("Download de app van Motoport Amsterdam http://localhost:8765/site/amsterdam", started.getStringExtra("sms_body"));

        idle(100);
        // The Twitter intent is checked only on its Uri text.
        view(R.id.contactShareTwitter).performClick();
        started = started();
        assertTrue(started.toUri(0), started.toUri(0).contains("Bekijk"));

        idle(100);
        view(R.id.contactShareEmail).performClick();
        // The array lets the lambda store the intent; the first non-null result is kept because
        // started() removes each intent it returns.
        Intent[] email = new Intent[1];
        assertTrue(idleUntil(() -> email[0] != null || (email[0] = started()) != null));
        assertEquals(Intent.ACTION_SEND, email[0].getAction());
        assertEquals("De app van Motoport Amsterdam", email[0].getStringExtra(Intent.EXTRA_SUBJECT));

        // INTERNET is granted before the Facebook button is pressed, and the resulting dialog's
        // class must come from the com.facebook package.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        idle(100);
        view(R.id.contactShareFacebook).performClick();
        idle(500);
        assertTrue(ShadowDialog.getLatestDialog().getClass().getName(), ShadowDialog.getLatestDialog().getClass().getName().startsWith("com.facebook"));
    }

    @Test
    public void faceListGroupsPeopleAndOpensTheirDetailAndMap() throws Exception {
        // Adds a second person with the same first and last name to the Werkplaats group, with
        // null preposition and coordinates; org.json's lenient parser accepts the single quotes
        // and unquoted keys.
        server.data().getJSONObject("apps").getJSONObject("motoport-amsterdam").getJSONObject("units").getJSONObject("ams-face")
                .getJSONObject("content").getJSONArray("Werkplaats").put(new JSONObject("{firstname:'Jan',preposition:null,lastname:'Vries',"
                + "image:'http://localhost:8765/img/icon.png',function:'Leerling',department:'Werkplaats',latitude:null,longitude:null}"));
        open("face");
        String list = texts(view(R.id.faceList));
        // Each group header is followed by its people, so headers sit at positions 0 and 3 and the
        // added person at 5; rows show first and last name only, while the detail adds the
        // preposition.
        assertEquals("Verkoop\nJan Vries\nAnna Smit\nWerkplaats\nPiet Bakker\nJan Vries\n", list);
        ((ListView) view(R.id.faceList)).performItemClick(null, 5, 5); // the namesake in the other group
        assertTrue(screen() instanceof UAFragFaceUnitDetail);
        assertTrue(texts(view(R.id.faceDetailRoot)).contains("Function\nLeerling"));
        // After going back, the list is looked up again in whatever fragment the container now
        // holds.
        template.onBackPressed();
        ListView faces = (ListView) screen().getView().findViewById(R.id.faceList);
        faces.performItemClick(null, 1, 1);
        assertTrue(screen() instanceof UAFragFaceUnitDetail);
        String detail = texts(view(R.id.faceDetailRoot));
        // The detail labels each field and shows the extension in brackets after the phone; this
        // person has no Mobile row.
        for (String s : new String[]{"Jan de Vries", "Function\nVerkoper", "Birthday\n12-04-1985", "Phone\n020-6001122\nExtension\n (12)",
                "Address\nKabelweg 21\n1014 BA Amsterdam\nNederland", "Biography\nRijdt al 20 jaar motor."}) {
            assertTrue(s + " in " + detail, detail.contains(s));
        }
        assertFalse(detail.contains("Mobile"));
        // Opening the detail requests exactly one static map centred on the person's coordinates;
        // the map button then pins the person there.
        assertTrue(idleUntil(() -> staticMaps.size() == 1 && staticMaps.get(0).contains("center=52.3912,4.8464")));
        view(R.id.faceMap).performClick();
        assertTrue(screen() instanceof UAFragFaceMap);
        assertEquals("Jan Vries@52.3912,4.8464", markers((MapView) view(R.id.mapview)));
    }
}
