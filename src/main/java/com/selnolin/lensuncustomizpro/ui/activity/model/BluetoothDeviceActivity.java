/*
 * Lists nearby Bluetooth devices found by a separate BluetoothService and controls that service
 * through broadcasts. Commands go out on the reused "android.intent.action.cmd" intent, carrying a
 * Control under "cmd". Status comes back on "android.intent.action.bluetooth" with a Statues under
 * "cmd", and MyReceiver turns it into status text and new rows in mList. The search button runs a
 * chain: location services on, location permission granted, Bluetooth enabled, service started. A
 * second receiver starts or stops the service as the system Bluetooth switch changes, and a
 * service already running at start is bound so its device list can be copied.
 */
package com.selnolin.lensuncustomizpro.ui.activity.model;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.adapter.BluetoothDeviceAdapter;
import com.selnolin.lensuncustomizpro.utils.DeviceUtils;
import com.selnolin.lensuncustomizpro.utils.NetworkUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * describe 蓝牙设备
 */

public class BluetoothDeviceActivity extends BaseActivity {


    /**
     * The adapter is built on this exact list, so the list is only cleared or filled in place.
     * Each change is followed by notifyDataSetChanged.
     */
    private List<BluetoothDevice> mList = new ArrayList<>();
    private BluetoothDeviceAdapter bluetoothDeviceAdapter;
    private RecyclerView rclView;
    private TextView tvSearchDevice;
    private ImageView ivBack, ivModel, ivScan;
    private TextView tvStatues; //连接状态
    private LinearLayout llTitleBg;//标题背景

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_device);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void initView() {
        llTitleBg = findViewById(R.id.ll_title_bg);
        ivBack = findViewById(R.id.iv_back);
        ivModel = findViewById(R.id.iv_model);
        ivScan = findViewById(R.id.iv_scan);
        tvSearchDevice = findViewById(R.id.tv_search_device);
        tvStatues = findViewById(R.id.tv_statues);
        rclView = findViewById(R.id.rcl_view);
    }

    @Override
    public void initData() {
        ivBack.setOnClickListener(this);
        ivModel.setOnClickListener(this);
        tvSearchDevice.setOnClickListener(this);


        initRclAdapter();

        // This must exist before checkServiceRun below, since that method may call sendCmd. One
        // intent is reused for every command, so extras from earlier sends, such as a device, stay
        // on it unless overwritten.
        intentBroadcast = new Intent();
        intentBroadcast.setAction("android.intent.action.cmd");

        checkServiceRun();
    }

    private void checkServiceRun() {
        //判断该服务是否在运行，如果在运行，就绑定服务，获取service对象，进行相应操作
        boolean serviceRunning = DeviceUtils.isServiceRunning(mContext, getPackageName()
                + ".bluetooth.BluetoothService");
        if (serviceRunning) {//蓝牙服务运行中
            // A running service may still be scanning. Discovery is stopped before asking for its
            // status and taking over its list.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            sendCmd(BluetoothService.Control.STATUES);//查询服务状态
            conn = new MyConn();
            Intent service = new Intent(mContext, BluetoothService.class);
            // conn is assigned only on this path, which is why onDestroy unbinds only when conn is
            // non-null.
            bindService(service, conn, Service.BIND_AUTO_CREATE);
        }


    }

    //检测蓝牙设备是否打开
    private void checkedBlueTooth() {
        // 用于判断手机是否支持低功耗蓝牙
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // A device without Bluetooth LE gets only this toast, and nothing is started.
            ToastUtil.showToast(mContext, getResources().getString(R.string.device_no_bluetooth_support));
        } else {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                ToastUtil.showToast(mContext, getResources().getString(R.string.device_no_bluetooth));
            } else {//该设备拥有蓝牙功能
                if (!mBluetoothAdapter.isEnabled()) {
                    // enable() switches the radio on without asking the user and returns before it
                    // is on. The service is started right away, and the STATE_ON broadcast handled
                    // below starts it again once the radio is ready.
                    mBluetoothAdapter.enable();  // 强制打开本地蓝牙设备
                }
                startService(new Intent(mContext, BluetoothService.class));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //接收蓝牙服务发来的状态广播
        if (receiver == null) {
            // The null checks keep each receiver registered only once, however often onResume
            // runs. Neither receiver is unregistered in onPause, so both keep receiving until
            // onDestroy.
            receiver = new MyReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.bluetooth");
            registerReceiver(receiver, filter);
        }

        //接收系统蓝牙开关广播
        if (bluetoothStateBroadcastReceive == null) {
            bluetoothStateBroadcastReceive = new BluetoothStateBroadcastReceive();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Only ACTION_STATE_CHANGED is matched in onReceive. Broadcasts with these two actions
            // fall through the switch without effect.
            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
            filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
            registerReceiver(bluetoothStateBroadcastReceive, filter);
        }

    }

    //接收系统蓝牙广播  用于监视系统蓝牙开关  开启时开启服务  关闭时关闭服务
    public class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        public BluetoothStateBroadcastReceive() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // The fallback 0 is none of the four handled states, so an intent without the
                    // extra changes nothing.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            Intent service = new Intent(mContext, BluetoothService.class);
                            startService(service);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            // On switch-off the list is emptied and the service stopped. On
                            // switch-on only the service is started, and the list fills again
                            // through FOUND broadcasts.
                            mList.clear();
                            bluetoothDeviceAdapter.notifyDataSetChanged();
                            stopService(new Intent(mContext, BluetoothService.class));
                            break;
                    }
                    break;
            }
        }
    }

    //添加设备
    public void addBluetooth(BluetoothDevice bluetoothDevice) {
        // 重复设备不保存，name为空的过滤掉
        if (!mList.contains(bluetoothDevice) && !TextUtils.isEmpty(bluetoothDevice.getName())) {
            // This is reached only for a device whose address is not yet listed, because contains
            // relies on BluetoothDevice.equals, which compares hardware addresses. It also
            // requires a non-empty name, so unnamed devices never become rows.
            Log.e(TAG, "name: " + bluetoothDevice.getName() + "----mac:" + bluetoothDevice.getAddress());
            mList.add(bluetoothDevice);
        }
        // The adapter is refreshed even when the device was rejected.
        bluetoothDeviceAdapter.notifyDataSetChanged();
    }

    //设备列表
    private void initRclAdapter() {
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rclView.setLayoutManager(mLinearLayoutManager);

        bluetoothDeviceAdapter = new BluetoothDeviceAdapter(mContext, R.layout.item_bluetooth_devices, mList);
        rclView.setAdapter(bluetoothDeviceAdapter);

        bluetoothDeviceAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Discovery is cancelled first. Then the tapped device is taken from mList, the
                // same list that backs the adapter, and sent with CONTENTCLICK.
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                sendCmdConnect(BluetoothService.Control.CONTENTCLICK, mList.get(position));
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_model:
                // The model icon only posts EVENT_TO_MODEL on EventBus and leaves this screen
                // open.
                EventBus.getDefault().post(new Event(EventCode.EVENT_TO_MODEL));
                break;
            case R.id.tv_search_device:
                checkLocationServiceOpen();
                break;
        }
    }

    //获取位置权限
    private void checkLocationServiceOpen() {
        // Both checks must pass. Otherwise the user is offered the system location settings, and
        // the flow resumes in onActivityResult.
        if (NetworkUtil.isLocServiceEnable(mContext) && NetworkUtil.isLocServiceEnable(mContext, LOCATION_SERVICCE)) {

            AndPermission.with(this)
                    .runtime()
                    .permission(Permission.Group.LOCATION)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // Old results are dropped before Bluetooth is checked and a new search
                            // begins.
                            mList.clear();
                            bluetoothDeviceAdapter.notifyDataSetChanged();
                            checkedBlueTooth();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // After a plain denial nothing happens. Only when the user has chosen
                            // never to be asked again is the app's permission settings page
                            // opened.
                            if (AndPermission.hasAlwaysDeniedPermission(mContext, permissions)) {
                                AndPermission.permissionSetting(mContext).execute();
                            }
                        }
                    })
                    .start();
        } else {
            String locMsg = getResources().getString(R.string.open_location_service);
            new AlertView(null, "\n" + locMsg, getResources().getString(R.string.cancel), new String[]{getResources().getString(R.string.open)}, null, mContext, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object obj, int position) {
                    // Position 0 is the single "open" button, and cancel does nothing.
                    if (position == 0) {
                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The request code brings the result back to the LOCATION_SERVICCE case of
                        // onActivityResult.
                        startActivityForResult(settingsIntent, LOCATION_SERVICCE);
                    }
                }
            }).show();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOCATION_SERVICCE://打开手机GPS定位设置页面返回时
                // resultCode is not used. The location services are checked again instead, and if
                // they are still off nothing happens.
                if (NetworkUtil.isLocServiceEnable(mContext) && NetworkUtil.isLocServiceEnable(mContext, LOCATION_SERVICCE)) {
                    // After a 400 ms delay, this repeats the permission request, list clearing and
                    // checkedBlueTooth sequence of checkLocationServiceOpen.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AndPermission.with(mContext)
                                    .runtime()
                                    .permission(Permission.Group.LOCATION)
                                    .onGranted(new Action<List<String>>() {
                                        @Override
                                        public void onAction(List<String> permissions) {
                                            mList.clear();
                                            bluetoothDeviceAdapter.notifyDataSetChanged();
                                            checkedBlueTooth();
                                        }
                                    })
                                    .onDenied(new Action<List<String>>() {
                                        @Override
                                        public void onAction(List<String> permissions) {
                                            if (AndPermission.hasAlwaysDeniedPermission(mContext, permissions)) {
                                                AndPermission.permissionSetting(mContext).execute();
                                            }
                                        }
                                    })
                                    .start();
                        }
                    }, 400);
                }
                break;
        }
    }


    //接收蓝牙服务的状态广播
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.bluetooth")) {
                // The service sends a serialized Statues under "cmd" and optional text under
                // "msg".
                BluetoothService.Statues statues = (BluetoothService.Statues) intent.getSerializableExtra("cmd");
                String msg = intent.getStringExtra("msg");
                switch (statues) {
                    case CONNECTED://连接成功
                        // CONNECTED, DISCONNECTED and MSGCONNECTEDING all just show the text
                        // supplied by the service.
                        tvStatues.setText(msg);
                        break;
                    case DISCONNECTED://断开连接
                        tvStatues.setText(msg);
                        break;
                    case FOUND:
                        // 搜索到设备
                        tvSearchDevice.setText(getResources().getString(R.string.device_model_searching));
                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra("bluetoothDevice");
                        addBluetooth(bluetoothDevice);
                        break;
                    case FOUNDDISCOVERY://搜索结束
                        tvSearchDevice.setText(getResources().getString(R.string.device_search));
                        break;
                    case MSGCONNECTEDING://蓝牙连接中
                        tvStatues.setText(msg);
                        break;
                }
            }
        }
    }

    //通过连接获取服务信息
    private class MyConn implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The list copy below happens once per connection. Devices found later arrive through
            // MyReceiver instead.
            myBinder = (BluetoothService.MyBinder) service;
            myBinder.getService();
            mList.clear();
            // The service's devices are copied into the activity's own list, so the adapter keeps
            // the same list instance.
            mList.addAll(myBinder.getService().getmList());
            bluetoothDeviceAdapter.notifyDataSetChanged();//很简单的只设置了集合，更新适配器
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (conn != null) {
            unbindService(conn);
        }
        // Both receivers are unregistered here, matching their registration in onResume.
        unregisterReceiver(receiver);//注销接收器
        unregisterReceiver(bluetoothStateBroadcastReceive);

        // The close-search command goes out as a broadcast, so it still reaches the service after
        // the binding is released above.
        sendCmd(BluetoothService.Control.CLOSESEARCH);

    }

    /**
     * Request code for the location settings screen. It is matched in onActivityResult and also
     * passed to NetworkUtil.isLocServiceEnable.
     */
    private static final int LOCATION_SERVICCE = 1; //定位服务

    private static final String TAG = "BluetoothDeviceActivity";
    private BluetoothStateBroadcastReceive bluetoothStateBroadcastReceive;
    private MyReceiver receiver; //广播接收者
    private MyConn conn; //通过连接获取服务信息
    /**
     * Created in initData with the command action and reused by every send method below.
     */
    private Intent intentBroadcast;
    private BluetoothService.MyBinder myBinder;
    /**
     * 用于发送命令
     *
     * @param cmd
     */
    public void sendCmd(BluetoothService.Control cmd) {
        // putExtra replaces any earlier "cmd", but a "bluetoothDevice" or "msg" from a previous
        // send remains on the shared intent.
        intentBroadcast.putExtra("cmd", cmd);
        sendBroadcast(intentBroadcast);
    }

    /**
     * Sends a command together with the device it concerns, as the item click does with
     * CONTENTCLICK.
     */
    public void sendCmdConnect(BluetoothService.Control cmd, BluetoothDevice bluetoothDevice) {
        intentBroadcast.putExtra("cmd", cmd);
        intentBroadcast.putExtra("bluetoothDevice", bluetoothDevice);
        sendBroadcast(intentBroadcast);
    }

    /**
     * 用于发送命令
     *
     * @param cmd
     */
    public void sendCmd(BluetoothService.Control cmd, String msg) {
        // Adds a text payload under "msg" alongside the command.
        intentBroadcast.putExtra("cmd", cmd);
        intentBroadcast.putExtra("msg", msg);
        sendBroadcast(intentBroadcast);
    }
}
