/*
 * Drives the account registration screen: the user enters an agent number, reads a machine number
 * from a Bluetooth device, asks for an email code and then submits the form to the server.
 * Bluetooth work runs in a separate service that this screen reaches only by broadcasts. Commands
 * go out on the shared "android.intent.action.cmd" intent, and replies come back to MyReceiver on
 * "android.intent.action.bluetooth". Adapter on/off changes start or stop the service. Scanned
 * devices collect in mList, which backs the RecyclerView, and tapping a row asks the service to
 * connect. The machine number arrives as an EventBus event and fills the field that httpRegister
 * sends with the form.
 */
package com.selnolin.lensuncustomizpro.ui.activity.login;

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
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.application.MyApp;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.EmailBean;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.LanguageBean;
import com.selnolin.lensuncustomizpro.bean.RegisterVideoBean;
import com.selnolin.lensuncustomizpro.bean.UserInfoBean;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.dialog.PopupLanguageviewModel;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.activity.message.VideoPlayActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.AboutUsActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.ChooseLanguageActivity;
import com.selnolin.lensuncustomizpro.ui.adapter.BluetoothDeviceAdapter2;
import com.selnolin.lensuncustomizpro.ui.views.TimeCount2;
import com.selnolin.lensuncustomizpro.utils.DeviceUtils;
import com.selnolin.lensuncustomizpro.utils.NetworkUtil;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yolanda.nohttp.NoHttp;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Description:注册界面
 **/

public class RegisterActivity extends BaseActivity {

    /**
     * Serves both as the request code for the location-settings screen and as the second argument
     * of the NetworkUtil location check; onActivityResult matches on it.
     */
    private static final int LOCATION_SERVICCE = 1;
    private static final String TAG = "RegisterActivity";
    /**
     * Receives the service's replies; it is created and registered once in onResume and
     * unregistered in onDestroy.
     */
    private MyReceiver receiver;
    private LinearLayout llVideoRegister;
    private EditText etAgentNo;
    private TextView tvSearchDevice;
    /**
     * Scanned devices in display order. The adapter is given this same list object, so every
     * change must be followed by notifyDataSetChanged on bluetoothDeviceAdapter.
     */
    private List<BluetoothDevice> mList = new ArrayList<BluetoothDevice>();
    private TextView tvMachineId;
    private TextView tvCheckBtn;
    private EditText etEmail;
    private TextView tvCodeGetBtn;
    private EditText etCode;
    private TextView tvCodeSureBtn;
    private EditText etSetPassword;
    private EditText etConfirmPassword;
    private TextView tvConfirmPasswordBtn;
    private TextView tvRegister;
    /**
     * Countdown bound to the get-code button. It is kept so that a new code request or onDestroy
     * can cancel the one already running.
     */
    private TimeCount2 timeCount;
    private BluetoothDeviceAdapter2 bluetoothDeviceAdapter;
    private RecyclerView rclView;
    private BluetoothStateBroadcastReceive bluetoothStateBroadcastReceive;
    /**
     * One Intent is reused by every send method, and extras put on it stay for later broadcasts. A
     * "bluetoothDevice" set by sendCmdConnect is therefore still attached when sendCmd or
     * sendCmdMatchineIdRead broadcasts.
     */
    private Intent intentBroadcast;
    private TextView tvStatues;
    private LinearLayout llTitleBg;
    private ImageView ivBack;
    private ImageView ivModel;
    private ImageView ivScan;
    private ImageView ivLogo;
    private LinearLayout llLanguage;
    private TextView tvLanguage;
    /**
     * Filled in initData with two entries only, codes "1" and "2", although the label logic there
     * handles codes up to "6".
     */
    private List<LanguageBean> mListLanguageBean;
    private PopupLanguageviewModel popupviewLanguage;
    private List<String> listStringLanguage = new ArrayList<>();
    private TextView tvYonghuxieyi;
    private TextView tvYinsizhengce;
    private CheckBox cbChecked;
    private Bundle bundle = new Bundle();
    /**
     * Language type sent with the video course request. It starts at 1 and keeps its last value
     * when the stored code is none of "1" to "6".
     */
    private int lang_type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every findViewById in initView depends on this layout having been set.
        setContentView(R.layout.activity_register);

        hideControlLayout();

    }

    @Override
    public void initView() {
        // Only looks up views. Listeners and data are attached in initData, which uses these
        // fields and so needs this method to have run first.
        llTitleBg = findViewById(R.id.ll_title_bg);
        ivBack = findViewById(R.id.iv_back);
        ivModel = findViewById(R.id.iv_model);
        ivScan = findViewById(R.id.iv_scan);
        ivLogo = findViewById(R.id.iv_logo);
        llVideoRegister = findViewById(R.id.ll_video_register);
        llLanguage = findViewById(R.id.ll_language);
        tvLanguage = findViewById(R.id.tv_language);
        etAgentNo = findViewById(R.id.et_agent_no);
        tvSearchDevice = findViewById(R.id.tv_search_device);
        tvStatues = findViewById(R.id.tv_statues);
        rclView = findViewById(R.id.rcl_view);
        tvMachineId = findViewById(R.id.tv_machine_id);
        tvCheckBtn = findViewById(R.id.tv_check_btn);
        etEmail = findViewById(R.id.et_email);
        tvCodeGetBtn = findViewById(R.id.tv_code_get_btn);
        etCode = findViewById(R.id.et_code);
        tvCodeSureBtn = findViewById(R.id.tv_code_sure_btn);
        etSetPassword = findViewById(R.id.et_set_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        tvConfirmPasswordBtn = findViewById(R.id.tv_confirm_password_btn);
        tvRegister = findViewById(R.id.tv_register);
        cbChecked = findViewById(R.id.cb_checked);
        tvYonghuxieyi = findViewById(R.id.tv_yonghuxieyi);
        tvYinsizhengce = findViewById(R.id.tv_yinsizhengce);

        ivModel.setVisibility(View.VISIBLE);

    }

    @Override
    public void initData() {
        // All listeners route to this activity's onClick, which switches on the view id. Only the
        // views listed here get one; llLanguage, ivScan and ivModel get no listener in this
        // method.
        ivBack.setOnClickListener(this);
        llVideoRegister.setOnClickListener(this);
        tvSearchDevice.setOnClickListener(this);
        tvCheckBtn.setOnClickListener(this);
        tvCodeGetBtn.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvLanguage.setOnClickListener(this);
        tvYonghuxieyi.setOnClickListener(this);
        tvYinsizhengce.setOnClickListener(this);


        // Must run before anything can add devices, because addBluetooth and the state receiver
        // call bluetoothDeviceAdapter directly.
        initRclAdapter();
        // Built once here; sendCmd, sendCmdConnect and sendCmdMatchineIdRead all add extras to
        // this same object.
        intentBroadcast = new Intent();
        intentBroadcast.setAction("android.intent.action.cmd");

        // The stored code defaults to "1", so a missing preference shows the English label. A code
        // outside "1" to "6" leaves the label as the layout set it.
        String language = PreferencesUtils.getString(mContext, SpParam.LANGUAGE, "1");
        if (language.equals("1")) {
            tvLanguage.setText(getResources().getString(R.string.english));
        } else if (language.equals("2")) {
            tvLanguage.setText(getResources().getString(R.string.xibanya));
        } else if (language.equals("3")) {
            tvLanguage.setText(getResources().getString(R.string.turkish));
        } else if (language.equals("4")) {
            tvLanguage.setText(getResources().getString(R.string.russian));
        } else if (language.equals("5")) {
            tvLanguage.setText(getResources().getString(R.string.language_hebrew));
        }else if (language.equals("6")) {
            tvLanguage.setText(getResources().getString(R.string.language_french));
        }
        // Language options built from two string resources; listStringLanguage mirrors their
        // display names in the same order.
        mListLanguageBean = new ArrayList<>();
        mListLanguageBean.add(new LanguageBean(getResources().getString(R.string.english), "1"));
        mListLanguageBean.add(new LanguageBean(getResources().getString(R.string.xibanya), "2"));
        for (LanguageBean languageBean : mListLanguageBean) {
            listStringLanguage.add(languageBean.language);
        }

        // Asks the service for its current status so tvStatues can be filled in. If the service is
        // not running yet, sendCmd drops the request.
        sendCmd(BluetoothService.Control.STATUES);
    }

    public void sendCmd(BluetoothService.Control type) {
        // Compares against a class name built from the package name; for example, package x gives
        // "x.bluetooth.BluetoothService". Moving or renaming the service class would make this
        // check false.
        boolean running = DeviceUtils.isServiceRunning(mContext, mContext
                .getPackageName() + ".bluetooth.BluetoothService");
        // With no running service the command is dropped silently, not queued.
        if (!running)
            return;
        Intent intent = intentBroadcast;
        intent.putExtra("cmd", type);
        sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_video_register:
                httpGetVideoCourse();
                break;
            case R.id.tv_yinsizhengce:
                bundle = new Bundle();
                bundle.putInt("TYPE", 6);
                bundle.putString("TITLE", getResources().getString(R.string.privacy_policy));
                startBundleActivity(AboutUsActivity.class, bundle);
                break;
            case R.id.tv_yonghuxieyi:
                bundle = new Bundle();
                bundle.putInt("TYPE", 5);
                bundle.putString("TITLE", getResources().getString(R.string.user_aggreement));
                startBundleActivity(AboutUsActivity.class, bundle);
                break;
            case R.id.tv_search_device:
                checkLocationServiceOpen();
                break;
            case R.id.tv_check_btn:
                // The progress indicator is hidden after a fixed 1200 ms whether or not the device
                // answered. The machine number itself arrives later through Event.
                showCustomProgress();
                sendCmdMatchineIdRead();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideCustomProgress();
                    }
                }, 1200);

                break;
            case R.id.tv_code_get_btn:
                sendCode();
                break;
            case R.id.tv_register:
                // Registration is blocked until the policy checkbox is ticked; the field checks in
                // httpRegister run only after that.
                if(!cbChecked.isChecked()){
                    ToastUtil.showToast(mContext, getResources().getString(R.string.agree_policy));
                    return;
                }
                httpRegister();
                break;

            case R.id.tv_language:
                Intent intent = new Intent(mContext, ChooseLanguageActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
        }
    }

    private void httpGetVideoCourse() {

        // Maps the stored language code to the request type: "1" gives 1, and "2" to "6" give 2.
        // For example, a stored "4" sends type 2.
        String language = PreferencesUtils.getString(mContext, SpParam.LANGUAGE, "1");

        if (language.equals("1")) {
            lang_type = 1;
        } else if (language.equals("2")) {
            lang_type = 2;
        } else if (language.equals("3")) {
            lang_type = 2;
        } else if (language.equals("4")) {
            lang_type = 2;
        } else if (language.equals("5")) {
            lang_type = 2;
        } else if (language.equals("6")) {
            lang_type = 2;
        }
        mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/video_course", Consts.POST);
        mRequest.add("type", lang_type);
        // On result code "1" the player opens with the returned URL, or a content-empty toast is
        // shown if the URL is empty. Any other code does nothing in doWork.
        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<RegisterVideoBean>(this, true, RegisterVideoBean.class) {
            @Override
            public void doWork(RegisterVideoBean registerVideoBean, String code) {
                if (TextUtils.equals("1", code)) {
                    if (TextUtils.isEmpty(registerVideoBean.getData().getVideo())) {
                        ToastUtil.showToast(mContext, getResources().getString(R.string.content_empty));
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("videoUrl", registerVideoBean.getData().getVideo());
                    startBundleActivity(VideoPlayActivity.class, bundle);
                }

            }

            @Override
            public void onFinally(JSONObject jo, String code, boolean ok) {
                super.onFinally(jo, code, ok);
            }
        }, true, true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Writes CONNECTOR as 2 on every resume, not just the first.
        PreferencesUtils.putInt(MyApp.getInstance(), SpParam.CONNECTOR, 2);
        String action = "android.intent.action.bluetooth";
        // The null checks let repeated resumes register each receiver only once; onDestroy
        // unregisters both.
        if (receiver == null) {
            receiver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(action);
            this.registerReceiver(receiver, intentFilter);
        }

        if (bluetoothStateBroadcastReceive == null) {
            bluetoothStateBroadcastReceive = new BluetoothStateBroadcastReceive();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Two extra action strings are registered, but BluetoothStateBroadcastReceive acts
            // only on ACTION_STATE_CHANGED, so these reach its switch and match no case.
            intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
            intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");

            registerReceiver(bluetoothStateBroadcastReceive, intentFilter);

        }

    }

    private void checkLocationServiceOpen() {
        // Both location checks must pass before the permission request. If either fails, the user
        // is sent to settings, and scanning can start only on a later pass through this method.
        if (!NetworkUtil.isLocServiceEnable(mContext) || !NetworkUtil.isLocServiceEnable(mContext, LOCATION_SERVICCE)) {
            String message = getResources().getString(R.string.open_location_service);
            new AlertView(null, "\n" + message, getResources().getString(R.string.cancel), new String[]{getResources().getString(R.string.open)}, null, mContext,
                    AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    // Position 0 is the single "open" entry in the others array; the cancel button
                    // leads to no action here.
                    if (position == 0) {
                        final Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The result returns to onActivityResult under this request code.
                        startActivityForResult(intent, LOCATION_SERVICCE);
                    }
                }
            }).show();
        } else {
            // Location permission is requested at runtime. On grant, the list is emptied before a
            // new search so that devices from an earlier scan do not remain.
            AndPermission.with(this)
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
                            // Only a permanent denial opens the app's permission settings; an
                            // ordinary denial ends the search without any message.
                            if (AndPermission.hasAlwaysDeniedPermission(mContext, permissions)) {
                                AndPermission.permissionSetting(mContext).execute();
                            }
                        }
                    })
                    .start();
        }
    }

    private void checkedBlueTooth() {

        // The BLE feature is checked first, then the adapter's presence. Either failure shows a
        // toast and stops before the service is started.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.device_no_bluetooth_support));
            return;
        }

        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.device_no_bluetooth));
            return;

        }
        if (!bluetoothAdapter.isEnabled()) {
            // enable() returns before the adapter is on. Once it reaches STATE_ON, the state
            // receiver starts the service again, while the startService below runs right away as
            // well.
            bluetoothAdapter.enable();
        }
        Intent intent = new Intent(mContext, BluetoothService.class);
        // Starting the service is what begins device work here; found devices and connection
        // states come back through MyReceiver.
        startService(intent);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOCATION_SERVICCE) {
            //判断是否开启
            if (NetworkUtil.isLocServiceEnable(mContext) && NetworkUtil.isLocServiceEnable(mContext, LOCATION_SERVICCE)) {
                // Rechecks after 400 ms. With location now on, the second pass goes to the
                // permission branch. If location is still off, nothing happens until the user taps
                // search again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkLocationServiceOpen();
                    }
                }, 400);
            }
        }
    }

    public void addBluetooth(BluetoothDevice bluetoothDevice) {
        // contains relies on BluetoothDevice.equals, which compares hardware addresses, so a
        // device reported twice is listed once. Devices with a null or empty name are skipped.
        if (!mList.contains(bluetoothDevice)) {
            if (TextUtils.isEmpty(bluetoothDevice.getName())) {


            } else {
                Log.e(TAG, "name: " + bluetoothDevice.getName());
                mList.add(bluetoothDevice);
            }
        }
        // The refresh runs even when nothing was added.
        bluetoothDeviceAdapter.notifyDataSetChanged();
    }

    private void initRclAdapter() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        rclView.setLayoutManager(layoutManager);
        bluetoothDeviceAdapter = new BluetoothDeviceAdapter2(mContext, R.layout.item_bluetooth_devices2, mList);
        rclView.setAdapter(bluetoothDeviceAdapter);

        bluetoothDeviceAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Discovery is cancelled before asking the service to connect.
                BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                // The position indexes mList directly, since it is the adapter's backing list.
                sendCmdConnect(BluetoothService.Control.CONTENTCLICK, mList.get(position));


            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

    }

    private void sendCode() {
        // Only an empty email is rejected here; any other text is sent as typed.
        String email = etEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.login_hint_enter_email));
            return;
        }

        try {
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/get_email_code", Consts.POST);
            mRequest.add("email", email);
            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<EmailBean>(mContext, true, EmailBean.class) {
                @Override
                public void doWork(EmailBean emailReposBean, String code) {
                    try {
                        if (TextUtils.equals("1", code)) {
                            if (timeCount != null) {
                                // The running countdown is cancelled first so that two countdowns
                                // never update the same button.
                                timeCount.cancel();
                            }
                            // 5 * 60 * 1000 = 300000 ms with 1000 ms ticks, so the button counts
                            // down over 300 seconds.
                            timeCount = new TimeCount2(tvCodeGetBtn, 5 * 60 * 1000, 1000);
                            timeCount.start();
                            emailReposBean.getData().getEmail_code();
                            ToastUtil.showToast(mContext, MyApp.getInstance().getString(R.string.register_verification_code_toast));
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFinally(JSONObject jo, String code, boolean ok) {
                    super.onFinally(jo, code, ok);
                }
            }, true, true);
        } catch (Exception e) {
        }
    }

    private void httpRegister() {

        // The fields are checked in this order: agent, machine, email, code, password,
        // confirmation. The first empty one shows its toast and stops the request.
        String agentNo = etAgentNo.getText().toString();
        String machineId = tvMachineId.getText().toString();
        String email = etEmail.getText().toString();
        String code = etCode.getText().toString();
        String password = etSetPassword.getText().toString();
        String confirmPassword = etConfirmPassword.getText().toString();

        if (TextUtils.isEmpty(agentNo)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.register_agen_no_hite));
            return;
        }
        if (TextUtils.isEmpty(machineId)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.register_machine_id_hite));
            return;
        }
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.login_hint_enter_email));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.register_code_hite));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.login_hint_enter_password));
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.register_confirm_password_hite));
            return;
        }
        // The two passwords must match exactly, case included; only then does the request go out.
        if (!password.equals(confirmPassword)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.register_confirm_password_two));
            return;
        }

        try {
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "public/register", Consts.POST);
            mRequest.add("agent", agentNo);
            mRequest.add("machine_number", machineId);
            // The email is sent as the account's user_name.
            mRequest.add("user_name", email);
            mRequest.add("verify_code", code);
            mRequest.add("password", password);
            mRequest.add("confirm_password", confirmPassword);
            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<UserInfoBean>(mContext, true, UserInfoBean.class) {
                @Override
                public void doWork(UserInfoBean userInfoBean, String code) {
                    try {
                        // Only code "1" counts as success; it shows a toast and closes the screen.
                        if (TextUtils.equals("1", code)) {
                            ToastUtil.showToast(mContext, getResources().getString(R.string.success));
                            finish();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFinally(JSONObject jo, String code, boolean ok) {
                    super.onFinally(jo, code, ok);

                    // Server codes "0", "2", "3" and "4" map to toasts here. Success is handled in
                    // doWork, and any other code shows nothing.
                    switch (code) {
                        case "0"://机器码错误
                            ToastUtil.showToast(mContext, getResources().getString(R.string.register_machine_id_error));
                            break;
                        case "2"://该邮箱不是该代理的子账户
                            ToastUtil.showToast(mContext, getResources().getString(R.string.register_verification_daili_error));
                            break;
                        case "3"://验证码有误
                            ToastUtil.showToast(mContext, getResources().getString(R.string.register_verification_code_error));
                            break;
                        case "4":
                            ToastUtil.showToast(mContext, getResources().getString(R.string.register_verification_email_error));
                            break;
                    }
                }
            }, true, true);
        } catch (Exception e) {
        }
    }


    /**
     * Unlike sendCmd, this does not check whether the service is running. The device travels as a
     * Parcelable extra on the shared intent.
     */
    public void sendCmdConnect(BluetoothService.Control type, BluetoothDevice bluetoothDevice) {
        Intent intent = intentBroadcast;
        intent.putExtra("cmd", type);
        intent.putExtra("bluetoothDevice", bluetoothDevice);
        sendBroadcast(intent);
    }

    /**
     * The reply is not returned here; it arrives later as an EVENT_REFRESH_NUMBER event.
     */
    public void sendCmdMatchineIdRead() {
        Intent intent = intentBroadcast;
        intent.putExtra("cmd", BluetoothService.Control.MSGMACHINEIDREAD);

        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the one-time registrations made in onResume.
        unregisterReceiver(receiver);
        unregisterReceiver(bluetoothStateBroadcastReceive);
        // Cancels the countdown so it stops updating the button after the screen closes.
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Event event) {
        switch (event.getCode()) {
            // machine number has been read from the device
            case EventCode.EVENT_REFRESH_NUMBER:
                tvMachineId.setText(Consts.DEVICE_LOCAL_NUMBER);
                break;
        }
    }

    /**
     * Handles the service's replies. The "cmd" extra carries a BluetoothService.Statues, and "msg"
     * is the text shown for connection states.
     */
    public class MyReceiver extends BroadcastReceiver {

        public MyReceiver() {

        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.bluetooth")) {
                BluetoothService.Statues type = (BluetoothService.Statues) intent.getSerializableExtra("cmd");
                String info = intent.getStringExtra("msg");
                switch (type) {
                    //找到设备
                    case FOUND:
                        // The label switches to "searching" on each found device and back to the
                        // search label on FOUNDDISCOVERY.
                        tvSearchDevice.setText(getResources().getString(R.string.device_model_searching));
                        BluetoothDevice bluetoothDevice = intent.getParcelableExtra("bluetoothDevice");
                        addBluetooth(bluetoothDevice);
                        break;
                    //停止搜寻设备
                    case FOUNDDISCOVERY:
                        tvSearchDevice.setText(getResources().getString(R.string.device_search));
                        break;
                    //连接成功
                    case CONNECTED:
                        // CONNECTED, DISCONNECTED and MSGCONNECTEDING all just display the
                        // service's message text.
                        tvStatues.setText(info);
                        break;
                    case DISCONNECTED:
                        tvStatues.setText(info);
                        break;
                    case MSGCONNECTEDING:
                        tvStatues.setText(info);
                        break;

                }
            }
        }
    }

    /**
     * Follows system Bluetooth on/off changes, starting the service when the adapter turns on and
     * stopping it when it turns off.
     */
    public class BluetoothStateBroadcastReceive extends BroadcastReceiver {
        public BluetoothStateBroadcastReceive() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // The default of 0 matches none of the states below, so a missing extra leads
                    // to no action.
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_ON:
                            // Starts the service once the adapter is fully on, which covers the
                            // asynchronous enable() in checkedBlueTooth.
                            Intent intent1 = new Intent(mContext, BluetoothService.class);
                            startService(intent1);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            break;
                        case BluetoothAdapter.STATE_OFF:
                            // When the adapter turns off, the shown devices are cleared and the
                            // service is stopped. The list refills only from a new scan.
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
