/*
 * Logs in as the seeded store and opens screens directly with Robolectric. It first checks that
 * every activity in the manifest reaches RESUMED with the extras its callers would pass, then
 * checks several screens in detail: message detail, the first-time store form, settings and the
 * confirm popup. Extras are kept in a Bundle map keyed by each screen's simple class name. open()
 * fills that map and then starts the screen from it, and the manifest loop reads entries from it.
 * Bean values for those extras come from the backend over HTTP and are parsed with Gson into the
 * app's own bean classes.
 */
package com.selnolin.lensuncustomizpro.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selnolin.lensuncustomizpro.Host;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.FeedBackListBean;
import com.selnolin.lensuncustomizpro.bean.InfoBean;
import com.selnolin.lensuncustomizpro.bean.ModelDetailsBean;
import com.selnolin.lensuncustomizpro.bean.OrderListBean;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.dialog.DialogPop;
import com.selnolin.lensuncustomizpro.ui.activity.login.LoginActivity;
import com.selnolin.lensuncustomizpro.ui.activity.login.LoginSettingActivity;
import com.selnolin.lensuncustomizpro.ui.activity.main.MainActivity;
import com.selnolin.lensuncustomizpro.ui.activity.message.MessageInfoActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.ChooseLanguageActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.NetWorkActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.SettingActivity;
import com.selnolin.lensuncustomizpro.ui.activity.order.MyStoreActivity;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every activity of the manifest opens; the screens nothing starts (shared/jobs.md section D) that call the backend. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One Bundle per screen's simple class name; a later extras() call for the same screen
     * replaces the earlier one.
     */
    private final Map<String, Bundle> extras = new HashMap<>();
    private BackendServer backend;

    @Before
    public void logIn() {
        // The backend is fetched before the process is reset, and the login below runs on the new
        // Application.
        backend = Host.backend();
        // One process, one Application on a device; here every test makes a new one.
        Host.freshProcess();
        // Logging in as the seeded store must lead to MainActivity.
        logIn("shop@mail.example", "Shop#2024", MainActivity.class);
    }

    @Test
    public void everyDeclaredActivityOpens() throws Exception {
        // The extras the app's callers pass, made from the backend's answers as those callers get them: an
        // order already seen, of a customer whose messages are read, and a read feedback, so that opening
        // their screens changes nothing on the backend.
        OrderListBean.DataDTO.ListDTO order = post(OrderListBean.class, "index/business_order_list",
                "uid=101&order_no=SO202405020002").data.list.get(0);
        // The first design of model 11, passed as the cut screen's design.
        InfoBean design = post(ModelDetailsBean.class, "index/category_info", "id=11").getData().getInfo().get(0);
        // Files are served next to the API: the base with /api/mobile/ replaced by /files/.
        String files = backend.apiBase().replace("/api/mobile/", "/files/");
        extras("ModelDrawListActivity", "id", "11", "name", "iPhone 15");
        extras("ModelCutActivity", "id", "11", "name", "iPhone 15", "infoBean", design);
        extras("ModelUseEndActivity", "material", "", "design", design.getFilm_name(), "size", design.getSize());
        extras("ModelPrintActivity", "id", order.cid, "name", order.cname, "order_no", order.order_no,
                "infoBean", order.category_info.info.get(0), "orderBean", order);
        extras("OrderDetailsActivity", "orderBean", order);
        extras("MessageReplyDetailsActivity", "id", "", "cid", order.uid);
        // Picks the first feedback with status 0. get() throws if the seed has none, failing the
        // test here.
        extras("FeedbackDetailsActivity", "position", 0, "feedBackListBean", post(FeedBackListBean.class,
                "user/feedback_list", "uid=101").getData().getList().stream().filter(f -> f.getStatus() == 0).findFirst().get());
        extras("AboutUsActivity", "TYPE", 5, "TITLE", app.getString(R.string.details));
        extras("VideoPlayActivity", "videoUrl", files + "video/register_en.mp4");
        extras("BrowserActivity", "url", files + "html/promo.html", "title", app.getString(R.string.details));
        // Nothing starts MessageInfoActivity, and it reads these two unconditionally.
        extras("MessageInfoActivity", "TYPE", "1", "ID", "1");
        // AndPermission starts its PermissionActivity with the permissions asked for.
        PermissionActivity.requestPermission(app, new String[]{Manifest.permission.CAMERA}, null);
        // getNextStartedActivity removes that start from the shadow's queue, and only its extras
        // are kept.
        extras.put("PermissionActivity", shadowOf(app).getNextStartedActivity().getExtras());

        List<ActivityController<?>> opened = new ArrayList<>();
        // GET_ACTIVITIES fills in the activities declared in the manifest.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            // asSubclass throws if a declared class is not an Activity.
            Class<? extends Activity> c = Class.forName(info.name).asSubclass(Activity.class);
            Intent intent = new Intent(app, c);
            // Screens without an entry are started with a bare Intent.
            if (extras.containsKey(c.getSimpleName())) intent.putExtras(extras.get(c.getSimpleName()));
            // Inserting at index 0 keeps the newest first, so the screens are torn down in reverse
            // order of opening.
            opened.add(0, Robolectric.buildActivity(c, intent).setup());
            // The lifecycle monitor must report RESUMED after setup(); the failure message names
            // the class.
            assertEquals(info.name, Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(opened.get(0).get()));
            Host.runFor(300); // its requests are answered and shown
        }
        // Once the background work (the print preview) is done, every screen is left, so that none stays
        // subscribed to the app's events in later tests.
        Host.runFor(1000);
        // Waits until AsyncTask's pool has no running task. The cast assumes that
        // THREAD_POOL_EXECUTOR is a ThreadPoolExecutor.
        Host.waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // Runs whatever the background work posted back to the main thread, so it runs before the
        // screens are destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes each screen through pause, stop and destroy in turn.
        for (ActivityController<?> screen : opened) screen.pause().stop().destroy();
    }

    @Test
    public void messageInfoShowsTheNoticeOrTheNewsItem() {
        // TYPE 1 with ID 1 opens a notice; TYPE 2 with the same ID opens a news item.
        MessageInfoActivity notice = open(MessageInfoActivity.class, "TYPE", "1", "ID", "1");
        assertEquals(app.getString(R.string.details), Host.text(notice, R.id.tv_title));
        assertTrue(Host.waitUntil(() -> Host.text(notice, R.id.tv_message_title).equals("Service notice")));
        assertEquals("2024-05-01 08:00:00", Host.text(notice, R.id.tv_message_time));
        // The notice content is expected as its raw HTML string, tags included.
        assertEquals("<p>New designs for the Galaxy S24 are available.</p>", Host.text(notice, R.id.tv_message_content));

        MessageInfoActivity news = open(MessageInfoActivity.class, "TYPE", "2", "ID", "1");
        assertTrue(Host.waitUntil(() -> Host.text(news, R.id.tv_message_title).equals("Firmware 4.20 released")));
        assertEquals("Firmware 4.20 improves cutting accuracy on thick film.", Host.text(news, R.id.tv_message_content));
    }

    @Test
    public void newShopCompletesItsBasicInfoAndGoesToMain() throws Exception {
        String email = "south@mail.example";
        // Registering needs a fresh e-mail code; the backend keeps the last one sent, and
        // lastCode() reads it back.
        post(Map.class, "index/get_email_code", "email=" + email);
        // Both passwords are URL-encoded in the form, with %23 standing for '#'.
        post(Map.class, "public/register", "user_name=" + email + "&agent=AG2002&machine_number=2402200001&verify_code="
                + backend.lastCode(email) + "&password=South%232024&confirm_password=South%232024");
        // A new account logs in to MyStoreActivity rather than MainActivity.
        logIn(email, "South#2024", MyStoreActivity.class);

        LoginSettingActivity form = open(LoginSettingActivity.class);
        // The store-id field shows the account's login e-mail.
        assertEquals(email, Host.text(form, R.id.tv_store_id));
        View sure = form.findViewById(R.id.rl_sure);
        int[] fields = {R.id.et_store_nickname, R.id.et_store_tv_country, R.id.et_store_tv_city,
                R.id.et_store_tv_street, R.id.et_store_tv_email, R.id.et_store_tv_phone};
        String[] values = {"South Phones", "Portugal", "Lisboa", "Rua Augusta 5", "shop.south@mail.example", "+351 900 000 001"};
        for (int i = 0; i < fields.length; i++) {
            // Checked before each field is filled, so the button stays disabled until all six are
            // set, even with five of them filled.
            assertFalse(sure.isEnabled()); // country, city, e-mail and phone are required
            ((TextView) form.findViewById(fields[i])).setText(values[i]);
        }
        assertTrue(sure.isEnabled());
        ((TextView) form.findViewById(R.id.et_store_tv_city)).setText("");
        // Clearing just the city disables the button again.
        assertFalse(sure.isEnabled());
        ((TextView) form.findViewById(R.id.et_store_tv_city)).setText("Lisboa");

        sure.performClick();
        // Submitting starts MainActivity and finishes the form.
        Host.started(MainActivity.class);
        assertTrue(form.isFinishing());
        Map<String, Object> saved = backend.account(email);
        String[] keys = {"nick_name", "country", "city", "address", "email", "phone"};
        // The keys line up with the six fields; the street field is stored as address.
        for (int i = 0; i < keys.length; i++) assertEquals(values[i], saved.get(keys[i]));
    }

    @Test
    public void settingOpensLanguageAndNetworkAndLogsOut() {
        SettingActivity setting = open(SettingActivity.class);
        // The language row shows English.
        assertEquals(app.getString(R.string.english), Host.text(setting, R.id.tv_language));
        setting.findViewById(R.id.rl_language).performClick();
        // The language row starts the chooser with type 0; -1 is only the default for a missing
        // extra.
        assertEquals(0, Host.started(ChooseLanguageActivity.class).getIntExtra("type", -1));
        setting.findViewById(R.id.rl_network).performClick();
        Host.started(NetWorkActivity.class);

        setting.findViewById(R.id.tv_exit).performClick();
        // Logging out must be confirmed in the dialog.
        Host.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.sure));
        Host.started(LoginActivity.class);
        // The defaults -1 and "x" differ from the expected values, so these checks prove that
        // logout wrote a 0 and an empty user id.
        assertEquals(0, PreferencesUtils.getInt(app, SpParam.IS_LOGIN, -1));
        assertEquals("", PreferencesUtils.getString(app, SpParam.USER_ID, "x"));
    }

    /** The confirm popup nothing shows yet draws its text in the colour resource it is given. */
    @Test
    public void confirmPopupTextTakesTheColourResourceGiven() {
        DialogPop pop = new DialogPop(app).setContentColor(R.color.theme);
        // setContentColor takes a resource id, and the text ends up in the colour that id resolves
        // to.
        assertEquals(app.getColor(R.color.theme), ((TextView) pop.findViewById(R.id.content)).getCurrentTextColor());
    }

    // ---- helpers ----

    private void logIn(String user, String password, Class<?> next) {
        LoginActivity login = open(LoginActivity.class);
        ((TextView) login.findViewById(R.id.et_phone)).setText(user);
        ((TextView) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.tv_login).performClick();
        // Fails if the login does not start the expected next screen.
        Host.started(next);
    }

    /** Starts the screen with these extras (a name, then a String, int or Serializable value). */
    private <T extends Activity> T open(Class<T> c, Object... pairs) {
        extras(c.getSimpleName(), pairs);
        // The extras are stored first, so the Intent reads back exactly the Bundle just built.
        return Robolectric.buildActivity(c, new Intent(app, c).putExtras(extras.get(c.getSimpleName()))).setup().get();
    }

    private void extras(String screen, Object... pairs) {
        Bundle b = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            // Integer values become int extras; anything else is cast to Serializable, so another
            // type throws ClassCastException. An odd number of arguments runs past the array's
            // end.
            if (pairs[i + 1] instanceof Integer) b.putInt((String) pairs[i], (Integer) pairs[i + 1]);
            else b.putSerializable((String) pairs[i], (Serializable) pairs[i + 1]);
        }
        extras.put(screen, b);
    }

    /** What the backend answers on this endpoint, read into the app's bean. */
    private <T> T post(Class<T> bean, String endpoint, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.apiBase() + endpoint).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form as its body. The form text
        // is sent as given, so callers must encode it themselves.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // An HTTP error status makes getInputStream throw IOException, which fails the test.
        try (Reader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
            return new Gson().fromJson(in, bean);
        }
    }
}
