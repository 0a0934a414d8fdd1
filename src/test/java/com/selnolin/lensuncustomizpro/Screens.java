/*
 * Drives screens in Robolectric tests as a user would. until pumps the main looper in 10 ms clock
 * steps alongside real sleeps, and toasted, shows, next and tapRow poll through it for up to 10 s.
 * find resolves a view id against an Activity's decor view, a support Fragment's view or a View
 * itself, and tap, touch and tapRow run the main looper once after acting so that posted work is
 * delivered.
 */
package com.selnolin.lensuncustomizpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.util.concurrent.Uninterruptibles;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Driving screens in tests as a user would: taps, typing, the next screen the app starts, rows of a
 * list, and waiting with the clock running. A screen is an Activity, a support Fragment or a View.
 */
public final class Screens {

    /** Lets the main looper run with the clock, as on a phone, until the condition holds (10 s at most). */
    public static boolean until(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            // Unlike Host.waitUntil, this advances the looper clock by 10 ms on each pass, so
            // delayed posts and timers fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return true;
            // The sleep cannot be cut short by an interrupt, so the wait ends only on the
            // condition or the deadline.
            Uninterruptibles.sleepUninterruptibly(10, TimeUnit.MILLISECONDS);
        }
        return false;
    }

    public static boolean toasted(int string) {
        // Compares with the latest toast only, so an earlier toast with this text does not count.
        return until(() -> RuntimeEnvironment.getApplication().getString(string).equals(ShadowToast.getTextOfLatestToast()));
    }

    public static <V extends View> V find(Object screen, int id) {
        // Any other screen object is cast to View; a Fragment whose view does not exist yet has
        // nothing to search.
        View root = screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView()
                : screen instanceof Fragment ? ((Fragment) screen).getView() : (View) screen;
        return root.findViewById(id);
    }

    public static boolean shows(Object screen, int id, String text) {
        // The view is found again on each poll, so a view replaced while waiting is still read.
        return until(() -> text.equals(((TextView) find(screen, id)).getText().toString()));
    }

    public static void type(Object screen, int id, String text) {
        ((EditText) find(screen, id)).setText(text);
    }

    /**
     * A tap, then the main looper runs what it posted: Android copies a broadcast's Intent when it is
     * sent, Robolectric delivers it later, so a reused Intent must go out before the next tap changes it.
     */
    public static void tap(Object screen, int id) {
        find(screen, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void touch(Object screen, int id, int action) {
        // The event is at (1, 1) with time 0; the caller supplies the action, such as
        // MotionEvent.ACTION_DOWN.
        find(screen, id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        // peek leaves the intent queued so that the next line takes it; only this first started
        // activity is checked against cls.
        assertTrue(until(() -> shadowOf(from).peekNextStartedActivity() != null));
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // setup() takes the new activity through create, start, resume and visible, with the
        // intent the app started.
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    public static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    public static void tapRow(Activity screen, int list, int position) {
        RecyclerView rows = find(screen, list);
        // Waits until the adapter holds more rows than position, e.g. at least 3 rows for position
        // 2.
        assertTrue(until(() -> rows.getAdapter().getItemCount() > position));
        // An explicit 1080 x 1920 measure and layout binds the visible rows' holders before the
        // tap.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Screens() {
    }
}
