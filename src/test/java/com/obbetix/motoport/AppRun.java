package com.obbetix.motoport;

import static com.obbetix.motoport.AppDriver.texts;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (mvn -q test-compile exec:java): Robolectric is the host. Starts the backend replacement,
 * launches the launcher activity, follows Demo -> SplashScreen -> Template and prints what the screen shows.
 * -Dflavour=demo starts the demo flavour (the resources of qualifier mcc999: empty app_uid): the launcher is the demo
 * form; -Dcode=<demo code> enters that code and follows the app it loads.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        AppDriver.server();
        if ("demo".equals(System.getProperty("flavour"))) {
            // Set before Demo is built so the mcc999 resources, with their empty app_uid, apply.
            RuntimeEnvironment.setQualifiers("mcc999");
        }
        Demo demo = Robolectric.buildActivity(Demo.class).setup().get();
        if (demo.isDemo()) {
            System.out.println("== Demo form\n" + texts(demo.getWindow().getDecorView()));
            // Without -Dcode only the demo form is printed.
            if (System.getProperty("code") == null) {
                return;
            }
            ((EditText) demo.findViewById(R.id.demo_form_code)).setText(System.getProperty("code"));
            demo.findViewById(R.id.demo_btn_start).performClick();
        }
        Template template = AppDriver.follow(demo, Template.class);
        ListView establishments = (ListView) AppDriver.current.findViewById(R.id.locations_list_view);
        // follow stopped at the establishments list instead of Template: one must be picked first.
        if (template == null && establishments != null) {
            System.out.println("== Establishments (the first is picked)\n" + texts(establishments));
            // Position 1 is the row the printed heading calls the first establishment.
            establishments.performItemClick(null, 1, 0);
            template = AppDriver.follow(AppDriver.current, Template.class);
        }
        if (template == null) {
            System.out.println("The app did not reach its units. Dialog:\n" + AppDriver.dialogText());
            return;
        }
        // Opened only to print the drawer rows; closed again before the title and unit are read.
        template.getUaNavigation().open();
        System.out.println("== Drawer\n" + texts(template.findViewById(R.id.drawerList)));
        template.getUaNavigation().close();
        System.out.println("== Title\n" + texts(template.findViewById(R.id.toolbar_actionbar)));
        System.out.println("== Unit\n" + texts(template.findViewById(R.id.container)));
    }

    public static void main(String[] args) {
        // JUnit runs the test so the Robolectric runner hosts the app from a plain main.
        Result result = new JUnitCore().run(AppRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Robolectric's main thread and Picasso's threads are not daemons
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
