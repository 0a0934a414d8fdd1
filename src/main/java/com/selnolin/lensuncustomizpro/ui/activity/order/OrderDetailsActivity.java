/*
 * Shows one order's details for a business user and lets them act on it. initData reads the order
 * from the serialized "orderBean" intent extra, fills the text fields, and uses
 * order_business_status to pick the status text and which actions show. Taps are routed through
 * onClick to a message screen, a cut or print screen (each given the order's first category info
 * entry), or a POST that cancels the order. Every handler and both request methods read orderBean,
 * which initData sets before it attaches any listener. The title-right icon asks for camera
 * permission before it opens the scanner.
 */
package com.selnolin.lensuncustomizpro.ui.activity.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.EmptyBean;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.OrderListBean;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.activity.model.ModelCutActivity;
import com.selnolin.lensuncustomizpro.ui.activity.model.ModelPrintActivity;
import com.selnolin.lensuncustomizpro.ui.activity.scan.ScanActivity;
import com.selnolin.lensuncustomizpro.utils.DeviceUtils;
import com.selnolin.lensuncustomizpro.utils.GlideUtil;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yolanda.nohttp.NoHttp;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity {
    private static final String TAG = "OrderDetailsActivity";
    /**
     * Null until initData reads it from the intent; every click path and both request methods
     * dereference it.
     */
    public OrderListBean.DataDTO.ListDTO orderBean;
    private LinearLayout llTitleBg, llFinishedTime, llScheduleAppointment;
    private ImageView ivBack;
    private ImageView ivModel;
    private TextView tvTitle, tvTitleRight;
    private ImageView ivTitleRight;
    private TextView tvOrderNoText, tvOrderNo;
    private ImageView ivQr;
    private TextView tvOrderStatus;
    private RoundedImageView imgOrder;
    private LinearLayout llOrderContext;
    private TextView tvDeviceModel;
    private TextView tvTemplate;
    private TextView tvPattern, tvCut, tvCompleted;
    private TextView tvStoreName, tvStoreAddress, tvStorePhone;
    private TextView timeAppointment, tvComment;
    private TextView tvCreateTime, tvOrderFinish;
    private TextView tvPrint;

    /**
     * Replaced with a fresh Bundle on each click that opens a screen, so extras from an earlier
     * click are not carried into the next screen.
     */
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        hideControlLayout();
    }

    @Override
    public void initView() {
        llTitleBg = findViewById(R.id.ll_title_bg);
        ivBack = findViewById(R.id.iv_back);
        ivModel = findViewById(R.id.iv_model);
        tvTitle = findViewById(R.id.tv_title);
        tvTitleRight = findViewById(R.id.tv_title_right);
        ivTitleRight = findViewById(R.id.iv_title_right);
        tvOrderNoText = findViewById(R.id.tv_order_no_text);
        tvOrderNo = findViewById(R.id.tv_order_no);
        ivQr = findViewById(R.id.iv_qr);
        tvOrderStatus = findViewById(R.id.tv_order_status);
        imgOrder = findViewById(R.id.img_order);
        llOrderContext = findViewById(R.id.ll_order_context);
        tvDeviceModel = findViewById(R.id.tv_device_model);
        tvTemplate = findViewById(R.id.tv_template);
        tvPattern = findViewById(R.id.tv_pattern);
        tvCut = findViewById(R.id.tv_cut);
        tvCompleted = findViewById(R.id.tv_completed);
        tvStoreName = findViewById(R.id.tv_store_name);
        tvStoreAddress = findViewById(R.id.tv_store_address);
        tvStorePhone = findViewById(R.id.tv_store_phone);
        timeAppointment = findViewById(R.id.time_appointment);
        tvComment = findViewById(R.id.tv_comment);
        tvCreateTime = findViewById(R.id.tv_create_time);
        llFinishedTime = findViewById(R.id.ll_finished_time);
        tvOrderFinish = findViewById(R.id.tv_order_finish);
        tvPrint = findViewById(R.id.tv_print);
        llScheduleAppointment = findViewById(R.id.ll_schedule_appointment);

        changeTitle(getResources().getString(R.string.b_orders_details));
    }

    @Override
    public void initData() {
        ivBack.setOnClickListener(this);
        tvComment.setOnClickListener(this);
        ivQr.setOnClickListener(this);
        tvCompleted.setOnClickListener(this);
        tvCut.setOnClickListener(this);
        tvPrint.setOnClickListener(this);
        // This icon has its own listener rather than going through onClick. initData makes it
        // visible only for business status 2.
        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTvMaterial();
            }
        });

        // Precondition: the launching screen must put a ListDTO under "orderBean". Without it,
        // orderBean is null and the status check below throws.
        orderBean = (OrderListBean.DataDTO.ListDTO) getIntent().getSerializableExtra("orderBean");
        // Only orders whose status is 0 trigger the info request. Its reply does not refill this
        // screen, which keeps showing the values from the extra.
        if (orderBean.status == 0) httpBusinessOrderInfo();

        // The leading space separates the number from the label that sits beside it in the layout.
        tvOrderNo.setText(" " + orderBean.order_no);
        tvDeviceModel.setText(getResources().getString(R.string.b_orders_model) + " " + orderBean.cname);
        tvTemplate.setText(getResources().getString(R.string.b_orders_drawing) + " " + orderBean.fname);
        // A null or empty gname shows the local-images label in place of a pattern name.
        if (!TextUtils.isEmpty(orderBean.gname)) {
            tvPattern.setText(getResources().getString(R.string.b_orders_pattern) + " " + orderBean.gname);
        } else {
            tvPattern.setText(getResources().getString(R.string.b_orders_pattern) + " " + getResources().getString(R.string.b_local_images));
        }
        GlideUtil.loadImageView(mContext, orderBean.product_img, imgOrder);
        timeAppointment.setText(orderBean.order_time);

        // Example: status 2 shows the scan icon and the cut button with the cut text, and status 3
        // reveals the finished-time row. Any value other than 1, 2 or 3 leaves the status text,
        // icon and buttons as the layout defines them.
        switch (orderBean.order_business_status) {
            case 1:
                ivTitleRight.setVisibility(View.GONE);
                tvOrderStatus.setText(mContext.getResources().getString(R.string.b_orders_receiving));
                break;
            case 2:
                ivTitleRight.setVisibility(View.VISIBLE);
                tvOrderStatus.setText(mContext.getResources().getString(R.string.b_orders_cut));
                tvCut.setVisibility(View.VISIBLE);
                break;
            case 3:
                ivTitleRight.setVisibility(View.GONE);
                tvOrderStatus.setText(mContext.getResources().getString(R.string.b_orders_completed));
                llFinishedTime.setVisibility(View.VISIBLE);
                break;
        }
        tvCreateTime.setText(orderBean.create_time);
        // Filled for every status, but its row is visible only when the status is 3.
        tvOrderFinish.setText(orderBean.business_complete_time);
        tvStoreName.setText(orderBean.nick_name);
        tvStoreAddress.setText(orderBean.address);
        tvStorePhone.setText(orderBean.phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: // 返回
                finish();
                break;
            case R.id.tv_comment:
                bundle = new Bundle();
                // Opens the reply screen with an empty "id" and the order's uid as "cid".
                bundle.putString("id", "");
                bundle.putString("cid", orderBean.uid);
                startBundleActivity(MessageReplyDetailsActivity.class, bundle);
                break;
            case R.id.tv_completed:
                // Despite the button's name, this posts to the cancel endpoint.
                httpBusinessOrderCancle();
                break;
            case R.id.tv_cut:
                // Cutting requires this app's Bluetooth service to be running, checked by the
                // class name built from the package name plus ".bluetooth.BluetoothService". If it
                // is not running, a toast is shown and nothing opens.
                if (!DeviceUtils.isServiceRunning(mContext, getPackageName() + ".bluetooth.BluetoothService")) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.bluetooth_no_connected));
                    return;
                }
                // Only the first info entry is passed on. An empty list shows the no-file toast
                // instead.
                if (orderBean.category_info.info.size() > 0) {
                    bundle = new Bundle();
                    bundle.putString("id", orderBean.cid);
                    bundle.putString("name", orderBean.cname);
                    bundle.putString("order_no", orderBean.order_no);
                    bundle.putSerializable("infoBean", orderBean.category_info.info.get(0));
                    startBundleActivity(ModelCutActivity.class, bundle);
                } else {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.no_file));
                }

                break;
            case R.id.tv_print:
                // Unlike cutting, printing has no Bluetooth check. It also passes the whole order
                // under "orderBean" along with the first info entry.
                if (orderBean.category_info.info.size() == 0) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.no_file));
                    break;
                }
                bundle = new Bundle();
                bundle.putString("id", orderBean.cid);
                bundle.putString("name", orderBean.cname);
                bundle.putString("order_no", orderBean.order_no);
                bundle.putSerializable("infoBean", orderBean.category_info.info.get(0));
                bundle.putSerializable("orderBean", orderBean);
                startBundleActivity(ModelPrintActivity.class, bundle);
                break;
        }
    }

    private void httpBusinessOrderCancle() {
        // Builds into the inherited mRequest field, so a later request built on this screen
        // replaces the reference.
        mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/business_order_cancle", Consts.POST);
        // The user id comes from preferences saved under SpParam.USER_ID.
        mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));
        mRequest.add("order_no", orderBean.order_no);
        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<EmptyBean>
                (mContext, true, EmptyBean.class) {
            @Override
            public void doWork(EmptyBean emptyBean, String resultStr) {
                // A msgcode of "1" means success. Posting EVENT_UPDATE_ORDER lets subscribers
                // elsewhere refresh their order data. Hiding both buttons stops the action being
                // repeated from this screen.
                if (emptyBean.getMsgcode().equals("1")) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.success));
                    EventBus.getDefault().post(new Event<>(EventCode.EVENT_UPDATE_ORDER));
                    tvCut.setVisibility(View.GONE);
                    tvCompleted.setVisibility(View.GONE);
                } else {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.fail));
                }
            }

            // The empty override does not call super, so the base listener's onFinally work is
            // skipped here, unlike in httpBusinessOrderInfo.
            @Override
            public void onFinally(JSONObject jo, String resultStr, boolean ok) {

            }
        }, true, true);
    }

    /**
     * Requests the camera permission, then opens the scanner.
     */
    private void addTvMaterial() {
        // Requests the CAMERA group at runtime. When it is granted, the scanner opens.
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
                        // The app settings open only when the permission is permanently denied. A
                        // plain denial does nothing, so the user can tap the icon again to be
                        // asked again.
                        if (AndPermission.hasAlwaysDeniedPermission(mContext, permissions)) {
                            AndPermission.permissionSetting(mContext).execute();
                        }
                    }
                })
                .start();
    }

    private void httpBusinessOrderInfo() {
        // Any exception while building or queueing the request is swallowed, so a failure leaves
        // the screen unchanged and posts no event.
        try {
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/business_order_info", Consts.POST);
            mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));
            mRequest.add("order_no", orderBean.order_no);
            CallServer.getRequestInstance().add(mContext, 0, mRequest, new
                    CustomHttpLensunListener<OrderListBean>(mContext, true, OrderListBean.class) {
                        @Override
                        public void doWork(OrderListBean orderListBean, String resultStr) {
                            // resultStr is the reply's msgcode; event 0 is posted when it is "1".
                            if (TextUtils.equals("1", resultStr)) {
                                // The parsed orderListBean is not read here. This post is the only
                                // effect of a successful reply.
                                EventBus.getDefault().post(new Event<>(EventCode.UPDATE_INFO));
                            }
                        }

                        @Override
                        public void onFinally(JSONObject jo, String resultStr, boolean ok) {
                            // Calls the base implementation, so the listener's default finishing
                            // behaviour runs for this request.
                            super.onFinally(jo, resultStr, ok);
                        }
                    }, true, true);
        } catch (Exception ignored) {
        }
    }

    /**
     * 扫码界面
     */
    private void toScanActivity() {
        // No extras are passed, so the scanner receives nothing about this order.
        startActivity(ScanActivity.class);
    }
}
