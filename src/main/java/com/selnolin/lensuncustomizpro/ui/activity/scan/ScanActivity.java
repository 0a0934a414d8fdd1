/*
 * Runs a camera QR scanner built from a SurfaceView, CameraManager and a background DecodeThread,
 * then acts on the decoded text. Once the preview surface exists, surfaceCreated opens the camera
 * and requests a single preview frame. onPreviewFrame crops that frame to the capture area and
 * hands it to a DecodeThread. A failed decode requests the next frame, so frames are decoded one
 * after another in a request-and-decode loop. isDecoding marks that a decode is outstanding, so a
 * recreated surface does not request an extra frame. A link opens BrowserActivity, JSON with
 * order_no is posted on EventBus, and JSON with code ids leads to a confirm dialog and POST
 * requests.
 */
package com.selnolin.lensuncustomizpro.ui.activity.scan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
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
import com.selnolin.lensuncustomizpro.qrcode.camera.CameraManager;
import com.selnolin.lensuncustomizpro.qrcode.camera.PreviewFrameShotListener;
import com.selnolin.lensuncustomizpro.qrcode.camera.Size;
import com.selnolin.lensuncustomizpro.qrcode.decode.DecodeListener;
import com.selnolin.lensuncustomizpro.qrcode.decode.DecodeThread;
import com.selnolin.lensuncustomizpro.qrcode.decode.LuminanceSource;
import com.selnolin.lensuncustomizpro.qrcode.decode.PlanarYUVLuminanceSource;
import com.selnolin.lensuncustomizpro.qrcode.view.CaptureView;
import com.selnolin.lensuncustomizpro.ui.activity.model.ModelUseEndActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.BrowserActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.MyMaterialCount2Activity;
import com.selnolin.lensuncustomizpro.ui.activity.my.MyMaterialCountActivity;
import com.selnolin.lensuncustomizpro.utils.LogUtils;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * The three interfaces tie the activity to the surface lifecycle, to the frames CameraManager
 * delivers, and to the results of each DecodeThread.
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback,
        PreviewFrameShotListener, DecodeListener {

    private ImageView ivBack;

    private SurfaceView previewSv;// 画面显示控件
    private CaptureView captureView;// 画面扫描兴趣区域显示控件
    private View viewLine;
    private CameraManager mCameraManager;// 相机对象管理器
    /**
     * Crop rectangle in preview coordinates. It is computed from captureView on the first frame
     * and reused for every later frame.
     */
    private Rect previewFrameRect = null;
    /**
     * Decode task for the latest frame. A new frame, surface loss and onDestroy each cancel it,
     * and a successful decode clears it.
     */
    private DecodeThread mDecodeThread;
    /**
     * Set when a decode starts and cleared wherever the next frame is requested. surfaceCreated
     * skips its own frame request while it is set.
     */
    private boolean isDecoding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan);
        hideControlLayout();
    }

    @Override
    public void initView() {
        ivBack = findViewById(R.id.iv_back);
        previewSv = findViewById(R.id.sv_preview);
        captureView = findViewById(R.id.cv_capture);
        viewLine = findViewById(R.id.view_line);

        // Camera setup waits for the surface: initCamera runs in surfaceCreated rather than here.
        previewSv.getHolder().addCallback(this);

        mCameraManager = new CameraManager(this);
        // Frames requested through requestPreviewFrameShot are delivered to onPreviewFrame.
        mCameraManager.setPreviewFrameShotListener(this);

        // The scan line moves vertically by up to 80dp either way. CycleInterpolator(2) gives two
        // sine periods per 12000 ms run, so there is one round trip every 6000 ms, repeated
        // forever.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                0, DensityUtil.dp2px(80));
        translateAnimation.setDuration(12000);
        translateAnimation.setRepeatCount(Animation.INFINITE);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new CycleInterpolator(2));
        viewLine.startAnimation(translateAnimation);

        ivBack.setOnClickListener(this);
    }

    /**
     * Nothing to set up here; all wiring happens in initView and the surface callbacks.
     */
    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // 1.根据surfaceHolder初始化camera对象
        mCameraManager.initCamera(holder);
        if (!mCameraManager.isCameraAvailable()) {
            // 相机不可用，返回
            finish();
            return;
        }
        mCameraManager.startPreview();// 开启预览模式
        // Only one frame is requested here. Later frames come from the decode and dialog
        // callbacks, and none is requested while a decode is still outstanding.
        if (!isDecoding) {
            mCameraManager.requestPreviewFrameShot();// 请求预览帧
        }
    }

    /**
     * Size changes are ignored, so the crop rectangle keeps its first computed value.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Preview is stopped and any running decode is cancelled before the camera is released; a
     * cancelled decode clears isDecoding, so a recreated surface requests frames again.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCameraManager.stopPreview();
        if (mDecodeThread != null) {
            mDecodeThread.cancel();
            isDecoding = false;
        }
        mCameraManager.release();
    }

    @Override
    public void onPreviewFrame(byte[] data, Size previewSize) {
        // Any decode still running from an earlier frame is cancelled, so only the newest frame is
        // being decoded.
        if (mDecodeThread != null) {
            mDecodeThread.cancel();
        }
        // Computed once, on the first frame, by mapping captureView's frame rectangle to preview
        // coordinates through CameraManager.
        if (previewFrameRect == null) {
            previewFrameRect = mCameraManager.getPreviewFrameRect(captureView.getFrameRect());
        }
        // Wraps the raw frame bytes together with the preview size and the crop rectangle for the
        // decoder.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize, previewFrameRect);
        mDecodeThread = new DecodeThread(source, this);
        isDecoding = true;
        // The outcome arrives in onDecodeSuccess or onDecodeFailed, and each of them decides
        // whether another frame is requested.
        mDecodeThread.execute();
    }

    private static final long VIBRATE_DURATION = 200L;

    /**
     * Short haptic feedback of VIBRATE_DURATION (200 ms) for non-link results.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(VIBRATE_DURATION);
    }

    @Override
    public void onDecodeSuccess(Result result, LuminanceSource source, Bitmap thumbBitmap) {
        // Handles a decoded result. The text is not checked for emptiness here. URL results open
        // the browser without vibrating. Other text is read as JSON QrcodeInfo, and an order_no
        // takes priority over the code ids. The finished decode is dropped, so surfaceDestroyed
        // leaves isDecoding set behind the result.
        mDecodeThread = null;
        LogUtils.e("入库扫码结果：" + result.getText());
        try {

            if (result.getText().startsWith("http")) {
                Intent intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("url", result.getText());
                intent.putExtra("title", getResources().getString(R.string.details));
                startActivity(intent);
                finish();
                return;
            }

            vibrate();

            Gson gson = new Gson();
            // Text that does not map to a QrcodeInfo object throws. The catch below then requests
            // the next frame without any message to the user.
            QrcodeInfo qrcodeInfo = gson.fromJson(result.getText(), QrcodeInfo.class);

            if (qrcodeInfo != null) {
                final String code_id = qrcodeInfo.getCode_id();
                final String print_code_id = qrcodeInfo.getPrint_code_id();
                final String order_no = qrcodeInfo.getOrder_no();

                // The order number is posted as EVENT_SCAN_ORDER and the screen closes without
                // requesting another frame.
                if (!TextUtils.isEmpty(order_no)) {
                    EventBus.getDefault().post(new Event(EventCode.EVENT_SCAN_ORDER, order_no));
                    finish();
                    return;
                }

                // The title defaults to the time message, and print_code_id overrides it. For
                // example, code_id "A" with print_code_id "B" shows sacn_print_success.
                String con1 = getResources().getString(R.string.sacn_time_success);
                if (!TextUtils.isEmpty(code_id))
                    con1 = getResources().getString(R.string.sacn_time_success);
                if (!TextUtils.isEmpty(print_code_id))
                    con1 = getResources().getString(R.string.sacn_print_success);

                // No frame is requested while this dialog is open. Scanning resumes only after
                // confirming with neither id set, or through an error dialog's rescan. Cancel
                // closes the screen.
                new AlertView(con1, null,
                        getResources().getString(R.string.cancle), new String[]{getResources().getString(R.string.sure)},
                        null, mContext, null, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Position 0 is the confirm button. If both ids are set, both requests are
                        // sent; if neither is, scanning goes on.
                        if (position != AlertView.CANCELPOSITION) {
                            if (position == 0) {
                                if (!TextUtils.isEmpty(code_id))
                                    httpScanUpdateData(code_id);
                                if (!TextUtils.isEmpty(print_code_id))
                                    httpScanUpdatePrintData(print_code_id);
                                if (TextUtils.isEmpty(code_id) && TextUtils.isEmpty(print_code_id)) {
                                    mCameraManager.requestPreviewFrameShot();// 继续请求扫码
                                    isDecoding = false;
                                }
                            }
                        } else {
                            finish();
                        }
                    }
                }).show();
            } else {
                // A null parse result resumes scanning silently.
                mCameraManager.requestPreviewFrameShot();// 继续请求扫码
                isDecoding = false;
            }

        } catch(Exception e) {
            mCameraManager.requestPreviewFrameShot();// 继续请求扫码
            isDecoding = false;
        }
    }

    @Override
    public void onDecodeFailed(LuminanceSource source) {
        // A frame with no readable code ends here. Clearing the flag and requesting the next frame
        // keeps the loop running.
        isDecoding = false;
        mCameraManager.requestPreviewFrameShot();// 继续请求扫码
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        // Candidate points found during decoding are passed to the capture view for display.
        captureView.addPossibleResultPoint(point);
    }

    @Override
    protected void onStart() {
        // Camera start and stop follow the surface callbacks rather than onStart and onStop.
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Only the decode task is cancelled here; the camera is released in surfaceDestroyed.
        super.onDestroy();
        if (mDecodeThread != null) {
            mDecodeThread.cancel();
        }
    }

    /**
     * POSTs the stored user id (an empty string if none is saved) and code_id to update_cut_num.
     * On success it posts EVENT_REFRESH_MODEL_COUNT and pops ModelUseEndActivity and
     * MyMaterialCount2Activity, but not MyMaterialCountActivity. It then opens
     * MyMaterialCount2Activity with type 1 and finishes.
     */
    private void httpScanUpdateData(String code_id) {
        // mRequest is a field that the print request also assigns. When both ids are confirmed, it
        // ends up holding the request built last.
        mRequest = HttpConfig.noHttpRequest(HttpConfig.update_cut_num, Consts.POST);
        mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID, ""));
        mRequest.add("code_id", code_id);
        CallServer.getRequestInstance(). add(mContext, 0, mRequest,
                new CustomHttpListener<EmptyBean>(true, EmptyBean.class, false) {
                    @Override
                    public void doWork(EmptyBean response, String json) {
                        EventBus.getDefault().post(new Event(EventCode.EVENT_REFRESH_MODEL_COUNT));
                        ActivityStack.getScreenManager().popOneActivity(ModelUseEndActivity.class);
                        ActivityStack.getScreenManager().popOneActivity(MyMaterialCount2Activity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        startBundleActivity(MyMaterialCount2Activity.class, bundle);
                        finish();
                    }

                    @Override
                    public void doError(int requestCode, String result) {
                        String con1 = getResources().getString(R.string.qr_invalid);
                        // Exit, the cancel position, closes the screen. Rescan, position 0,
                        // restarts the frame loop, because no frame has been requested since the
                        // result arrived.
                        new AlertView(null, con1, getResources().getString(R.string.exit),
                                new String[]{getResources().getString(R.string.rescan)},
                                null, mContext, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (position == AlertView.CANCELPOSITION) {
                                    finish();
                                } else if (position == 0) {
                                    mCameraManager.requestPreviewFrameShot();// 继续请求扫码
                                    isDecoding = false;
                                }
                            }
                        }).show();
                    }
                }, true, true);
    }

    /**
     * Same flow as httpScanUpdateData, except it posts to update_print_num and also pops
     * MyMaterialCountActivity. It opens MyMaterialCount2Activity with type 2, and the print id is
     * sent under the "code_id" parameter name.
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
                        bundle.putInt("type", 2);
                        startBundleActivity(MyMaterialCount2Activity.class, bundle);
                        finish();
                    }

                    @Override
                    public void doError(int requestCode, String result) {
                        String con1 = getResources().getString(R.string.qr_invalid);
                        // Error handling matches the code_id path: exit finishes the screen, and
                        // rescan requests a new frame and clears isDecoding.
                        new AlertView(null, con1, getResources().getString(R.string.exit),
                                new String[]{getResources().getString(R.string.rescan)},
                                null, mContext, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (position == AlertView.CANCELPOSITION) {
                                    finish();
                                } else if (position == 0) {
                                    mCameraManager.requestPreviewFrameShot();// 继续请求扫码
                                    isDecoding = false;
                                }
                            }
                        }).show();
                    }
                }, true, true);
    }

}
