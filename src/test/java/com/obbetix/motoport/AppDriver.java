package com.obbetix.motoport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import com.obbetix.navigation.NavigationDrawerFragment;

import server.BackendServer;

/** Starts the backend replacement and drives the app as a user starts it, under Robolectric. */
public class AppDriver {

    /**
     * Shared by all tests; replaced on every call to server().
     */
    public static BackendServer server;
    /** The activity the last start or follow reached */
    public static Activity current;

    /** Starts the backend replacement once, with fresh data for every test; forgets the app's static state. */
    public static BackendServer server() throws Exception {
        // Stops the previous server first so port 8765 is free for the new one.
        if (server != null) {
            server.stop();
        }
        server = new BackendServer(8765);
        // Precondition: the app's classes are compiled under target/classes/com/obbetix.
        resetStatics(new File("target/classes/com/obbetix"), "com.obbetix");
        // The network location provider reports disabled for the app under test.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        return server;
    }

    /** Launches Demo and follows the started activities until one of the given class is resumed. */
    public static <T extends Activity> T start(Class<T> until) throws Exception {
        Activity activity = Robolectric.buildActivity(Demo.class).setup().get();
        return follow(activity, until);
    }

    /** Follows the activities started from the given one, idling the main looper, until one of the given class runs. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(final Activity from, Class<T> until) throws Exception {
        current = from;
        // At most 30 s of real time, then the loop gives up.
        long end = System.currentTimeMillis() + 30000;
        // Also stops on a showing dialog or a live activity showing the locations list, both of
        // which wait for a user choice.
        while (!until.isInstance(current) && dialogText().isEmpty() && System.currentTimeMillis() < end
                && (current.isFinishing() || current.findViewById(R.id.locations_list_view) == null)) {
            idle(250);
            // Starts from the activity are checked before starts made through the application
            // context.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null) {
                // setup() takes the new activity through create, start and resume, as the system
                // would.
                current = Robolectric.buildActivity(
                        (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            }
        }
        idle(500);
        // Null whenever the loop stopped for any reason other than reaching the class.
        return until.isInstance(current) ? (T) current : null;
    }

    /** Picks the unit of the given type in the drawer, as a user does, and returns the screen it opens. */
    public static Fragment openUnit(Template template, String type) throws Exception {
        template.getUaNavigation().open();
        // Row i is taken to match unitItems entry i; every unit of the type is clicked, in drawer
        // order.
        for (int i = 0; i < NavigationDrawerFragment.unitItems.size(); i++) {
            if (NavigationDrawerFragment.unitItems.get(i).getType().equals(type)) {
                findAll(template.findViewById(R.id.drawerList), R.id.drawer_ripple_layout).get(i).performClick();
            }
        }
        idle(500);
        return template.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Every view with the given id below the root, in layout order. */
    public static ArrayList<View> findAll(View root, int id) {
        ArrayList<View> found = new ArrayList<>();
        if (root.getId() == id) {
            found.add(root);
        }
        // Depth-first pre-order, so the result follows layout order.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(findAll(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    /** Idles the main looper until the condition holds (at most 20 s of real time). */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            idle(250);
        }
        // Checked once more, so a condition met just at the deadline still counts.
        return condition.call();
    }

    /** The texts of the dialog on screen, or "" when none shows. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Every text the view shows, a line each. */
    public static String texts(View view) {
        StringBuilder text = new StringBuilder();
        // Hidden and empty TextViews add nothing; a WebView adds its loaded HTML with tags turned
        // into spaces, or its last URL.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            text.append(web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").trim()
                    : web.getLastLoadedUrl()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static void idle(long millis) throws InterruptedException {
        // Advances the looper clock, sleeps 50 ms of real time so background threads can post,
        // then runs what they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The app keeps singletons in static fields: a new test starts with a new application, so they are forgotten.
    private static void resetStatics(File dir, String pkg) throws Exception {
        // listFiles gives null for a missing directory, so the path must exist.
        for (File file : dir.listFiles()) {
            // Nested classes keep their "$" file names, which are also their binary names.
            String name = pkg + "." + file.getName().replace(".class", "");
            if (file.isDirectory()) {
                resetStatics(file, name);
            } else if (file.getName().endsWith(".class")) {
                // The class is loaded without initialising it; only its declared fields are
                // touched.
                for (Field field : Class.forName(name, false, AppDriver.class.getClassLoader()).getDeclaredFields()) {
                    int mod = field.getModifiers();
                    // Only non-final static references other than String are nulled; primitives,
                    // Strings and constants keep their values.
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()
                            && field.getType() != String.class) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        }
    }
}
