package com.selnolin.lensuncustomizpro.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.ActivityStack;
import com.selnolin.lensuncustomizpro.base.BaseFragment;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.UserInfo;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.activity.login.LoginActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.ChangePasswordActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.ChooseConnectModeActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.ChooseLanguageActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.FeedBackListActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.MyMateriaAnalysislActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.MyMaterialCount2Activity;
import com.selnolin.lensuncustomizpro.ui.activity.my.SystemInfoActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.VideoListActivity;
import com.selnolin.lensuncustomizpro.ui.activity.order.MessageListActivity;
import com.selnolin.lensuncustomizpro.ui.activity.order.MyStoreActivity;
import com.selnolin.lensuncustomizpro.ui.activity.order.OrderListActivity;
import com.selnolin.lensuncustomizpro.ui.activity.scan.Scan2Activity;
import com.selnolin.lensuncustomizpro.ui.views.DragPointView;
import com.selnolin.lensuncustomizpro.utils.CommonUtil;
import com.selnolin.lensuncustomizpro.utils.GlideUtil;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yolanda.nohttp.NoHttp;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class PersonFragment extends BaseFragment {

    private TextView tvName;
    private TextView tvId;
    private LinearLayout llNetwork;
    private LinearLayout llLanguage;
    private LinearLayout llFeedback;
    private UserInfo.DataBean userInfo;

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvTitleRight;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout llModelVideoUse;
    private DragPointView tvMessageCount;
    private LinearLayout llAnalysis;
    private LinearLayout llChangePassword;
    private ImageView ivModel;
    private LinearLayout llSystemInfo;
    private LinearLayout llTitleBg;
    private LinearLayout llMyMaterial;
    private LinearLayout llExit;
    private LinearLayout llClearCache;
    private LinearLayout llOrders;
    private LinearLayout llStores;
    private LinearLayout llInbox;
    private ImageView ivIsRead;
    private ImageView ivTitleRight;
    private LinearLayout llFormalLayout;
    private ImageView ivOrderIsRead;
    boolean isLoading = true;

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        ivModel = (ImageView) rootView.findViewById(R.id.iv_model);
        ivModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_TO_MODEL));
            }
        });
        llTitleBg = (LinearLayout) rootView.findViewById(R.id.ll_title_bg);
        ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvTitleRight = (TextView) rootView.findViewById(R.id.tv_title_right);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        tvName = (TextView) rootView.findViewById(R.id.tv_name);
        tvId = (TextView) rootView.findViewById(R.id.tv_id);
        llNetwork = (LinearLayout) rootView.findViewById(R.id.ll_network);
        llLanguage = (LinearLayout) rootView.findViewById(R.id.ll_language);
        llModelVideoUse = (LinearLayout) rootView.findViewById(R.id.ll_model_video_use);
        llFeedback = (LinearLayout) rootView.findViewById(R.id.ll_feedback);
        tvMessageCount = (DragPointView) rootView.findViewById(R.id.tv_message_count);
        llAnalysis = (LinearLayout) rootView.findViewById(R.id.ll_analysis);
        llChangePassword = (LinearLayout) rootView.findViewById(R.id.ll_change_password);
        llSystemInfo = (LinearLayout) rootView.findViewById(R.id.ll_system_info);
        llMyMaterial = (LinearLayout) rootView.findViewById(R.id.ll_my_material);
        llExit = (LinearLayout) rootView.findViewById(R.id.ll_exit);
        llClearCache = (LinearLayout) rootView.findViewById(R.id.ll_clear_cache);
        llOrders = (LinearLayout) rootView.findViewById(R.id.ll_orders);
        llStores = (LinearLayout) rootView.findViewById(R.id.ll_stores);
        llInbox = (LinearLayout) rootView.findViewById(R.id.ll_inbox);
        ivIsRead = (ImageView) rootView.findViewById(R.id.iv_is_read);
        ivTitleRight = (ImageView) rootView.findViewById(R.id.iv_title_right);
        llFormalLayout = (LinearLayout) rootView.findViewById(R.id.ll_formal_layout);
        ivOrderIsRead = (ImageView) rootView.findViewById(R.id.iv_order_is_read);

        tvName.setOnClickListener(this);
        tvId.setOnClickListener(this);
        llNetwork.setOnClickListener(this);
        llLanguage.setOnClickListener(this);
        llFeedback.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        llMyMaterial.setOnClickListener(this);
        llExit.setOnClickListener(this);
        tvTitleRight.setOnClickListener(this);
        llChangePassword.setOnClickListener(this);
        llSystemInfo.setOnClickListener(this);
        llAnalysis.setOnClickListener(this);
        llModelVideoUse.setOnClickListener(this);
        llClearCache.setOnClickListener(this);
        llOrders.setOnClickListener(this);
        llStores.setOnClickListener(this);
        llInbox.setOnClickListener(this);

        ivTitleRight.setVisibility(View.VISIBLE);
        ivTitleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermissionCamera();
            }
        });
        llFormalLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        setPullRefresher();
        httpGetDetailsData();
        httpReplyCount();
    }

    private void setPullRefresher() {
        refreshLayout.setRefreshHeader(new MaterialHeader(mContext));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableFooterTranslationContent(false);//内容不会移除响应效果
        refreshLayout.setEnableLoadMoreWhenContentNotFull(false);
        refreshLayout.setReboundDuration(300);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                httpGetDetailsData();
                httpReplyCount();
            }
        });
    }

    private void httpGetDetailsData() {
        mRequest = NoHttp.createStringRequest(HttpIP.IP + "user/get_userInfo_second", Consts.POST);
        mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));

        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<UserInfo>(getActivity(), true, UserInfo.class) {
            @Override
            public void doWork(UserInfo response, String code) {
                refreshLayout.finishRefresh(200);
                isLoading = false;
                if (TextUtils.equals("1", code)) {
                    userInfo = response.getData();
                    setDataDetails();
                }
            }

            @Override
            public void onFinally(JSONObject response, String code, boolean isCache) {
                super.onFinally(response, code, isCache);
                refreshLayout.finishRefresh(200);
            }
        }, true, isLoading);
    }

    private void setDataDetails() {
        tvName.setText(userInfo.getNick_name());
        tvId.setText("No:" + userInfo.getUser_name());
        PreferencesUtils.putString(mContext, SpParam.USER_NAME, userInfo.getUser_name());
        if (userInfo.getIs_read() > 0)
            ivIsRead.setVisibility(View.VISIBLE);
        else
            ivIsRead.setVisibility(View.GONE);

        if (userInfo.getIs_new_order() > 0)
            ivOrderIsRead.setVisibility(View.VISIBLE);
        else
            ivOrderIsRead.setVisibility(View.GONE);
    }

    private void httpReplyCount() {
        mRequest = NoHttp.createStringRequest(HttpIP.IP + "user/reply_count", Consts.POST);
        mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));

        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<UserInfo>(getActivity(), true, UserInfo.class) {
            @Override
            public void doWork(UserInfo response, String code) {
                if (response.getData().getCount() > 0) {
                    if (response.getData().getCount() > 99) {
                        tvMessageCount.setText("99+");
                    } else {
                        tvMessageCount.setText(response.getData().getCount() + "");
                    }
                    tvMessageCount.setVisibility(View.VISIBLE);
                } else {
                    tvMessageCount.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinally(JSONObject response, String code, boolean isCache) {
            }
        }, true, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                exitBy2Click();
                break;
            case R.id.ll_network:
                startActivity(ChooseConnectModeActivity.class);
                break;
            case R.id.ll_language:
                Intent intent = new Intent(mContext, ChooseLanguageActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.ll_feedback:
                startActivity(FeedBackListActivity.class);
                break;
            case R.id.ll_my_material:
                startActivity(MyMaterialCount2Activity.class);
                break;
            case R.id.ll_exit:
                exit();
                break;
            case R.id.ll_change_password:
                startActivity(ChangePasswordActivity.class);
                break;
            case R.id.ll_system_info:
                startActivity(SystemInfoActivity.class);
                break;
            case R.id.ll_analysis:
                startActivity(MyMateriaAnalysislActivity.class);
                break;
            case R.id.ll_model_video_use:
                startActivity(VideoListActivity.class);
                break;
            case R.id.ll_clear_cache:
                GlideUtil.GuideClearMemory(mContext);
                CommonUtil.clearAllCache(mContext);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GlideUtil.GuideClearDiskCache(mContext);
                    }
                }).start();
                ToastUtil.showToast(mContext, getResources().getString(R.string.success));
                break;
            case R.id.ll_orders:
                startActivity(OrderListActivity.class);
                break;
            case R.id.ll_stores:
                startActivity(MyStoreActivity.class);
                break;
            case R.id.ll_inbox:
                startActivity(MessageListActivity.class);
                break;
            default:
                break;
        }
    }

    private static Boolean isExit = false;

    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            ToastUtil.showToast(mContext, getResources().getString(R.string.press_again));
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            };
            timer.schedule(task, 2000); // 延时两秒
        } else
            System.exit(0);
    }

    private void exit() {
        new AlertView(getResources().getString(R.string.exit), null,getResources().getString(R.string.cancle),new String[]{getResources().getString(R.string.sure)},
                null, mContext, null, new OnItemClickListener(){
            @Override
            public void onItemClick(Object o, int position) {

                if (position == AlertView.CANCELPOSITION) {

                } else if (position == 0) {
                    PreferencesUtils.putInt(mContext, SpParam.IS_LOGIN, 0);
                    PreferencesUtils.putString(mContext, SpParam.USER_ID, "");
                    PreferencesUtils.putString(mContext, "token", "");

                    ActivityStack.getScreenManager().popAllActivitys();
                    startActivity(LoginActivity.class);
                }
            }
        }).show();
    }

    private void call(final String phone) {
        new AlertView(getResources().getString(R.string.contact),phone,getResources().getString(R.string.cancle),new String[]{getResources().getString(R.string.call)},
                null, mContext, null, new OnItemClickListener(){
            @Override
            public void onItemClick(Object o, int position) {

                if (position == AlertView.CANCELPOSITION) {
                } else if (position == 0) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }).show();
    }

    private void requestPermissionCamera() {
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.CAMERA)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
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
                        toScanActivity();
                    }
                })
                .start();
    }

    private void toScanActivity() {
        startActivity(Scan2Activity.class);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Event event) {
        switch (event.getCode()) {
            case EventCode.UPDATE_INFO:
                httpGetDetailsData();
                break;
            case EventCode.EVENT_REFRESH_MESSAGE:
                httpReplyCount();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        httpGetDetailsData();
        httpReplyCount();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_person;
    }
}
