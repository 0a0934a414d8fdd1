/*
 * Robolectric tests that drive the app's credit screens against a test backend. Before each test,
 * the shop account logs in inside a fresh process. Each test then registers codes or records cuts
 * on the backend, drives activities by clicks and captured intents, and checks what the screens
 * show against the backend's account map. A scan is played by handing the camera's preview
 * callback a synthetic NV21 frame that carries a QR code. Prompts are read from the topmost dialog
 * that is still showing. next() consumes the intent it returns, so each call must follow the
 * action that starts that screen.
 */
package com.selnolin.lensuncustomizpro.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.DatePicker;
import android.widget.EditText;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selnolin.lensuncustomizpro.Host;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.dialog.ScanSuccessDialog;
import com.selnolin.lensuncustomizpro.ui.activity.login.LoginActivity;
import com.selnolin.lensuncustomizpro.ui.activity.main.MainActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.MyMateriaAnalysislActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.MyMaterialCount2Activity;
import com.selnolin.lensuncustomizpro.ui.activity.my.MyScanRecordActivity;
import com.selnolin.lensuncustomizpro.ui.activity.scan.Scan2Activity;
import com.selnolin.lensuncustomizpro.ui.activity.scan.ScanActivity;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24 scanning consumable codes, J30 the counts, J31 the redemption history, J32 the usage chart. */
@RunWith(RobolectricTestRunner.class)
public class CreditsTest {

    /**
     * The account used both to log in and to read credits from the backend, so the two always
     * refer to the same shop.
     */
    private static final String SHOP = "shop@mail.example";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set before every test; used to register codes, record cuts and read account values, which
     * are the expected figures for the screens.
     */
    private BackendServer backend;

    /**
     * Runs before every test. It fails unless login reaches MainActivity and stores the backend's
     * token for the shop under "token".
     */
    @Before
    public void logIn() {
        backend = Host.backend();
        // One process, one Application on a device; here every test makes a new one.
        Host.freshProcess();
        // Granted up front so the scan screens can open the camera without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText(SHOP);
        ((EditText) login.findViewById(R.id.et_pwd)).setText("Shop#2024");
        login.findViewById(R.id.tv_login).performClick();
        // next() waits for the started activity and consumes it; the target must be MainActivity.
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        // The "" default makes a missing token fail the check instead of matching by accident.
        assertEquals(backend.account(SHOP).get("token"), PreferencesUtils.getString(app, "token", ""));
    }

    @Test
    public void scanningAConsumableCodeAddsCutsOnceAndListsIt() throws Exception {
        // The nanoTime suffix keeps this code distinct from any other code registered on the same
        // backend.
        String code = "CUT-" + System.nanoTime();
        // Worth 5 cuts: the balance is expected to rise by exactly that amount.
        backend.registerConsumableCode(code, 5);
        // Baseline read before the scan, so the later check does not depend on what earlier tests
        // left behind.
        int cuts = (int) backend.account(SHOP).get("cuts");
        MyMaterialCount2Activity counts = Robolectric.buildActivity(MyMaterialCount2Activity.class).setup().get();

        // Returns once the success prompt has shown and its confirm button has been tapped.
        ScanActivity scan = scanAndConfirm(counts, "{\"code_id\":\"" + code + "\"}", R.string.sacn_time_success);
        // Confirming starts a new counts screen with type 1, and both the scanner and the old
        // counts screen must be finishing.
        Intent reopened = next(scan);
        assertEquals(1, reopened.getIntExtra("type", 0));
        assertTrue(scan.isFinishing() && counts.isFinishing());
        // Snapshot after the redemption; the polling checks below compare every counter on screen
        // to it.
        Map<String, Object> acc = backend.account(SHOP);
        assertEquals(cuts + 5, acc.get("cuts"));

        // Built from the captured intent so that its type extra reaches the screen.
        MyMaterialCount2Activity after = Robolectric.buildActivity(MyMaterialCount2Activity.class, reopened).setup().get();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ScanSuccessDialog && ShadowDialog.getLatestDialog().isShowing());
        // Polls because the counts arrive asynchronously. Each TextView pair maps to one key pair:
        // cuts/cuts_used, prints/printed and order_cuts/order_cuts_used.
        assertTrue(Host.waitUntil(() -> Host.text(after, R.id.tv_count1).equals("" + acc.get("cuts"))
                && Host.text(after, R.id.tv_count2).equals("" + acc.get("cuts_used"))
                && Host.text(after, R.id.tv_prints_count1).equals("" + acc.get("prints"))
                && Host.text(after, R.id.tv_prints_count2).equals("" + acc.get("printed"))
                && Host.text(after, R.id.tv_customize_count1).equals("" + acc.get("order_cuts"))
                && Host.text(after, R.id.tv_customize_count2).equals("" + acc.get("order_cuts_used"))));

        // J31: rl_print_record (type 1) lists the redeemed consumable codes, newest first.
        after.findViewById(R.id.rl_print_record).performClick();
        // The click on rl_print_record starts the record screen; its intent is consumed here.
        MyScanRecordActivity records = Robolectric.buildActivity(MyScanRecordActivity.class, next(after)).setup().get();
        // The list's text must begin with this code, so the newest redemption is the first row.
        assertTrue(Host.waitUntil(() -> Host.texts(records.findViewById(R.id.rcl_qrcode_record)).startsWith(code + "\n")));

        // The same code scanned again is refused and nothing is added; Exit closes the scanner.
        ScanActivity again = scanAndConfirm(after, "{\"code_id\":\"" + code + "\"}", R.string.sacn_time_success);
        // The top dialog must come to carry the qr_invalid message.
        assertTrue(Host.waitUntil(() -> message().contains(app.getString(R.string.qr_invalid))));
        // The balance is still the baseline plus 5, so the repeated code added nothing.
        assertEquals(cuts + 5, backend.account(SHOP).get("cuts"));
        // Exit is tapped in the dialog that reported the invalid code.
        click(app.getString(R.string.exit));
        assertTrue(again.isFinishing());
    }

    @Test
    public void scanningAPrintCodeAddsPrintsAndListsIt() throws Exception {
        // A unique print code worth 3.
        String code = "PRN-" + System.nanoTime();
        backend.registerPrintCode(code, 3);
        // The whole account is captured so that prints and order_cuts can both be checked against
        // their earlier values.
        Map<String, Object> before = backend.account(SHOP);
        MyMaterialCount2Activity counts = Robolectric.buildActivity(MyMaterialCount2Activity.class).setup().get();

        // A print code reopens the counts screen with type 2, where a consumable code gives type
        // 1.
        Intent reopened = next(scanAndConfirm(counts, "{\"print_code_id\":\"" + code + "\"}", R.string.sacn_print_success));
        assertEquals(2, reopened.getIntExtra("type", 0));
        MyMaterialCount2Activity after = Robolectric.buildActivity(MyMaterialCount2Activity.class, reopened).setup().get();
        // One print code raises both counters by its value. For example, prints 10 and order_cuts
        // 2 before the scan must show as 13 and 5.
        assertTrue(Host.waitUntil(() -> Host.text(after, R.id.tv_prints_count1).equals("" + ((int) before.get("prints") + 3))
                && Host.text(after, R.id.tv_customize_count1).equals("" + ((int) before.get("order_cuts") + 3))));

        // J31: rl_record (type 0) lists the redeemed print codes.
        after.findViewById(R.id.rl_record).performClick();
        // The click on rl_record starts the record screen; its intent is taken from `after`.
        MyScanRecordActivity records = Robolectric.buildActivity(MyScanRecordActivity.class, next(after)).setup().get();
        assertTrue(Host.waitUntil(() -> Host.texts(records.findViewById(R.id.rcl_qrcode_record)).startsWith(code + "\n")));
    }

    /**
     * Runs with an 800dp-tall screen qualifier.
     */
    @Test
    @Config(qualifiers = "h800dp")
    public void usageChartShowsTheCutsPerDayOverTheChosenPeriod() throws Exception {
        // Adds two credits so the two cuts below each have one to spend.
        backend.addCuts(SHOP, 2);
        // Each cut() posts one cut record straight to the backend.
        cut();
        cut();
        // Same yyyy-MM-dd format as the prefix of create_time and the text of tv_end_date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Counts every record of the shop dated today. Earlier tests on the same backend may also
        // have cut today, hence >= 2, and the chart must match this count.
        long cutToday = backend.cutRecords(SHOP).stream().filter(r -> ((String) r.get("create_time")).startsWith(today)).count();
        assertTrue(cutToday >= 2);
        MyMateriaAnalysislActivity chart = Robolectric.buildActivity(MyMateriaAnalysislActivity.class).setup().get();
        RecyclerView list = chart.findViewById(R.id.rcl_data_analysis);
        // The default period gives 30 rows, and the end date defaults to today.
        assertTrue(Host.waitUntil(() -> list.getAdapter().getItemCount() == 30));
        assertEquals(today, Host.text(chart, R.id.tv_end_date));

        // The end picker, once opened, then offers no day before a start picked later.
        chart.findViewById(R.id.tv_end_date).performClick();
        click(app.getString(android.R.string.cancel));

        // The last week: seven rows, today first in the list and last in the chart.
        chart.findViewById(R.id.tv_start_date).performClick();
        // Start is six days before today. The period includes both ends, so 6 + 1 = 7 rows.
        pickDate(-6);
        assertTrue(Host.waitUntil(() -> list.getAdapter().getItemCount() == 7));
        // Chart entries run oldest to newest, so index 6 is today, and its y value must equal
        // today's cut count.
        LineDataSet set = (LineDataSet) ((LineChart) chart.findViewById(R.id.chart1)).getData().getDataSetByIndex(0);
        assertEquals(7, set.getEntryCount());
        assertEquals(cutToday, (long) set.getEntryForIndex(6).getY());
        // The list runs the other way: the first row is today's date followed by its count.
        assertTrue(Host.texts(list).startsWith(today + "\n" + cutToday + "\n"));
        chart.findViewById(R.id.tv_end_date).performClick();
        // The minimum date of the reopened end picker is read from the dialog on top.
        long first = Host.find(top().getWindow().getDecorView(), DatePicker.class, null).getMinDate();
        // yyyy-MM-dd strings sort in date order, so the string comparison checks that the minimum
        // lies after the start day.
        assertTrue(new SimpleDateFormat("yyyy-MM-dd").format(new Date(first)).compareTo(Host.text(chart, R.id.tv_start_date)) > 0);
        click(app.getString(android.R.string.cancel));

        // A start date not before the end date is refused and the period stays.
        String start = Host.text(chart, R.id.tv_start_date);
        // The period is saved first so the test can show that a refused pick leaves the start
        // unchanged.
        chart.findViewById(R.id.tv_start_date).performClick();
        // Picking today as the start equals the end date, which must be refused with the toast.
        pickDate(0);
        assertEquals(app.getString(R.string.please_choose_date_greater_than), ShadowToast.getTextOfLatestToast());
        assertEquals(start, Host.text(chart, R.id.tv_start_date));
    }

    @Test
    public void scan2ReadsACodeWithItsZXingView() throws Exception {
        String code = "CUT-" + System.nanoTime();
        backend.registerConsumableCode(code, 2);
        int cuts = (int) backend.account(SHOP).get("cuts");
        // A back-facing camera is registered at index 0 so the ZXing view has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // Uses the second scan screen, which reads codes through its ZXingView rather than a
        // SurfaceView and camera manager.
        Scan2Activity scan = Robolectric.buildActivity(Scan2Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // ZXingView asks for a frame after a delay
        // The view's camera is read through its private mCamera field.
        Camera camera = ReflectionHelpers.getField(scan.findViewById(R.id.zxingview), "mCamera");
        ((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(frame(camera, "{\"code_id\":\"" + code + "\"}"));
        // Waits for the success prompt and taps the confirm button.
        confirm(R.string.sacn_time_success);
        // The result matches ScanActivity's: type 1, and the balance rises by the code's 2 cuts.
        assertEquals(1, next(scan).getIntExtra("type", 0));
        assertEquals(cuts + 2, backend.account(SHOP).get("cuts"));
    }

    // ---- helpers ----

    /**
     * rl_sure asks for the camera and opens ScanActivity; the system creates its preview surface, the
     * user leaves while the first frame decodes and comes back, the camera delivers a frame with the
     * code and the user confirms the prompt.
     */
    private ScanActivity scanAndConfirm(MyMaterialCount2Activity counts, String code, int prompt) throws WriterException {
        // rl_sure must start ScanActivity and nothing else first, since next() returns the first
        // start.
        counts.findViewById(R.id.rl_sure).performClick();
        Intent intent = next(counts);
        assertEquals(ScanActivity.class.getName(), intent.getComponent().getClassName());
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        SurfaceView preview = scan.findViewById(R.id.sv_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview)).getFakeSurfaceHolder();
        // Every callback is told the surface exists, which lets the scan screen start its preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // scan() looks up the camera again on each call, so the second scan reaches the camera in
        // use after the surface is created again.
        scan(scan, code);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        scan(scan, code);
        // Confirming the prompt is what triggers the intent the callers then read with next().
        confirm(prompt);
        return scan;
    }

    private void confirm(int prompt) {
        // Polls, because the prompt only appears after the redemption request returns.
        assertTrue(Host.waitUntil(() -> message().contains(app.getString(prompt))));
        click(app.getString(R.string.sure));
    }

    private static Intent next(Activity activity) {
        // peek only waits without consuming; the get below removes the intent, so the following
        // call sees the next start.
        assertTrue(Host.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Hands the camera's pending preview callback an NV21 frame with the QR code in its centre. */
    private static void scan(ScanActivity scan, String text) throws WriterException {
        // The camera is reached through ScanActivity's mCameraManager field and that object's
        // camera field.
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scan, "mCameraManager"), "camera");
        ((ShadowCamera) Shadow.extract(camera)).invokePreviewCallback(frame(camera, text));
    }

    /** A preview frame (NV21) of the camera's preview size, white, with the QR code of the text in its centre. */
    private static byte[] frame(Camera camera, String text) throws WriterException {
        // NV21 holds a full-size luma plane followed by interleaved chroma at a quarter
        // resolution, so 640x480 needs 307200 + 153600 = 460800 bytes.
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        // Every luma byte becomes 0xff, so the background reads as white.
        Arrays.fill(nv21, (byte) 0xff);
        // A 200x200 matrix. The preview must be at least that large in each direction, or the
        // offsets below turn negative.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // Centring offsets; for example, a width of 640 gives (640 - 200) / 2 = 220.
        int left = (size.width - qr.getWidth()) / 2;
        int top = (size.height - qr.getHeight()) / 2;
        for (int y = 0; y < qr.getHeight(); y++)
            for (int x = 0; x < qr.getWidth(); x++) if (qr.get(x, y)) nv21[(top + y) * size.width + left + x] = 0;
        return nv21;
    }

    /** Sets the picker in the dialog on top to today plus the given days and submits it. */
    private static void pickDate(int days) {
        Dialog dialog = top();
        Calendar c = Calendar.getInstance();
        // A negative day count moves back, so -6 is six days ago.
        c.add(Calendar.DAY_OF_YEAR, days);
        DatePicker picker = Host.find(dialog.getWindow().getDecorView(), DatePicker.class, null);
        // Calendar months are zero-based, as DatePicker.updateDate expects.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Submits the dialog through its OK button.
        click(RuntimeEnvironment.getApplication().getString(android.R.string.ok));
    }

    /** A user-made cut of a seed design, as the cut screen reports it. */
    private void cut() throws Exception {
        // Posts the cut record straight to the backend's cut_record endpoint, with uid taken from
        // the account's id.
        HttpURLConnection c = (HttpURLConnection) new URL(backend.apiBase() + "index/cut_record").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("uid=" + backend.account(SHOP).get("id") + "&fid=1101&number=2401150001").getBytes("UTF-8"));
        }
        // Any status other than 200 fails the test.
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }

    /**
     * The dialog on top: the last one shown that still shows, or null. The latest dialog may be a
     * progress dialog that the screen behind showed and closed meanwhile.
     */
    private static Dialog top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog, skipping those already dismissed.
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    /** The texts of the dialog on top, or "" when none shows. */
    private static String message() {
        Dialog dialog = top();
        // Returning "" rather than null lets contains() checks simply fail while no dialog shows.
        return dialog != null ? Host.texts(dialog.getWindow().getDecorView()) : "";
    }

    /** Taps the view with this text in the dialog on top. */
    private static void click(String text) {
        // A dialog must be showing; with none, top() is null and this call throws.
        Host.clickText(top().getWindow().getDecorView(), text);
    }
}
