/*
 * Drives the app's screens under Robolectric against the backend and two test cutters, one reached
 * through BluetoothCutter and one through a WifiCutter socket, and checks both what the screens
 * show and the command strings each cutter recorded. Each test gets a fresh backend, app process
 * and Services in phone(). A connect helper, either a Bluetooth search or a saved Wi-Fi address,
 * must run before any control screen is used, because without a running connection the controls
 * only toast a not-connected message. Screens are opened and driven through the static helpers of
 * Screens, and cuttersOff() waits for late replies before switching the cutters off.
 */
package com.selnolin.lensuncustomizpro.ui;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.BluetoothCutter;
import com.selnolin.lensuncustomizpro.Host;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.Services;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.ui.activity.control.AdvanceControlActivity;
import com.selnolin.lensuncustomizpro.ui.activity.control.AdvanceSettingActivity;
import com.selnolin.lensuncustomizpro.ui.activity.login.LoginActivity;
import com.selnolin.lensuncustomizpro.ui.activity.login.RegisterActivity;
import com.selnolin.lensuncustomizpro.ui.activity.main.MainActivity;
import com.selnolin.lensuncustomizpro.ui.activity.model.BluetoothDeviceActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.ChooseConnectModeActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.NetWorkActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.SystemInfoActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.WriteMachineIDActivity;
import com.selnolin.lensuncustomizpro.ui.fragment.ControlBlueFragment;
import com.selnolin.lensuncustomizpro.ui.fragment.ControlWifiFragment;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import cutter.Cutter;
import cutter.WifiCutter;

import static com.selnolin.lensuncustomizpro.Screens.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J19, J20, J25–J29, J42, J43 and J4's machine-ID read: the app's screens and a stand-in cutter. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * The Robolectric application, used for string resources and for the shared preferences that
     * PreferencesUtils reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Recreated for every test; run() is polled until it returns non-null, which is how the tests
     * wait for the app to have started its connection service.
     */
    private Services services;
    /**
     * Named Cutter-BT, the name the connect check expects in tv_statues; its cutter field records
     * every command and holds the values the app reads back (speed, psc, id, count, font,
     * version).
     */
    private BluetoothCutter bt;
    /**
     * Set only by connectWifi(); JUnit makes a new instance per test, so this stays null in every
     * test that never calls it, and cuttersOff() relies on that to skip the Wi-Fi teardown.
     */
    private WifiCutter wifi;

    @Before
    public void phone() {
        // The backend must be up before any screen opens, since the logins of these tests go to
        // it.
        Host.backend();
        // Each test starts as if in a new app process, so nothing held by the previous test's app
        // carries over.
        Host.freshProcess();
        services = new Services();
        // The Bluetooth cutter exists from the start but can be found by a search only after
        // inRange() in searchAndConnect.
        bt = new BluetoothCutter(services, "Cutter-BT", "00:11:22:33:44:55");
    }

    @After
    public void cuttersOff() {
        Host.runFor(700); // the app hands on a reply 500 ms after reading it: let the last ones land in this test
        bt.off();
        // Only the tests that called connectWifi have a socket cutter; the cutter is closed first
        // and then the service's links to it.
        if (wifi == null) return;
        wifi.close();
        services.closeWifiLink();
    }

    /** tv_search_device, then a tap on the cutter the search found. */
    private <T extends Activity> T searchAndConnect(T screen) {
        // The screen must have tv_search_device and the device list rcl_view, which holds for the
        // device, register and machine-ID screens used here.
        tap(screen, R.id.tv_search_device);
        // Only once the search has started the service is the cutter brought in range, so it shows
        // up as a result of this scan.
        assertTrue(until(() -> services.run() != null));
        bt.inRange();
        // The cutter is the only device in range, so it is row 0.
        tapRow(screen, R.id.rcl_view, 0);
        // Connected means the status line shows the connect-success text with the cutter's name;
        // the same screen is returned so callers can keep using it.
        assertTrue(shows(screen, R.id.tv_statues, app.getString(R.string.device_connect_successfully, "Cutter-BT")));
        return screen;
    }

    /** J19's way in: connection modes, row 1 (Bluetooth), then search and connect. */
    private BluetoothDeviceActivity connectBluetooth() {
        ChooseConnectModeActivity modes = open(ChooseConnectModeActivity.class);
        // Row 1 of the connection modes is Bluetooth; row 0 is Wi-Fi, as connectWifi uses it.
        tapRow(modes, R.id.rv_info, 1);
        return searchAndConnect(next(modes, BluetoothDeviceActivity.class));
    }

    /**
     * Logs in through LoginActivity and builds whatever screen the login starts, which depends on
     * the account: the shop account lands on MainActivity, the admin account on
     * WriteMachineIDActivity.
     */
    private static <T extends Activity> T login(String user, String password, Class<T> to) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_phone, user);
        type(login, R.id.et_pwd, password);
        tap(login, R.id.tv_login);
        return next(login, to);
    }

    /** The Control tab (tab 3) of the main screen after the shop account's login. */
    private static <T extends Fragment> T controlTab(Class<T> cls) {
        MainActivity main = login("shop@mail.example", "Shop#2024", MainActivity.class);
        tap(main, R.id.ll_three);
        // The fragment is added after the tab tap, so this waits for it first; if it never
        // appears, get() below throws and fails the test.
        until(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(cls::isInstance));
        return main.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).map(cls::cast).findFirst().get();
    }

    @Test
    public void connectsTheCutterOverBluetooth() {
        BluetoothDeviceActivity devices = connectBluetooth();
        // CONNECTOR is 2 after the Bluetooth path and 1 after the Wi-Fi one.
        assertEquals(2, PreferencesUtils.getInt(app, SpParam.CONNECTOR, 0));
        assertTrue(services.bluetooth().isConnected());
        // Connecting alone sends the cutter no command.
        assertTrue(bt.cutter.commands().isEmpty());
        // A second tap on the already connected row only toasts that it is connected.
        tapRow(devices, R.id.rcl_view, 0);
        assertTrue(toasted(R.string.device_connected));
    }

    @Test
    public void searchingNeedsBluetoothAndSwitchesItOn() {
        BluetoothDeviceActivity devices = open(BluetoothDeviceActivity.class);
        // Each of the three cases is set up, tried and undone before the next, so every tap meets
        // one missing piece: first no BLE feature, then no adapter, then an adapter that is
        // switched off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        tap(devices, R.id.tv_search_device);
        assertTrue(toasted(R.string.device_no_bluetooth_support));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        tap(devices, R.id.tv_search_device);
        assertTrue(toasted(R.string.device_no_bluetooth));
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        // With the adapter off the search still starts, and the app switches the adapter on
        // itself.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tap(devices, R.id.tv_search_device);
        assertTrue(until(() -> services.run() != null));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    /** J20: the Wi-Fi cutter's address saved on the network screen, and the service's links to it. */
    private void connectWifi() {
        // Started on port 0; the port it actually listens on is read back with wifi.port() when
        // the port field is typed.
        wifi = WifiCutter.start(new Cutter(), 0);
        ChooseConnectModeActivity modes = open(ChooseConnectModeActivity.class);
        // Row 0 of the connection modes is Wi-Fi and opens the network screen.
        tapRow(modes, R.id.rv_info, 0);
        NetWorkActivity network = next(modes, NetWorkActivity.class);
        type(network, R.id.et_ip, "127.0.0.1");
        type(network, R.id.et_port, String.valueOf(wifi.port()));
        // The rb_ap choice is what gets saved as MODEL_TYPE "1" below.
        tap(network, R.id.rb_ap);
        tap(network, R.id.rl_save);
        assertTrue(toasted(R.string.saved));
        // A successful save closes the network screen and stores the connector as 1.
        assertTrue(network.isFinishing());
        assertEquals(1, PreferencesUtils.getInt(app, SpParam.CONNECTOR, 0));
        assertEquals("1", PreferencesUtils.getString(app, PreferencesUtils.MODEL_TYPE));
        services.run(); // the starts of the mode row and of the save, run once the address is saved
        // Waits until both starts have opened their link to the socket cutter, two in all.
        assertTrue(until(() -> wifi.links() == 2));
    }

    @Test
    public void setsTheWifiCutterAddressAndJogsOverWifi() {
        connectWifi();
        ControlWifiFragment control = controlTab(ControlWifiFragment.class);
        // Pressing tv_advance starts a KZMH3 move that lasts as long as the press; releasing sends
        // "@", after which the cutter reports no move.
        touch(control, R.id.tv_advance, MotionEvent.ACTION_DOWN);
        assertTrue(until(() -> "KZMH3".equals(wifi.cutter.moving)));
        touch(control, R.id.tv_advance, MotionEvent.ACTION_UP);
        assertTrue(until(() -> wifi.cutter.moving.isEmpty()));
        // The list holds exactly these two, so over Wi-Fi nothing else reached the cutter before
        // the press.
        assertEquals(Arrays.asList("KZMH3;", "@"), wifi.cutter.commands());
        touch(control, R.id.tv_left, MotionEvent.ACTION_DOWN);
        assertTrue(until(() -> "KZMH2".equals(wifi.cutter.moving)));
        touch(control, R.id.tv_left, MotionEvent.ACTION_CANCEL); // the press taken over, e.g. by a scroll
        assertTrue(until(() -> wifi.cutter.moving.isEmpty()));
    }

    @Test
    public void theWifiAddressAndPortMustBeFilled() {
        NetWorkActivity network = open(NetWorkActivity.class);
        // With both fields empty the IP is checked first; the port check toasts only once the IP
        // is filled, and the screen stays open because nothing was saved.
        tap(network, R.id.rl_save);
        assertTrue(toasted(R.string.input_ip));
        type(network, R.id.et_ip, "127.0.0.1");
        tap(network, R.id.rl_save);
        assertTrue(toasted(R.string.input_port));
        assertFalse(network.isFinishing());
    }

    @Test
    public void jogsTheHeadOverBluetooth() {
        connectBluetooth();
        ControlBlueFragment control = controlTab(ControlBlueFragment.class);
        // Waiting for 300 makes sure the reads on resume have been answered before the jog starts.
        assertTrue(shows(control, R.id.tv_right_force_num, "300")); // the reads on resume are answered
        touch(control, R.id.tv_left, MotionEvent.ACTION_DOWN);
        assertTrue(until(() -> "KZMH2".equals(bt.cutter.moving)));
        touch(control, R.id.tv_left, MotionEvent.ACTION_UP);
        assertTrue(until(() -> bt.cutter.moving.isEmpty()));
        List<String> got = bt.cutter.commands();
        // Only the tail is compared because the reads on resume are earlier in the list.
        assertEquals(Arrays.asList("KZMH2;", "@"), got.subList(got.size() - 2, got.size()));
        touch(control, R.id.tv_right, MotionEvent.ACTION_DOWN);
        assertTrue(until(() -> "KZMH1".equals(bt.cutter.moving)));
        touch(control, R.id.tv_right, MotionEvent.ACTION_CANCEL); // the press taken over, e.g. by a scroll
        assertTrue(until(() -> bt.cutter.moving.isEmpty()));
    }

    @Test
    public void controlsNeedTheRunningService() {
        SystemInfoActivity info = open(SystemInfoActivity.class);
        tap(info, R.id.tv_check_software_version);
        assertTrue(toasted(R.string.no_connect)); // no connection mode chosen yet
        ChooseConnectModeActivity modes = open(ChooseConnectModeActivity.class);
        tapRow(modes, R.id.rv_info, 1);
        next(modes, BluetoothDeviceActivity.class); // Bluetooth chosen, but no search started
        tap(info, R.id.tv_check_software_version);
        assertTrue(toasted(R.string.bluetooth_no_connected));
        // Reset so the next check cannot pass on the identical earlier toast.
        ShadowToast.reset();
        tap(info, R.id.tv_firmware_update);
        assertTrue(toasted(R.string.bluetooth_no_connected));
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // its progress is hidden again
        ShadowToast.reset();
        // Even the control tab's press and refresh only toast without a running connection, and
        // the final check shows no command ever reached the cutter.
        ControlBlueFragment control = controlTab(ControlBlueFragment.class);
        touch(control, R.id.tv_right, MotionEvent.ACTION_DOWN);
        assertTrue(toasted(R.string.bluetooth_no_connected));
        ShadowToast.reset();
        tap(control, R.id.tv_refresh);
        assertTrue(toasted(R.string.bluetooth_no_connected));
        assertTrue(bt.cutter.commands().isEmpty());
    }

    @Test
    public void setsSpeedForcesAndSensorAndTestsTheMagnets() {
        connectBluetooth();
        ControlBlueFragment control = controlTab(ControlBlueFragment.class);
        // Both shown values come from the reads on resume: speed 500 and right force 300.
        assertTrue(shows(control, R.id.tv_right_force_num, "300"));
        assertTrue(shows(control, R.id.tv_speed_num, "500"));
        // Each tap changes one value by a step and sends it at once, e.g. speed 500 plus 10 gives
        // SETSPEED:510 and right force 300 plus 10 gives SETRFORCE:310; the sensor tap sends
        // SETPSC with delay 15, and the two force tests send KZMLT and KZMRT.
        for (int id : new int[]{R.id.iv_speed_add, R.id.iv_left_force_reduce, R.id.iv_right_force_add, R.id.ll_sensor,
                R.id.tv_left_foce_test, R.id.tv_right_force_test}) {
            tap(control, id);
        }
        // containsAll rather than equality, because the reads on resume are in the list too and
        // the order is not checked.
        assertTrue(until(() -> bt.cutter.commands().containsAll(Arrays.asList("SETSPEED:510;", "SETLFORCE:290;", "SETRFORCE:310;",
                "SETPSC:0,15;", "KZMLT;", "KZMRT;"))));
        // The cutter keeps the values it was sent, so a later read returns 510 and 0,15.
        assertEquals("510", bt.cutter.speed);
        assertEquals("0,15", bt.cutter.psc);
        assertTrue(shows(control, R.id.tv_sensor, app.getString(R.string.sensor_off)));

        // The speed is changed on the cutter side only, so 650 on screen proves that tv_refresh
        // reads the values again.
        bt.cutter.speed = "650";
        tap(control, R.id.tv_refresh);
        assertTrue(toasted(R.string.success));
        assertTrue(shows(control, R.id.tv_speed_num, "650"));
    }

    @Test
    public void advancedCalibrationIsBehindThePassword() {
        connectBluetooth();
        ControlBlueFragment control = controlTab(ControlBlueFragment.class);
        assertTrue(shows(control, R.id.tv_right_force_num, "300"));
        // The settings entry opens a password screen before the advanced one.
        tap(control, R.id.ll_setting);
        AdvanceSettingActivity password = next(control.getActivity(), AdvanceSettingActivity.class);
        // An empty password toasts a prompt, a wrong one toasts an error, and only 6666 opens the
        // advanced screen.
        tap(password, R.id.tv_sure);
        assertTrue(toasted(R.string.login_hint_enter_password));
        type(password, R.id.et_password, "1234");
        tap(password, R.id.tv_sure);
        assertTrue(toasted(R.string.control_password_error));
        type(password, R.id.et_password, "6666");
        tap(password, R.id.tv_sure);
        AdvanceControlActivity advanced = next(password, AdvanceControlActivity.class);

        assertTrue(shows(advanced, R.id.tv_force_num, "5")); // the last of the reads on opening
        // Opening reads pixel offset 12, origin offset X 3.5, sensor delay 15 and red colour 120
        // from the cutter.
        assertTrue(shows(advanced, R.id.et_offet_px, "12") && shows(advanced, R.id.tv_origin_offset_x_num, "3.5"));
        assertTrue(shows(advanced, R.id.et_sensor_delay, "15") && shows(advanced, R.id.tv_color_r_num, "120"));
        // Each value goes out only through its own submit button: pixel offset typed as 15 gives
        // SETOFFPX:15, origin offset 3.5 plus one step of 0.5 gives HOMEDIST:4.0, and sensor delay
        // 20 gives SETPSC:1,20.
        type(advanced, R.id.et_offet_px, "15");
        tap(advanced, R.id.tv_px_submit);
        tap(advanced, R.id.iv_origin_offset_x_add);
        tap(advanced, R.id.tv_origin_offset_x_submit);
        type(advanced, R.id.et_sensor_delay, "20");
        tap(advanced, R.id.tv_sensor_delay_submit);
        assertTrue(toasted(R.string.success));
        assertTrue(until(() -> bt.cutter.commands().containsAll(Arrays.asList("SETOFFPX:15;", "HOMEDIST:4.0;", "SETPSC:1,20;"))));
        assertEquals("15", bt.cutter.offX);
        assertEquals("4.0", bt.cutter.homeDist);
        type(advanced, R.id.tv_origin_offset_x_num, "6"); // typed and sent, then + steps from it
        tap(advanced, R.id.tv_origin_offset_x_submit);
        // The + step starts from the typed 6, not from the 4.0 sent before, so 6 plus 0.5 shows
        // 6.5.
        tap(advanced, R.id.iv_origin_offset_x_add);
        assertTrue(shows(advanced, R.id.tv_origin_offset_x_num, "6.5"));
    }

    @Test
    public void readsTheModelMachineIdAndFirmwareVersion() {
        connectBluetooth();
        SystemInfoActivity info = open(SystemInfoActivity.class);
        tap(info, R.id.tv_check_machine_model);
        // The model line shows the cutter's reply as it came.
        assertTrue(shows(info, R.id.tv_machine_model, "TYPE:1;"));
        tap(info, R.id.tv_check_machine_id);
        assertTrue(shows(info, R.id.tv_machine_id, "2401150001"));
        assertTrue(until(() -> bt.cutter.commands().size() == 3)); // the model read that follows the ID
        // Tapping only after the third command has arrived makes GETVER the fourth entry in the
        // list checked below.
        tap(info, R.id.tv_check_software_version);
        assertTrue(shows(info, R.id.tv_software_version, "4.20"));
        assertEquals(Arrays.asList("GETTYPE;", "DEVID;", "GETTYPE;", "GETVER;"), bt.cutter.commands());
    }

    @Test
    public void readsTheModelAndThePlainMachineIdOverWifi() {
        connectWifi();
        SystemInfoActivity info = open(SystemInfoActivity.class);
        tap(info, R.id.tv_check_machine_model);
        assertTrue(shows(info, R.id.tv_machine_model, "TYPE:1;"));
        tap(info, R.id.tv_check_machine_id);
        assertTrue(shows(info, R.id.tv_machine_id, "2401150001"));
        // The same three commands as over Bluetooth: here too the ID read is followed by a type
        // read.
        assertTrue(until(() -> wifi.cutter.commands().size() == 3));
        assertEquals(Arrays.asList("GETTYPE;", "DEVID;", "GETTYPE;"), wifi.cutter.commands());
    }

    @Test
    public void updatesTheCutterFirmware() throws Exception {
        connectBluetooth();
        SystemInfoActivity info = open(SystemInfoActivity.class);
        bt.cutter.font = "9"; // a machine type the board list has no firmware for
        // With no firmware for that type nothing is sent and no_file is toasted.
        tap(info, R.id.tv_firmware_update);
        assertTrue(toasted(R.string.no_file));

        bt.cutter.font = "1";
        // With type 1 and version 4.10 set, the update sends the board file; the cutter keeps the
        // bytes it received, read back through firmware().
        bt.cutter.version = "4.10";
        tap(info, R.id.tv_firmware_update);
        assertTrue(until(() -> bt.cutter.firmware() != null));
        // The bytes must match the backend's 4.20 board file exactly.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/files/board/board_4.20.thd")), bt.cutter.firmware());
        assertTrue(bt.cutter.commands().contains("THUD11;"));
        assertTrue(toasted(R.string.success));
        tap(info, R.id.tv_check_software_version);
        // The version read afterwards reports 4.20, so the cutter took on the new firmware's
        // version.
        assertTrue(shows(info, R.id.tv_software_version, "4.20"));
    }

    @Test
    public void adminWritesAndReadsTheMachineIdAndResetsTheCounter() {
        // The admin login opens the machine-ID writer directly, and that screen connects through
        // the same search as the device screen.
        WriteMachineIDActivity writer = searchAndConnect(login("admin@mail.example", "Admin#2024", WriteMachineIDActivity.class));
        String date = ((TextView) find(writer, R.id.et_machine_id_write)).getText().toString();
        assertEquals(new SimpleDateFormat("yyMMdd").format(new Date()), date); // year, month, day
        // Written with no serial number, the screen toasts its first prompt; with a serial but an
        // empty date field it toasts the second one below.
        tap(writer, R.id.tv_write_btn);
        assertTrue(until(() -> "请写入流水号".equals(ShadowToast.getTextOfLatestToast())));
        type(writer, R.id.et_serial_number_write, "0007");
        type(writer, R.id.et_machine_id_write, "");
        tap(writer, R.id.tv_write_btn);
        assertTrue(until(() -> "请输入年月日".equals(ShadowToast.getTextOfLatestToast())));
        // Neither refused write reached the cutter.
        assertTrue(bt.cutter.commands().isEmpty());

        type(writer, R.id.et_machine_id_write, date);
        // The ID written is the date field followed by the serial, six digits and then 0007, sent
        // as SID:<id>;, and the screen reads it back with a DEVID.
        tap(writer, R.id.tv_write_btn);
        assertTrue(shows(writer, R.id.tv_machine_id_read, date + "0007"));
        assertEquals(date + "0007", bt.cutter.id);
        tap(writer, R.id.tv_read_btn);
        assertTrue(until(() -> bt.cutter.commands().size() == 3));
        // The first DEVID follows the write on its own; the second comes from tv_read_btn.
        assertEquals(Arrays.asList("SID:" + date + "0007;", "DEVID;", "DEVID;"), bt.cutter.commands());

        bt.cutter.count = 37; // J43
        // Clearing toasts, sends SETCOUNT as the fourth command, and drops the cutter's count from
        // 37 to 0.
        tap(writer, R.id.tv_clear);
        assertTrue(toasted(R.string.cut_num_clear));
        assertTrue(until(() -> bt.cutter.count == 0));
        assertEquals("SETCOUNT;", bt.cutter.commands().get(3));
    }

    @Test
    public void registrationReadsTheMachineIdFromTheCutter() {
        LoginActivity login = open(LoginActivity.class);
        tap(login, R.id.tv_register);
        RegisterActivity register = searchAndConnect(next(login, RegisterActivity.class));
        // The check button reads the ID first and then the type.
        tap(register, R.id.tv_check_btn);
        assertTrue(shows(register, R.id.tv_machine_id, "2401150001"));
        assertTrue(until(() -> bt.cutter.commands().size() == 2));
        assertEquals(Arrays.asList("DEVID;", "GETTYPE;"), bt.cutter.commands());
    }
}
