/*
 * Launches the app as a launcher would, through the manifest's launch intent, then follows at most
 * one activity the first screen starts, printing each screen it ends on.
 */
package com.selnolin.lensuncustomizpro;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric (the host) creates MyApp from the manifest, the stand-in backend comes up on
 * loopback, the launcher activity starts, the main looper runs, and what the screen shows is printed.
 * Run with the README's start command; it is not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.backend();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher is found by the class name the manifest's intent carries; forName throws if
        // that class is absent.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println(Host.screen(activity));
        // Looper time comes from the start.millis system property, 2000 ms when unset; for
        // example, -Dstart.millis=5000 runs five seconds.
        Host.runFor(Long.getLong("start.millis", 2000));
        // Only the first started activity is followed; with none, the second print shows the
        // launcher again.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Host.runFor(1000);
        }
        System.out.println(Host.screen(activity));
    }
}
