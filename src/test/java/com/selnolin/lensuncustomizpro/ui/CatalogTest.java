/*
 * Checks the model catalogue on MainActivity's second tab and the design list behind it.
 * loginToMain logs in through LoginActivity and returns the controller of the MainActivity it
 * started. modelTab opens the tab and returns its fragment view, and list checks compare the
 * joined texts of a list's rows. drawUntil draws the window so animated lists finish. Tests that
 * point HttpIP.IP at a closed port restore it before the steps that need the server again.
 */
package com.selnolin.lensuncustomizpro.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.Host;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.application.MyApp;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.ui.activity.login.LoginActivity;
import com.selnolin.lensuncustomizpro.ui.activity.main.MainActivity;
import com.selnolin.lensuncustomizpro.ui.activity.model.ModelDrawListActivity;
import com.selnolin.lensuncustomizpro.ui.fragment.ModelFragment;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16–J18: the model catalogue (shared/jobs.md). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class CatalogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Logs in as the seed shop through LoginActivity and opens the screen it leads to. */
    private ActivityController<MainActivity> loginToMain() {
        Host.backend();
        // MyApp keeps its first instance, one per process on a device but one per test here.
        Host.freshProcess();
        // Built with setup() so the screen is resumed before its fields are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("shop@mail.example");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Shop#2024");
        login.findViewById(R.id.tv_login).performClick();
        // The screen finishes only after the login reply has been handled, so the wait covers the
        // request.
        assertTrue(Host.waitUntil(() -> login.isFinishing()));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The controller is returned rather than the activity, so a test can pause and resume the
        // screen.
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Taps the bottom bar's second tab and returns the model screen's view. */
    private static View modelTab(MainActivity main) {
        main.findViewById(R.id.ll_two).performClick();
        // The fragment is added after the tap; the wait's result goes unchecked because the loop
        // below throws when the fragment never came.
        Host.waitUntil(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ModelFragment));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ModelFragment) return f.getView();
        }
        throw new AssertionError("no model tab");
    }

    /**
     * Lets the looper run while drawing the window every 50 ms, as a display would (Robolectric
     * draws nothing, so layout animations would never end), until the condition holds.
     */
    private static boolean drawUntil(Activity a, BooleanSupplier condition) {
        View root = a.getWindow().getDecorView();
        // A bitmap the size of the decor view, which must already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // At most 100 rounds of 50 ms, about 5 s; the condition is checked before each round, so
        // one that already holds draws nothing.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            // The drawing time is set to the current uptime so animations that read it advance
            // with the clock.
            ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            root.draw(canvas);
            Host.runFor(50);
        }
        // Checked once more after the last round, so a condition met during that round still
        // passes.
        return condition.getAsBoolean();
    }

    private static String texts(View screen, int id) {
        // Each row's text ends with a newline, as the expected strings show; an empty list gives
        // an empty string.
        return Host.texts(screen.findViewById(id));
    }

    private static String texts(Activity a, int id) {
        return texts(a.getWindow().getDecorView(), id);
    }

    private static void tapRow(View screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        // Only laid-out rows have a holder; for any other position this throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void tapRow(Activity a, int listId, int position) {
        tapRow(a.getWindow().getDecorView(), listId, position);
    }

    private static void assertOpensDrawList(Activity from, String id, String name) {
        // Takes the next started activity, so a second call looks past the first.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ModelDrawListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
        assertEquals(name, next.getStringExtra("name"));
    }

    @Test
    public void modelTabListsCategoriesAndTheModelsOfTheChosenOne() {
        MainActivity main = loginToMain().get();
        View tab = modelTab(main);
        // Waits by drawing, since the model list animates in; the first category, Apple, is shown
        // by default.
        assertTrue(drawUntil(main, () -> texts(tab, R.id.rv_info).equals("iPhone 15\niPhone 15 Pro\n")));
        assertEquals("Apple\nSamsung\nXiaomi\n", texts(tab, R.id.rv_type));

        // Row 1 is Samsung; its models replace Apple's.
        tapRow(tab, R.id.rv_type, 1);
        assertTrue(Host.waitUntil(() -> texts(tab, R.id.rv_info).equals("Galaxy S24\nGalaxy Tab S9\n")));
        tapRow(tab, R.id.rv_info, 1);
        assertOpensDrawList(main, "22", "Galaxy Tab S9");
    }

    @Test
    public void categoriesThatFailedToLoadAreFetchedAgainOnResume() throws Exception {
        ActivityController<MainActivity> controller = loginToMain();
        MainActivity main = controller.get();
        String api = HttpIP.IP;
        // A port just taken by a ServerSocket and closed again, so requests to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            HttpIP.IP = "http://127.0.0.1:" + closed.getLocalPort() + "/api/mobile/";
        }
        try {
            View tab = modelTab(main);
            assertTrue(Host.waitUntil(() -> main.getString(R.string.check_network).equals(ShadowToast.getTextOfLatestToast())));
            // The failed load leaves the category list empty.
            assertEquals("", texts(tab, R.id.rv_type));
        } finally {
            HttpIP.IP = api;
        }
        // With the server address restored, pausing and resuming must make the tab fetch the
        // categories again.
        controller.pause().resume();
        assertTrue(Host.waitUntil(() -> texts(main.getWindow().getDecorView(), R.id.rv_type).equals("Apple\nSamsung\nXiaomi\n")));
    }

    @Test
    public void searchListsMatchesKeepsKeywordsAndReportsNoHits() {
        MainActivity main = loginToMain().get();
        View tab = modelTab(main);
        EditText keyword = tab.findViewById(R.id.et_search_content);
        View search = tab.findViewById(R.id.iv_search);

        search.performClick();
        // An empty keyword only shows a toast.
        assertEquals(main.getString(R.string.input_hide), ShadowToast.getTextOfLatestToast());

        keyword.setText("iphone");
        search.performClick();
        assertTrue(Host.waitUntil(() -> texts(tab, R.id.rv_info_search).equals("Apple\niPhone 15\nApple\niPhone 15 Pro\n")));
        keyword.setText("Galaxy");
        search.performClick();
        assertTrue(Host.waitUntil(() -> texts(tab, R.id.rv_info_search).equals("Samsung\nGalaxy S24\nSamsung\nGalaxy Tab S9\n")));
        assertEquals(View.GONE, tab.findViewById(R.id.ll_no).getVisibility());
        // History is kept as a JSON array, newest first: Galaxy, searched after iphone, leads.
        assertEquals("[\"Galaxy\",\"iphone\"]", PreferencesUtils.getString(app, "HISTORY_SEARCH", ""));
        tapRow(tab, R.id.rv_info_search, 0);
        assertOpensDrawList(main, "21", "Galaxy S24");

        // Tapping the field shows the history list in that same order.
        keyword.performClick();
        assertTrue(Host.waitUntil(() -> texts(tab, R.id.fl_search_history).equals("Galaxy\niphone\n")));
        // Row 1 is iphone; tapping it searches again and hides the history.
        tapRow(tab, R.id.rcl_search_history, 1);
        assertTrue(Host.waitUntil(() -> texts(tab, R.id.rv_info_search).equals("Apple\niPhone 15\nApple\niPhone 15 Pro\n")));
        assertEquals(View.GONE, tab.findViewById(R.id.fl_search_history).getVisibility());

        keyword.setText("Nokia");
        search.performClick();
        // A search with no hits shows the empty view and clears the results.
        assertTrue(Host.waitUntil(() -> tab.findViewById(R.id.ll_no).getVisibility() == View.VISIBLE));
        assertEquals("", texts(tab, R.id.rv_info_search));
    }

    /** With the server gone, a category tap and a pull-down empty their lists at once, and a failed pull ends so the next one runs. */
    @Test
    public void failedReloadsEmptyTheirListsAndEndSoTheNextPullRuns() throws Exception {
        MainActivity main = loginToMain().get();
        View tab = modelTab(main);
        assertTrue(drawUntil(main, () -> texts(tab, R.id.rv_info).equals("iPhone 15\niPhone 15 Pro\n")));
        ((EditText) tab.findViewById(R.id.et_search_content)).setText("iphone");
        tab.findViewById(R.id.iv_search).performClick();
        String hits = "Apple\niPhone 15\nApple\niPhone 15 Pro\n";
        assertTrue(Host.waitUntil(() -> texts(tab, R.id.rv_info_search).equals(hits)));
        SmartRefreshLayout pull = tab.findViewById(R.id.refreshLayout);
        String api = HttpIP.IP;
        try (ServerSocket closed = new ServerSocket(0)) {
            HttpIP.IP = "http://127.0.0.1:" + closed.getLocalPort() + "/api/mobile/";
        }
        try {
            tapRow(tab, R.id.rv_type, 1);
            assertTrue(Host.waitUntil(() -> texts(tab, R.id.rv_info).isEmpty()));
            // The load starts at once and fails against the closed port.
            assertTrue(pull.autoLoadMore());
            // autoRefresh returns true only when it starts a refresh, so waiting for it means the
            // failed load has ended first; that refresh then fails and empties the results.
            assertTrue(Host.waitUntil(pull::autoRefresh));
            assertTrue(Host.waitUntil(() -> texts(tab, R.id.rv_info_search).isEmpty()));
        } finally {
            HttpIP.IP = api;
        }
        // With the server back, a new pull can start only if the failed refresh ended, and it
        // brings the hits back.
        assertTrue(Host.waitUntil(pull::autoRefresh));
        assertTrue(Host.waitUntil(() -> texts(tab, R.id.rv_info_search).equals(hits)));
    }

    @Test
    public void drawListShowsTheModelsDesignsAndATapAsksTheCutterForItsVersion() {
        loginToMain();
        // With connector 1 a design tap broadcasts a command; with 2 and no Bluetooth link it only
        // shows a toast, as the end of the test checks.
        PreferencesUtils.putInt(app, SpParam.CONNECTOR, 1);
        Intent intent = new Intent(app, ModelDrawListActivity.class).putExtra("id", "11").putExtra("name", "iPhone 15");
        ModelDrawListActivity list = Robolectric.buildActivity(ModelDrawListActivity.class, intent).setup().get();
        // The designs come from the server for model 11.
        assertTrue(Host.waitUntil(() -> texts(list, R.id.rcl_view).equals("Clear\nFront\nMatte\nBack Skin\n")));
        assertEquals("iPhone 15", ((TextView) list.findViewById(R.id.tv_model)).getText().toString());

        tapRow(list, R.id.rcl_view, 1);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent is the tap's.
        Intent cmd = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.cmd", cmd.getAction());
        assertEquals(BluetoothService.Control.MSGDEVICEVERSION, cmd.getSerializableExtra("cmd"));

        PreferencesUtils.putInt(app, SpParam.CONNECTOR, 2);
        tapRow(list, R.id.rcl_view, 0);
        assertEquals(list.getString(R.string.bluetooth_no_connected), ShadowToast.getTextOfLatestToast());
    }
}
