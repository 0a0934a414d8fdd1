/*
 * Robolectric tests log the seed shop in through LoginActivity against the backend shared through
 * Host, then drive MainActivity, its four tab fragments, ChangePasswordActivity and
 * MyStoreActivity. main() carries the login intent into a MainActivity controller kept in
 * mainScreen, so lifecycle steps and recreate can be driven on it. shown() finds the fragment on
 * screen and showing() finds the dialog on screen. Results are read from Robolectric shadows and
 * from the backend's account maps. Tests that change backend state put it back in finally blocks,
 * because the same backend serves every test.
 */
package com.selnolin.lensuncustomizpro.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.Host;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.dialog.NoticeDialog;
import com.selnolin.lensuncustomizpro.dialog.UpdateDialog;
import com.selnolin.lensuncustomizpro.ui.activity.login.LoginActivity;
import com.selnolin.lensuncustomizpro.ui.activity.main.MainActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.BrowserActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.ChangePasswordActivity;
import com.selnolin.lensuncustomizpro.ui.activity.order.MyStoreActivity;
import com.selnolin.lensuncustomizpro.ui.fragment.ControlBlueFragment;
import com.selnolin.lensuncustomizpro.ui.fragment.HomeFragment;
import com.selnolin.lensuncustomizpro.ui.fragment.ModelFragment;
import com.selnolin.lensuncustomizpro.ui.fragment.PersonFragment;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.youth.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, the Me tab and the store profile: J9–J15, J36 and the four tabs (shared/jobs.md). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * The seed shop account: login() signs in with it, and the backend assertions read its account
     * map by this key.
     */
    private static final String SHOP = "shop@mail.example";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One backend is shared through Host, so any change a test makes to it outlives that test
     * unless it is undone.
     */
    private final BackendServer backend = Host.backend();
    /**
     * Set by main(). mainShowsTheNoticeOnceAndSwitchesTabs drives the activity's lifecycle and
     * recreate through this controller.
     */
    private ActivityController<MainActivity> mainScreen;

    /** Logs the seed shop in through LoginActivity; returns the intent of the screen it goes on to. */
    private Intent login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(SHOP);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Shop#2024");
        login.findViewById(R.id.tv_login).performClick();
        // The login reply is awaited by polling. peekNextStartedActivity leaves the intent queued
        // so the next line can take it. If the wait times out, the next line returns null and the
        // callers fail on it.
        Host.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    private MainActivity main(int tab) {
        Intent next = login();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The login intent is passed on, so MainActivity starts with whatever extras the login
        // screen set.
        mainScreen = Robolectric.buildActivity(MainActivity.class, next).setup();
        Host.runFor(500);
        // tab is the view id of a tab button. A value of 0 stays on the first tab, HomeFragment.
        if (tab != 0) mainScreen.get().findViewById(tab).performClick();
        Host.runFor(300);
        return mainScreen.get();
    }

    private static Fragment shown(MainActivity main) {
        // Tabs hide the fragments they leave, so the first fragment that is not hidden is the one
        // on screen. The result is null when every fragment is hidden.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (!f.isHidden()) return f;
        return null;
    }

    private static <T extends Dialog> T showing(Class<T> type) {
        // getShownDialogs also keeps dialogs that were already dismissed, so only a dialog still
        // showing counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return type.cast(d);
        return null;
    }

    /** The first view under v of the given type (and text, when not null). */
    private void clickText(View root, int text) {
        // Resolves the string resource and hands the resulting text to Host.clickText, which
        // searches under root.
        Host.clickText(root, app.getString(text));
    }

    private static boolean started(Activity from, Class<? extends Activity> type) {
        // Drains the queue of started activities. Every intent up to and including the match is
        // consumed, so a later call will not see them.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return true;
        }
        return false;
    }

    private void assertToast(int text) {
        // Polls until the latest toast shows the resolved text. Only the newest toast is compared,
        // so a matching toast is missed if another one follows it.
        assertTrue(Host.waitUntil(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void mainShowsTheNoticeOnceAndSwitchesTabs() {
        MainActivity main = main(0);
        assertTrue(Host.waitUntil(() -> showing(NoticeDialog.class) != null));
        NoticeDialog notice = showing(NoticeDialog.class);
        notice.findViewById(R.id.btn_sure).performClick();
        assertFalse(notice.isShowing());
        // The notice must not come back when the screen returns through stop, restart and resume.
        mainScreen.pause().stop().restart().start().resume();
        Host.runFor(300);
        assertNull(showing(NoticeDialog.class));

        assertTrue(shown(main) instanceof HomeFragment);
        // The two arrays are parallel: each tab id is paired with the fragment it shows. They end
        // on ll_first, so the screen is back on home before recreate.
        int[] tabs = {R.id.ll_two, R.id.ll_three, R.id.ll_four, R.id.ll_first};
        Class<?>[] fragments = {ModelFragment.class, ControlBlueFragment.class, PersonFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            Host.runFor(100);
            assertTrue(fragments[i].isInstance(shown(main)));
        }
        mainScreen.recreate(); // turning the phone: one fragment per tab, not the old ones and new ones
        Host.runFor(300);
        // Exactly one HomeFragment after recreate shows that the restored fragments are reused
        // instead of being added a second time.
        assertEquals(1, mainScreen.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment).count());
    }

    @Test
    public void aNetworkChangeWithWifiAndMobileDataStartsTheWifiLink() {
        Host.freshProcess(); // the receiver reads the settings through MyApp.getInstance()
        main(0);
        // Stored before the broadcast, so the receiver finds this setting when the network change
        // arrives.
        PreferencesUtils.putInt(app, SpParam.CONNECTOR, 1); // Wi-Fi cutter; the phone has Wi-Fi and mobile data
        // Services started while MainActivity opened are cleared, so only a service started by the
        // broadcast can be seen.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The result of the wait is not asserted. On a timeout, started is null and the assertion
        // below fails on the class name instead.
        Host.waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BluetoothService.class.getName(), started == null ? null : started.getComponent().getClassName());
    }

    @Test
    public void aNewerVersionForcesTheUpdateAndClosingItExits() {
        // A version above the app's triggers the update. The finally block restores the seed
        // version so the shared backend offers no update to the other tests.
        backend.setAppVersion("999", "9.9.9");
        try {
            MainActivity main = main(0);
            assertTrue(Host.waitUntil(() -> showing(UpdateDialog.class) != null));
            UpdateDialog update = showing(UpdateDialog.class);
            // Not cancelable means back or a tap outside cannot dismiss the update, which leaves
            // only the close button, and that button exits.
            assertFalse(shadowOf(update).isCancelable());
            assertEquals("9.9.9", ((TextView) update.findViewById(R.id.tv_version)).getText().toString());
            assertEquals(0, Host.exitStatus(() -> update.findViewById(R.id.iv_dismiss).performClick()));
            assertTrue(main.isFinishing());
        } finally {
            backend.setAppVersion("1", "1.0");
        }
    }

    @Test
    public void homeShowsBannersAndHotModelsAndABannerLinkOpensTheBrowser() {
        MainActivity main = main(0);
        View home = shown(main).getView();
        // The Banner's first child is taken as its ViewPager; the pager's adapter appears once the
        // banner data has loaded.
        ViewPager pager = (ViewPager) ((Banner) home.findViewById(R.id.banner)).getChildAt(0);
        RecyclerView hot = home.findViewById(R.id.rcl_view_hot);
        // Both counts come from the backend seed: two banners and three hot models.
        assertTrue(Host.waitUntil(() -> pager.getAdapter() != null && hot.getAdapter().getItemCount() == 3));
        assertEquals(2, pager.getAdapter().getCount());
        // The pause lets the hot list lay out its rows before their texts are read.
        Host.runFor(100);
        assertTrue(Host.texts(hot).contains("iPhone 15"));

        // Tapping the first page opens BrowserActivity with the banner's link in the url extra.
        pager.getChildAt(0).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertTrue(browser.getStringExtra("url").endsWith("/files/html/promo.html"));
    }

    @Test
    public void meTabShowsTheAccountAndUnreadMarksClearsTheCacheAndLogsOut() {
        MainActivity main = main(R.id.ll_four);
        View me = shown(main).getView();
        TextView badge = me.findViewById(R.id.tv_message_count);
        // account is the backend's own map for the shop, so the Me tab is checked against the very
        // data it was served.
        Map<String, Object> account = backend.account(SHOP);
        String unread = String.valueOf(account.get("count"));
        // tv_id filling marks that the account has loaded. The badge may stay hidden when there is
        // nothing unread: with a count of 3 it must show 3, and while it is hidden the count must
        // be 0.
        assertTrue(Host.waitUntil(() -> ((TextView) me.findViewById(R.id.tv_id)).length() > 0
                && (badge.isShown() ? unread.equals(badge.getText().toString()) : "0".equals(unread))));
        assertEquals(account.get("nick_name"), ((TextView) me.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("No:" + SHOP, ((TextView) me.findViewById(R.id.tv_id)).getText().toString());
        // Each marker is shown exactly when its backend flag is above 0.
        assertEquals(((Number) account.get("is_read")).intValue() > 0, me.findViewById(R.id.iv_is_read).isShown());
        assertEquals(((Number) account.get("is_new_order")).intValue() > 0, me.findViewById(R.id.iv_order_is_read).isShown());

        me.findViewById(R.id.ll_clear_cache).performClick();
        assertToast(R.string.success);

        me.findViewById(R.id.ll_exit).performClick();
        // Cancel comes first: the dialog closes and nothing is started. A second exit is then
        // confirmed.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.string.cancle);
        assertNull(shadowOf(main).getNextStartedActivity());
        me.findViewById(R.id.ll_exit).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.string.sure);
        assertTrue(main.isFinishing());
        assertTrue(started(main, LoginActivity.class));
        // The defaults differ from the expected values, so a missing key fails instead of passing:
        // IS_LOGIN must read back 0 and token must read back empty.
        assertEquals(0, PreferencesUtils.getInt(app, SpParam.IS_LOGIN, 1));
        assertEquals("", PreferencesUtils.getString(app, "token", "x"));
    }

    @Test
    public void changingThePasswordChecksTheOldOneAndLogsOut() throws Exception {
        MainActivity main = main(R.id.ll_four);
        shown(main).getView().findViewById(R.id.ll_change_password).performClick();
        Activity change = Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText old = change.findViewById(R.id.et_old_password);
        // An empty old password is refused with a toast.
        change.findViewById(R.id.tv_sure).performClick();
        assertToast(R.string.please_enter_old_password);

        old.setText("Wrong#1");
        ((EditText) change.findViewById(R.id.et_new_password)).setText("Shop#2025");
        change.findViewById(R.id.tv_sure).performClick();
        assertToast(R.string.old_password_error);
        // A wrong old password must leave the stored password unchanged in the backend.
        assertEquals("Shop#2024", backend.account(SHOP).get("password"));

        old.setText("Shop#2024");
        change.findViewById(R.id.tv_sure).performClick();
        try {
            // A successful change ends on LoginActivity. The try block makes sure the password is
            // put back even when these checks fail.
            assertTrue(Host.waitUntil(() -> started(change, LoginActivity.class)));
            assertEquals("Shop#2025", backend.account(SHOP).get("password"));
            assertToast(R.string.success);
            assertEquals("", PreferencesUtils.getString(app, SpParam.USER_ID, "x"));
            assertTrue(main.isFinishing());
        } finally {
            // The seed password again, for the other tests.
            HttpURLConnection c = (HttpURLConnection) new URL(backend.apiBase() + "user/reset_pass").openConnection();
            c.setDoOutput(true);
            // The form body is URL-encoded, which is why the passwords contain escaped characters.
            c.getOutputStream().write("uid=101&old_password=Shop%232025&new_password=Shop%232024".getBytes("UTF-8"));
            assertEquals(200, c.getResponseCode());
        }
    }

    /** The store screen as LoginActivity opens it for an account without a store profile (type 1). */
    private MyStoreActivity store() {
        // The login result itself is unused; the call leaves behind the session that the store
        // screen loads with.
        login();
        Intent intent = new Intent(app, MyStoreActivity.class).putExtra("type", 1);
        MyStoreActivity store = Robolectric.buildActivity(MyStoreActivity.class, intent).setup().get();
        // tv_company filling from the backend marks the store screen as loaded.
        Host.waitUntil(() -> ((TextView) store.findViewById(R.id.tv_company)).length() > 0);
        return store;
    }

    /** Opens a picker of the store screen, turns its two wheels and confirms. */
    private void pick(Activity store, int field, int first, int second) {
        store.findViewById(field).performClick();
        View decor = store.getWindow().getDecorView();
        // The first NumberPicker in the window is the left wheel, and the view right after it in
        // the same row is the right wheel.
        NumberPicker wheel = Host.find(decor, NumberPicker.class, null);
        ViewGroup row = (ViewGroup) wheel.getParent();
        // The values are wheel indices. The assertions below show days counted from Monday as 0
        // and hours in half-hour steps: 0 and 4 give Mon-Fri, and 18 and 36 give 09:00-18:00.
        wheel.setValue(first);
        ((NumberPicker) row.getChildAt(row.indexOfChild(wheel) + 1)).setValue(second);
        clickText(decor, R.string.sure);
    }

    @Test
    public void theStoreProfileIsFilledInAndSavedThenMainOpens() throws Exception {
        // Granted before store() opens the screen, so the screen is allowed to ask for location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MyStoreActivity store = store();
        // One network fix gives the coordinates; country and city are typed.
        LocationManager lm = (LocationManager) store.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(40.42);
        fix.setLongitude(-3.7);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The fix goes to listeners on the network provider, which was enabled just before. Its
        // latitude is what the save later sends as lat.
        shadowOf(lm).simulateLocation(fix);
        Host.runFor(200);
        ((EditText) store.findViewById(R.id.tv_country)).setText("Spain");
        ((EditText) store.findViewById(R.id.tv_city)).setText("Madrid");

        // The logo comes back from the system picker.
        store.findViewById(R.id.iv_image).performClick();
        Intent picker = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // The content Uri is registered with the bytes of a 60 by 40 PNG, so opening it through
        // the content resolver reads a real image.
        Uri logo = Uri.parse("content://com.android.externalstorage.documents/document/primary%3Alogo.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(logo, new ByteArrayInputStream(png.toByteArray()));
        // The picker result returns that Uri as if the user had chosen it.
        shadowOf(store).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(logo));

        pick(store, R.id.tv_week1, 0, 4);
        pick(store, R.id.tv_business_hours1, 18, 36);
        pick(store, R.id.tv_week2, 5, 6);
        pick(store, R.id.tv_business_hours2, 20, 28);
        // The image as it stood before saving, so the test can show the save replaced it.
        Object before = ((Map<?, ?>) backend.account(SHOP).get("store")).get("img");

        store.findViewById(R.id.tv_save).performClick();
        // The save is awaited through the started MainActivity, and only then is the backend
        // account read.
        assertTrue(Host.waitUntil(() -> started(store, MainActivity.class)));
        assertTrue(store.isFinishing());
        Map<?, ?> saved = (Map<?, ?>) backend.account(SHOP).get("store");
        assertEquals("Mon-Fri 09:00-18:00", saved.get("business_time"));
        assertEquals("Sat-Sun 10:00-14:00", saved.get("week_time"));
        assertEquals("40.42", saved.get("lat"));
        assertEquals("Madrid", saved.get("city"));
        assertNotEquals(before, saved.get("img"));
    }

    @Test
    public void theStoreProfileRefusesAnEmptyNameAndOffersLocationSettings() {
        // With location turned off, opening the store screen offers the location settings.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        MyStoreActivity store = store();
        View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Host.texts(offer).contains(app.getString(R.string.open_location_service)));
        // Tapping Open starts the system location settings for a result.
        clickText(offer, R.string.open);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(store).getNextStartedActivityForResult().intent.getAction());

        Object name = ((Map<?, ?>) backend.account(SHOP).get("store")).get("store_name");
        ((EditText) store.findViewById(R.id.tv_company)).setText("  ");
        store.findViewById(R.id.tv_save).performClick();
        assertToast(R.string.b_store_company_please);
        assertEquals(name, ((Map<?, ?>) backend.account(SHOP).get("store")).get("store_name"));
    }
}
