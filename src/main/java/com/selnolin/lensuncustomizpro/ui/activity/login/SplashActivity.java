/*
 * Shows a splash screen, then walks through permission checks before routing to the next screen.
 * The handler counts down once per second from 1, so about one second after initView a stored
 * location-tips flag decides whether a RuleDialog appears first. Confirming that dialog, or a
 * stored flag of 1, leads to checkedPermissions. Storage read access comes first, then the
 * location and camera groups through AndPermission, and a denial finishes the activity. Once these
 * are granted, gotoHome picks the guide, login, machine-ID or main screen from stored flags.
 */
package com.selnolin.lensuncustomizpro.ui.activity.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.luck.picture.lib.permissions.PermissionChecker;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.dialog.RuleDialog;
import com.selnolin.lensuncustomizpro.ui.activity.main.MainActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.WriteMachineIDActivity;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;

/**
 * 类描述：闪屏页
 */
public class SplashActivity extends BaseActivity {

    private final int APPLY_STORAGE_PERMISSIONS_CODE = 1;
    private final int TIME_DEC = 0;
    /**
     * Seconds left before the permission flow starts; with 1, the first tick already reaches zero.
     */
    private int time = 1;

    private Handler hander = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_DEC:
                    time--;
                    // At zero the pending ticks are removed, so the permission flow starts only
                    // once.
                    if (time <= 0) {
                        removeMessages(TIME_DEC);

                        if (PreferencesUtils.getInt(mContext, SpParam.IS_LOCATION_TIPS, 0) == 1) {
                            checkedPermissions();
                        } else {
                            showLocationTipsDialog();
                        }
                    } else {
                        // Queues the next tick. Starting from 3, for example, ticks at 1 s and 2 s
                        // lower it to 2 and 1, and the tick at 3 s reaches 0 and proceeds.
                        sendEmptyMessageDelayed(TIME_DEC, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * 检查读取存储权限
     */
    private void checkedPermissions() {
        // If storage read access is already held, moves on to the location and camera request;
        // otherwise it asks for storage and continues in onRequestPermissionsResult.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionsRequest();
        } else {
            PermissionChecker.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, APPLY_STORAGE_PERMISSIONS_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case APPLY_STORAGE_PERMISSIONS_CODE:     //读取文件
                // A grant re-enters checkedPermissions, whose check now passes; an empty result
                // array or a denial closes the splash.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    checkedPermissions();
                } else {
                    finish();
                }
                break;
        }
    }

    //权限请求
    public void permissionsRequest() {
        // Both groups are requested together; a denial finishes the splash instead of routing
        // onward.
        AndPermission.with(mContext).runtime()
                .permission(Permission.Group.LOCATION, Permission.Group.CAMERA)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        gotoHome();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        finish();
                    }
                })
                .start();
    }

    /**
     * 定位提示的Dialog
     */
    public void showLocationTipsDialog() {
        RuleDialog mDialog = new RuleDialog(mContext, R.style.custom_dialog2);
        mDialog.show();
        // Confirming starts the same permission path as a stored location-tips flag of 1.
        mDialog.setDialogViewListener(new RuleDialog.DialogViewListener() {
            @Override
            public void onSureClick() {
                checkedPermissions();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_splash);
        hideControlLayout();
        initSwipeBackLayout(false);
    }

    /**
     * Android 状态栏沉浸式
     */
    private void setTranslucentStatus() {
        // From API 23 the status bar becomes transparent with content drawn under it. On API 19 to
        // 22 the translucent-status flag is used instead, and older versions are left unchanged.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        // Starts the countdown; the first tick arrives one second later.
        hander.sendEmptyMessageDelayed(TIME_DEC, 1000);
    }

    @Override
    public void onClick(View v) {
    }

    private void gotoHome() {
        // A first-run flag other than 1 opens GuideActivity, and a login flag other than 1 opens
        // LoginActivity. The admin user name opens WriteMachineIDActivity, and any other logged-in
        // user goes to MainActivity.
        if (PreferencesUtils.getInt(this, SpParam.IS_FIRST, 0) == 1) {
            if (PreferencesUtils.getInt(this, SpParam.IS_LOGIN, 0) == 1) {
                if (PreferencesUtils.getString(mContext, SpParam.USER_NAME, "").equals(Consts.ADMIN_LOGIN)) { // 如果是管理员账号, 跳转到写入机器ID界面
                    startActivity(new Intent(this, WriteMachineIDActivity.class));
                    finish();
                    return;
                } else {
                    startActivity(MainActivity.class);
                }
            } else {
                startActivity(LoginActivity.class);
            }
        } else {
            startActivity(GuideActivity.class);
        }

        // Passing 0 for both animations switches screens without a transition.
        mContext.overridePendingTransition(0, 0);
        mContext.overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back skips the remaining countdown and permission steps and routes right away.
        finish();
        gotoHome();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued tick so the countdown cannot resume after the activity is destroyed.
        hander.removeCallbacksAndMessages(null);
    }
}
