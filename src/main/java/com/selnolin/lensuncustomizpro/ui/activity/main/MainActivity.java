/*
 * Runs the app's four-tab main screen and its background checks. initView binds the tab bar,
 * selects tab 1 and posts the notice request. Tab clicks, onResume and the EVENT_TO_MODEL bus
 * event all go through setTabSelection, which hides every fragment created so far and shows the
 * one for the index kept in the static Consts.Main_index. onResume also fetches the user's machine
 * number and the latest app version, and a newer version opens an update dialog. A connectivity
 * receiver, registered in initData and unregistered in onDestroy, starts BluetoothService on some
 * network changes when the saved connector is 1, and the download path installs an APK only after
 * its package name and signatures match this app.
 */
package com.selnolin.lensuncustomizpro.ui.activity.main;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.application.MyApp;
import com.selnolin.lensuncustomizpro.base.ActivityStack;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.GonggaoBean;
import com.selnolin.lensuncustomizpro.bean.Params;
import com.selnolin.lensuncustomizpro.bean.UpdateBean;
import com.selnolin.lensuncustomizpro.bean.UserInfo;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.dialog.CommonProgressDialog;
import com.selnolin.lensuncustomizpro.dialog.NoticeDialog;
import com.selnolin.lensuncustomizpro.dialog.UpdateDialog;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.HttpConfig;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.fragment.ControlBlueFragment;
import com.selnolin.lensuncustomizpro.ui.fragment.ControlWifiFragment;
import com.selnolin.lensuncustomizpro.ui.fragment.HomeFragment;
import com.selnolin.lensuncustomizpro.ui.fragment.ModelFragment;
import com.selnolin.lensuncustomizpro.ui.fragment.PersonFragment;
import com.selnolin.lensuncustomizpro.utils.CommonUtil;
import com.selnolin.lensuncustomizpro.utils.LogUtils;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yolanda.nohttp.NoHttp;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * app主页面
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";

    private FrameLayout flMainFragment;
    private LinearLayout llFirst;
    private ImageView ivFirst;
    private TextView tvFirst;
    private LinearLayout llTwo;
    private ImageView ivTwo;
    private TextView tvTwo;
    private LinearLayout llThree;
    private ImageView ivThree;
    private TextView tvThree;
    private LinearLayout llFour;
    private ImageView ivFour;
    private TextView tvFour;

    private FragmentManager manager;
    /**
     * Replaced on every setTabSelection call, so it only ever holds the most recent transaction.
     */
    private FragmentTransaction transaction;

    /**
     * Each fragment is created and added the first time its tab is selected, then only hidden and
     * shown, so its state survives tab switches.
     */
    private HomeFragment homeFragment;              // 首页模块
    private ModelFragment modelFragment;            // 型号模块
    /**
     * Both control fragments can exist at once; which one tab 3 shows depends on the CONNECTOR
     * preference at the moment the tab is selected.
     */
    private ControlBlueFragment controlBlueFragment;// 控制模块
    private ControlWifiFragment controlWifiFragment;
    private PersonFragment personFragment;          // 我的模块

    /**
     * The four tab labels in tab order, filled in initView.
     */
    private List<TextView> textViewList;
    private Intent intentBroadcast;
    private NetworkChangedReceiver netWorkStateReceiver;// 检测网络连接变化广播
    /**
     * Built on the first notice to show and reused afterwards, so the message given on later calls
     * is not passed to it.
     */
    private NoticeDialog gonggaoAlertView;

    // 版本更新
    private String s_version_name;
    /**
     * Link, version name and version code come from the last successful update response; s_link is
     * also the URL that downLoadApk downloads from.
     */
    private String s_link;
    private int s_version_code;
    /**
     * Starts at 1, which makes the update dialog's dismiss button finish the activity and exit the
     * process instead of just closing the dialog.
     */
    private int s_qz_shengji = 1;
    private UpdateDialog updateDialog;
    private CommonProgressDialog mDialog;
    /**
     * Set by the download thread and read by installApk; it stays null until a download completes.
     */
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are not restored, since setTabSelection adds its own.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void initView() {
        // Reaching the main screen records the user as logged in.
        PreferencesUtils.putInt(mContext, SpParam.IS_LOGIN, 1);
        flMainFragment = findViewById(R.id.fl_main_fragment);
        llFirst = findViewById(R.id.ll_first);
        ivFirst = findViewById(R.id.iv_first);
        tvFirst = findViewById(R.id.tv_first);
        llTwo = findViewById(R.id.ll_two);
        ivTwo = findViewById(R.id.iv_two);
        tvTwo = findViewById(R.id.tv_two);
        llThree = findViewById(R.id.ll_three);
        ivThree = findViewById(R.id.iv_three);
        tvThree = findViewById(R.id.tv_three);
        llFour = findViewById(R.id.ll_four);
        ivFour = findViewById(R.id.iv_four);
        tvFour = findViewById(R.id.tv_four);

        LogUtils.e("当前IP:" + HttpIP.IP);
        intentBroadcast = new Intent();
        intentBroadcast.setAction("android.intent.action.cmd");

        manager = getSupportFragmentManager();
        textViewList = new ArrayList<>();
        textViewList.add(tvFirst);
        textViewList.add(tvTwo);
        textViewList.add(tvThree);
        textViewList.add(tvFour);

        // Main_index is static shared state that onResume reselects, so it is reset to the home
        // tab before the first selection.
        Consts.Main_index = 1;
        setTabSelection(Consts.Main_index);
        initListener();
        // Publishes this instance through a static field in Params so other code can reach the
        // main screen.
        Params.main = MainActivity.this;    // 给静态变量赋值
    }

    @Override
    public void initData() {
        initSwipeBackLayout(false);
        if (netWorkStateReceiver == null) {
            netWorkStateReceiver = new NetworkChangedReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with the unregisterReceiver call in onDestroy; the receiver is kept in a field so
        // the same instance is unregistered.
        registerReceiver(netWorkStateReceiver, filter);
    }

    /**
     * 注册监听
     */
    private void initListener() {
        llFirst.setOnClickListener(this);
        llTwo.setOnClickListener(this);
        llThree.setOnClickListener(this);
        llFour.setOnClickListener(this);
        // The notice request is sent here, once per initView, not on every resume.
        httpNotice();
    }

    /**
     * 控件点击监听
     */
    @Override
    public void onClick(View v) {
        // Each tab click stores its index in Consts.Main_index before selecting it, so onResume
        // later restores the same tab.
        switch (v.getId()) {
            case R.id.ll_first:
                Consts.Main_index = 1;
                setTabSelection(Consts.Main_index);
                break;
            case R.id.ll_two:
                Consts.Main_index = 2;
                setTabSelection(Consts.Main_index);
                break;
            case R.id.ll_three:
                Consts.Main_index = 3;
                setTabSelection(Consts.Main_index);
                break;
            case R.id.ll_four:
                Consts.Main_index = 4;
                setTabSelection(Consts.Main_index);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one transaction that hides every created fragment, resets the tab bar, then adds the
     * chosen fragment if needed and shows it with its icon and label tinted theme2; an index
     * outside 1 to 4 leaves every fragment hidden and no tab tinted.
     */
    public void setTabSelection(int index) {
        transaction = manager.beginTransaction();
        hideFragments(transaction);
        resetBtn();

        switch (index) {
            case 1:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.fl_main_fragment, homeFragment);
                }
                transaction.show(homeFragment);
                ivFirst.setColorFilter(getResources().getColor(R.color.theme2));
                tvFirst.setTextColor(getResources().getColor(R.color.theme2));
                break;
            case 2:
                if (modelFragment == null) {
                    modelFragment = new ModelFragment();
                    transaction.add(R.id.fl_main_fragment, modelFragment);
                }
                transaction.show(modelFragment);
                ivTwo.setColorFilter(getResources().getColor(R.color.theme2));
                tvTwo.setTextColor(getResources().getColor(R.color.theme2));
                break;
            case 3:
                // With no saved CONNECTOR value the default is 2, which selects the Bluetooth
                // control fragment; any other value selects the Wi-Fi one.
                if (PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 2) == 2) {
                    if (controlBlueFragment == null) {
                        controlBlueFragment = new ControlBlueFragment();
                        transaction.add(R.id.fl_main_fragment, controlBlueFragment);
                    }
                    transaction.show(controlBlueFragment);
                } else {
                    if (controlWifiFragment == null) {
                        controlWifiFragment = new ControlWifiFragment();
                        transaction.add(R.id.fl_main_fragment, controlWifiFragment);
                    }
                    transaction.show(controlWifiFragment);
                }

                ivThree.setColorFilter(getResources().getColor(R.color.theme2));
                tvThree.setTextColor(getResources().getColor(R.color.theme2));
                break;
            case 4:
                if (personFragment == null) {
                    personFragment = new PersonFragment();
                    transaction.add(R.id.fl_main_fragment, personFragment);
                }
                transaction.show(personFragment);
                ivFour.setColorFilter(getResources().getColor(R.color.theme2));
                tvFour.setTextColor(getResources().getColor(R.color.theme2));
                break;
            default:
                break;
        }

        // Allows the commit even after the activity's state has been saved, as can happen when a
        // bus event arrives, at the cost of the change being lost if the activity is later
        // restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 所有按钮的初始状态设置
     */
    private void resetBtn() {
        // Restores the default icons and untinted colors on all four tabs, so after
        // setTabSelection only the newly chosen tab stays tinted.
        ivFirst.setImageResource(R.mipmap.home);
        ivTwo.setImageResource(R.mipmap.xinghao);
        ivThree.setImageResource(R.mipmap.xiaoxi);
        ivFour.setImageResource(R.mipmap.wo);

        ivFirst.clearColorFilter();
        ivTwo.clearColorFilter();
        ivThree.clearColorFilter();
        ivFour.clearColorFilter();
        tvFirst.setTextColor(getResources().getColor(R.color.theme));
        tvTwo.setTextColor(getResources().getColor(R.color.theme));
        tvThree.setTextColor(getResources().getColor(R.color.theme));
        tvFour.setTextColor(getResources().getColor(R.color.theme));
    }

    /**
     * 除当前项其他隐藏
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Hides both control fragments whenever they exist, so switching the connector type never
        // leaves the previous control fragment visible.
        if (modelFragment != null) {
            transaction.hide(modelFragment);
        }
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (controlBlueFragment != null) {
            transaction.hide(controlBlueFragment);
        }
        if (controlWifiFragment != null) {
            transaction.hide(controlWifiFragment);
        }
        if (personFragment != null) {
            transaction.hide(personFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every back key press goes to the two-press exit check; the method returns false for
        // every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }

    /**
     * Static, so the pending-exit flag is shared by every instance and outlives a single activity.
     */
    private static Boolean isExit = false;

    private void exitBy2Click() {
        // First press sets the flag, shows a toast and schedules a reset after 2000 ms; a second
        // press within that window, for example 1.5 s later, exits the process, while one at 2.5 s
        // only starts a new window.
        if (!isExit) {
            isExit = true; // 准备退出
            ToastUtil.showToast(mContext, getResources().getString(R.string.press_again));
            Timer mTimerTask = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            };
            // The timer task clears the flag on the timer's own thread, not the main thread.
            mTimerTask.schedule(task, 2000);
        } else {
            // Terminates the whole process rather than just finishing this activity.
            System.exit(0);
        }
    }

    // 监听事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Event event) {
        // Runs on the main thread because of ThreadMode.MAIN, so it can change fragments and start
        // services directly.
        switch (event.getCode()) {
            case EventCode.EVENT_WIFI_CONTENT:
                Intent bluetoothIntent = new Intent(mContext, BluetoothService.class);
                startService(bluetoothIntent);
                break;
            case EventCode.EVENT_TO_MODEL:
                // Closes every other activity on the app's stack so the model tab is shown on top
                // with nothing above it.
                ActivityStack.getScreenManager().popAllButExceptOne(MainActivity.this.getClass());
                Consts.Main_index = 2;
                setTabSelection(Consts.Main_index);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reselects the tab saved in Consts.Main_index, which other screens or bus events may have
        // changed while this one was paused.
        setTabSelection(Consts.Main_index);
        httpGetDetailsData();
        httpAppUpdateData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded by the null check, which matters only if initData never ran and the receiver was
        // never created.
        if (netWorkStateReceiver != null) {
            unregisterReceiver(netWorkStateReceiver);
        }
    }

    /**
     * Inner, non-static class so it can start BluetoothService through the enclosing activity.
     */
    public class NetworkChangedReceiver extends BroadcastReceiver {
        private final String TAG = "NetworkChangedReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "网络状态发生变化");
            // Before API 21 the state of the Wi-Fi and mobile networks is only read; no service is
            // started on these versions.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                Log.i(TAG, "API level 小于21");
                // 获取ConnectivityManager
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                // 获取WIFI网络连接状态
                NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // 获取移动数据连接的信息
                NetworkInfo dataNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // 低版本只读取连接状态，不做处理
                wifiNetworkInfo.isConnected();
                // getNetworkInfo returns null for a type the device lacks, such as mobile data on
                // a Wi-Fi-only device, so that value is checked first.
                if (dataNetworkInfo != null) {
                    dataNetworkInfo.isConnected();
                }

            } else {
                Log.i(TAG, "API level 大于21");
                // 获取ConnectivityManager
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
                // From API 21 on, every current network is scanned and its type and state folded
                // into two counters.
                Network[] networks = connectivityManager.getAllNetworks();
                NetworkInfo networkInfo;
                int mobileDataStatus = 0;
                int wifiStatus = 0;
                // Each network is tested against all three conditions, so the counters sum over
                // all networks rather than keeping the last one.
                for (Network network : networks) {
                    networkInfo = connectivityManager.getNetworkInfo(network);
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && !networkInfo.isConnected()) {
                        mobileDataStatus += 1;
                    }
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE && networkInfo.isConnected()) {
                        mobileDataStatus += 2;
                    }
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        wifiStatus += 4;
                    }
                }

                // Each mobile network adds 1 when down and 2 when up, and each Wi-Fi network adds
                // 4 whatever its state. So one Wi-Fi plus one disconnected mobile network gives 5,
                // and one Wi-Fi plus one connected mobile network gives 6.
                switch (mobileDataStatus + wifiStatus) {
                    // Sums with no case, such as 1 for one disconnected mobile network and no
                    // Wi-Fi, or 8 for two Wi-Fi networks, log nothing and start nothing.
                    case 0: // 0
                        Log.i(TAG, "WIFI已断开,移动数据已断开");
                        break;
                    case 4: // 4
                        Log.i(TAG, "WIFI已连接,移动数据已断开");

                        // The same check appears in each connected case: BluetoothService is
                        // started only when the saved connector is 1, and with no saved value the
                        // default of 2 skips it.
                        if (PreferencesUtils.getInt(MyApp.getInstance(), SpParam.CONNECTOR, 2) == 1) {
                            Intent bluetoothIntent = new Intent(mContext, BluetoothService.class);
                            startService(bluetoothIntent);
                        }
                        break;
                    case 6: // 4+2
                    case 5: // 4+1
                        Log.i(TAG, "WIFI已连接,移动数据已连接");

                        if (PreferencesUtils.getInt(MyApp.getInstance(), SpParam.CONNECTOR, 2) == 1) {
                            Intent bluetoothIntent = new Intent(mContext, BluetoothService.class);
                            startService(bluetoothIntent);
                        }
                        break;
                    case 2: // 2
                        Log.i(TAG, "WIFI已断开,移动数据已连接");

                        if (PreferencesUtils.getInt(MyApp.getInstance(), SpParam.CONNECTOR, 2) == 1) {
                            Intent bluetoothIntent = new Intent(mContext, BluetoothService.class);
                            startService(bluetoothIntent);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public boolean isRestricted() {
        // Reports this context as restricted on every call.
        return true;
    }

    /**
     * 最新公告
     */
    private void httpNotice() {
        // The saved language code maps to the server's lang_type: "1" and "3" to "6" give 2, "2"
        // gives 3, and any other value, including none saved, keeps 1.
        String s_lang = PreferencesUtils.getString(mContext, SpParam.LANGUAGE, "1");
        int lang = 1;
        if (s_lang.equals("1")) {
            lang = 2;
        } else if (s_lang.equals("2")) {
            lang = 3;
        } else if (s_lang.equals("3") || s_lang.equals("4") || s_lang.equals("5") || s_lang.equals("6")) {
            lang = 2;
        }

        // mRequest is the inherited request field; each request method overwrites it before
        // queuing, and the queued call takes the request object it is given.
        mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/notice", Consts.POST);
        mRequest.add("lang_type", lang);

        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<GonggaoBean>
                (this, true, GonggaoBean.class) {
            @Override
            public void doWork(GonggaoBean gonggaoBean, String code) {
                // The notice is shown only when the response code is "1", the content is non-empty
                // and the status is 1; any other combination shows nothing.
                if (TextUtils.equals("1", code) && !TextUtils.isEmpty(gonggaoBean.getData().getContent())
                        && gonggaoBean.getData().getStatus() == 1) {
                    showGonggaoDialog(gonggaoBean.getData().getContent());
                }
            }

            @Override
            public void onFinally(JSONObject response, String code, boolean ok) {
                super.onFinally(response, code, ok);
            }
        }, true, false);
    }

    // 弹出最新公告
    private void showGonggaoDialog(String msg) {
        // Reuses the existing dialog and skips show while it is already open, so repeated notices
        // never stack dialogs.
        if (gonggaoAlertView == null) {
            gonggaoAlertView = new NoticeDialog(mContext, R.style.custom_dialog2, msg);
        }
        if (!gonggaoAlertView.isShowing()) {
            gonggaoAlertView.show();
        }
    }

    /**
     * 更新APP
     */
    private void httpAppUpdateData() {
        // Sent on every onResume, so the version check repeats each time the screen comes back.
        mRequest = NoHttp.createStringRequest(HttpConfig.version_update, Consts.POST);

        CallServer.getRequestInstance().add(mContext, 0, mRequest,
                new CustomHttpLensunListener<UpdateBean>(
                        MainActivity.this, true, UpdateBean.class) {
                    @Override
                    public void doWork(UpdateBean updateBean, String code) {
                        if (TextUtils.equals("1", code)) {
                            UpdateBean.DataBean dataBean = updateBean.getData();
                            // Stores the user type from the response in a static field in Consts
                            // for use elsewhere.
                            Consts.IS_USER_TEST = updateBean.getData().getUser_type();

                            s_version_name = dataBean.getVersion_name();
                            // version_number must be a numeric string; a non-numeric value makes
                            // parseInt throw a NumberFormatException.
                            s_version_code = Integer.parseInt(dataBean.getVersion_number());
                            s_link = dataBean.getVersion_url();

                            LogUtils.e("version:" + s_version_code + "==" + CommonUtil.getVersionCode(mContext));
                            // Prompts only for a strictly newer build with a non-empty name: a
                            // server code of 12 against an installed 11 opens the dialog, while 11
                            // against 11 does not.
                            if (!TextUtils.isEmpty(s_version_name) && s_version_code > CommonUtil.getVersionCode(mContext)) {
                                updateDialog(s_link, s_version_name);
                            }
                        }
                    }

                    @Override
                    public void onFinally(JSONObject response, String code, boolean ok) {
                        super.onFinally(response, code, ok);
                    }
                }, true, false);
    }

    private void httpGetDetailsData() {
        mRequest = NoHttp.createStringRequest(HttpIP.IP + "user/get_userInfo_second", Consts.POST);
        mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));

        CallServer.getRequestInstance().add(mContext, 0, mRequest,
                new CustomHttpLensunListener<UserInfo>(
                        mContext, true, UserInfo.class) {
                    @Override
                    public void doWork(UserInfo updateBean, String code) {
                        // Stores the machine number in a static field in Consts without checking
                        // the response code.
                        Consts.DEVICE_BACK_NUMBER = updateBean.getData().getMachine_number();
                    }

                    @Override
                    public void onFinally(JSONObject response, String code, boolean ok) {
                        super.onFinally(response, code, ok);
                    }
                }, true, false);
    }

    private void updateDialog(String link, String versionName) {
        // The dialog and its click listener are built once, so the link and version name from the
        // first prompt stay in the dialog on later prompts.
        if (updateDialog == null) {
            updateDialog = new UpdateDialog(mContext, R.style.Dialog, s_qz_shengji, link, versionName, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_update:
                            launchAppGoogle(mContext);
                            break;
                        case R.id.iv_dismiss:
                            // With s_qz_shengji at 1, closing the dialog finishes the activity and
                            // exits the process, so the user cannot go on without updating.
                            if (s_qz_shengji == 1) {
                                finish();
                                System.exit(0);
                            } else {
                                updateDialog.dismiss();
                            }
                            break;
                    }
                }
            });
        }

        // Because the dialog cannot be cancelled by back or an outside touch, its own two buttons
        // are the only way out.
        updateDialog.setCanceledOnTouchOutside(false); // 设置窗口外点击不消失
        updateDialog.setCancelable(false);
        if (!updateDialog.isShowing()) {
            updateDialog.show();
        }
    }

    // 跳转应用市场
    public void launchAppGoogle(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the app store's details page for this package through an ACTION_VIEW intent on its
        // web URL.
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }

    // 下载应用
    public void downLoadApk() {
        // A new progress dialog is created for each download and stays non-cancelable until the
        // download thread dismisses it.
        mDialog = new CommonProgressDialog(this);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 水平进度条
        mDialog.setCanceledOnTouchOutside(false); // 设置窗口外点击不消失
        mDialog.setCancelable(false);
        mDialog.setMessage(getResources().getString(R.string.updates));
        mDialog.show();

        new Thread() {
            @Override
            public void run() {
                try {
                    // The download, pause, dismissal and install all run on this background
                    // thread, in that order.
                    file = getFileFromServer(s_link, mDialog);
                    sleep(1000);
                    mDialog.dismiss();
                    installApk();
                } catch (Exception e) {
                    // Any failure, whether network, file or install, just closes the progress
                    // dialog and logs the stack trace.
                    mDialog.dismiss();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public File getFileFromServer(String path, CommonProgressDialog pd) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Only the connect phase has a 5000 ms limit; reads have no timeout set, and
        // getContentLength returns -1 when the server sends no length.
        conn.setConnectTimeout(5000);
        //获取到文件的大小
        pd.setMax(conn.getContentLength());
        InputStream is = conn.getInputStream();
        // Saved under a fixed name in the app's external files directory, so each download
        // overwrites the previous one.
        File file = new File(getExternalFilesDir(""), "Lensun.apk");
        FileOutputStream fos = new FileOutputStream(file);

        BufferedInputStream bis = new BufferedInputStream(is);
        // Copies 2 KB at a time and reports the running byte total, so a 4 MB file moves the bar
        // through about 2048 updates.
        byte[] buffer = new byte[2 * 1024];
        int len;
        int total = 0;
        while ((len = bis.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
            total += len;
            //获取当前下载量
            pd.setProgress(total);
        }
        fos.close();
        bis.close();
        is.close();
        return file;
    }

    /**
     * 从安装未知来源权限设置页返回后继续安装
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10086 matches the request code used by startInstallPermissionSettingActivity, so
        // installation resumes only when that settings screen returns RESULT_OK.
        if (resultCode == RESULT_OK && requestCode == 10086) {
            installProcess();
        }
    }

    /**
     * 已允许安装未知来源应用时直接安装，否则跳转到权限设置页
     */
    public void installProcess() {
        // Only API 26 and above is handled here; on older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {
                startInstallPermissionSettingActivity();
            } else {
                installApk();
            }
        }
    }

    /**
     *   开启安装未知来源权限
     */
    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        // Opens this package's own page in the unknown-sources settings and waits for its result
        // in onActivityResult.
        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageURI);
        startActivityForResult(intent, 10086);
    }

    protected void installApk() {
        // Refuses to install a missing file or one that fails the package and signature check,
        // deleting the rejected file so it is not reused.
        if (file == null || !isSameAppArchive(file)) {
            if (file != null) {
                file.delete();
            }
            return;
        }
        // From API 24 on, the file is passed as a content URI with a read grant; the FileProvider
        // authority must match a provider declared for this package with a path that covers the
        // external files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0及以上需通过FileProvider提供文件
            Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".FileProvider", file);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(contentUri, "application/vnd.android.package-archive");
            startActivity(install);
        } else {
            // Below API 24 a plain file URI is passed straight to the installer.
            Intent install = new Intent();
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setAction(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            startActivity(install);
        }

    }

    /**
     * 校验安装包与当前应用包名及签名一致
     */
    private boolean isSameAppArchive(File apk) {
        PackageManager pm = getPackageManager();
        // Reads the archive's package name and signatures without installing it; null means the
        // file could not be parsed as a package.
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Returns true only when both signature arrays exist, the archive has at least one
            // signature, and the two arrays are equal element by element and in the same order.
            return own.signatures != null && archive.signatures != null
                    && archive.signatures.length > 0
                    && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


}
