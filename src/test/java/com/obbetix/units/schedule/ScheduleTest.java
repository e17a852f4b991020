/*
 * Robolectric tests that walk the schedule unit from location choice to calendar, appointment
 * type, options and e-mail form, against the AppDriver's BackendServer. setUp edits the server's
 * JSON before AppDriver.start, booking four slots on the first working day of the month and one on
 * the next working day, and adding a second location. The helpers share one pattern: screen()
 * reads the fragment in the container, next() taps the next button and waits for a different
 * fragment, and calendar() combines both to reach a loaded calendar grid.
 */
package com.obbetix.units.schedule;

import static com.obbetix.motoport.AppDriver.idleUntil;
import static com.obbetix.motoport.AppDriver.openUnit;
import static com.obbetix.motoport.AppDriver.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbetix.motoport.AppDriver;
import com.obbetix.motoport.R;
import com.obbetix.motoport.Template;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.LocalDate;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    private BackendServer server;
    private Template template;
    // a working day of this month (full) and the next one (partly booked)
    private LocalDate fullDay, partlyBookedDay;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        server.data().getJSONObject("apps_by_app_uid").getJSONArray("motoport-app").remove(1);
        // Walks from the 1st to the first Monday–Friday day; if the 1st is a Saturday (6) it steps
        // to Sunday (7), then Monday (1), stopping on the 3rd, so fullDay is never later than the
        // 3rd.
        fullDay = LocalDate.now().withDayOfMonth(1);
        while (fullDay.getDayOfWeek().getValue() > 5) {
            fullDay = fullDay.plusDays(1);
        }
        // Friday jumps three days to Monday, any other weekday one day; since fullDay is at most
        // the 3rd, this stays in the same month, which day() relies on.
        partlyBookedDay = fullDay.plusDays(fullDay.getDayOfWeek() == DayOfWeek.FRIDAY ? 3 : 1);
        server.data().getJSONObject("schedule").getJSONObject("ams-workshop").getJSONObject("booked")
                .put(fullDay.toString(), new JSONArray("['10:00','10:30','11:00','11:30']"))
                .put(partlyBookedDay.toString(), new JSONArray("['10:00']"));
        // a second location, on the Utrecht workshop's agenda (open Tuesday to Saturday)
        JSONArray locations = server.data().getJSONObject("apps").getJSONObject("motoport-amsterdam")
                .getJSONObject("units").getJSONObject("ams-schedule").getJSONObject("content").getJSONArray("locations");
        // The first location is copied through its JSON text, so renaming the copy leaves the
        // original entry untouched.
        locations.put(new JSONObject(locations.getJSONObject(0).toString()).put("name", "Werkplaats Noord").put("uid", "utr-workshop"));
        // Every data edit above comes before the app starts.
        template = AppDriver.start(Template.class);
    }

    private Fragment screen() {
        return template.getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Holds the old fragment so the wait ends only once the container shows a different one;
     * returns the new screen.
     */
    private Fragment next() throws Exception {
        final Fragment current = screen();
        current.getView().findViewById(R.id.next_text).performClick();
        idleUntil(() -> screen() != current);
        return screen();
    }

    /**
     * Example: a month whose 1st is a Wednesday (3), date the 10th: 7 + 9 + 2 = 18, since the
     * Monday grid start sits at 7 and the 1st at 9.
     */
    private TextView day(GridView grid, LocalDate date) {
        // 7 weekday names, then the six-week grid starting on the Monday before the 1st
        int index = 7 + date.getDayOfMonth() - 1 + date.withDayOfMonth(1).getDayOfWeek().getValue() - 1;
        // Asks the adapter for a fresh cell view instead of reading an on-screen child.
        return (TextView) grid.getAdapter().getView(index, null, grid).findViewById(R.id.calendar_day_num);
    }

    private GridView calendar() throws Exception {
        assertTrue(openUnit(template, "schedule") instanceof UAFragSchedule);
        assertTrue(next() instanceof UAFragScheduleCalendarFragment);
        GridView grid = (GridView) screen().getView().findViewById(R.id.calendar_grid);
        // The adapter is set only once the month's availability arrives, so the grid is not usable
        // before this.
        assertTrue(idleUntil(() -> grid.getAdapter() != null));
        return grid;
    }

    @Test
    public void drawerOpensTheLocations() throws Exception {
        Fragment locations = openUnit(template, "schedule");
        assertTrue(locations instanceof UAFragSchedule);
        Spinner spinner = (Spinner) locations.getView().findViewById(R.id.spinner);
        // Two entries: the original location and the one added in setUp.
        assertEquals(2, spinner.getAdapter().getCount());
        assertEquals("Werkplaats Amsterdam", spinner.getSelectedItem());
        assertTrue(texts(template.findViewById(R.id.toolbar_actionbar)).contains("Afspraak maken"));
    }

    @Test
    public void calendarShowsTheServersAvailability() throws Exception {
        GridView grid = calendar();
        int red = template.getResources().getColor(R.color.dark_red);
        assertEquals(red, day(grid, fullDay).getCurrentTextColor());
        assertEquals(template.getResources().getColor(R.color.orange_yellow), day(grid, partlyBookedDay).getCurrentTextColor());
        LocalDate sunday = fullDay.with(DayOfWeek.SUNDAY);
        // with(SUNDAY) gives the Sunday of fullDay's Monday-based week, after fullDay; the month
        // check keeps the date inside the shown month, otherwise a week later.
        assertEquals(red, day(grid, sunday.getMonth() == fullDay.getMonth() ? sunday : sunday.plusWeeks(1)).getCurrentTextColor());
        // Position 0 is the first of the seven weekday headers.
        assertEquals("Mo", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.calendar_day_num)).getText());

        // the second location asks for its own month
        template.onBackPressed();
        assertTrue(idleUntil(() -> screen() instanceof UAFragSchedule));
        ((Spinner) screen().getView().findViewById(R.id.spinner)).setSelection(1);
        assertTrue(next() instanceof UAFragScheduleCalendarFragment);
        GridView second = (GridView) screen().getView().findViewById(R.id.calendar_grid);
        assertTrue(idleUntil(() -> second.getAdapter() != null));
        LocalDate saturday = fullDay.with(DayOfWeek.SATURDAY);
        // Reads the first calendar's adapter again, still held in grid, to compare the same
        // Saturday across both locations.
        assertEquals(red, day(grid, saturday).getCurrentTextColor());
        assertEquals(template.getResources().getColor(R.color.dark_green), day(second, saturday).getCurrentTextColor());
    }

    @Test
    public void chosenDayTypeAndOptionsReachTheEmailForm() throws Exception {
        GridView grid = calendar();
        ((android.view.View) day(grid, partlyBookedDay).getParent()).performClick();
        Fragment types = next();
        assertTrue(texts(types.getView()).contains("APK"));
        ((android.view.ViewGroup) types.getView().findViewById(R.id.option_list_container)).getChildAt(0).performClick();
        Fragment options = next();
        android.view.ViewGroup optionList = (android.view.ViewGroup) options.getView().findViewById(R.id.option_list_container);
        // Option 0 is ticked, option 1 ticked, then option 0 unticked again, so only the second
        // option should remain in the model.
        optionList.getChildAt(0).performClick();
        optionList.getChildAt(1).performClick();
        optionList.getChildAt(0).performClick();
        Fragment details = next();
        Fragment email = next();
        assertTrue(email instanceof UAFragScheduleEmailFragment);
        ScheduleEmailModel choice = email.getArguments().getParcelable("schedule_email");
        assertEquals("Onderhoud", choice.getSelectedType());
        // The ticked options are read from a private field by reflection.
        java.lang.reflect.Field ticked = ScheduleEmailModel.class.getDeclaredField("optionsList");
        ticked.setAccessible(true);
        assertEquals(java.util.Arrays.asList("Banden"), ticked.get(choice));
        assertEquals("Werkplaats Amsterdam", choice.getLocationName());
        assertEquals(partlyBookedDay.getDayOfMonth(), choice.getSelectedDay());
    }

    @Test
    public void sendingTheEmailFormReturnsToTheStart() throws Exception {
        GridView grid = calendar();
        ((android.view.View) day(grid, partlyBookedDay).getParent()).performClick();
        Fragment types = next();
        ((android.view.ViewGroup) types.getView().findViewById(R.id.option_list_container)).getChildAt(0).performClick();
        next();
        next();
        Fragment email = next();
        // Only the send action is tapped; the form is left as carried over from the earlier steps.
        email.getView().findViewById(R.id.send_text).performClick();
        assertTrue(idleUntil(() -> screen() instanceof UAFragSchedule));
    }
}
