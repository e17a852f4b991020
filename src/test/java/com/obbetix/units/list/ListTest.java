/*
 * Tests the list unit built from the ams-dealers content under Robolectric. It covers the
 * sectioned list, the search list, the detail screen with its carousel, arrows and action rows,
 * and the map mode. Rows are read from the adapters: section headers by toString and UAListItem
 * rows by title, joined by spaces. So "B BMW Motorrad Bandenservice D Ducati Centrum" means header
 * B with two items, then header D with one. screen() idles before reading the container, so a step
 * that changes fragments is followed by screen(). Map markers and the info window listener are
 * read by reflection from fields of the GoogleMap instance.
 */
package com.obbetix.units.list;

import static com.obbetix.motoport.AppDriver.idle;
import static com.obbetix.motoport.AppDriver.openUnit;
import static com.obbetix.motoport.AppDriver.start;
import static com.obbetix.motoport.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.obbetix.motoport.AppDriver;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;
import com.obbetix.units.generic.UAFragImageViewer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ListTest {

    private BackendServer server;
    private Template template;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        // Drops the element at index 1 of the motoport-app list before any activity starts.
        server.data().getJSONObject("apps_by_app_uid").getJSONArray("motoport-app").remove(1);
    }

    /**
     * Sets template, which screen() and the intent checks read later.
     */
    private Fragment open() throws Exception {
        template = start(Template.class);
        return openUnit(template, "list");
    }

    private Fragment screen() throws Exception {
        // Idles first, so a fragment change triggered just before is committed by the time the
        // container is read.
        idle(500);
        return template.getFragmentManager().findFragmentById(R.id.container);
    }

    private Fragment search(Fragment list, String query) throws Exception {
        ((android.widget.EditText) list.getView().findViewById(R.id.list_unit_search)).setText(query);
        // Waits briefly after typing so the search list has refreshed; the fragment is returned so
        // rows() can be chained.
        idle(250);
        return list;
    }

    /** The rows of a list: section headers and item titles. */
    private static String rows(Fragment screen, int listId) {
        android.widget.Adapter a = ((ListView) screen.getView().findViewById(listId)).getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < a.getCount(); i++) {
            Object row = a.getItem(i);
            // Headers count as rows: in the main list, index 0 is B, 1 BMW Motorrad, 2
            // Bandenservice, 3 D and 4 Ducati Centrum.
            rows.append(i > 0 ? " " : "").append(row instanceof UAListItem ? ((UAListItem) row).getTitle() : row);
        }
        return rows.toString();
    }

    private static void click(Fragment screen, int listId, int row) {
        ListView lv = (ListView) screen.getView().findViewById(listId);
        // The click carries a null view, and the row index counts headers, so row 1 of the search
        // list is the first hit after the Search header.
        lv.performItemClick(null, row, row);
    }

    @Test
    public void listInSectionsAndSearchHitOpensThatItem() throws Exception {
        Fragment list = open();
        assertTrue(list instanceof UAFragList);
        assertEquals("B BMW Motorrad Bandenservice D Ducati Centrum", rows(list, R.id.list_unit_lv));
        search(list, "ducati");
        // While a query is set, the main list is GONE and only the search list shows.
        assertEquals(View.GONE, list.getView().findViewById(R.id.list_unit_lv).getVisibility());
        assertEquals("Search: \"ducati\" Ducati Centrum", rows(list, R.id.list_unit_search_lv));
        click(list, R.id.list_unit_search_lv, 1);
        Fragment detail = screen();
        assertTrue(detail instanceof UAFragListDetail);
        assertTrue(texts(detail.getView()).contains("Ducati Centrum"));
    }

    @Test
    public void entriesSharingATitleAreBothListed() throws Exception {
        JSONArray items = server.data().getJSONObject("apps").getJSONObject("motoport-amsterdam").getJSONObject("units")
                .getJSONObject("ams-dealers").getJSONObject("content").getJSONArray("items");
        // Copies the third item, Bandenservice, with a new subtitle. Both copies are listed under
        // B, but only the original matches onderhoud; since the copy keeps the same details, the
        // match must come from the subtitle.
        items.put(new JSONObject(items.getJSONObject(2).toString()).put("subtitle", "Banden Zuid"));
        Fragment list = open();
        assertEquals("B BMW Motorrad Bandenservice Bandenservice D Ducati Centrum", rows(list, R.id.list_unit_lv));
        assertEquals("Search: \"onderhoud\" Bandenservice", rows(search(list, "onderhoud"), R.id.list_unit_search_lv));
    }

    @Test
    public void searchCoversSubtitlesAndVisibleDetailsOnly() throws Exception {
        Fragment list = open();
        assertEquals("Search: \"onderhoud\" Bandenservice", rows(search(list, "onderhoud"), R.id.list_unit_search_lv));
        // Matches part of a detail value shown on the detail screen.
        assertEquals("Search: \"bmw@motoport\" BMW Motorrad", rows(search(list, "bmw@motoport"), R.id.list_unit_search_lv));
        // The term appears only in a detail that the detail screen does not show, so the search
        // finds nothing and the no-results view appears.
        search(list, "vip-klant");
        assertEquals("", rows(list, R.id.list_unit_search_lv));
        assertTrue(list.getView().findViewById(R.id.noResults).isShown());
        assertTrue(texts(list.getView()).contains("No results found"));
        // Clearing the query brings the main list back.
        search(list, "");
        assertTrue(list.getView().findViewById(R.id.list_unit_lv).isShown());
    }

    @Test
    public void detailShowsImagesTextsAndSteps() throws Exception {
        // Gives Bandenservice a null subtitle, which its detail must then show without a subtitle
        // line.
        server.data().getJSONObject("apps").getJSONObject("motoport-amsterdam").getJSONObject("units").getJSONObject("ams-dealers")
                .getJSONObject("content").getJSONArray("items").getJSONObject(2).put("subtitle", JSONObject.NULL);
        // Row 4 of the main list is Ducati Centrum, the last item.
        click(open(), R.id.list_unit_lv, 4);
        Fragment detail = screen();
        View v = detail.getView();
        String shown = texts(v);
        assertTrue(shown, shown.contains("Ducati Centrum\nDucati dealer\n"));
        assertTrue(shown.contains("Telefoon\n020-5550101\nE-mail\nducati@motoport.example\nAdres\nKabelweg 21, Amsterdam"));
        assertFalse(shown.contains("vip-klant"));
        assertTrue(v.findViewById(R.id.lud_carousel).isShown());
        assertFalse(v.findViewById(R.id.lud_image).isShown());
        // the last item's "next" wraps to the first, which has one image
        v.findViewById(R.id.lud_next_arrow).performClick();
        idle(300);
        assertTrue(texts(v).contains("BMW Motorrad\nBMW dealer\n"));
        assertTrue(v.findViewById(R.id.lud_image).isShown());
        // Previous also wraps: from BMW Motorrad it goes back to Ducati Centrum, then to
        // Bandenservice; one more press returns to BMW Motorrad.
        v.findViewById(R.id.lud_prev_arrow).performClick();
        v.findViewById(R.id.lud_prev_arrow).performClick();
        assertTrue(texts(v).contains("Bandenservice\n"));
        assertFalse(v.findViewById(R.id.lud_action_wrapper).isShown()); // no action, not the "Call" of the item before
        v.findViewById(R.id.lud_prev_arrow).performClick();
        assertTrue(texts(v).contains("BMW Motorrad\nBMW dealer\n"));
    }

    @Test
    public void carouselImageOpensTheViewer() throws Exception {
        click(open(), R.id.list_unit_lv, 4);
        View carousel = screen().getView().findViewById(R.id.lud_carousel);
        ((android.support.v4.view.ViewPager) carousel.findViewById(R.id.ua_carousel)).setCurrentItem(1);
        AppDriver.findAll(carousel, R.id.carousel_image).get(0).performClick();
        Fragment viewer = screen();
        assertTrue(viewer instanceof UAFragImageViewer);
        assertEquals(1, ((android.support.v4.view.ViewPager) viewer.getView().findViewById(R.id.iu_view_pager)).getCurrentItem());
    }

    @Test
    public void detailActionsCallMailAndShowTheAddress() throws Exception {
        // Registers a resolving activity for the dial, mail and map intents, so the app finds a
        // handler for each action.
        Intent[] targets = {new Intent(Intent.ACTION_DIAL, Uri.parse("tel:020-5550101")),
                new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "ducati@motoport.example", null)),
                new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=Kabelweg 21, Amsterdam"))};
        for (Intent target : targets) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "other";
            info.activityInfo.name = "Other";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(target, info);
        }
        click(open(), R.id.list_unit_lv, 4);
        View v = screen().getView();
        assertTrue(texts(v.findViewById(R.id.lud_action_wrapper)).contains("Call"));
        v.findViewById(R.id.lud_action_button).performClick();
        // The Call action starts a dial intent for the phone number.
        assertEquals("tel:020-5550101", shadowOf(template).getNextStartedActivity().getData().toString());
        List<View> values = AppDriver.findAll(v, R.id.lud_item_value);
        ((View) values.get(1).getParent()).performClick();
        idle(400);
        // The started intent carries the mail intent in EXTRA_INTENT, so its data is compared with
        // the mailto target.
        Intent mail = shadowOf(template).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(targets[1].getData(), mail.getData());
        ((View) values.get(2).getParent()).performClick();
        idle(400);
        assertEquals("geo:0,0?q=Kabelweg 21, Amsterdam", shadowOf(template).getNextStartedActivity().getData().toString());
    }

    @Test
    public void mapModeOpensTheMapAndAnInfoWindowOpensItsItem() throws Exception {
        JSONObject content = server.data().getJSONObject("apps").getJSONObject("motoport-amsterdam")
                .getJSONObject("units").getJSONObject("ams-dealers").getJSONObject("content");
        // With mode set to map, opening the unit shows UAFragListMap instead of the list.
        content.put("mode", "map");
        Fragment map = open();
        assertTrue(map instanceof UAFragListMap);
        GoogleMap gm = ((MapView) map.getView().findViewById(R.id.mapview)).getMap();
        // Three markers, in item order; clicking the info window of the third one opens the Ducati
        // Centrum detail.
        List<Marker> markers = field(gm, "markers");
        assertEquals(3, markers.size());
        assertEquals("BMW Motorrad", markers.get(0).getTitle());
        GoogleMap.OnInfoWindowClickListener click = field(gm, "onInfoWindowClickListener");
        click.onInfoWindowClick(markers.get(2));
        Fragment detail = screen();
        assertTrue(detail instanceof UAFragListDetail);
        assertTrue(texts(detail.getView()).contains("Ducati Centrum"));
    }

    @Test
    public void listMenuOpensTheMapOfAllAndDetailMenuTheMapOfItsItem() throws Exception {
        Fragment list = open();
        // Row 1 is BMW Motorrad, so the detail's menu item 1 maps just that item and puts its
        // title in the toolbar.
        click(list, R.id.list_unit_lv, 1);
        screen().onOptionsItemSelected(new RoboMenuItem(1));
        Fragment map = screen();
        assertTrue(map instanceof UAFragListMap);
        List<Marker> markers = field(((MapView) map.getView().findViewById(R.id.mapview)).getMap(), "markers");
        assertEquals(1, markers.size());
        assertTrue(texts(template.findViewById(R.id.toolbar_actionbar)).contains("BMW Motorrad"));
        template.onBackPressed();
        // Two backs leave the map and then the detail, so menu item 1 is then chosen on the list,
        // which maps all three items.
        template.onBackPressed();
        screen().onOptionsItemSelected(new RoboMenuItem(1));
        map = screen();
        assertEquals(3, ((List<?>) field(((MapView) map.getView().findViewById(R.id.mapview)).getMap(), "markers")).size());
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses. The
        // cast to T is unchecked, so a wrong type fails at the caller's assignment.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}
