/*
 * Robolectric tests drive the vehicle stock unit: a filter screen of spinners built from the
 * server's filters, a result list, a detail view that steps between results, and an e-mail form
 * whose requests the BackendServer stores under hexon.requests. Each test starts a new Template
 * through open() and moves between screens with next(), which runs an action and waits until the
 * container holds another fragment. choose() selects a spinner entry and waits for the spinner
 * text to change, since a choice rebuilds the other spinners. Server data under hexon is edited
 * mid-test to produce empty results, a car without images and a failing request.
 */
package com.obbetix.units.hexon;

import static com.obbetix.motoport.AppDriver.dialogText;
import static com.obbetix.motoport.AppDriver.idleUntil;
import static com.obbetix.motoport.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.obbetix.custom.UASpinnerSelector;
import com.obbetix.motoport.AppDriver;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HexonTest {

    private BackendServer server;
    private Template template;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        // Drops the entry at index 1 of the app list in apps_by_app_uid before open() starts the
        // app.
        server.data().getJSONObject("apps_by_app_uid").getJSONArray("motoport-app").remove(1);
    }

    private Fragment open() throws Exception {
        template = AppDriver.start(Template.class);
        return AppDriver.openUnit(template, "hexon");
    }

    private Fragment screen() {
        return template.getFragmentManager().findFragmentById(R.id.container);
    }

    /** The spinners' entries: "a,b,c" per spinner, spinners joined by " | ". */
    private static String spinners(Fragment filters) {
        // Each child of the container wraps its Spinner as child 0.
        ViewGroup container = (ViewGroup) filters.getView().findViewById(R.id.hexon_filter_container);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < container.getChildCount(); i++) {
            Spinner spinner = (Spinner) ((ViewGroup) container.getChildAt(i)).getChildAt(0);
            for (int j = 0; j < spinner.getCount(); j++) {
                // A comma separates entries within a spinner, and " | " comes before the first
                // entry of every later spinner, e.g. spinners [A,B] and [C] give "A,B | C".
                s.append(j > 0 ? "," : i > 0 ? " | " : "").append(spinner.getItemAtPosition(j));
            }
        }
        return s.toString();
    }

    private static void choose(Fragment filters, int spinner, int position) throws Exception {
        // The snapshot lets the wait end as soon as the rebuilt spinners differ; a choice that
        // changes nothing just waits until idleUntil gives up.
        String before = spinners(filters);
        ViewGroup container = (ViewGroup) filters.getView().findViewById(R.id.hexon_filter_container);
        ((UASpinnerSelector) container.getChildAt(spinner)).setSelected(position);
        idleUntil(() -> !spinners(filters).equals(before));
    }

    private Fragment next(Runnable action) throws Exception {
        // Fragments are compared by identity; a short idle after the change lets the new screen
        // fill in.
        Fragment current = screen();
        action.run();
        idleUntil(() -> screen() != current);
        AppDriver.idle(300);
        return screen();
    }

    @Test
    public void choiceNarrowsTheOtherFilters() throws Exception {
        Fragment filters = open();
        assertTrue(filters instanceof UAFragHexon);
        // Each spinner starts with its placeholder, then its values. Choosing index 2 of the first
        // spinner moves that brand to the front and leaves only Benzine as fuel; choosing index 1
        // of the third (2016) then drops the other brand from the first spinner.
        assertEquals("Merk,BMW,Volkswagen | Brandstof,Benzine,Diesel | Bouwjaar,2016,2018", spinners(filters));
        choose(filters, 0, 2);
        assertEquals("Volkswagen,Merk,BMW | Brandstof,Benzine | Bouwjaar,2016,2018", spinners(filters));
        choose(filters, 2, 1);
        assertEquals("Volkswagen,Merk | Brandstof,Benzine | 2016,Bouwjaar,2018", spinners(filters));
    }

    @Test
    public void unitWithoutFiltersShowsComingSoon() throws Exception {
        // Without a filters object the unit shows only its coming-soon text and hides the submit
        // button.
        server.data().getJSONObject("apps").getJSONObject("motoport-amsterdam").getJSONObject("units")
                .getJSONObject("ams-stock").getJSONObject("content").remove("filters");
        View v = open().getView();
        assertEquals("Coming soon\n", texts(v));
        assertFalse(v.findViewById(R.id.hexon_filter_submit).isShown());
    }

    private Fragment search(Fragment filters) throws Exception {
        return next(() -> filters.getView().findViewById(R.id.hexon_filter_submit).performClick());
    }

    private static String rows(Fragment list) {
        return texts(list.getView()).replace("\u203a\n", "");
    }

    @Test
    public void searchListsTheMatchingCarsOrTheNoResultsMessage() throws Exception {
        Fragment filters = open();
        choose(filters, 0, 2);
        Fragment list = search(filters);
        assertTrue(list instanceof UAFragHexonList);
        // Prices are shown with a euro sign, comma thousands and two decimals, e.g. 18,950.00.
        assertEquals("Volkswagen Golf 1.4 TSI\n\u20ac 18,950.00\nVolkswagen Polo 1.2\n\u20ac 11,450.00\n", rows(list));
        template.onBackPressed();
        AppDriver.idle(300);
        // Going back returns to a filter fragment that is fetched again from the container before
        // the next choice.
        filters = screen();
        choose(filters, 1, 2);
        assertEquals("BMW 320d Touring\n\u20ac 27,500.00\n", rows(search(filters)));
        template.onBackPressed();
        AppDriver.idle(300);
        // Emptying the server's vehicle array makes the next search show no rows and the
        // no-results text.
        server.data().getJSONObject("hexon").put("voertuig", new JSONArray());
        list = search(screen());
        assertEquals(0, ((ListView) list.getView().findViewById(R.id.hexon_list)).getCount());
        assertEquals("No results found\n", texts(list.getView()));
    }

    private Fragment detail(int row) throws Exception {
        // Each call starts a fresh app, filters on index 2 of the first spinner and opens the
        // given result row.
        Fragment filters = open();
        choose(filters, 0, 2);
        ListView list = (ListView) search(filters).getView().findViewById(R.id.hexon_list);
        return next(() -> list.performItemClick(null, row, row));
    }

    @Test
    public void detailShowsTableImagesAndSteps() throws Exception {
        View v = detail(0).getView();
        String shown = texts(v);
        assertTrue(shown, shown.contains("Volkswagen Golf 1.4 TSI\nDetails\n"));
        for (String row : new String[] {"Price\n\u20ac 18,950.00", "Mileage\n45.000", "Brand\nVolkswagen",
                "Type\n1.4 TSI Highline", "Colour\nBlauw"}) {
            assertTrue(row, shown.contains(row));
        }
        // The first car shows its images in the carousel and keeps the single image view hidden.
        assertTrue(v.findViewById(R.id.hexon_detail_carousel).isShown());
        assertFalse(v.findViewById(R.id.hexon_detail_image).isShown());
        // Next steps to the second result, which has no colour row and shows its picture in the
        // single image view; next again wraps back to the first of the two results, and prev steps
        // back.
        v.findViewById(R.id.hexon_detail_next_arrow).performClick();
        shown = texts(v);
        assertTrue(shown.contains("Volkswagen Polo 1.2\nDetails"));
        assertFalse(shown, shown.contains("Colour"));
        assertTrue(v.findViewById(R.id.hexon_detail_image).isShown());
        v.findViewById(R.id.hexon_detail_next_arrow).performClick();
        assertTrue(texts(v).contains("Volkswagen Golf 1.4 TSI\nDetails"));
        v.findViewById(R.id.hexon_detail_prev_arrow).performClick();
        assertTrue(texts(v).contains("Volkswagen Polo 1.2\nDetails"));
        View carousel = v.findViewById(R.id.hexon_detail_carousel);
        v.findViewById(R.id.hexon_detail_prev_arrow).performClick();
        AppDriver.idle(300);
        // Clicking the first carousel image opens the generic image viewer.
        Fragment viewer = next(() -> AppDriver.findAll(carousel, R.id.carousel_image).get(0).performClick());
        assertTrue(viewer instanceof com.obbetix.units.generic.UAFragImageViewer);
    }

    @Test
    public void detailOfACarWithoutImagesHidesThePreviousCarsImages() throws Exception {
        // The second server vehicle loses its image list; stepping to the next car then hides both
        // the carousel and the single image view, so no earlier pictures stay on screen.
        server.data().getJSONObject("hexon").getJSONArray("voertuig").getJSONObject(1).remove("afbeeldingen");
        View v = detail(0).getView();
        assertTrue(v.findViewById(R.id.hexon_detail_carousel).isShown());
        v.findViewById(R.id.hexon_detail_next_arrow).performClick();
        assertTrue(texts(v).contains("Volkswagen Polo 1.2\nDetails"));
        assertFalse(v.findViewById(R.id.hexon_detail_carousel).isShown());
        assertFalse(v.findViewById(R.id.hexon_detail_image).isShown());
    }

    private Fragment email() throws Exception {
        detail(0);
        // The detail screen adds menu item 1 for e-mail; selecting it through
        // onOptionsItemSelected opens the form.
        assertEquals("E-mail about this car", shadowOf(template).getOptionsMenu().findItem(1).getTitle());
        return next(() -> screen().onOptionsItemSelected(new RoboMenuItem(1)));
    }

    private static String send(View form, int field, String text) throws Exception {
        // A field of 0 sets nothing and only presses send; text from earlier calls stays in the
        // form, so a test fills one field per call.
        if (field != 0) {
            ((EditText) form.findViewById(field)).setText(text);
        }
        form.findViewById(R.id.hexon_email_send).performClick();
        AppDriver.idle(300);
        String alert = dialogText();
        // The alert is dismissed so the next call reads its own dialog; with no alert the empty
        // string is returned.
        if (!alert.isEmpty()) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        return alert;
    }

    @Test
    public void emailFormAlertsMissingOrInvalidFields() throws Exception {
        View form = email().getView();
        // Field labels come from hints, so the only visible text is the Send button.
        assertEquals("Send\n", texts(form));
        assertEquals("Title", ((EditText) form.findViewById(R.id.hexon_email_title)).getHint());
        assertEquals("Surname", ((EditText) form.findViewById(R.id.hexon_email_surname)).getHint());
        // Alerts follow the field order first name, surname, e-mail, e-mail format, phone, and
        // nothing reaches the server while any of them fails.
        assertEquals("Please enter your first name.\nOK\n", send(form, 0, null));
        assertEquals("Please enter your surname.\nOK\n", send(form, R.id.hexon_email_name, "Jan"));
        assertEquals("Please enter your e-mail address.\nOK\n", send(form, R.id.hexon_email_surname, "Bakker"));
        assertEquals("This e-mail address is not valid.\nOK\n", send(form, R.id.hexon_email_email, "jan@bakker"));
        assertEquals("Please enter your phone number.\nOK\n", send(form, R.id.hexon_email_email, "jan@bakker.nl"));
        assertEquals(0, server.data().getJSONObject("hexon").getJSONArray("requests").length());
    }

    @Test
    public void emailIsStoredOnTheServerOrFailsForACarNotInStock() throws Exception {
        Fragment form = email();
        View v = form.getView();
        send(v, R.id.hexon_email_name, "Jan");
        send(v, R.id.hexon_email_surname, "Bakker");
        send(v, R.id.hexon_email_email, "jan@bakker.nl");
        JSONObject golf = server.data().getJSONObject("hexon").getJSONArray("voertuig").getJSONObject(0);
        // Renaming the first server vehicle makes the request fail while the form stays open;
        // restoring the title lets the next send succeed and return to the detail screen.
        golf.put("title", "Verkocht");
        send(v, R.id.hexon_email_phone, "0612345678");
        // The failure and success messages are read from the whole window rather than from a
        // dialog.
        idleUntil(() -> texts(template.getWindow().getDecorView()).contains("Your request could not be sent."));
        assertEquals(form, screen());
        golf.put("title", "Volkswagen Golf 1.4 TSI");
        send(v, R.id.hexon_email_comment, "Proefrit?");
        idleUntil(() -> screen() instanceof UAFragHexonDetail);
        assertTrue(texts(template.getWindow().getDecorView()).contains("Your request has been sent."));
        JSONObject request = server.data().getJSONObject("hexon").getJSONArray("requests").getJSONObject(0);
        // The stored request holds the car title and each form field; the check joins them with |
        // for a single comparison.
        assertEquals("Volkswagen Golf 1.4 TSI|Jan|Bakker|0612345678|Proefrit?", request.getString("car") + "|"
                + request.getString("name") + "|" + request.getString("surname") + "|" + request.getString("phone")
                + "|" + request.getString("comment"));
    }
}
