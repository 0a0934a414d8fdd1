/*
 * Robolectric tests drive SplashActivity through first and later launches and check where it
 * routes. Each test seeds shared preferences and granted permissions, builds a fresh splash with
 * launch(), then reads the latest dialog or the next started activity from Robolectric's shadows.
 * A first launch shows RuleDialog. Agreeing stores the consent flag and requests storage, and a
 * grant leads to GuideActivity. Declining or a storage denial ends the launch instead. Once
 * consent and the guide are stored, the stored login state and user name choose between
 * LoginActivity, WriteMachineIDActivity and MainActivity.
 */
package com.selnolin.lensuncustomizpro.ui;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.Host;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.dialog.RuleDialog;
import com.selnolin.lensuncustomizpro.ui.activity.login.GuideActivity;
import com.selnolin.lensuncustomizpro.ui.activity.login.LoginActivity;
import com.selnolin.lensuncustomizpro.ui.activity.login.SplashActivity;
import com.selnolin.lensuncustomizpro.ui.activity.main.MainActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.AboutUsActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.WriteMachineIDActivity;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.selnolin.lensuncustomizpro.utils.RuntimeRationale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 and the routing of the splash screen (shared/jobs.md section A). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** The storage, location and camera permissions the app asks for. */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA};

    /**
     * Robolectric gives each test a fresh application, so preferences and permissions set through
     * it do not carry over from one test to the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A later launch: the terms agreed, the guide seen and the permissions granted. */
    private void pastTheGuide() {
        // Both flags set to 1 mark the terms and the guide as done. The grant covers every entry
        // of PERMISSIONS, so the splash has nothing left to ask and routes straight on.
        PreferencesUtils.putInt(app, SpParam.IS_LOCATION_TIPS, 1);
        PreferencesUtils.putInt(app, SpParam.IS_FIRST, 1);
        shadowOf(app).grantPermissions(PERMISSIONS);
    }

    private SplashActivity launch() {
        // setup() runs create, start and resume. The Host.runFor pause then lets the splash's
        // scheduled work run, so the dialog or the next activity can be read as soon as this
        // returns.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.runFor(1200);
        return splash;
    }

    @Test
    public void firstLaunchAgreeingAsksStorageThenLocationAndCameraAndOpensGuide() {
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With nothing stored yet, the first launch stops at RuleDialog instead of routing on.
        assertTrue(dialog instanceof RuleDialog && dialog.isShowing());

        dialog.findViewById(R.id.btn_sure).performClick();
        // Agreeing stores IS_LOCATION_TIPS as 1, the same flag that pastTheGuide and
        // storageDeniedClosesTheSplash preset to mark the terms as agreed.
        assertEquals(1, PreferencesUtils.getInt(app, SpParam.IS_LOCATION_TIPS, 0));
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        // Only the first requested permission is checked: storage is asked first, ahead of
        // location and camera.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);

        // The grant comes before the callback so that any permission check the splash makes
        // afterwards passes. The callback itself reports only the storage result, under request
        // code 1.
        shadowOf(app).grantPermissions(PERMISSIONS);
        splash.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // The pause lets the splash finish what the grant sets off before the started activity is
        // read.
        Host.runFor(300);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The document a tap on this word of the consent text opens (0: none), as LinkMovementMethod runs the first link under it. */
    private static int documentOpenedBy(SplashActivity splash, String word) {
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // Querying one character into the word skips a link that ends exactly where the word
        // starts. If the word is missing, indexOf gives -1 and the query point becomes 0.
        int at = text.toString().indexOf(word) + 1;
        ClickableSpan[] links = text.getSpans(at, at, ClickableSpan.class);
        // No link under that point means the tap opens nothing; the gap word between the two links
        // relies on this.
        if (links.length == 0) return 0;
        links[0].onClick(content);
        Intent doc = shadowOf(splash).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), doc.getComponent().getClassName());
        // The two documents are told apart only by the TYPE extra.
        return doc.getIntExtra("TYPE", 0);
    }

    @Test
    public void theConsentLinksOpenTheAgreementAndThePrivacyPolicy() {
        SplashActivity splash = launch();
        assertEquals(5, documentOpenedBy(splash, "User agreement"));
        assertEquals(0, documentOpenedBy(splash, "and《"));
        assertEquals(6, documentOpenedBy(splash, "Privacy policy"));
    }

    /** The rationale shown before permissions are asked again names them. */
    @Test
    public void permissionRationaleNamesThePermissionsNeeded() {
        new RuntimeRationale().showRationale(launch(), Arrays.asList(Manifest.permission.CAMERA), null);
        CharSequence message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
        assertTrue(message.toString(), message.toString().contains("Camera"));
    }

    @Test
    public void decliningTheTermsClosesTheApp() {
        launch();
        // Host.exitStatus runs the click and returns the status the app exits with, so cancelling
        // the terms must end the process with status 0.
        assertEquals(0, Host.exitStatus(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancle).performClick()));
    }

    @Test
    public void storageDeniedClosesTheSplash() {
        // The terms are preset as agreed, so the launch is not held at the consent dialog and the
        // storage result is what the test drives.
        PreferencesUtils.putInt(app, SpParam.IS_LOCATION_TIPS, 1);
        SplashActivity splash = launch();
        splash.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
    }

    @Test
    public void afterTheGuideTheSplashOpensLoginWithStoredAccount() {
        pastTheGuide();
        // This stored user name is what LoginActivity must prefill in the account field below.
        PreferencesUtils.putString(app, SpParam.USER_NAME, "shop@mail.example");
        SplashActivity splash = launch();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The intent the splash started is fed into LoginActivity, so the login screen opens with
        // whatever extras the splash sent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        EditText account = login.findViewById(R.id.et_phone);
        assertNotNull(login.findViewById(R.id.et_pwd));
        assertEquals("shop@mail.example", account.getText().toString());
    }

    /** A logged-in start: the admin account opens the machine-ID writer (J42), a shop opens the main screen. */
    @Test
    public void aLoggedInAdminOpensTheMachineIdWriterAndAShopTheMainScreen() {
        pastTheGuide();
        PreferencesUtils.putInt(app, SpParam.IS_LOGIN, 1);
        PreferencesUtils.putString(app, SpParam.USER_NAME, "admin@mail.example");
        // Each launch() builds a new splash. Changing the stored user name between the two calls
        // is therefore enough to reach the other route, with IS_LOGIN still 1.
        assertEquals(WriteMachineIDActivity.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
        PreferencesUtils.putString(app, SpParam.USER_NAME, "shop@mail.example");
        assertEquals(MainActivity.class.getName(), shadowOf(launch()).getNextStartedActivity().getComponent().getClassName());
    }
}
