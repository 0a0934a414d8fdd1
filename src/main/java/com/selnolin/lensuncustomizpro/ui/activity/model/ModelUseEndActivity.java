/*
 * Shows that a lens model named by the intent extras is used up, and lets the user go back, jump
 * to the model screen through an EventBus event, or request camera permission and then open
 * ScanActivity. initView reads the extras and fills the message, and initData wires the click
 * listeners to onClick, so initView must run first because initData uses the views it found.
 */
package com.selnolin.lensuncustomizpro.ui.activity.model;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.ui.activity.scan.ScanActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * 类描述：型片使用完毕界面
 */
public class ModelUseEndActivity extends BaseActivity {

    private ImageView ivBack;
    private ImageView ivModel;
    private LinearLayout llTitleBg;
    private ImageView ivScan;
    private TextView tvInfo;
    private RelativeLayout rlSure;

    /**
     * Copied from the "material", "design" and "size" intent extras; each is null if that extra
     * was not sent.
     */
    private String material,design,size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_use_end);

    }

    @Override
    public void initView() {
        llTitleBg = findViewById(R.id.ll_title_bg);
        ivBack = findViewById(R.id.iv_back);
        ivModel = findViewById(R.id.iv_model);
        ivScan = findViewById(R.id.iv_scan);
        tvInfo = findViewById(R.id.tv_info);
        rlSure = findViewById(R.id.rl_sure);

        material = getIntent().getStringExtra("material");
        design = getIntent().getStringExtra("design");
        size = getIntent().getStringExtra("size");
        // Plain concatenation with no separators, so material "A", design "B" and size "C" give
        // "ABC," followed by the model_surplus_no string; a missing extra is printed as the text
        // "null".
        tvInfo.setText(material+design+size+","
                +getResources().getString(R.string.model_surplus_no));
    }

    @Override
    public void initData() {
        ivBack.setOnClickListener(this);
        ivModel.setOnClickListener(this);
        rlSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.rl_sure:   // 进入扫码界面
                requestPermissionCamera();
                break;

            case R.id.iv_model:
                // The activity only posts the event and stays open; any screen change depends on
                // whoever subscribes to EVENT_TO_MODEL.
                EventBus.getDefault().post(new Event(EventCode.EVENT_TO_MODEL));
                break;

            default:
                break;
        }
    }

    private void requestPermissionCamera() {

        // Asks at runtime for the camera permission group through AndPermission; the request is
        // asynchronous, so the scan screen opens from the callbacks, not from this method.
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.CAMERA)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                        // Continues the request at once without showing the user an explanation
                        // first.
                        executor.execute();
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        toScanActivity();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        startActivity(ScanActivity.class);
                    }
                })
                .start();
    }

    private void toScanActivity() {

        startActivity(ScanActivity.class);
    }
}
