/*
 * Shows the user's material counts along with print and customization counts, and links to the
 * scan and record screens. initView binds the views, and when the screen is started with extra
 * type 1 it shows ScanSuccessDialog and clears isLoading. initData wires the clicks and sends two
 * POST requests, each keyed by the stored user id, whose callbacks write the counts into the six
 * counter views. An EVENT_REFRESH_MODEL_COUNT event reruns both requests. rl_sure opens
 * ScanActivity only after camera permission is granted, and the two record rows open
 * MyScanRecordActivity with a type extra that picks which list it loads.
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
import com.selnolin.lensuncustomizpro.bean.PrintNumBean;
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

public class MyMaterialCount2Activity extends BaseActivity {

    private LinearLayout llTitleBg;
    private ImageView ivBack, ivModel, ivCut, ivPrint;
    private TextView tvTitle, tvTitleRight;
    private RelativeLayout rlSure, rlRecord, rlPrintRecord;
    /**
     * Read from the "type" intent extra, defaulting to 0. Only the value 1 changes behaviour: it
     * shows the scan dialog and turns off isLoading.
     */
    private int type = 0;
    private TextView tvCount1, tvCount2, tvPrintsCount1, tvPrintsCount2, tvCustomizeCount1, tvCustomizeCount2;
    /**
     * Rebuilt on each record click, so no extra from an earlier click carries over.
     */
    private Bundle bundle;
    /**
     * Passed as the last argument of the material-count request. It stays true unless the screen
     * was opened with type 1.
     */
    private boolean isLoading = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_material_count2);
    }

    @Override
    public void initView() {

        llTitleBg = (LinearLayout) findViewById(R.id.ll_title_bg);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivModel = (ImageView) findViewById(R.id.iv_model);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        ivCut = (ImageView) findViewById(R.id.iv_cut);
        tvCount1 = (TextView) findViewById(R.id.tv_count1);
        rlPrintRecord = (RelativeLayout) findViewById(R.id.rl_print_record);
        tvCount2 = (TextView) findViewById(R.id.tv_count2);
        ivPrint = (ImageView) findViewById(R.id.iv_print);
        tvPrintsCount1 = (TextView) findViewById(R.id.tv_prints_count1);
        rlRecord = (RelativeLayout) findViewById(R.id.rl_record);
        tvPrintsCount2 = (TextView) findViewById(R.id.tv_prints_count2);
        tvCustomizeCount1 = (TextView) findViewById(R.id.tv_customize_count1);
        tvCustomizeCount2 = (TextView) findViewById(R.id.tv_customize_count2);
        rlSure = (RelativeLayout) findViewById(R.id.rl_sure);
        changeTitle(getResources().getString(R.string.title_material));

        // httpMaterialData reads isLoading when it builds its request, so the flag must be cleared
        // before that call for it to take effect.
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
        rlPrintRecord.setOnClickListener(this);


        // The two requests are independent. Each one reassigns the inherited mRequest, but only
        // after the previous request has already been handed to CallServer.
        httpMaterialData();
        httpPrintNumData();
    }

    @Override
    public void onClick(View view) {
        // A click on any view without a case here is ignored.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_model:
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_TO_MODEL));
                break;
            // Sends type 1, which makes MyScanRecordActivity load from scan_code_record. The
            // rl_record case sends 0, which selects scan_code_record_print.
            case R.id.rl_print_record:
                bundle = new Bundle();
                bundle.putInt("type", 1);
                startBundleActivity(MyScanRecordActivity.class, bundle);
                break;
            case R.id.rl_record:
                bundle = new Bundle();
                bundle.putInt("type", 0);
                startBundleActivity(MyScanRecordActivity.class, bundle);
                break;
            case R.id.rl_sure:
                addTvMaterial();
                break;
        }
    }


    /**
     * Reached only from the permission-granted callback in addTvMaterial.
     */
    private void toScanActivity() {
        startActivity(ScanActivity.class);
    }

    /**
     * Runs on the main thread, so the reloaded counts can be written straight into the views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(Event event) {
        if (event.getCode() == EventCode.EVENT_REFRESH_MODEL_COUNT) {
            httpMaterialData();
            httpPrintNumData();
        }
    }


    /**
     * 添加设备
     */
    private void addTvMaterial() {
        // Asks for the camera permission group. The scanner opens only in onGranted, so it is
        // never started without camera access.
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
                        // If the user denied with "don't ask again", the app's permission settings
                        // page is opened. A plain denial does nothing, and the user can tap
                        // rl_sure again to be asked again.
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
        // Sent to setting_info with the uid kept in preferences, which is an empty string when no
        // user id is stored.
        mRequest = HttpConfig.noHttpRequest(HttpConfig.setting_info, Consts.POST);
        mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID, ""));

        // The last argument is isLoading, so this request's final flag is false when the screen
        // was opened with type 1.
        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpListener<MyCountBean>(true, MyCountBean.class) {
            @Override
            public void doWork(MyCountBean result, String responseStr) {
                // Here tvCount1 shows the unused count and tvCount2 the used count, the reverse of
                // MyMaterialCountActivity. Appending an empty string turns each number into text,
                // so setText treats it as characters rather than as a resource id.
                tvCount1.setText(result.getData().getUnused_num() + "");
                tvCount2.setText(result.getData().getUsed_num() + "");
            }

            @Override
            public void doError(int what, String result) {
            }
        }, true, isLoading);
    }


    /**
     * 打印次数  定制次数
     */
    private void httpPrintNumData() {
        // The endpoint is built from HOST plus a path, unlike the material request, which uses a
        // named constant.
        mRequest = HttpConfig.noHttpRequest(HttpConfig.HOST + "index/print_num", Consts.POST);
        mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID, ""));

        // The final flag is fixed at false here, while the material request passes isLoading.
        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpListener<PrintNumBean>(true, PrintNumBean.class) {
            @Override
            public void doWork(PrintNumBean result, String responseStr) {
                // The four fields map in pairs: print counts (unprinted, then printed) and cut
                // counts (unused, then used).
                tvPrintsCount1.setText(result.data.unprint_num + "");
                tvPrintsCount2.setText(result.data.print_num + "");
                tvCustomizeCount1.setText(result.data.unused_cut_num + "");
                tvCustomizeCount2.setText(result.data.used_cut_num + "");
            }

            // A failed request leaves the counters showing their previous text.
            @Override
            public void doError(int what, String result) {
            }
        }, true, false);
    }


}
