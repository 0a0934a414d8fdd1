/*
 * Runs a camera QR scanner screen built on ZXingView and acts on each decoded text. onStart opens
 * the camera and starts recognition, onStop closes it, and onDestroy releases the view. The view
 * reports its results to onScanQRCodeSuccess because initData registers the activity as its
 * delegate. A result starting with "http" opens BrowserActivity. Other text is parsed as JSON into
 * QrcodeInfo: an order_no is posted on EventBus, and otherwise a confirm dialog leads to POST
 * requests keyed by code_id and print_code_id. Recognition is paused with stopSpot while a result
 * is handled and resumed with startSpot whenever the user is sent back to scanning.
 */
package com.selnolin.lensuncustomizpro.ui.activity.scan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.ActivityStack;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.EmptyBean;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.QrcodeInfo;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpListener;
import com.selnolin.lensuncustomizpro.nohttp.HttpConfig;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.activity.model.ModelUseEndActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.BrowserActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.MyMaterialCount2Activity;
import com.selnolin.lensuncustomizpro.ui.activity.my.MyMaterialCountActivity;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements QRCodeView.Delegate so the scanner view can call back with decoded text, brightness
 * changes and camera errors.
 */
public class Scan2Activity extends BaseActivity implements QRCodeView.Delegate{

    private ImageView ivBack;

    private View viewLine;
    /**
     * Scanner view that owns the camera preview and the recognition loop; the lifecycle methods
     * below start, stop and destroy it.
     */
    private ZXingView mZXingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan2);
        hideControlLayout();
    }

    @Override
    public void initView() {
        mZXingView = findViewById(R.id.zxingview);
        viewLine = findViewById(R.id.view_line);
        ivBack = findViewById(R.id.iv_back);

        // The scan line moves vertically by up to 80dp either way. CycleInterpolator(2) maps time
        // to a sine of two full periods, so in each 12000 ms run the line goes down 80dp, back, up
        // 80dp and back, twice, which is one round trip every 6000 ms, repeated forever.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                0, DensityUtil.dp2px(80));
        translateAnimation.setDuration(12000);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new CycleInterpolator(2));
        viewLine.startAnimation(translateAnimation);

        // The activity itself is the click listener, and onClick reacts only to the back icon by
        // finishing.
        ivBack.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Without this registration the view has nowhere to report decoded text or camera errors.
        mZXingView.setDelegate(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        // Because the camera opens in onStart and closes in onStop, scanning runs only while the
        // screen is visible and starts again each time the user returns to it.
        super.onStart();

        mZXingView.startCamera(); // 打开后置摄像头开始预览，但是并未开始识别

        mZXingView.startSpotAndShowRect(); // 显示扫描框，并开始识别
    }

    @Override
    protected void onStop() {
        mZXingView.stopCamera(); // 关闭摄像头预览，并且隐藏扫描框

        super.onStop();
    }

    private static final long VIBRATE_DURATION = 200L;

    /**
     * Short haptic feedback of VIBRATE_DURATION (200 ms), given once a non-empty result arrives.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }

    /**
     * Called by ZXingView with the decoded text. For empty text only a toast is shown, and neither
     * stopSpot nor startSpot is called on that path.
     */
    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.e("onScanQRCodeSuccess","result:" + result);
        if (!TextUtils.isEmpty(result)) {
            try {

                vibrate();
                // Stops recognition so no further results arrive while this one is handled. Every
                // path that returns the user to scanning calls startSpot again.
                mZXingView.stopSpot();

                // Any text beginning with "http" (so "https" as well) is treated as a link. It
                // opens in BrowserActivity with the details title, and this screen finishes, so
                // scanning does not resume.
                if (result.startsWith("http")) {
                    Intent intent = new Intent(this, BrowserActivity.class);
                    intent.putExtra("url", result);
                    intent.putExtra("title", getResources().getString(R.string.details));
                    startActivity(intent);
                    finish();

                } else {

                    Gson gson = new Gson();
                    QrcodeInfo qrcodeInfo = gson.fromJson(result, QrcodeInfo.class);

                    // A null parse result shows nothing, and recognition restarts.
                    if (qrcodeInfo != null) {
                        final String code_id = qrcodeInfo.getCode_id();
                        final String print_code_id = qrcodeInfo.getPrint_code_id();
                        final String order_no = qrcodeInfo.getOrder_no();

                        // An order number takes priority. It is posted as EVENT_SCAN_ORDER, and
                        // the screen closes with no dialog and no request, even when code ids are
                        // also present.
                        if (!TextUtils.isEmpty(order_no)) {
                            EventBus.getDefault().post(new Event(EventCode.EVENT_SCAN_ORDER, order_no));
                            finish();
                            return;
                        }

                        // The title defaults to the time message, and print_code_id overrides it.
                        // For example, code_id "A" with print_code_id "B" shows
                        // sacn_print_success.
                        String con1 = getResources().getString(R.string.sacn_time_success);
                        if (!TextUtils.isEmpty(code_id))
                            con1 = getResources().getString(R.string.sacn_time_success);
                        if (!TextUtils.isEmpty(print_code_id))
                            con1 = getResources().getString(R.string.sacn_print_success);

                        // Confirm dialog with the chosen title, no message, a cancel label and a
                        // single sure button. Cancel finishes the screen instead of resuming
                        // scanning.
                        new AlertView(con1, null,
                                getResources().getString(R.string.cancle), new String[]{getResources().getString(R.string.sure)},
                                null, mContext, null, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Position 0 is the single confirm button. If both ids are set,
                                // both requests are sent; if neither is, recognition restarts.
                                if (position != AlertView.CANCELPOSITION) {
                                    if (position == 0) {
                                        if (!TextUtils.isEmpty(code_id))
                                            httpScanUpdateData(code_id);
                                        if (!TextUtils.isEmpty(print_code_id))
                                            httpScanUpdatePrintData(print_code_id);
                                        if (TextUtils.isEmpty(code_id) && TextUtils.isEmpty(print_code_id))
                                            mZXingView.startSpot();
                                    }
                                } else {
                                    finish();
                                }
                            }
                        }).show();
                    } else {
                        mZXingView.startSpot();
                    }
                }
            } catch(Exception e) {
                // Non-JSON text or JSON of the wrong shape lands here. Recognition restarts
                // after the toast.
                mZXingView.startSpot();
                ToastUtil.showToast(mContext, "二维码解析失败");
            }
        } else {
            ToastUtil.showToast(mContext, "二维码不存在");
        }
    }

    /**
     * Brightness notifications from the scanner are ignored.
     */
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        // Only a toast is shown, and the screen stays open.
        ToastUtil.showToast(mContext,"打开相机时出错");
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy(); // 销毁二维码扫描控件

        super.onDestroy();
    }

    /**
     * POSTs the stored user id (an empty string if none is saved) and code_id to update_cut_num.
     * On success it posts EVENT_REFRESH_MODEL_COUNT and pops the model-end and both material-count
     * screens from ActivityStack. It then opens MyMaterialCount2Activity with type 1 and finishes.
     * On error it offers exit or rescan.
     */
    private void httpScanUpdateData(String code_id) {
        // mRequest is a field that the print request also assigns. When both ids are confirmed, it
        // ends up holding the request built last, which is the print one.
        mRequest = HttpConfig.noHttpRequest(HttpConfig.update_cut_num, Consts.POST);
        mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID, ""));
        mRequest.add("code_id", code_id);
        CallServer.getRequestInstance(). add(mContext, 0, mRequest,
                new CustomHttpListener<EmptyBean>(true, EmptyBean.class, false) {
            @Override
            public void doWork(EmptyBean response, String json) {
                EventBus.getDefault().post(new Event(EventCode.EVENT_REFRESH_MODEL_COUNT));
                ActivityStack.getScreenManager().popOneActivity(ModelUseEndActivity.class);
                ActivityStack.getScreenManager().popOneActivity(MyMaterialCountActivity.class);
                ActivityStack.getScreenManager().popOneActivity(MyMaterialCount2Activity.class);
                Bundle bundle = new Bundle();
                // Type 1 marks the code_id path; httpScanUpdatePrintData passes 2.
                bundle.putInt("type", 1);
                startBundleActivity(MyMaterialCount2Activity.class, bundle);
                finish();
            }

            @Override
            public void doError(int requestCode, String result) {
                String con1 = getResources().getString(R.string.qr_invalid);
                // Alert-style dialog where exit is the cancel position, which finishes the screen,
                // and rescan is position 0. Rescan calls startSpot, because recognition was
                // stopped when the result arrived.
                new AlertView(null, con1, getResources().getString(R.string.exit),
                        new String[]{getResources().getString(R.string.rescan)},
                        null, mContext, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == AlertView.CANCELPOSITION) {
                            finish();
                        } else if (position == 0) {
                            mZXingView.startSpot();
                        }
                    }
                }).show();
            }
        }, true, true);
    }

    /**
     * Same flow as httpScanUpdateData, except it posts to update_print_num and opens
     * MyMaterialCount2Activity with type 2. The print id is still sent under the "code_id"
     * parameter name.
     */
    private void httpScanUpdatePrintData(String code_id) {
        mRequest = HttpConfig.noHttpRequest(HttpConfig.update_print_num, Consts.POST);
        mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID, ""));
        mRequest.add("code_id", code_id);
        CallServer.getRequestInstance(). add(mContext, 0, mRequest,
                new CustomHttpListener<EmptyBean>(true, EmptyBean.class, false) {
            @Override
            public void doWork(EmptyBean response, String json) {
                EventBus.getDefault().post(new Event(EventCode.EVENT_REFRESH_MODEL_COUNT));
                ActivityStack.getScreenManager().popOneActivity(ModelUseEndActivity.class);
                ActivityStack.getScreenManager().popOneActivity(MyMaterialCountActivity.class);
                ActivityStack.getScreenManager().popOneActivity(MyMaterialCount2Activity.class);
                Bundle bundle = new Bundle();
                // Type 2 marks the print path.
                bundle.putInt("type", 2);
                startBundleActivity(MyMaterialCount2Activity.class, bundle);
                finish();
            }

            @Override
            public void doError(int requestCode, String result) {
                // Error handling matches the code_id path: exit finishes the screen, and rescan
                // restarts recognition with startSpot.
                String con1 = getResources().getString(R.string.qr_invalid);
                new AlertView(null, con1, getResources().getString(R.string.exit),
                        new String[]{getResources().getString(R.string.rescan)},
                        null, mContext, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == AlertView.CANCELPOSITION) {
                            finish();
                        } else if (position == 0) {
                            mZXingView.startSpot();
                        }
                    }
                }).show();
            }
        }, true, true);
    }

}
