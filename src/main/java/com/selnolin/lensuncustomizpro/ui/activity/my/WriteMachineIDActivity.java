/*
 * Drives a Bluetooth service from a screen that lists nearby devices, connects to one, and writes
 * or reads a machine id on it. Commands go out as package-scoped broadcasts on one reused intent.
 * Status comes back on another broadcast that MyReceiver turns into list entries and status text.
 * The id read back arrives as an EventBus event. Location service and permission are checked
 * first, then Bluetooth is enabled and BluetoothService is started. BluetoothStateBroadcastReceive
 * starts or stops that service as the adapter turns on or off.
 */
package com.selnolin.lensuncustomizpro.ui.activity.my;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.application.MyApp;
import com.selnolin.lensuncustomizpro.base.ActivityStack;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService.Control;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.activity.login.LoginActivity;
import com.selnolin.lensuncustomizpro.ui.adapter.BluetoothDeviceAdapter2;
import com.selnolin.lensuncustomizpro.utils.DeviceUtils;
import com.selnolin.lensuncustomizpro.utils.NetworkUtil;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 写机器码
public class WriteMachineIDActivity extends BaseActivity {

    private static final String TAG = "WriteMachineIDActivity";
    private LinearLayout llTitleBg;
    private ImageView ivBack;
    private ImageView ivModel;
    private ImageView ivScan;
    private TextView tvSearchDevice;
    private TextView tvStatues;
    private RecyclerView rclView;
    private BluetoothDeviceAdapter2 bluetoothDeviceAdapter;
    /**
     * Devices found so far, given to the adapter in initRclAdapter; every change here is followed
     * by notifyDataSetChanged so the list view stays in step.
     */
    private List<BluetoothDevice> mList = new ArrayList<>();
    private EditText etMachineIdWrite;
    private EditText etSerialNumberWrite;
    private TextView tvWriteBtn;
    private TextView tvMachineIdRead;
    private TextView tvReadBtn;
    private TextView tvExit;
    /**
     * Created and registered only once, in onResume, and unregistered in onDestroy; the null check
     * keeps repeated resumes from registering it twice.
     */
    private MyReceiver receiver;
    private TextView tv_clear;

    private BluetoothStateBroadcastReceive bluetoothStateBroadcastReceive;

    /**
     * One intent reused for every command, so extras put by earlier calls, such as msg or
     * bluetoothDevice, stay attached when later commands are sent. It is built in initData, so the
     * send methods need initData to have run first.
     */
    private Intent intentBroadcast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_machine_id);
        hideControlLayout();
    }

    @Override
    public void initView() {
        llTitleBg = (LinearLayout) findViewById(R.id.ll_title_bg);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivModel = (ImageView) findViewById(R.id.iv_model);

        ivScan = (ImageView) findViewById(R.id.iv_scan);
        tvSearchDevice = (TextView) findViewById(R.id.tv_search_device);
        tvStatues = (TextView) findViewById(R.id.tv_statues);
        rclView = (RecyclerView) findViewById(R.id.rcl_view);
        etMachineIdWrite = (EditText) findViewById(R.id.et_machine_id_write);
        etSerialNumberWrite = (EditText) findViewById(R.id.et_serial_number_write);
        tvWriteBtn = (TextView) findViewById(R.id.tv_write_btn);
        tvMachineIdRead = (TextView) findViewById(R.id.tv_machine_id_read);
        tvReadBtn = (TextView) findViewById(R.id.tv_read_btn);
        tvExit = (TextView) findViewById(R.id.tv_exit);
        tv_clear = (TextView) findViewById(R.id.tv_clear);

        // Pre-fills the id field with today's date in DATE_PATTERN; the written id is this text
        // followed by the serial number.
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);

        String data = dateFormat.format(date);
        Log.e(TAG, "data: " + data);

        etMachineIdWrite.setText(data);
    }

    @Override
    public void initData() {
        ivBack.setOnClickListener(this);
        tvSearchDevice.setOnClickListener(this);
        tvWriteBtn.setOnClickListener(this);
        tvReadBtn.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        tv_clear.setOnClickListener(this);

        initRclAdapter();

        intentBroadcast = new Intent();
        // setPackage limits delivery of each command to receivers in this app's own package.
        intentBroadcast.setAction("android.intent.action.cmd");
        intentBroadcast.setPackage(getPackageName());
        // Asks for the current status on opening; sendCmd sends nothing if the service is not yet
        // running.
        sendCmd(Control.STATUES);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_search_device:
                checkLocationServiceOpen();
                break;

            case R.id.tv_write_btn:
                sendCmdMatchineId();
                break;

            case R.id.tv_read_btn:
                // The progress indicator is hidden after a fixed 1200 ms whatever the reply; the
                // value read back is shown later by the Event handler.
                showCustomProgress();
                sendCmdMatchineIdRead();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideCustomProgress();
                    }
                }, 1200);

                break;

            case R.id.tv_exit:
                exit();
                break;

            case R.id.tv_clear:
                sendCmdClear("SETCOUNT;");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stores 2 under CONNECTOR on every resume, so the value is set again each time this
        // screen comes back to the front.
        PreferencesUtils.putInt(MyApp.getInstance(), SpParam.CONNECTOR, 2);

        if (receiver == null) {
            receiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.bluetooth");
            registerReceiver(receiver, filter);
        }

        if (bluetoothStateBroadcastReceive == null) {
            // 监听蓝牙关闭广播
            bluetoothStateBroadcastReceive = new BluetoothStateBroadcastReceive();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
            registerReceiver(bluetoothStateBroadcastReceive, filter);
        }
    }

    /**
     * Requires both location checks to pass before asking for the location permission group; if
     * either fails, the dialog sends the user to system location settings with LOCATION_SERVICCE
     * as the request code, and onActivityResult picks the flow up again.
     */
    private void checkLocationServiceOpen() {
        if (NetworkUtil.isLocServiceEnable(mContext) && NetworkUtil.isLocServiceEnable(mContext, LOCATION_SERVICCE)) {

            AndPermission.with(this).runtime().permission(Permission.Group.LOCATION)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // The old results are cleared before a new scan starts, so devices
                            // from an earlier search do not stay in the list.
                            mList.clear();
                            bluetoothDeviceAdapter.notifyDataSetChanged();

                            checkedBlueTooth();
                        }
                    }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    // Only a permanent denial opens the app's permission settings; an ordinary
                    // denial does nothing.
                    if (AndPermission.hasAlwaysDeniedPermission(mContext, permissions)) {
                        AndPermission.permissionSetting(mContext).execute();
                    }
                }
            }).start();
        } else {
            String tip = getResources().getString(R.string.open_location_service);
            new AlertView(null, "\n" + tip, getResources().getString(R.string.cancel), new String[]{getResources().getString(R.string.open)},
                    null, mContext, AlertView.Style.Alert, new com.bigkoo.alertview.OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Position 0 is the single "open" button; the cancel button only closes the
                    // dialog.
                    if (position == 0) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, LOCATION_SERVICCE);
                    }
                }
            }).show();
        }
    }

    /**
     * Checks run in order: no BLE feature, then no adapter, each ends with a toast. Otherwise the
     * adapter is enabled if off and BluetoothService is started; starting an already running
     * service does not create a second one.
     */
    private void checkedBlueTooth() {
        if (!(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.device_no_bluetooth_support));
            return;
        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (bluetoothAdapter == null) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.device_no_bluetooth));
            return;
        }

        if (!bluetoothAdapter.isEnabled()) {
            // Even if the adapter is still turning on when the service starts,
            // BluetoothStateBroadcastReceive starts the service again on STATE_ON.
            bluetoothAdapter.enable();
        }

        startService(new Intent(mContext, BluetoothService.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only when the user returns from the location settings opened by
        // checkLocationServiceOpen. If location is still off, nothing happens and the user must
        // tap search again.
        if (requestCode == LOCATION_SERVICCE) {

            if (NetworkUtil.isLocServiceEnable(mContext) && NetworkUtil.isLocServiceEnable(mContext, LOCATION_SERVICCE)) {
                // Waits 400 ms before the permission request, then follows the same grant and deny
                // path as checkLocationServiceOpen.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AndPermission.with(mContext).runtime().permission(Permission.Group.LOCATION)
                                .onGranted(new Action<List<String>>() {
                                    @Override
                                    public void onAction(List<String> permissions) {
                                        mList.clear();
                                        bluetoothDeviceAdapter.notifyDataSetChanged();

                                        checkedBlueTooth();
                                    }
                                }).onDenied(new Action<List<String>>() {
                            @Override
                            public void onAction(List<String> permissions) {
                                if (AndPermission.hasAlwaysDeniedPermission(mContext, permissions)) {
                                    AndPermission.permissionSetting(mContext).execute();
                                }
                            }
                        }).start();
                    }
                }, 400);

            }
        }

    }

    /**
     * Adds a device only if it is not already in the list and has a non-empty name; unnamed
     * devices are dropped. The adapter is refreshed in every case, even when nothing was added.
     */
    public void addBluetooth(BluetoothDevice device) {
        if (!mList.contains(device)) {
            if (!TextUtils.isEmpty(device.getName())) {
                Log.e(TAG, "name: " + device.getName());

                mList.add(device);
            }
        }

        bluetoothDeviceAdapter.notifyDataSetChanged();
    }

    private void initRclAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rclView.setLayoutManager(layoutManager);

        bluetoothDeviceAdapter = new BluetoothDeviceAdapter2(mContext, R.layout.item_bluetooth_devices2, mList);
        rclView.setAdapter(bluetoothDeviceAdapter);

        bluetoothDeviceAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Discovery is cancelled before the connect command, so scanning stops once the
                // user has picked a device.
                bluetoothAdapter.cancelDiscovery();

                // The chosen device travels as the bluetoothDevice extra with CONTENTCLICK; the
                // service does the actual connect.
                sendCmdConnect(Control.CONTENTCLICK, mList.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles status broadcasts from the service. The cmd extra selects the case; msg
            // carries the text shown for the connection states.
            if (intent.getAction().equals("android.intent.action.bluetooth")) {
                BluetoothService.Statues cmd = (BluetoothService.Statues) intent.getSerializableExtra("cmd");
                String msg = intent.getStringExtra("msg");

                switch (cmd) {
                    case FOUND:
                        // Each found device sets the button to the searching label; FOUNDDISCOVERY
                        // puts back the "search devices" label once discovery ends.
                        tvSearchDevice.setText("搜索中...");

                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra("bluetoothDevice");

                        addBluetooth(bluetoothDevice);
                        break;
                    case FOUNDDISCOVERY:
                        tvSearchDevice.setText("搜索设备");
                        break;

                    case MSGCONNECTEDING:
                        tvStatues.setText(msg);

                        break;

                    case CONNECTED:
                        tvStatues.setText(msg);

                        break;

                    case DISCONNECTED:
                        tvStatues.setText(msg);

                        break;
                }
            }
        }
    }

    /**
     * Unlike sendCmd, this does not check that the service is running before broadcasting.
     */
    public void sendCmdConnect(Control cmd, BluetoothDevice device) {
        intentBroadcast.putExtra("cmd", cmd);
        intentBroadcast.putExtra("bluetoothDevice", device);

        sendBroadcast(intentBroadcast);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both receivers are registered in onResume; unregistering them here ends their callbacks
        // when the activity is destroyed.
        unregisterReceiver(receiver);

        unregisterReceiver(bluetoothStateBroadcastReceive);
    }

    /**
     * Sends nothing, and shows nothing, unless BluetoothService is running; the check uses the
     * service's full class name built from the package name.
     */
    public void sendCmd(Control cmd) {

        if (!DeviceUtils.isServiceRunning(mContext, mContext.getPackageName() + ".bluetooth.BluetoothService")) {
            return;
        }

        intentBroadcast.putExtra("cmd", cmd);

        sendBroadcast(intentBroadcast);
    }

    /**
     * Used by the clear button with "SETCOUNT;" as the message, sent under the generic MSG
     * command. The success toast appears right after sending and does not wait for a reply from
     * the device.
     */
    public void sendCmdClear(String msg) {

        if (!DeviceUtils.isServiceRunning(mContext, mContext.getPackageName() + ".bluetooth.BluetoothService")) {

            ToastUtil.showToast(mContext, getResources().getString(R.string.bluetooth_no_connected));
            return;
        }

        intentBroadcast.putExtra("cmd", Control.MSG);
        intentBroadcast.putExtra("msg", msg);

        mContext.sendBroadcast(intentBroadcast);
        ToastUtil.showToast(mContext, getResources().getString(R.string.cut_num_clear));
    }

    /**
     * Both fields must be non-empty, each empty case ends with its own toast. The id is the date
     * text followed directly by the serial: a six-character date and serial "0007" give a
     * ten-character id ending in 0007. Neither part is checked for length or digits.
     */
    public void sendCmdMatchineId() {

        String dataStr = etMachineIdWrite.getText().toString();

        if (TextUtils.isEmpty(dataStr)) {
            ToastUtil.showToast(mContext, "请输入年月日");

            return;
        }

        String serialNumber = etSerialNumberWrite.getText().toString();

        if (TextUtils.isEmpty(serialNumber)) {
            ToastUtil.showToast(mContext, "请写入流水号");

            return;
        }

        String id = dataStr + serialNumber;
        Log.e(TAG, "id: " + id);

        // Sent as MSGMACHINEID with the joined id in msg; there is no running-service check here.
        intentBroadcast.putExtra("msg", id);
        intentBroadcast.putExtra("cmd", Control.MSGMACHINEID);

        sendBroadcast(intentBroadcast);
    }

    /**
     * Asks for the stored id; the answer comes back through the Event handler, not through
     * MyReceiver.
     */
    public void sendCmdMatchineIdRead() {

        intentBroadcast.putExtra("cmd", Control.MSGMACHINEIDREAD);

        sendBroadcast(intentBroadcast);
    }

    /**
     * Two-digit year, then month, then day, always six characters. It is public and not final, so
     * changing it changes the prefix of every written id.
     */
    public static String DATE_PATTERN = "yyMMdd";

    /**
     * Used as the request code for the location settings screen and also passed to the second
     * location check.
     */
    private static final int LOCATION_SERVICCE = 0x01;

    /**
     * Position 0 is the confirm button. It clears the login flag and user id, opens LoginActivity,
     * and then pops every activity on the stack.
     */
    private void exit() {
        new AlertView(getResources().getString(R.string.exit), null, getResources().getString(R.string.cancle), new String[]{getResources()
                .getString(R.string.sure)}, null, mContext, null, new com.bigkoo.alertview.OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                switch (position) {
                    case 0:
                        PreferencesUtils.putInt(mContext, SpParam.IS_LOGIN, 0);
                        PreferencesUtils.putString(mContext, SpParam.USER_ID, "");
                        startActivity(LoginActivity.class);
                        ActivityStack.getScreenManager().popAllActivitys();
                        break;
                }
            }
        }).show();
    }

    /**
     * Delivered on the main thread, so the TextView can be set directly. Only code 8 is handled:
     * it shows Consts.DEVICE_LOCAL_NUMBER as the id that was read; other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Event event) {
        switch (event.getCode()) {
            case 8:
                tvMachineIdRead.setText(Consts.DEVICE_LOCAL_NUMBER);
                break;
        }
    }

    /**
     * Only ACTION_STATE_CHANGED is acted on; other registered actions fall through the switch.
     * EXTRA_STATE defaults to 0, which matches neither case.
     */
    public class BluetoothStateBroadcastReceive extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_ON:
                            Intent service = new Intent(mContext, BluetoothService.class);
                            startService(service);
                            break;

                        // On STATE_OFF the found devices are cleared and the service is stopped;
                        // on STATE_ON the service is started again, so it runs only while the
                        // adapter is on.
                        case BluetoothAdapter.STATE_OFF:
                            mList.clear();
                            bluetoothDeviceAdapter.notifyDataSetChanged();

                            stopService(new Intent(mContext, BluetoothService.class));
                            break;

                    }
                    break;
            }
        }
    }
}
