/*
 * Shows the user's used and unused material counts, fetched by one POST keyed with the stored user
 * id. initView binds the views, and when extra type is 1 it shows ScanSuccessDialog and clears
 * isLoading. initData wires the clicks and sends the request. EVENT_REFRESH_MODEL_COUNT reloads
 * the counts. rl_sure opens ScanActivity once camera permission is granted, and rl_record opens
 * MyScanRecordActivity with type 1.
 */
package com.selnolin.lensuncustomizpro.ui.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.MyCountBean;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.dialog.ScanSuccessDialog;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpListener;
import com.selnolin.lensuncustomizpro.nohttp.HttpConfig;
import com.selnolin.lensuncustomizpro.ui.activity.scan.ScanActivity;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyMaterialCountActivity extends BaseActivity {

    private LinearLayout llTitleBg;
    private ImageView ivBack, ivModel;
    private TextView tvTitle, tvTitleRight;
    private RelativeLayout rlSure, rlRecord;
    /**
     * Taken from the "type" intent extra, defaulting to 0. Only 1 is acted on.
     */
    private int type = 0;
    private TextView tvCount1, tvCount2;
    /**
     * Passed as the request's last argument. It becomes false only when the screen was opened with
     * type 1.
     */
    private boolean isLoading = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_material_count);
    }

    @Override
    public void initView() {

        llTitleBg = (LinearLayout) findViewById(R.id.ll_title_bg);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivModel = (ImageView) findViewById(R.id.iv_model);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        tvCount1 = (TextView) findViewById(R.id.tv_count1);
        tvCount2 = (TextView) findViewById(R.id.tv_count2);
        rlRecord = (RelativeLayout) findViewById(R.id.rl_record);
        rlSure = (RelativeLayout) findViewById(R.id.rl_sure);
        changeTitle(getResources().getString(R.string.title_material));

        // isLoading is read when httpMaterialData builds its request, so it has to be cleared here
        // before that request is sent.
        type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            isLoading = false;
            ScanSuccessDialog scanDialog = new ScanSuccessDialog(mContext, R.style.custom_dialog2);
            scanDialog.show();
        }
    }

    @Override
    public void initData() {
        ivBack.setOnClickListener(this);
        ivModel.setOnClickListener(this);
        rlSure.setOnClickListener(this);
        rlRecord.setOnClickListener(this);


        // The one request whose callback fills both counters.
        httpMaterialData();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_model:
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_TO_MODEL));
                break;
            // Type 1 makes MyScanRecordActivity load the full scan_code_record list rather than
            // the print list.
            case R.id.rl_record:
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                startBundleActivity(MyScanRecordActivity.class, bundle);
                break;
            case R.id.rl_sure:
                // The scanner is opened only after the camera permission check in addTvMaterial
                // passes.
                addTvMaterial();
                break;
        }
    }


    private void toScanActivity() {
        startActivity(ScanActivity.class);
    }

    /**
     * Runs on the main thread, so the callback can update the TextViews directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(Event event) {
        if (event.getCode() == EventCode.EVENT_REFRESH_MODEL_COUNT) {
            // Only the material counts are refreshed, because this screen has no print or
            // customization counters.
            httpMaterialData();
        }
    }


    /**
     * 添加设备
     */
    private void addTvMaterial() {
        // Requests the camera group, and only onGranted goes on to the scanner.
        AndPermission.with(mContext)
                .runtime()
                .permission(Permission.Group.CAMERA)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        toScanActivity();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // With "don't ask again" set, the user is sent to the app's permission
                        // settings page. Otherwise the denial is silent.
                        if (AndPermission.hasAlwaysDeniedPermission(mContext, permissions)) {
                            AndPermission.permissionSetting(mContext)
                                    .execute();
                        }
                    }
                })
                .start();
    }


    /**
     * 我的耗材
     */
    private void httpMaterialData() {
        // The uid comes from preferences and is an empty string when nothing is stored.
        mRequest = HttpConfig.noHttpRequest(HttpConfig.setting_info, Consts.POST);
        mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID, ""));

        // The trailing isLoading is the only argument that differs with how the screen was opened.
        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpListener<MyCountBean>(true, MyCountBean.class) {
            @Override
            public void doWork(MyCountBean result, String responseStr) {
                // The used count goes to tvCount1 and the unused count to tvCount2, the opposite
                // order from MyMaterialCount2Activity. The empty-string concatenation makes
                // setText take text, not a resource id.
                tvCount1.setText(result.getData().getUsed_num() + "");
                tvCount2.setText(result.getData().getUnused_num() + "");
            }

            // On failure the counters keep whatever they showed before.
            @Override
            public void doError(int what, String result) {
            }
        }, true, isLoading);
    }


}
