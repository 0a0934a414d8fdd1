/*
 * Shows a paged list of messages for the user id stored in preferences, and opens
 * MessageReplyDetailsActivity for a tapped row. initData sets up the refresh layout, then builds
 * the adapter over dataAllList, then requests page 1 from index/leave_message_list. This order
 * matters because the refresh handlers and the response callback both use the adapter. A pull-down
 * resets index to 1 and clears the list, while a load-more advances index and appends. Each
 * response settles the animation through refreshSuccess, refreshNoData or refreshError, which read
 * index to tell a page-1 refresh from a load-more.
 */
package com.selnolin.lensuncustomizpro.ui.activity.order;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.MessageListBean;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.ui.adapter.MessageListAdapter;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yolanda.nohttp.NoHttp;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 消息站
 */
public class MessageListActivity extends BaseActivity {
    private LinearLayout llRoot;
    private LinearLayout llTitleBg;
    private ImageView ivBack;
    private ImageView ivModel;
    private TextView tvTitle;
    private TextView tvTitleRight;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rvInfo;
    private LinearLayout llNo;

    private MessageListAdapter adapter;
    /**
     * Rows shown by the adapter, which is built over this list at construction; the code changes
     * the list and then calls notifyDataSetChanged.
     */
    private List<MessageListBean.DataDTO.ListDTO> dataAllList = new ArrayList<>();
    /**
     * Page number sent as "page". The refresh helpers treat 1 as a pull-down refresh and any
     * higher value as a load-more.
     */
    private int index = 1;
    /**
     * Passed as the last argument to CallServer add. It is true only for the first request made
     * from setPullRefresher, and false once the user has pulled down or up.
     */
    private boolean isLoading = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
    }

    @Override
    public void initView() {
        hideControlLayout();

        llRoot = findViewById(R.id.ll_root);
        llTitleBg = findViewById(R.id.ll_title_bg);
        ivBack = findViewById(R.id.iv_back);
        ivModel = findViewById(R.id.iv_model);
        tvTitle = findViewById(R.id.tv_title);
        tvTitleRight = findViewById(R.id.tv_title_right);
        refreshLayout = findViewById(R.id.refreshLayout);
        rvInfo = findViewById(R.id.rv_info);
        llNo = findViewById(R.id.ll_no);

        changeTitle(getResources().getString(R.string.b_message_title));
    }

    @Override
    public void initData() {
        ivBack.setOnClickListener(this);

        setPullRefresher();
    }

    // 初始化下拉刷新和加载更多
    private void setPullRefresher() {
        refreshLayout.setRefreshHeader(new MaterialHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));

        refreshLayout.setEnableAutoLoadMore(false);//是否在列表滚动到底部时自动加载更多
        refreshLayout.setEnableOverScrollBounce(false);//是否启用越界回弹
        refreshLayout.setEnableFooterTranslationContent(true);//是否上拉Footer的时候向上平移列表或者Content
        refreshLayout.setEnableScrollContentWhenLoaded(true);//是否在加载完成时滚动列表显示新的内容
        refreshLayout.setReboundDuration(300); //回弹动画时间（毫秒）
        refreshLayout.setEnableFooterFollowWhenLoadFinished(true);//是否在全部加载结束之后Footer跟随内容

        // 设置下拉刷新和上拉加载监听
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                isLoading = false;
                // The list is cleared and the adapter notified before the request, so page 1 is
                // not appended below stale rows. setNoMoreData(false) re-enables load-more after
                // an earlier page ended with no more data.
                index = 1;
                dataAllList.clear();
                adapter.notifyDataSetChanged();
                llNo.setVisibility(View.GONE);
                refreshLayout.setNoMoreData(false);
                httpRequestData();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // index is raised before the request so the next page is sent; onFinally lowers it
                // again if the request fails.
                index++;
                isLoading = false;
                httpRequestData();
            }
        });

        // The adapter must exist before the first request, because doWork and onRefresh both call
        // notifyDataSetChanged on it.
        setRclAdapter();

        httpRequestData();
    }

    private void setRclAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new MessageListAdapter(mContext, R.layout.item_message_list, dataAllList);
        rvInfo.setLayoutManager(manager);
        rvInfo.setAdapter(adapter);

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Bundle bundle = new Bundle();
                // Each extra comes from the tapped row. from_uid travels under the key "cid", and
                // the detail screen uses it as the other party's id.
                bundle.putString("id", dataAllList.get(position).id);
                bundle.putString("cid", dataAllList.get(position).from_uid);
                bundle.putString("nick_name", dataAllList.get(position).nick_name);
                bundle.putString("phone", dataAllList.get(position).phone);
                startBundleActivity(MessageReplyDetailsActivity.class, bundle);

                // UPDATE_INFO is posted only for rows whose status is 1, after the detail screen
                // has been started.
                if (dataAllList.get(position).status == 1) {
                    EventBus.getDefault().post(new Event<>(EventCode.UPDATE_INFO));
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long clicks unconsumed.
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    /**
     * Ends the running animation as successful: the header for page 1, where the empty view is
     * also hidden, and the footer for later pages.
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
     * Runs after refreshSuccess when a page comes back empty. On page 1 it ends the refresh as
     * failed and shows the empty view. On later pages it switches the footer to no-more-data, so
     * load-more stays off until the next pull-down.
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
     * Used only when doWork did not run. The empty view is hidden, not shown, so a failed first
     * load shows neither rows nor the empty state.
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
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/leave_message_list", Consts.POST);
            mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));
            mRequest.add("page", index);

            CallServer.getRequestInstance().add(mContext, 0, mRequest
                    , new CustomHttpLensunListener<MessageListBean>(mContext, true, MessageListBean.class) {
                        @Override
                        public void doWork(MessageListBean bean, String code) {
                            // refreshSuccess runs before the code check for every response that
                            // reaches doWork. An empty page then also goes through refreshNoData.
                            // Example: a load-more for page 4 returns an empty list, so the footer
                            // finishes successfully, switches to no-more-data, and index stays 4.
                            refreshSuccess();
                            // A code other than "1" leaves the list and the empty view unchanged;
                            // a non-empty page is appended after the rows already shown.
                            if (TextUtils.equals("1", code)) {
                                List<MessageListBean.DataDTO.ListDTO> list = bean.data.list;
                                if (list.size() > 0) {
                                    dataAllList.addAll(list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    refreshNoData();
                                }
                            }
                        }

                        @Override
                        public void onFinally(JSONObject data, String code, boolean isDoWork) {
                            super.onFinally(data, code, isDoWork);

                            // When isDoWork is true, doWork has already ended the animation;
                            // otherwise refreshError does it here, and the failed page is asked
                            // for again by the next load-more.
                            if (!isDoWork) {
                                refreshError();
                                // The guard keeps index at 1 or more, so a failed page-1 refresh
                                // leaves it at 1.
                                if (index > 1) index--;
                            }
                        }
                    }, true, isLoading);
        } catch (Exception e) {

        }
    }

}
