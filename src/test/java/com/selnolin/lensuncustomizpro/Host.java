/*
 * Shared helpers for runs and tests. backend() lazily starts a local server and writes its
 * addresses into HttpIP and HttpPrintIP, so it must run before the app builds request URLs from
 * those fields. freshProcess resets per-process static state between tests. The wait helpers pump
 * the Robolectric main looper with real sleeps between passes so worker threads can progress, and
 * the rest finds started activities, toasts, exit codes and visible texts. Everything is static.
 */
package com.selnolin.lensuncustomizpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.application.MyApp;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.HttpPrintIP;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for runs and tests: the stand-in backend on loopback, the settings that point the
 * app at it (before HttpConfig and HttpPrintIP build their URLs), the main looper, and what a screen shows.
 */
public final class Host {

    /**
     * Started once per JVM and shared by all tests.
     */
    private static BackendServer backend;

    /**
     * synchronized, so two threads calling at once cannot start two servers.
     */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            // Port 0 lets the system choose a free port, which is why the URLs are read back from
            // the server.
            backend = BackendServer.start(0);
            HttpIP.IP = backend.apiBase();
            HttpPrintIP.PRINTIP = backend.printBase();
            // Each print endpoint is set in full from the new base rather than through PRINTIP, so
            // all four requests reach the local server.
            HttpPrintIP.access_token = HttpPrintIP.PRINTIP + "/open_app/access_token";
            HttpPrintIP.get_printer_status = HttpPrintIP.PRINTIP + "/device/terminal/get_printer_status";
            HttpPrintIP.create_print_order = HttpPrintIP.PRINTIP + "/business/print_order/create_print_order";
            HttpPrintIP.send_print_job = HttpPrintIP.PRINTIP + "/business/print_order/send_print_job";
        }
        return backend;
    }

    /**
     * Each test starts as a new process would: MyApp's instance is this test's Application (MyApp keeps
     * its first one), whose onCreate read the language through the earlier instance, so it reads it again,
     * and the event bus holds no screen an earlier test left open.
     */
    public static void freshProcess() {
        // Order matters: the static instance is replaced before setLanguage runs, so the language
        // is read through this test's Application.
        ReflectionHelpers.setStaticField(MyApp.class, "myApp", RuntimeEnvironment.getApplication());
        ReflectionHelpers.callInstanceMethod(RuntimeEnvironment.getApplication(), "setLanguage");
        // With the default instance cleared, the next EventBus.getDefault() creates a new bus with
        // no subscribers.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** Lets the main looper run (and worker threads answer) until the condition holds or 10 s pass. */
    public static boolean waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // idle() runs only the tasks due now without moving the clock; the real sleep gives
            // worker threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a failure.
                return false;
            }
        }
        return false;
    }

    /** The list's item at this position, scrolled to and laid out. */
    public static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Scrolling only requests a layout, so the holder exists only after the looper has run.
        assertTrue(waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper for the given time, delayed messages included. */
    public static void runFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Each step advances the looper clock by 50 ms, so delayed messages fire, and sleeps
            // 10 ms of real time, so looper time moves faster than the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Waits for the app to start a screen of this class, skipping other starts. */
    public static Intent started(Class<?> c) {
        Intent[] found = new Intent[1];
        assertTrue("no start of " + c.getSimpleName(), waitUntil(() -> {
            // getNextStartedActivity removes each intent it returns, so starts of other classes
            // are dropped while waiting and later calls do not see them.
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // The assignment stores the match, and the comparison is then always true because
                // i is not null.
                if (c.getName().equals(i.getComponent().getClassName())) return (found[0] = i) != null;
            }
            return false;
        }));
        return found[0];
    }

    /** Waits for a toast with this text (a later toast may already cover it), then forgets the shown toasts. */
    public static void toast(String text) {
        assertTrue("toast " + text, waitUntil(() -> ShadowToast.showedToast(text)));
        // The reset means a later call with the same text needs a new toast.
        ShadowToast.reset();
    }

    /** Runs an action that ends the process, as System.exit would, and gives the exit status (-1: none). */
    public static int exitStatus(Runnable action) {
        // The earlier manager is restored in finally, even when the action throws something else.
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        // checkExit records the code and throws, which stops System.exit before the JVM ends; the
        // empty checkPermission allows everything else, including putting the earlier manager
        // back.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        // The SecurityException from checkExit is caught below; status stays -1 when the action
        // never tries to exit.
        try {
            action.run();
        } catch (SecurityException expected) {
        } finally {
            System.setSecurityManager(before);
        }
        return status[0];
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The visible texts of a view tree, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // An invisible or gone view hides its whole subtree, so its children are not visited.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // An empty EditText contributes its hint, as shown on screen.
            if (t.length() == 0 && v instanceof EditText) t = ((EditText) v).getHint();
            if (t != null && t.length() > 0) sb.append(t).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** The first view of this type in the tree, itself visible, with this text (any text when null), or null. */
    public static <T extends View> T find(View v, Class<T> type, String text) {
        // The text comparison casts to TextView, so a non-null text only works with a TextView
        // type.
        if (type.isInstance(v) && v.getVisibility() == View.VISIBLE
                && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
        // Depth-first in child order, so the first match in layout order wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the view with this text in the tree. */
    public static void clickText(View root, String text) {
        TextView view = find(root, TextView.class, text);
        assertTrue("no view shows " + text, view != null);
        view.performClick();
    }

    /**
     * Output starts with the activity's simple class name in brackets, then its texts; the latest
     * dialog follows under its own heading only while it is showing.
     */
    public static String screen(Activity activity) {
        StringBuilder sb = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
        sb.append(texts(activity.getWindow().getDecorView()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("[dialog ").append(dialog.getClass().getSimpleName()).append("]\n");
            sb.append(texts(dialog.getWindow().getDecorView()));
        }
        return sb.toString();
    }

    private Host() {
    }
}
