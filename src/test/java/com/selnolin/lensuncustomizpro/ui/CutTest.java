/*
 * Robolectric tests that take a design from the designs list to a simulated cutter over Bluetooth
 * or Wi-Fi. They check the commands and plot the cutter received, the cut record on the backend
 * and the credits deducted. Each test starts a fresh process with new Services and a new Bluetooth
 * cutter. Every screen opened through show() is kept so that closeAll can tear the screens down
 * newest first after a pause. The helpers chain: login, then a connection mode, then the designs
 * list, then the cut screen and a size, then tv_sure. Plot output is compared as PU/PD coordinate
 * pairs. The last two tests call the mirror utility and the preview view directly on hand-written
 * files.
 */
package com.selnolin.lensuncustomizpro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.BluetoothCutter;
import com.selnolin.lensuncustomizpro.Host;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.Services;
import com.selnolin.lensuncustomizpro.dialog.QiemoDialog;
import com.selnolin.lensuncustomizpro.ui.activity.login.LoginActivity;
import com.selnolin.lensuncustomizpro.ui.activity.model.BluetoothDeviceActivity;
import com.selnolin.lensuncustomizpro.ui.activity.model.ModelCutActivity;
import com.selnolin.lensuncustomizpro.ui.activity.model.ModelDrawListActivity;
import com.selnolin.lensuncustomizpro.ui.activity.model.ModelUseEndActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.ChooseConnectModeActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.NetWorkActivity;
import com.selnolin.lensuncustomizpro.ui.activity.order.OrderListActivity;
import com.selnolin.lensuncustomizpro.ui.activity.scan.ScanActivity;
import com.selnolin.lensuncustomizpro.ui.views.DrawPLTView;
import com.selnolin.lensuncustomizpro.utils.HandleMirrorFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;
import cutter.Cutter;
import cutter.WifiCutter;

import static com.selnolin.lensuncustomizpro.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21–J23 and the used-up quota: a design from the designs screen to the cutter, and the cut on record. */
@RunWith(RobolectricTestRunner.class)
public class CutTest {

    private static final String SHOP = "shop@mail.example";

    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer backend = Host.backend();
    /**
     * Controllers in creation order; closeAll reverses the list so the newest screen is destroyed
     * first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private Services services;
    private BluetoothCutter bt;
    /**
     * Stays null unless connectWifi ran, which is why closeAll checks it.
     */
    private WifiCutter wifi;

    @Before
    public void phone() {
        Host.freshProcess();
        services = new Services();
        // A new simulated Bluetooth cutter for every test; tests read its cuts and commands.
        bt = new BluetoothCutter(services, "Cutter-BT", "00:11:22:33:44:55");
    }

    /** Closes this test's screens: the event bus outlives a test, and a screen left open would answer the next one's cutter. */
    @After
    public void closeAll() {
        // Pending delayed work gets 700 ms to run before the screens are torn down.
        Host.runFor(700);
        Collections.reverse(screens);
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        // The Bluetooth cutter is always switched off. Wi-Fi is closed only when connectWifi
        // opened it.
        bt.off();
        if (wifi == null) return;
        wifi.close();
        services.closeWifiLink();
    }

    private <T extends Activity> T show(Class<T> cls, Intent intent) {
        // setup() creates, starts and resumes the screen. The controller is kept so closeAll can
        // pause, stop and destroy it.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c.get();
    }

    private <T extends Activity> T show(Class<T> cls) {
        return show(cls, new Intent(app, cls));
    }

    /** The screen of this class the app started, past other starts. */
    private <T extends Activity> T started(Activity from, Class<T> cls) {
        // A one-element array because the lambda cannot assign to a local variable.
        Intent[] next = new Intent[1];
        assertTrue("no start of " + cls.getSimpleName(), until(() -> {
            // Consumes started intents until one for cls appears; starts of other classes are
            // discarded. The assignment always yields non-null, so a match returns true.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (cls.getName().equals(i.getComponent().getClassName())) return (next[0] = i) != null;
            }
            return false;
        }));
        // The matching intent is used to build and record the started screen.
        return show(cls, next[0]);
    }

    private void login(String user, String password) {
        LoginActivity login = show(LoginActivity.class);
        type(login, R.id.et_phone, user);
        type(login, R.id.et_pwd, password);
        tap(login, R.id.tv_login);
        // Only checks that login started some screen; the target is not checked.
        assertTrue(until(() -> shadowOf(login).peekNextStartedActivity() != null));
    }

    /** A row of the connection modes (Me, network); the screen it opens. */
    private <T extends Activity> T mode(int row, Class<T> next) {
        ChooseConnectModeActivity modes = show(ChooseConnectModeActivity.class);
        // The row index selects the mode: 0 opens the network screen and 1 opens the Bluetooth
        // screen.
        tapRow(modes, R.id.rv_info, row);
        return started(modes, next);
    }

    /** J19: Bluetooth, search, and a tap on the cutter found. */
    private void connectBluetooth() {
        BluetoothDeviceActivity devices = mode(1, BluetoothDeviceActivity.class);
        tap(devices, R.id.tv_search_device);
        // Polls services.run() until it yields non-null; the cutter comes into range only after
        // that.
        assertTrue(until(() -> services.run() != null));
        bt.inRange();
        // Row 0 is tapped, the first device listed; the connection must then report connected.
        tapRow(devices, R.id.rcl_view, 0);
        assertTrue(until(() -> services.bluetooth().isConnected()));
    }

    /** J20: Wi-Fi, and the cutter's address saved on the network screen. */
    private void connectWifi() {
        // Port 0 lets the system choose a free port, which wifi.port() then reports.
        wifi = WifiCutter.start(new Cutter(), 0);
        NetWorkActivity network = mode(0, NetWorkActivity.class);
        // Loopback, because the Wi-Fi cutter listens in this same JVM.
        type(network, R.id.et_ip, "127.0.0.1");
        type(network, R.id.et_port, String.valueOf(wifi.port()));
        tap(network, R.id.rl_save);
        services.run();
        // Waits until the cutter has counted two links.
        assertTrue(until(() -> wifi.links() == 2));
    }

    /** iPhone 15's designs (J18); a tap on one asks the cutter for its version and board type first. */
    private ModelDrawListActivity designs() {
        // The extras give the screen the model id "11" and its display name.
        return show(ModelDrawListActivity.class, new Intent(app, ModelDrawListActivity.class).putExtra("id", "11").putExtra("name", "iPhone 15"));
    }

    private ModelCutActivity cutScreen(ModelDrawListActivity list, int design) {
        tapRow(list, R.id.rcl_view, design);
        ModelCutActivity cut = started(list, ModelCutActivity.class);
        // tv_number is filled once the cutter's reply has been read, so the screen is ready to
        // use.
        assertTrue(until(() -> ((TextView) find(cut, R.id.tv_number)).length() > 0));
        return cut;
    }

    /** tv_size, then a row of the size popup. */
    private void chooseSize(ModelCutActivity cut, int row) {
        tap(cut, R.id.tv_size);
        RecyclerView sizes = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rcl_view);
        // The popup's list is measured and laid out by hand. findViewHolderForAdapterPosition
        // returns null for rows that are not laid out.
        sizes.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        sizes.layout(0, 0, sizes.getMeasuredWidth(), sizes.getMeasuredHeight());
        sizes.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    /** The pen moves of a PLT file (the served one by name, or bytes), as the two numbers after PU/PD. */
    private static List<int[]> points(String served) throws IOException {
        // Served files are read from stubs/backend/files/plt, relative to the working directory.
        return points(Files.readAllBytes(Paths.get("stubs/backend/files/plt", served)));
    }

    private static List<int[]> points(byte[] plt) {
        List<int[]> out = new ArrayList<>();
        // Takes pairs of signed integers that follow PU or PD. A bare "PU;" yields nothing, so
        // "PU0,0;PD100,200" gives [0,0] and [100,200].
        Matcher m = Pattern.compile("P[UD](-?\\d+),(-?\\d+)").matcher(new String(plt, StandardCharsets.US_ASCII));
        while (m.find()) out.add(new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))});
        return out;
    }

    private int credit(String key) {
        // Casts to Integer, so a key missing from the account throws.
        return (Integer) backend.account(SHOP).get(key);
    }

    @Test
    public void cutsADesignOverBluetoothMirroredAndRecordsTheCut() throws Exception {
        login(SHOP, "Shop#2024");
        connectBluetooth(); // clears the machine numbers, so the cut screen binds the machine again
        backend.addCuts(SHOP, 1);
        // Baselines for the cut count and the number of records, taken before any cut.
        int cuts = credit("cuts"), records = backend.cutRecords(SHOP).size();
        ModelCutActivity cut = cutScreen(designs(), 0);
        assertTrue(shows(cut, R.id.tv_count, String.valueOf(cuts)));
        assertTrue(shows(cut, R.id.tv_number2, "2401150001"));
        assertEquals("2401150001", Host.text(cut, R.id.tv_number));

        chooseSize(cut, 0);
        assertEquals("183x110", Host.text(cut, R.id.tv_size));
        tap(cut, R.id.tv_x_mirror);
        // With the x mirror turned on, tv_sure sends the cut.
        tap(cut, R.id.tv_sure);
        assertTrue(until(() -> bt.cutter.cuts().size() == 1));
        // containsAll checks only that these commands were sent, not their order.
        assertTrue(bt.cutter.commands().containsAll(List.of("GETVER;", "GETFONT;", "DEVID;", "EHLO;", "KZD;")));
        // mirrored on both axes in the 183x110 frame: each number is a constant minus the served one
        List<int[]> got = points(bt.cutter.cuts().get(0)), plt = points("phone_front.plt");
        assertEquals(plt.size(), got.size());
        // Each point's sum of received and served numbers must match the first point's sum. For
        // example, served 10 sent as 90 and served 30 sent as 70 both give 100.
        for (int i = 0; i < plt.size(); i++) {
            assertArrayEquals(new int[]{got.get(0)[0] + plt.get(0)[0], got.get(0)[1] + plt.get(0)[1]},
                    new int[]{got.get(i)[0] + plt.get(i)[0], got.get(i)[1] + plt.get(i)[1]});
        }
        assertTrue(toasted(R.string.cut_success));
        assertTrue(until(() -> backend.cutRecords(SHOP).size() == records + 1));
        // The record at index `records` is the one this cut appended.
        Map<String, Object> record = backend.cutRecords(SHOP).get(records);
        // A design cut carries an empty order_no.
        assertEquals(List.of(1101, "2401150001", ""), List.of(record.get("fid"), record.get("number"), record.get("order_no")));
        // One cut credit spent, and the screen's count must follow.
        assertEquals(cuts - 1, credit("cuts"));
        assertTrue(shows(cut, R.id.tv_count, String.valueOf(cuts - 1)));
    }

    @Test
    public void cutsADesignOverWifiAfterTheFilmTipAndRecordsTheCut() throws Exception {
        login(SHOP, "Shop#2024");
        connectWifi();
        backend.addCuts(SHOP, 1);
        int cuts = credit("cuts"), records = backend.cutRecords(SHOP).size();
        ModelCutActivity cut = cutScreen(designs(), 1); // Matte-Back Skin, whose film needs a tip before the cut
        assertTrue(shows(cut, R.id.tv_count, String.valueOf(cuts)));
        // This design hides the x mirror option.
        assertEquals(View.GONE, find(cut, R.id.tv_x_mirror).getVisibility());
        tap(cut, R.id.tv_rotate);
        tap(cut, R.id.tv_sure);
        // The tip dialog must be the latest dialog, or the cast fails.
        QiemoDialog tip = (QiemoDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, tip.findViewById(R.id.ll_qiemo_right5).getVisibility());
        // Confirming the tip is what sends the cut to the Wi-Fi cutter.
        tip.findViewById(R.id.tv_sure).performClick();

        assertTrue(until(() -> wifi.cutter.cuts().size() == 1));
        List<int[]> got = points(wifi.cutter.cuts().get(0)), plt = points("phone_back.plt");
        assertEquals(plt.size(), got.size());
        for (int i = 0; i < plt.size(); i++) { // rotated: the two numbers of each point swapped
            // For example, a served point (120,40) must arrive as (40,120).
            assertArrayEquals(new int[]{plt.get(i)[1], plt.get(i)[0]}, got.get(i));
        }
        // GETFONT; is not among the commands required over Wi-Fi.
        assertTrue(wifi.cutter.commands().containsAll(List.of("GETVER;", "DEVID;", "EHLO;", "KZD;")));
        assertTrue(toasted(R.string.cut_success));
        assertTrue(until(() -> backend.cutRecords(SHOP).size() == records + 1));
        // The second design's record carries fid 1102.
        assertEquals(1102, backend.cutRecords(SHOP).get(records).get("fid"));
        assertEquals(cuts - 1, credit("cuts"));
        assertTrue(shows(cut, R.id.tv_count, String.valueOf(cuts - 1)));
    }

    @Test
    public void cutsACustomersOrderOnItsPrintCredit() {
        login(SHOP, "Shop#2024");
        connectBluetooth();
        // An order cut spends order_cuts, which the print credit added here raises.
        backend.addPrints(SHOP, 1);
        int orderCuts = credit("order_cuts"), records = backend.cutRecords(SHOP).size();
        OrderListActivity orders = show(OrderListActivity.class);
        RecyclerView cards = find(orders, R.id.rv_info);
        // Waits for the three orders to load.
        assertTrue(until(() -> cards.getAdapter().getItemCount() == 3));
        // Laid out at full width and up to 5000 px tall so that all three cards get view holders.
        cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        cards.layout(0, 0, 1080, cards.getMeasuredHeight());
        for (int i = 0; i < 3; i++) {
            View card = cards.findViewHolderForAdapterPosition(i).itemView;
            // Only the card whose text contains this order number has its cut button tapped.
            if (Host.texts(card).contains("SO202405020002")) card.findViewById(R.id.tv_cut).performClick();
        }
        ModelCutActivity cut = started(orders, ModelCutActivity.class);
        assertTrue(shows(cut, R.id.tv_count, String.valueOf(orderCuts)));
        assertTrue(shows(cut, R.id.tv_number2, "2401150001"));
        chooseSize(cut, 1);
        tap(cut, R.id.tv_sure);
        assertTrue(until(() -> bt.cutter.cuts().size() == 1));
        assertTrue(until(() -> backend.cutRecords(SHOP).size() == records + 1));
        Map<String, Object> record = backend.cutRecords(SHOP).get(records);
        // An order cut records its fid, the cid and the order number.
        assertEquals(List.of(2101, 21, "SO202405020002"), List.of(record.get("fid"), record.get("cid"), record.get("order_no")));
        assertEquals(orderCuts - 1, credit("order_cuts"));
        assertTrue(shows(cut, R.id.tv_count, String.valueOf(orderCuts - 1)));
    }

    /** The factory account never gets cut credits: its quota is used up from the start. */
    @Test
    public void withNoCutsLeftTheCutIsBarredAndTheTipLeadsToScanning() {
        // Logs in as the admin account rather than the shop.
        login("admin@mail.example", "Admin#2024");
        connectBluetooth();
        ModelCutActivity cut = cutScreen(designs(), 0);
        assertTrue(shows(cut, R.id.tv_count, "0"));
        assertTrue(toasted(R.string.machine_is_bound)); // its cutter is the shop's, so binding it is refused
        // With a count of zero, the cut and mirror controls are disabled and the tip is shown.
        assertFalse(find(cut, R.id.tv_sure).isEnabled());
        assertFalse(find(cut, R.id.tv_x_mirror).isEnabled());
        assertTrue(find(cut, R.id.tv_count_tips).isShown());
        tap(cut, R.id.tv_count_tips);
        ModelUseEndActivity end = started(cut, ModelUseEndActivity.class);
        // The end screen's info begins with the design name and size.
        assertTrue(Host.text(end, R.id.tv_info).startsWith("Clear-Front183x110,"));
        // Granted so that rl_sure can start the scanner without a permission prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        tap(end, R.id.rl_sure);
        assertTrue(until(() -> shadowOf(end).peekNextStartedActivity() != null));
        assertEquals(ScanActivity.class.getName(), shadowOf(end).getNextStartedActivity().getComponent().getClassName());
        // No cut reached the cutter in this test.
        assertTrue(bt.cutter.cuts().isEmpty());
    }

    /** Credits are a purchase check: while the count is unknown (its request refused), the cut stays off and a touch cuts nothing. */
    @Test
    public void withTheCountRefusedTheCutStaysOff() {
        login(SHOP, "Shop#2024");
        connectBluetooth();
        backend.addCuts(SHOP, 1);
        // The backend refuses the next cut_num request, so the count cannot be loaded.
        backend.refuseNext("index/cut_num");
        ModelCutActivity cut = cutScreen(designs(), 0);
        chooseSize(cut, 0);
        // Gives the refused request 700 ms to settle before the button is checked.
        Host.runFor(700);
        assertFalse(find(cut, R.id.tv_sure).isEnabled());
        // Raw touch events rather than performClick: a disabled view must ignore them.
        touch(cut, R.id.tv_sure, MotionEvent.ACTION_DOWN);
        touch(cut, R.id.tv_sure, MotionEvent.ACTION_UP);
        Host.runFor(500);
        // Every cut above sent EHLO;, so its absence shows that no cut began.
        assertFalse(bt.cutter.commands().contains("EHLO;"));
    }

    @Test
    public void anOtherFirmwareOffersTheUpdateAndAnOtherMachineIsRefused() {
        connectBluetooth();
        login(SHOP, "Shop#2024"); // the server's machine number comes with the login
        // The cutter reports firmware 4.10, and the update dialog offers 4.20.
        bt.cutter.version = "4.10";
        ModelDrawListActivity list = designs();
        while (shadowOf(list).getNextStartedActivity() != null) ; // the starts so far
        tapRow(list, R.id.rcl_view, 0);
        assertTrue(until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(update).getTitle().toString().contains(app.getString(R.string.update_motherboard_version) + "\n4.20"));
        // No screen may start while the update dialog is up.
        assertEquals(null, shadowOf(list).peekNextStartedActivity());

        // With the offered version in place, the cut screen opens.
        bt.cutter.version = "4.20";
        bt.cutter.id = "2309010042"; // a cutter of no account
        backend.addCuts(SHOP, 1);
        int records = backend.cutRecords(SHOP).size();
        ModelCutActivity cut = cutScreen(list, 0);
        // tv_number shows the connected cutter's id, and tv_number2 the id the shop's login
        // supplied.
        assertTrue(shows(cut, R.id.tv_number, "2309010042"));
        assertTrue(until(() -> find(cut, R.id.tv_sure).isEnabled()));
        assertEquals("2401150001", Host.text(cut, R.id.tv_number2));
        chooseSize(cut, 0);
        tap(cut, R.id.tv_sure);
        // The mismatch is refused with a toast: no EHLO; is sent and no record is added.
        assertTrue(toasted(R.string.device_equipment_inconsistency));
        Host.runFor(500);
        assertFalse(bt.cutter.commands().contains("EHLO;"));
        assertEquals(records, backend.cutRecords(SHOP).size());
    }

    /** A plain plot file through the cut's mirror step: a bare PU stays, and the y mirror flips the first number of each point. */
    @Test
    public void aPlotFileIsMirroredOnTheChosenAxisOnly() throws Exception {
        File plt = new File(app.getExternalFilesDir(""), "lensun/plain.plt");
        // Creates the lensun folder under the external files directory before writing the file.
        plt.getParentFile().mkdirs();
        Files.write(plt.toPath(), "IN;PU0,0;PD100,200;PD300, 50;PU;".getBytes(StandardCharsets.US_ASCII));
        // With these flags each x becomes 300 - x while y stays, so 0, 100 and 300 become 300, 200
        // and 0. The space in "300, 50" and the final ";" are gone from the output.
        String out = HandleMirrorFileUtil.handleResult(plt.getPath(), false, false, true, false, "", false);
        assertEquals("IN;PU300,0;PD200,200;PD0,50;PU", new String(Files.readAllBytes(Paths.get(out)), StandardCharsets.US_ASCII));
    }

    /** The plot preview draws a plain file shifted into its 400-pixel box, and a flat one draws nothing. */
    @Test
    public void thePlotPreviewFitsItsBox() throws Exception {
        File plt = new File(app.getFilesDir(), "preview.plt");
        // Points (1000,5000), (1000,5800) and (1400,5800). The 800-unit height fills 400 px at
        // half scale, and the drawing's 200 px width is centred 100 px in.
        Files.write(plt.toPath(), "IN;PU1000,5000;PD1000, 5800;PD1400,5800;PU;".getBytes(StandardCharsets.US_ASCII));
        DrawPLTView view = new DrawPLTView(app);
        List<Float> lines = new ArrayList<>();
        // The canvas only records each drawLine call's endpoints, in call order.
        Canvas canvas = new Canvas() {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                lines.addAll(List.of(x0, y0, x1, y1));
            }
        };
        view.setFilePath(plt.getPath());
        view.draw(canvas);
        assertEquals(List.of(100f, 0f, 100f, 400f, 100f, 400f, 300f, 400f), lines);
        // The same path is rewritten; the second draw reads the new content, in which every y is
        // 0, and must draw nothing.
        Files.write(plt.toPath(), "IN;PU0,0;PD400,0;".getBytes(StandardCharsets.US_ASCII));
        lines.clear();
        view.draw(canvas);
        assertEquals(List.of(), lines);
    }
}
