/*
 * Drives the account screens through their real activities against the backend from Host. Each
 * test opens screens with Robolectric, sets field texts directly and taps views. It then checks
 * the toast, the next started activity, saved preferences or the backend's records. The helpers
 * chain: login and register go through LoginActivity, click checks which activity a tap started
 * and opens it with that intent, and machineIdRead feeds the registration screen. Tests that
 * change the static HttpIP.IP restore it in finally.
 */
package com.selnolin.lensuncustomizpro.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.Host;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.application.MyApp;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.ui.activity.login.ForgetPasswordActivity;
import com.selnolin.lensuncustomizpro.ui.activity.login.GuideActivity;
import com.selnolin.lensuncustomizpro.ui.activity.login.LoginActivity;
import com.selnolin.lensuncustomizpro.ui.activity.login.RegisterActivity;
import com.selnolin.lensuncustomizpro.ui.activity.main.MainActivity;
import com.selnolin.lensuncustomizpro.ui.activity.message.VideoPlayActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.AboutUsActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.ChooseLanguageActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.MyMaterialCount2Activity;
import com.selnolin.lensuncustomizpro.ui.activity.order.MyStoreActivity;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import backend.BackendServer;
import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2–J8: guide, log in, register, registration video, documents, forgotten password, language. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer backend = Host.backend();

    /** MyApp.getInstance() keeps the first test's application; point it at this test's one. */
    @Before
    public void currentApp() throws Exception {
        Host.freshProcess();
    }

    /**
     * setup() takes the activity through create, start and resume, so it is showing when this
     * returns.
     */
    private static <T extends Activity> T open(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private <T extends Activity> T open(Class<T> c) {
        return open(c, new Intent(app, c));
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Taps the view, has Host.started check that the tap started the target, and opens the target
     * with that same intent so it gets the extras the tap set.
     */
    private <T extends Activity> T click(Activity from, int id, Class<T> to) {
        tap(from, id);
        return open(to, Host.started(to));
    }

    private void toast(int res) {
        Host.toast(app.getString(res));
    }

    /**
     * Sets the text directly; no key events or focus changes take place.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Leaves the outcome to the caller, which checks the toast or the activity started.
     */
    private LoginActivity login(String user, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_phone, user);
        type(login, R.id.et_pwd, password);
        tap(login, R.id.tv_login);
        return login;
    }

    /** The cutter's ID reply, as BluetoothService hands it to the screen. */
    private static void machineIdRead(String id) {
        // The static is set before the post, so whatever handles the event reads the new ID.
        Consts.DEVICE_LOCAL_NUMBER = id;
        EventBus.getDefault().post(new Event<>(8));
    }

    /** Registers with agent AG1001 through Login's register screen. */
    private void register(String email, String machine, String password) {
        // The steps follow the form: agent number, machine ID, e-mail, then the code, read from
        // the backend only after the sent-code toast has appeared.
        RegisterActivity reg = click(open(LoginActivity.class), R.id.tv_register, RegisterActivity.class);
        type(reg, R.id.et_agent_no, "AG1001");
        machineIdRead(machine);
        assertEquals(machine, Host.text(reg, R.id.tv_machine_id));
        type(reg, R.id.et_email, email);
        tap(reg, R.id.tv_code_get_btn);
        toast(R.string.register_verification_code_toast);
        type(reg, R.id.et_code, backend.lastCode(email));
        type(reg, R.id.et_set_password, password);
        type(reg, R.id.et_confirm_password, password);
        ((CheckBox) reg.findViewById(R.id.cb_checked)).setChecked(true);
        // Without the checked agreement box this tap is refused first, as
        // registerRefusesMissingOrWrongFields shows.
        tap(reg, R.id.tv_register);
        toast(R.string.success);
        // A successful registration closes the screen.
        assertTrue(reg.isFinishing());
    }

    @Test
    public void guidePagesThroughTheServersPicturesAndEntersLogin() {
        GuideActivity guide = open(GuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        View enter = guide.findViewById(R.id.tv_enter);
        // Opening the guide already saves IS_FIRST as 1.
        assertEquals(1, PreferencesUtils.getInt(app, SpParam.IS_FIRST, 0));
        // The pages come from the server, so the adapter appears only after the reply; two
        // pictures give two pages.
        assertTrue(Host.waitUntil(() -> pager.getAdapter() != null));
        assertEquals(2, pager.getAdapter().getCount());
        ImageView first = (ImageView) pager.getChildAt(0);
        assertTrue(Host.waitUntil(() -> first.getDrawable() instanceof BitmapDrawable));
        // The enter button stays hidden until the last page is shown.
        assertEquals(View.GONE, enter.getVisibility());

        pager.setCurrentItem(1);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        Host.started(LoginActivity.class);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void completeAccountLogsInToMain() {
        LoginActivity login = login("shop@mail.example", "Shop#2024");
        Intent main = Host.started(MainActivity.class);
        assertTrue(login.isFinishing());
        // User ID and token come from the login reply; the token must match the backend's record
        // for that account.
        assertEquals("101", PreferencesUtils.getString(app, SpParam.USER_ID, ""));
        assertEquals(backend.account("shop@mail.example").get("token"), PreferencesUtils.getString(app, "token", ""));
        assertEquals("2401150001", Consts.DEVICE_BACK_NUMBER);
        open(MainActivity.class, main);
        // IS_LOGIN is checked only once MainActivity has been opened.
        assertEquals(1, PreferencesUtils.getInt(app, SpParam.IS_LOGIN, 0));
    }

    @Test
    public void loginRefusalsAreShown() {
        // An empty e-mail is refused before any request; a wrong password and an unknown account
        // follow, each with its own toast.
        LoginActivity login = login("", "x");
        toast(R.string.login_input_email);
        type(login, R.id.et_phone, "shop@mail.example");
        type(login, R.id.et_pwd, "wrong");
        tap(login, R.id.tv_login);
        toast(R.string.login_error);
        type(login, R.id.et_phone, "nobody@mail.example");
        tap(login, R.id.tv_login);
        toast(R.string.login_error_not_exist);
        // After all three refusals the screen stays open and no token has been saved.
        assertTrue(!login.isFinishing() && PreferencesUtils.getString(app, "token", "").isEmpty());
    }

    @Test
    public void newShopRegistersAndLogsInToTheStoreProfile() {
        register("newshop@mail.example", "2401150002", "New#2024");
        // The backend stored the machine ID the registration screen read.
        assertEquals("2401150002", backend.account("newshop@mail.example").get("machine_number"));

        login("newshop@mail.example", "New#2024");
        Intent store = Host.started(MyStoreActivity.class);
        // A newly registered account lands on the store screen, opened with type 1, instead of
        // MainActivity.
        assertEquals(1, store.getIntExtra("type", 0));
        open(MyStoreActivity.class, store);
    }

    @Test
    public void registerRefusesMissingOrWrongFields() {
        RegisterActivity reg = open(RegisterActivity.class);
        // The checks come in a fixed order: agreement box, machine ID, matching passwords, then
        // the agent and code, which the last toast refuses.
        tap(reg, R.id.tv_register);
        toast(R.string.agree_policy);
        ((CheckBox) reg.findViewById(R.id.cb_checked)).setChecked(true);
        type(reg, R.id.et_agent_no, "AG1001");
        tap(reg, R.id.tv_register);
        toast(R.string.register_machine_id_hite);

        machineIdRead("2401150002");
        type(reg, R.id.et_email, "stranger@mail.example");
        type(reg, R.id.et_code, "123456");
        type(reg, R.id.et_set_password, "a");
        type(reg, R.id.et_confirm_password, "b");
        tap(reg, R.id.tv_register);
        toast(R.string.register_confirm_password_two);
        type(reg, R.id.et_confirm_password, "a");
        tap(reg, R.id.tv_register);
        toast(R.string.register_verification_daili_error);
        // The refused registration left no account in the backend.
        assertNull(backend.account("stranger@mail.example"));
    }

    @Test
    public void registrationVideoStartsTheServersCourseInThePlayer() {
        VideoPlayActivity play = click(open(RegisterActivity.class), R.id.ll_video_register, VideoPlayActivity.class);
        String url = play.getIntent().getStringExtra("videoUrl");
        // The URL is built from the API base: a base ending in /api/mobile/ becomes one ending in
        // /files/video/register_en.mp4.
        assertEquals(backend.apiBase().replace("/api/mobile/", "/files/video/register_en.mp4"), url);
        JzvdStd player = play.findViewById(R.id.videoplayer);
        assertEquals(url, player.jzDataSource.getCurrentUrl());

        // on mobile data the app asks first; confirmed, the player starts on that URL
        Host.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.sure));
        // Either state passes, since preparing may already be over when the condition is checked.
        assertTrue(Host.waitUntil(() -> player.state == Jzvd.STATE_PREPARING || player.state == Jzvd.STATE_PLAYING));
    }

    @Test
    public void agreementAndPrivacyPolicyOpenInAWebView() {
        RegisterActivity reg = open(RegisterActivity.class);
        int[] links = {R.id.tv_yonghuxieyi, R.id.tv_yinsizhengce};
        String[] titles = {"User Agreement", "Privacy Policy"};
        // Each link opens its own document screen from the same register screen; the web view
        // joins ll_web only after the page arrives.
        for (int i = 0; i < 2; i++) {
            AboutUsActivity doc = click(reg, links[i], AboutUsActivity.class);
            ViewGroup web = doc.findViewById(R.id.ll_web);
            assertTrue(Host.waitUntil(() -> web.getChildCount() == 1));
            // The page reaches the web view through loadDataWithBaseURL; the HTML is the assertion
            // message, so a failure prints it.
            String html = shadowOf((WebView) web.getChildAt(0)).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains(titles[i]));
        }
    }

    @Test
    public void forgottenPasswordIsResetWithAnEmailCodeAndEndsTheOldSession() {
        register("third@mail.example", "2401150003", "Third#2024");
        login("third@mail.example", "Third#2024");
        Host.started(MyStoreActivity.class);
        assertTrue(!PreferencesUtils.getString(app, "token", "").isEmpty());

        ForgetPasswordActivity forget = click(open(LoginActivity.class), R.id.tv_forget_password, ForgetPasswordActivity.class);
        type(forget, R.id.et_email, "third@mail.example");
        tap(forget, R.id.tv_code_get_btn);
        toast(R.string.register_verification_code_toast);
        String code = backend.lastCode("third@mail.example");
        // A code certain to differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        type(forget, R.id.et_code, code.equals("000000") ? "111111" : "000000");
        type(forget, R.id.et_set_password, "Third#2025");
        type(forget, R.id.et_confirm_password, "Third#2025");
        tap(forget, R.id.tv_register);
        toast(R.string.register_verification_code_error);
        type(forget, R.id.et_code, code);
        tap(forget, R.id.tv_register);
        toast(R.string.success);
        assertTrue(forget.isFinishing());

        // the session from before the reset is refused (401): the app logs out to Login
        open(MyMaterialCount2Activity.class);
        Host.started(LoginActivity.class);
        // The defaults x and -1 prove the values were reset, not merely never written.
        assertEquals("", PreferencesUtils.getString(app, "token", "x"));
        assertEquals(0, PreferencesUtils.getInt(app, SpParam.IS_LOGIN, -1));

        // After the reset the old password is refused and the new one logs in.
        login("third@mail.example", "Third#2024");
        toast(R.string.login_error);
        login("third@mail.example", "Third#2025");
        Host.started(MyStoreActivity.class);
    }

    @Test
    public void networkFailureLeavesGuideAndDocumentEmpty() {
        String ip = HttpIP.IP;
        // Every request now goes to loopback port 1 and fails to connect; the static is restored
        // in finally because later tests share it.
        HttpIP.IP = "http://127.0.0.1:1/api/mobile/";
        try {
            GuideActivity guide = open(GuideActivity.class);
            toast(R.string.check_network);
            assertNull(((ViewPager) guide.findViewById(R.id.vp_guide)).getAdapter());
            assertEquals(View.GONE, guide.findViewById(R.id.tv_enter).getVisibility());

            // The same failure leaves the document screen empty: its content hidden and no web
            // view added.
            AboutUsActivity doc = open(AboutUsActivity.class, new Intent(app, AboutUsActivity.class).putExtra("TYPE", 5));
            toast(R.string.check_network);
            assertEquals(View.GONE, doc.findViewById(R.id.ll_view).getVisibility());
            assertEquals(0, ((ViewGroup) doc.findViewById(R.id.ll_web)).getChildCount());
        } finally {
            HttpIP.IP = ip;
        }
    }

    private static View row(Activity a, int position) {
        RecyclerView rows = a.findViewById(R.id.rv_info);
        // Six language rows every time; the view at the position is returned for tapping.
        assertEquals(6, rows.getAdapter().getItemCount());
        return Host.item(rows, position);
    }

    @Test
    public void chosenLanguageRestartsLoginInThatLanguage() {
        ChooseLanguageActivity choose = click(open(LoginActivity.class), R.id.ll_language, ChooseLanguageActivity.class);
        // Row 1 saves language 2 and row 3 saves 4, the position plus one in both cases shown.
        row(choose, 1).performClick();
        assertEquals("2", PreferencesUtils.getString(app, SpParam.LANGUAGE, ""));
        Intent next = Host.started(LoginActivity.class);
        // Exactly new task plus clear task, with no other flag, so Login restarts alone.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        LoginActivity login = open(LoginActivity.class, next);
        assertEquals("Iniciar sesión", Host.text(login, R.id.tv_login));
        assertEquals("Español", Host.text(login, R.id.tv_language));

        choose = click(login, R.id.ll_language, ChooseLanguageActivity.class);
        row(choose, 5).performClick();
        login = open(LoginActivity.class, Host.started(LoginActivity.class));
        assertEquals("Se connecter", Host.text(login, R.id.tv_login));
        assertEquals("Français", Host.text(login, R.id.tv_language));
    }

    @Test
    public void languageChosenOnTheRegisterScreenReopensItInThatLanguage() {
        RegisterActivity reg = click(open(LoginActivity.class), R.id.tv_register, RegisterActivity.class);
        row(click(reg, R.id.tv_language, ChooseLanguageActivity.class), 3).performClick();
        assertEquals("4", PreferencesUtils.getString(app, SpParam.LANGUAGE, ""));
        Intent next = Host.started(RegisterActivity.class);
        // From Register the restart uses only clear-top, and no second activity is started.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertNull(shadowOf(app).getNextStartedActivity());
        reg = open(RegisterActivity.class, next);
        assertEquals("Регистрация", Host.text(reg, R.id.tv_register));
        assertEquals("Русский", Host.text(reg, R.id.tv_language));
    }

    /** A user who cancels the progress of a machine-ID read sees it again on the next read. */
    @Test
    public void cancelledProgressShowsAgainOnTheNextMachineIdRead() {
        RegisterActivity reg = open(RegisterActivity.class);
        tap(reg, R.id.tv_check_btn);
        // The screen's own dialog field; idling the main looper after the cancel lets its cancel
        // handling run before the next tap.
        reg.dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        tap(reg, R.id.tv_check_btn);
        assertTrue(reg.dialog.isShowing());
    }
}
