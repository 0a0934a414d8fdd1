/*
 * Shows the signed-in user name and app version, and lets the user query a connected device for
 * its model, machine id and software version, or start a firmware update. Every device command
 * goes out as a broadcast with action "android.intent.action.cmd" and a "cmd" extra. Replies come
 * back as EventBus events handled in Event(), mostly through static fields in Consts. A firmware
 * update runs as a timed chain: a model query, a server lookup of firmware URLs, a FileDownloader
 * download, and finally an UPDATE broadcast carrying the downloaded file path. Which branch runs
 * depends on the SpParam.CONNECTOR preference (0, 1 or 2).
 */
package com.selnolin.lensuncustomizpro.ui.activity.my;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hjq.toast.ToastUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.SystemVersionBean;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.utils.CommonUtil;
import com.selnolin.lensuncustomizpro.utils.DeviceUtils;
import com.selnolin.lensuncustomizpro.utils.FileUtil;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yolanda.nohttp.NoHttp;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 系统信息
 */
public class SystemInfoActivity extends BaseActivity {
    private static final String TAG = "SystemInfoActivity";
    /**
     * Shared by the runtime storage permission request and the all-files-access settings screen,
     * so both result callbacks accept the same code.
     */
    private static final int REQUEST_CODE = 1024;
    /**
     * One Intent reused for every command broadcast. Each send overwrites the "cmd" extra, and the
     * "file" extra stays on it once sendCmdUpdate has set it. It is created in initData before any
     * click listener is registered, so no click can send it while it is null.
     */
    private Intent intentBroadcast;
    private ImageView ivModel,ivBack;
    private TextView tvTitle,tvTitleRight,tvUserInfo, tvAppVersion;
    private TextView tvMachineModel,tvCheckMachineModel,tvHardwareVersion,tvCheckHardwareVersion,
    tvMachineId,tvCheckMachineId,tvSoftwareVersion,tvCheckSoftwareVersion,tvFirmwareUpdate;
    private LinearLayout llTitleBg;
    /**
     * Set only by the firmware update button and cleared by the version check and onResume.
     * updateVersion reads it to decide whether a found URL is actually downloaded.
     */
    private boolean isUpdateClick = false;
    /**
     * Path of the last completed download, taken from the finished task.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_system_info);
    }

    @Override
    public void initView() {
        llTitleBg = (LinearLayout) findViewById(R.id.ll_title_bg);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivModel = findViewById(R.id.iv_model);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitleRight = findViewById(R.id.tv_title_right);
        tvUserInfo = findViewById(R.id.tv_user_info);
        tvAppVersion = findViewById(R.id.tv_app_version);
        tvMachineModel = (TextView) findViewById(R.id.tv_machine_model);
        tvCheckMachineModel = (TextView) findViewById(R.id.tv_check_machine_model);
        tvHardwareVersion = (TextView) findViewById(R.id.tv_hardware_version);
        tvCheckHardwareVersion = (TextView) findViewById(R.id.tv_check_hardware_version);
        tvMachineId = (TextView) findViewById(R.id.tv_machine_id);
        tvCheckMachineId = (TextView) findViewById(R.id.tv_check_machine_id);
        tvSoftwareVersion = (TextView) findViewById(R.id.tv_software_version);
        tvCheckSoftwareVersion = (TextView) findViewById(R.id.tv_check_software_version);
        tvFirmwareUpdate = (TextView) findViewById(R.id.tv_firmware_update);

        // Posts EVENT_TO_MODEL on the default EventBus. Event below has no case for this code.
        ivModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Event<Integer>(EventCode.EVENT_TO_MODEL));
            }
        });

        // Returning true consumes the long press, so it does nothing and no other handling
        // follows.
        findViewById(R.id.tv_update_bord).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        changeTitle(getResources().getString(R.string.info));
    }

    @Override
    public void initData() {
        // Must exist before the listeners below are attached, because every command method writes
        // extras into it.
        intentBroadcast = new Intent();
        intentBroadcast.setAction("android.intent.action.cmd");
        tvUserInfo.setText(PreferencesUtils.getString(mContext, SpParam.USER_NAME, ""));
        tvAppVersion.setText("V"+ CommonUtil.getVersion(mContext));
        ivBack.setOnClickListener(this);
        tvCheckMachineModel.setOnClickListener(this);
        tvCheckHardwareVersion.setOnClickListener(this);
        tvCheckMachineId.setOnClickListener(this);
        tvCheckSoftwareVersion.setOnClickListener(this);
        tvFirmwareUpdate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_firmware_update:
                isUpdateClick = true;
                // The default here is 2, while the other CONNECTOR reads in this class default to
                // 0.
                if (PreferencesUtils.getInt(mContext,
                        SpParam.CONNECTOR, 2) == 2) {
                    showCustomProgress();
                    setCustomProgressMsg(getResources().getString(R.string.updates));
                    // The 500 ms delay lets the progress dialog show first. machineType is reset
                    // to 0 so a model from an earlier query cannot pick a firmware URL if the
                    // device does not answer this time.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Consts.machineType = 0;
                            isMachineType();
                        }
                    }, 500);
                } else if (PreferencesUtils.getInt(mContext,
                        SpParam.CONNECTOR, 2) == 1) {
                    // Cleared here; doWork then replaces the empty value with "0".
                    Consts.DEVICE_VERSION = "";
                    httpUpdateSystem();
                }
                break;

            case R.id.tv_check_machine_model:
                // The progress dialog closes when the reply event arrives, or after a fixed 1200
                // ms if no reply comes.
                sendCmdMatchineTypeRead();
                showCustomProgress();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideCustomProgress();
                    }
                }, 1200);
                break;
            case R.id.tv_check_machine_id:
                sendCmdMatchineIdRead();
                showCustomProgress();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideCustomProgress();
                    }
                }, 1200);
                break;

            case R.id.tv_check_software_version:
                // Clearing the flag means any later server response will not start a download. The
                // version reply arrives as EVENT_REFRESH_VERSION.
                isUpdateClick = false;
                updateVersionCmd();
                break;
        }
    }

    //检查后台固件信息
    private void httpUpdateSystem() {
        showCustomProgress();
        try {
            // POSTs to HttpIP.IP + "index/board" with no body fields added. The response is parsed
            // into SystemVersionBean, and its data list holds one entry per firmware type.
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/board", Consts.POST);
            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<SystemVersionBean>
                    (mContext, true, SystemVersionBean.class) {
                @Override
                public void doWork(SystemVersionBean bean, String code) {
                    String url = "";
                    String url1 = "";
                    String url2 = "";
                    String url3 = "";
                    List<SystemVersionBean.DataBean> beans = bean.getData();
                    if(TextUtils.isEmpty(Consts.DEVICE_VERSION)) {
                        Consts.DEVICE_VERSION = "0";
                    }
                    // Reads CONNECTOR again with default 0 to choose between entry type 1 and the
                    // model-specific types 2 to 4.
                    switch (PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 0)) {
                        case 0:
                            ToastUtil.showToast(mContext, getResources().getString(R.string.no_connect));
                            break;
                        case 1:
                            // If several entries share type 1, the last one in the list wins.
                            for (SystemVersionBean.DataBean data : beans) {
                                if (data.getType() == 1) {
                                    url = data.getVersion_url();
                                }
                            }
                            if (!TextUtils.isEmpty(url)) {
                                updateVersion(url);
                            } else {
                                ToastUtil.showToast(mContext, getResources().getString(R.string.no_file));
                                hideCustomProgress();
                            }

                            break;
                        case 2:
                            // Server types 2, 3 and 4 map to machineType 1, 2 and 3. For example,
                            // a GETFONT reply containing "2" sets machineType to 2, which selects
                            // the type 3 entry's URL.
                            for (SystemVersionBean.DataBean data : beans) {
                                if (data.getType() == 2) {
                                    url1 = data.getVersion_url();
                                }
                                if (data.getType() == 3) {
                                    url2 = data.getVersion_url();
                                }
                                if (data.getType() == 4) {
                                    url3 = data.getVersion_url();
                                }
                            }
                            // If machineType is still 0 because no valid model reply arrived, url
                            // stays empty and the else branch below runs.
                            if (Consts.machineType == 1) {
                                url = url1;
                            } else if (Consts.machineType == 2) {
                                url = url2;
                            } else if (Consts.machineType == 3) {
                                url = url3;
                            }
                            if (!TextUtils.isEmpty(url)) {
                                updateVersion(url);
                            } else {
                                // Only an explicit update press shows the no-file toast; the
                                // progress dialog is closed either way.
                                if (isUpdateClick) {
                                    ToastUtil.showToast(mContext, getResources().getString(R.string.no_file));
                                }
                                hideCustomProgress();
                            }

                            break;
                    }
                }

                @Override
                public void onFinally(JSONObject jo, String code, boolean isSuc) {
                    super.onFinally(jo, code, isSuc);
                }
            }, true, false);
        } catch (Exception e) {

        }
    }

    /**
     * A URL leads to a download only while isUpdateClick is true.
     */
    private void updateVersion(String url) {
        if (isUpdateClick) {
            downFirmware(url);
        }

    }

    //下载固件
    private void downFirmware(String url) {
        // Builds <app external files dir>/lensun/<FileUtil.getFileName(url)><extension>, where the
        // extension is everything from the last '.' in the URL. For a URL ending "fw.thd" the path
        // ends ".thd". A URL with no '.' makes lastIndexOf return -1, and substring(-1) throws.
        String path = this.getExternalFilesDir("").getAbsolutePath() + "" + File.separator + "lensun"
                + "" + File.separator + FileUtil.getFileName(url)+url.substring(url.lastIndexOf("."));
        // setPath with false treats path as the target file rather than a directory. The listener
        // callbacks arrive on the main thread, which lets them touch the progress dialog.
        FileDownloader.getImpl().create(url)
                .setPath(path, false)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadSampleListener() {

                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                    }

                    // Error and pause close the progress dialog. On success the dialog stays open
                    // until EVENT_UPDATE_SUCCESS arrives.
                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        super.error(task, e);
                        hideCustomProgress();
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                        hideCustomProgress();
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        try {
                            if (task != null) {
                                // The extension check uses the path the task reports, not the one
                                // computed above.
                                filePath = task.getPath();
                                Log.e("downFirmware", "ExtensionName: " + FileUtil.getExtensionName(filePath));
                                // Only exactly "thd" or "THD" passes; a mixed-case extension such
                                // as "Thd" is rejected with the file-type toast.
                                if (FileUtil.getExtensionName(filePath).equals("thd")||FileUtil.getExtensionName(filePath).equals("THD")) {
                                    updateSystem(filePath);
                                } else {
                                    ToastUtil.showToast(mContext, getResources().getString(R.string.file_type_error));
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        super.warn(task);
                    }
                }).start();
    }


    //升级
    private void updateSystem(String path) {
        // Connector 0 stops with a toast. Connector 1 sends at once. Connector 2 first requires
        // the Bluetooth service to be running.
        switch (PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 0)) {
            case 0:
                ToastUtil.showToast(mContext, getResources().getString(R.string.no_connect));
                break;
            case 1:
                sendCmdUpdate(path);
                break;
            case 2:
                // Checks for the running service by its fully qualified class name under this
                // app's package.
                if (!DeviceUtils.isServiceRunning(mContext, mContext.getPackageName() + ".bluetooth.BluetoothService")) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.bluetooth_no_connected));
                    return;
                }

                sendCmdUpdate(path);
                break;
        }

    }


    public void sendCmdUpdate(String path) {
        // The "file" extra carries the local firmware path for the receiver of the UPDATE command.
        intentBroadcast.putExtra("cmd", BluetoothService.Control.UPDATE);
        intentBroadcast.putExtra("file", path);
        mContext.sendBroadcast(intentBroadcast);
    }


    /**
     * 机型
     */
    public void sendCmdMatchineTypeRead() {
        // The reply comes back as EVENT_GETTYPE and fills tvMachineModel.
        intentBroadcast.putExtra("cmd", BluetoothService.Control.MSGGETTYPE);
        sendBroadcast(intentBroadcast);
    }

    /**
     * 机身号
     */
    public void sendCmdMatchineIdRead() {
        // The reply comes back as EVENT_REFRESH_NUMBER and fills tvMachineId from
        // Consts.DEVICE_LOCAL_NUMBER.
        intentBroadcast.putExtra("cmd", BluetoothService.Control.MSGMACHINEIDREAD);
        sendBroadcast(intentBroadcast);
    }


    private void updateVersionCmd() {
        // Uses the same connector gating as updateSystem, sending MSGDEVICEVERSION instead of
        // UPDATE.
        switch (PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 0)) {
            case 0:
                ToastUtil.showToast(mContext, getResources().getString(R.string.no_connect));
                break;
            case 1:
                intentBroadcast.putExtra("cmd", BluetoothService.Control.MSGDEVICEVERSION);
                mContext.sendBroadcast(intentBroadcast);
                break;
            case 2:
                if (!DeviceUtils.isServiceRunning(mContext, getPackageName() + ".bluetooth.BluetoothService")) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.bluetooth_no_connected));
                    return;
                }
                intentBroadcast.putExtra("cmd", BluetoothService.Control.MSGDEVICEVERSION);
                mContext.sendBroadcast(intentBroadcast);
                break;
        }
    }

    /**
     * 设备型号
     */
    public void isMachineType() {
        // Acts only for connector 2. For any other value it returns without hiding the progress
        // dialog.
        if (PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 0) == 2) {
            if (!DeviceUtils.isServiceRunning(mContext, getPackageName() + ".bluetooth.BluetoothService")) {
                ToastUtil.showToast(mContext, getResources().getString(R.string.bluetooth_no_connected));
                hideCustomProgress();
                return;
            }
            // Asks the device for its model, then waits a fixed 1000 ms so the EVENT_GETFONT reply
            // can set Consts.machineType before the server lookup reads it.
            intentBroadcast.putExtra("cmd", BluetoothService.Control.MSGGETFONT);
            mContext.sendBroadcast(intentBroadcast);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    httpUpdateSystem();
                }
            }, 1000);
        }
    }


    /**
     * Runs on the main thread, so the views and progress dialog can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Event event) {
        switch (event.getCode()) {
            case EventCode.EVENT_GETFONT:    //获取型号
                String reply = (String) event.getData();
                // The checks run in order and use substring matching. A reply "3" gives type 3,
                // but "13" gives 1 because "1" is tested first. A reply with none of these digits
                // leaves machineType unchanged.
                if (reply.contains("1")) {
                    Consts.machineType = 1;
                } else if (reply.contains("2")) {
                    Consts.machineType = 2;
                } else if (reply.contains("3")) {
                    Consts.machineType = 3;
                }
                break;

            case EventCode.EVENT_GETTYPE://机型
                hideCustomProgress();
                Log.e(TAG, "onEventMessage: ID1:" + Consts.DEVICE_BACK_NUMBER+"   ID2:" + Consts.DEVICE_LOCAL_NUMBER);
                // The event data is cast to String; any other payload type throws
                // ClassCastException.
                tvMachineModel.setText( (String) event.getData());
                break;

            case EventCode.EVENT_REFRESH_NUMBER:   //机身号
                hideCustomProgress();
                Log.e(TAG, "onEventMessage: ID1:" + Consts.DEVICE_BACK_NUMBER+"   ID2:" + Consts.DEVICE_LOCAL_NUMBER);
                // Displays the value stored in Consts rather than the event payload.
                // DEVICE_BACK_NUMBER is only logged.
                tvMachineId.setText(Consts.DEVICE_LOCAL_NUMBER);
                break;

            case EventCode.EVENT_REFRESH_VERSION: //版本号
                // Shows Consts.DEVICE_VERSION as set by the version reply handler.
                tvSoftwareVersion.setText(Consts.DEVICE_VERSION);
                break;

            case EventCode.EVENT_UPDATE_SUCCESS: //固件升级成功
                // Closes the dialog left open after a completed download and confirms success to
                // the user.
                hideCustomProgress();
                ToastUtil.showToast(mContext, getResources().getString(R.string.success));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen clears the flag, so a server response still pending from before
        // will not start a download.
        isUpdateClick = false;


    }

    /**
     * 申请权限
     */
    private void requestPermission() {
        // Android 11 and later need all-files access, granted on a settings screen whose result
        // comes back in onActivityResult. Android 6 to 10 use runtime read and write permissions.
        // Earlier versions grant them at install, so the activity opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                toUpdateBordActivity();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, REQUEST_CODE);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both permissions must already be granted to skip the request dialog; if either is
            // missing, both are requested together.
            if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                toUpdateBordActivity();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }, REQUEST_CODE);
            }
        } else {
            toUpdateBordActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE:
                // Checks the permissions directly again instead of reading grantResults, so both
                // must end up granted for the activity to open.
                if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    toUpdateBordActivity();
                } else {
                    ToastUtils.show("存储权限获取失败");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only Android 11 and later reach this with REQUEST_CODE, since that is the only path that
        // starts the settings screen.
        if (requestCode == REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                toUpdateBordActivity();
            } else {
                ToastUtils.show("存储权限获取失败");
            }
        }
    }

    /**
     * Opens UpdateBordActivity through BaseActivity's startActivity(Class) helper.
     */
    private void toUpdateBordActivity() {
        startActivity(UpdateBordActivity.class);
    }
}
