/*
 * Shows a business user's orders as a paged list that can be filtered by four status tabs (0 to 3)
 * and, after a scan, by an order number. Each request posts uid, the optional order_no, status and
 * page to index/business_order_list. A page-1 request clears the list first; a later page is
 * appended, so pull-to-refresh, tab taps and events all reload through httpRequestData with index
 * set to 1. The fields index, isLoading, order_no and status carry the request state between those
 * callers, and refreshSuccess, refreshNoData and refreshError close the header or footer depending
 * on which page was asked for. Row buttons open message, print or cut screens, or cancel an order
 * on the server.
 */
package com.selnolin.lensuncustomizpro.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.decoration.RecycleViewDivider;
import com.luck.picture.lib.tools.ScreenUtils;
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
import com.selnolin.lensuncustomizpro.ui.adapter.OrderListAdapter;
import com.selnolin.lensuncustomizpro.utils.DeviceUtils;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.RequestExecutor;
import com.yolanda.nohttp.NoHttp;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity {

    private static final String TAG = "OrderListActivity";
    private LinearLayout llTitleBg;
    private ImageView ivBack;
    private ImageView ivModel;
    private TextView tvTitle;
    private TextView tvTitleRight;
    private ImageView ivTitleRight;
    private RelativeLayout llBottom;
    private LinearLayout llOrderAll;
    private TextView tvOrderAll;
    private TextView tvOrderAllNum;
    private LinearLayout llOrderPickUp;
    private TextView tvOrderPickUp;
    private TextView tvOrderPickUpNum;
    private LinearLayout llOrderLeaveComment;
    private TextView tvOrderLeaveComment;
    private TextView tvOrderLeaveCommentNum;
    private LinearLayout llOrderComplete;
    private TextView tvOrderComplete;
    private TextView tvOrderCompleteNum;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rvInfo;
    private LinearLayout llNo;

    /**
     * Rows from every page loaded so far, in arrival order; the adapter is built from this list,
     * so every change to it is followed by a notify call on the adapter.
     */
    private List<OrderListBean.DataDTO.ListDTO> dataAllList = new ArrayList<>();
    private OrderListAdapter adapter;

    /**
     * Handed as the last argument to CallServer for the order-list request. httpRequestData forces
     * it to true for any page-1 request, so only load-more requests go out with false.
     */
    boolean isLoading = true;
    /**
     * One-based page number sent as "page"; 1 also selects the header and the empty view in the
     * refresh helpers, while any larger value selects the footer.
     */
    private int index = 1;
    /**
     * Order-number filter, set only by EVENT_SCAN_ORDER and cleared by clearColor, so tapping any
     * tab drops it.
     */
    private String order_no;
    /**
     * Status filter sent with every list request: 0 for the all tab, 1 to 3 for the other three
     * tabs in onClick.
     */
    private int status = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initView, because every findViewById there reads from
        // this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        hideControlLayout();

    }

    @Override
    public void initView() {
        // Fills every view field; initData and everything it starts use these fields, so this must
        // run first.
        llTitleBg = findViewById(R.id.ll_title_bg);
        ivBack = findViewById(R.id.iv_back);
        ivModel = findViewById(R.id.iv_model);
        tvTitle = findViewById(R.id.tv_title);
        tvTitleRight = findViewById(R.id.tv_title_right);
        ivTitleRight = findViewById(R.id.iv_title_right);
        llBottom = findViewById(R.id.ll_bottom);
        llOrderAll = findViewById(R.id.ll_order_all);
        tvOrderAll = findViewById(R.id.tv_order_all);
        tvOrderAllNum = findViewById(R.id.tv_order_all_num);
        llOrderPickUp = findViewById(R.id.ll_order_pick_up);
        tvOrderPickUp = findViewById(R.id.tv_order_pick_up);
        tvOrderPickUpNum = findViewById(R.id.tv_order_pick_up_num);
        llOrderLeaveComment = findViewById(R.id.ll_order_leave_comment);
        tvOrderLeaveComment = findViewById(R.id.tv_order_leave_comment);
        tvOrderLeaveCommentNum = findViewById(R.id.tv_order_leave_comment_num);
        llOrderComplete = findViewById(R.id.ll_order_complete);
        tvOrderComplete = findViewById(R.id.tv_order_complete);
        tvOrderCompleteNum = findViewById(R.id.tv_order_complete_num);
        refreshLayout = findViewById(R.id.refreshLayout);
        rvInfo = findViewById(R.id.rv_info);
        llNo = findViewById(R.id.ll_no);

        changeTitle(getResources().getString(R.string.order));

    }

    @Override
    public void initData() {

        // All four tabs and the back button go to this activity's onClick switch; the scan icon
        // has its own listener.
        ivBack.setOnClickListener(this);
        llOrderAll.setOnClickListener(this);
        llOrderPickUp.setOnClickListener(this);
        llOrderLeaveComment.setOnClickListener(this);
        llOrderComplete.setOnClickListener(this);

        ivTitleRight.setVisibility(View.VISIBLE);
        // The scan icon starts visible because the screen opens on the all tab; onClick hides it
        // again for tabs 1 and 3.
        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTvMaterial();
            }
        });

        setPullRefresher();

    }

    /**
     * Sets up the header, footer and list, then loads the first page. The adapter must exist
     * before httpRequestData runs, since a page-1 request calls adapter.notifyDataSetChanged.
     */
    private void setPullRefresher() {

        refreshLayout.setRefreshHeader(new MaterialHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        // With auto load-more off, the next page is only fetched when the user pulls the footer
        // up.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableFooterTranslationContent(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setReboundDuration(300);
        refreshLayout.setEnableFooterFollowWhenLoadFinished(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is raised before the request; if it fails without a network, onFinally
                // lowers it again, so pulling from page 2 asks for page 3 and falls back to 2.
                index++;
                isLoading = false;
                httpRequestData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // This false is replaced by true inside httpRequestData, because index is 1 at
                // that point.
                isLoading = false;
                index = 1;
                httpRequestData();
            }
        });

        setRclAdapter();

        // First load with the default state: page 1, status 0 and no order-number filter.
        httpRequestData();
    }

    private void setRclAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        adapter = new OrderListAdapter(mContext, dataAllList);
        rvInfo.setLayoutManager(linearLayoutManager);
        // A two-dip white gap between rows, converted to pixels for the screen density.
        rvInfo.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.VERTICAL, ScreenUtils.dip2px(mContext, 2), getResources().getColor(R.color.white)));
        rvInfo.setAdapter(adapter);

        // Every callback takes an adapter position and reads the row from dataAllList, so the list
        // must not change between the click and these reads.
        adapter.setOnViewClicklistener(new OrderListAdapter.OnViewClicklistener() {
            @Override
            public void qrcodeClick(int position) {
            }

            @Override
            public void contactBuyerClick(int position) {
                // An empty id is sent together with the row's uid under the "cid" key.
                Bundle bundle = new Bundle();
                bundle.putString("id", "");
                bundle.putString("cid", dataAllList.get(position).uid);
                startBundleActivity(MessageReplyDetailsActivity.class, bundle);
            }

            @Override
            public void printClick(int position) {
                // Only the first entry of category_info.info is passed on; as in cutClick, without
                // one a toast is shown and no activity is opened.
                if (dataAllList.get(position).category_info.info.size() == 0) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.no_file));
                    return;
                }
                Bundle bundle = new Bundle();

                bundle.putString("id", dataAllList.get(position).cid);
                bundle.putString("name", dataAllList.get(position).cname);
                bundle.putString("order_no", dataAllList.get(position).order_no);
                bundle.putSerializable("infoBean", dataAllList.get(position).category_info.info.get(0));
                bundle.putSerializable("orderBean", dataAllList.get(position));
                startBundleActivity(ModelPrintActivity.class,bundle);
            }

            @Override
            public void cutClick(int position) {
                // The cut screen only opens while the service named package +
                // ".bluetooth.BluetoothService" is running; otherwise a toast is shown and nothing
                // else happens.
                if(!DeviceUtils.isServiceRunning(mContext,getPackageName()+".bluetooth.BluetoothService")){
                    ToastUtil.showToast(mContext, getResources().getString(R.string.bluetooth_no_connected));
                }else {
                    // Unlike printClick, only the first info entry is sent here, with no
                    // orderBean.
                    if (dataAllList.get(position).category_info.info.size() > 0) {
                        Bundle bundle = new Bundle();

                        bundle.putString("id", dataAllList.get(position).cid);
                        bundle.putString("name", dataAllList.get(position).cname);
                        bundle.putString("order_no", dataAllList.get(position).order_no);
                        bundle.putSerializable("infoBean", dataAllList.get(position).category_info.info.get(0));
                        startBundleActivity(ModelCutActivity.class, bundle);
                    } else {
                        ToastUtil.showToast(mContext, getResources().getString(R.string.no_file));
                    }
                }
            }

            @Override
            public void finishedClick(int position) {
                // Cancels on the server; the row is removed only once the server answers with
                // msgcode "1".
                httpBusinessOrderCancle(position);
            }

            @Override
            public void itemClick(int position) {
                // The whole row goes to the details screen as the "orderBean" extra.
                Intent intent = new Intent(mContext, OrderDetailsActivity.class);
                intent.putExtra("orderBean", dataAllList.get(position));
                mContext.startActivity(intent);

                // After starting the details screen, the row's own status field is set to 1
                // locally and only that row is redrawn; nothing is sent to the server.
                dataAllList.get(position).status = 1;
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Page 1 closes the header and hides the empty view; any later page closes the footer. Both
     * report success.
     */
    private void refreshSuccess() {
        if (index == 1) {
            refreshLayout.finishRefresh(true);
            llNo.setVisibility(View.GONE);
        } else {
            refreshLayout.finishLoadMore(true);
        }
    }

    /**
     * On page 1 the empty view is shown; on later pages the footer is marked as having no more
     * data, which blocks further load-more until httpRequestData resets it.
     */
    private void refreshNoData() {
        if (index == 1) {
            refreshLayout.finishRefresh(false);
            llNo.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Closes the header or footer as failed; on page 1 the empty view stays hidden, so a failed
     * first load shows neither rows nor the empty view.
     */
    private void refreshError() {
        if (index == 1) {
            refreshLayout.finishRefresh(false);
            llNo.setVisibility(View.GONE);
        } else {
            refreshLayout.finishLoadMore(false);
        }
    }

    private void httpRequestData() {
        try {
            // A page-1 request starts from nothing: rows cleared, empty view hidden, no-more-data
            // flag reset so load-more works again, and isLoading set to true.
            if (index == 1) {
                dataAllList.clear();
                adapter.notifyDataSetChanged();
                llNo.setVisibility(View.GONE);
                refreshLayout.setNoMoreData(false);
                isLoading = true;
            }

            // The request object goes into the inherited mRequest field, so each call replaces the
            // previous one there.
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/business_order_list", Consts.POST);
            mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));
            // order_no is sent only when non-empty; clearColor sets it to "", which makes the
            // request ignore it again.
            if (!TextUtils.isEmpty(order_no)) {
                mRequest.add("order_no", order_no);
            }
            mRequest.add("status", status);
            mRequest.add("page", index);
            // doWork receives the response parsed into OrderListBean together with its code;
            // onFinally gets the raw JSON and an ok flag.
            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<OrderListBean>(mContext, true, OrderListBean.class) {
                @Override
                public void doWork(OrderListBean orderListBean, String code) {
                    // Runs before code is checked, so the header or footer stops spinning
                    // even when the server does not answer "1".
                    refreshSuccess();

                    if (TextUtils.equals("1", code)) {
                        // The four badge counts are refreshed on every successful answer,
                        // whichever tab is active: num for all, num_1 to num_3 for tabs 1 to 3.
                        tvOrderAllNum.setText(orderListBean.data.status_num.num + "");
                        tvOrderPickUpNum.setText(orderListBean.data.status_num.num_1 + "");
                        tvOrderLeaveCommentNum.setText(orderListBean.data.status_num.num_2 + "");
                        tvOrderCompleteNum.setText(orderListBean.data.status_num.num_3 + "");

                        // An empty page ends the list: on page 1 it shows the empty view, on later
                        // pages it stops the footer, both through refreshNoData.
                        if (orderListBean.data.list.size() > 0) {
                            dataAllList.addAll(orderListBean.data.list);
                            adapter.notifyDataSetChanged();
                        } else {
                            refreshNoData();
                        }
                    }
                }

                @Override
                public void onFinally(JSONObject jsonObject, String code, boolean ok) {
                    super.onFinally(jsonObject, code, ok);
                    // Only a missing network reaches refreshError, and takes a load-more's page
                    // back. Other failures leave the state refreshSuccess already set.
                    if (!ok) {
                        refreshError();
                        if (index > 1) index--;
                    }
                }
            }, true, isLoading);
        } catch (Exception e) {

        }
    }

    /**
     * Posts the row's order_code under the "order_no" key, not the order_no field used elsewhere.
     */
    private void httpBusinessOrderCancle(int position) {
        mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/business_order_cancle", Consts.POST);
        mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));
        mRequest.add("order_no", dataAllList.get(position).order_code);
        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<EmptyBean>(mContext, true, EmptyBean.class) {
            @Override
            public void doWork(EmptyBean emptyBean, String code) {
                // On "1" the row at the position captured at click time is removed and the whole
                // list redrawn; any other code only shows a failure toast.
                if (emptyBean.getMsgcode().equals("1")) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.success));
                    dataAllList.remove(position);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.fail));
                }
            }

            // Overridden with an empty body and without calling super.onFinally, unlike the
            // order-list request.
            @Override
            public void onFinally(JSONObject jsonObject, String code, boolean ok) {
            }
        }, true, true);
    }

    /**
     * Resets all four tabs to the unselected look and drops the order-number filter; onClick then
     * highlights the tapped tab.
     */
    private void clearColor() {
        order_no = "";
        llOrderAll.setBackgroundResource(R.mipmap.anniu_23);
        tvOrderAll.setTextColor(getResources().getColor(R.color.text_888));
        tvOrderAllNum.setBackgroundResource(R.mipmap.home_b);
        tvOrderAllNum.setTextColor(getResources().getColor(R.color.white));
        llOrderPickUp.setBackgroundResource(R.mipmap.anniu_22);
        tvOrderPickUp.setTextColor(getResources().getColor(R.color.text_888));
        tvOrderPickUpNum.setBackgroundResource(R.mipmap.home_b);
        tvOrderPickUpNum.setTextColor(getResources().getColor(R.color.white));
        llOrderLeaveComment.setBackgroundResource(R.mipmap.anniu_23);
        tvOrderLeaveComment.setTextColor(getResources().getColor(R.color.text_888));
        tvOrderLeaveCommentNum.setBackgroundResource(R.mipmap.home_b);
        tvOrderLeaveCommentNum.setTextColor(getResources().getColor(R.color.white));
        llOrderComplete.setBackgroundResource(R.mipmap.anniu_22);
        tvOrderComplete.setTextColor(getResources().getColor(R.color.text_888));
        tvOrderCompleteNum.setBackgroundResource(R.mipmap.home_b);
        tvOrderCompleteNum.setTextColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_order_all:
                // Each tab case follows the same order: set the scan icon, reset all tabs, set
                // status, highlight itself, then reload from page 1.
                ivTitleRight.setVisibility(View.VISIBLE);
                clearColor();
                status = 0;
                llOrderAll.setBackgroundResource(R.drawable.anniu1);
                tvOrderAll.setTextColor(getResources().getColor(R.color.white));
                tvOrderAllNum.setBackgroundResource(R.mipmap.home_w);
                tvOrderAllNum.setTextColor(getResources().getColor(R.color.theme));
                index = 1;
                httpRequestData();
                break;
            case R.id.ll_order_pick_up:
                // The scan icon is hidden on the status 1 and status 3 tabs and shown on the other
                // two.
                ivTitleRight.setVisibility(View.GONE);
                clearColor();
                status = 1;
                llOrderPickUp.setBackgroundResource(R.drawable.anniu1);
                tvOrderPickUp.setTextColor(getResources().getColor(R.color.white));
                tvOrderPickUpNum.setBackgroundResource(R.mipmap.home_w);
                tvOrderPickUpNum.setTextColor(getResources().getColor(R.color.theme));
                index = 1;
                httpRequestData();
                break;
            case R.id.ll_order_leave_comment:
                ivTitleRight.setVisibility(View.VISIBLE);
                clearColor();
                status = 2;
                llOrderLeaveComment.setBackgroundResource(R.drawable.anniu1);
                tvOrderLeaveComment.setTextColor(getResources().getColor(R.color.white));
                tvOrderLeaveCommentNum.setBackgroundResource(R.mipmap.home_w);
                tvOrderLeaveCommentNum.setTextColor(getResources().getColor(R.color.theme));
                index = 1;
                httpRequestData();
                break;
            case R.id.ll_order_complete:
                ivTitleRight.setVisibility(View.GONE);
                clearColor();
                status = 3;
                llOrderComplete.setBackgroundResource(R.drawable.anniu1);
                tvOrderComplete.setTextColor(getResources().getColor(R.color.white));
                tvOrderCompleteNum.setBackgroundResource(R.mipmap.home_w);
                tvOrderCompleteNum.setTextColor(getResources().getColor(R.color.theme));
                index = 1;
                httpRequestData();
                break;
        }
    }

    /**
     * Asks for CALL_PHONE; the rationale step always continues the request without showing
     * anything.
     */
    public void callPhone(String phoneNum) {
        AndPermission.with(mContext)
                .runtime()
                .permission("android.permission.CALL_PHONE")
                .rationale((Context context, List<String> permissions, RequestExecutor executor) -> executor.execute())
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // The dialer opens only for a non-empty number, with the number in a
                        // "tel:" URI; a denied permission does nothing.
                        if (!TextUtils.isEmpty(phoneNum)) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data1 = Uri.parse("tel:" + phoneNum);
                            intent.setData(data1);
                            startActivity(intent);
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                    }
                })
                .start();
    }

    /**
     * Handled on the main thread, since each case touches the list and views through
     * httpRequestData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Event event) {
        switch (event.getCode()) {
            // Reloads page 1 with the current status and any order-number filter still set.
            case EventCode.EVENT_UPDATE_ORDER:
                isLoading = true;
                index = 1;
                httpRequestData();
                break;
            // The event's data is cast to String and used as the order-number filter; the reload
            // keeps the current status tab.
            case EventCode.EVENT_SCAN_ORDER:
                dataAllList.clear();
                order_no = (String) event.getData();
                isLoading = false;
                index = 1;
                httpRequestData();
                break;
        }
    }

    /**
     * Asks for the camera permission group; the scan screen opens only once it is granted.
     */
    private void addTvMaterial() {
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
                        // If the user has chosen never to be asked again, the app's permission
                        // settings are opened; a plain denial does nothing.
                        if (AndPermission.hasAlwaysDeniedPermission(mContext, permissions)) {
                            AndPermission.permissionSetting(mContext).execute();
                        }
                    }
                })
                .start();
    }


    /**
     * Opens ScanActivity through BaseActivity's startActivity overload, with no extras.
     */
    private void toScanActivity() {
        startActivity(ScanActivity.class);
    }

}
