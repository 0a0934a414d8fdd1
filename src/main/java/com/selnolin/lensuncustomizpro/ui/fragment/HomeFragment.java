/*
 * Shows a home screen with an auto-playing image banner and a list of entries fetched from the
 * server, both reloadable by pull-to-refresh. initData requests the banner, then builds the
 * refresh layout and list adapter before the first list request. Each server reply replaces the
 * contents of bannerDataList or mListHot and redraws the matching view. A two-button radio group
 * switches the request type between 2 and 1, clearing the list and requesting again, and an
 * EventBus event with code EVENT_CUT also reloads it. The back icon ends the process on a second
 * press within two seconds.
 */
package com.selnolin.lensuncustomizpro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseFragment;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.HomeBannerBean;
import com.selnolin.lensuncustomizpro.bean.ModelHotBean;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.activity.model.ModelDrawListActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.BrowserActivity;
import com.selnolin.lensuncustomizpro.ui.adapter.ModelHotAdapter;
import com.selnolin.lensuncustomizpro.ui.views.GlideImageLoader;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yolanda.nohttp.NoHttp;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    private Banner banner;
    private RecyclerView rclViewHot;
    private ImageView ivBack;
    private LinearLayout llNo;
    /**
     * Request type sent to index/cut_category and given to the adapter: 2 for rb_1, which is also
     * the starting value, and 1 for rb_2.
     */
    private int type = 2;

    /**
     * Holds the banner items in display order; banner() and its click handler both index this list
     * by the same position.
     */
    private List<HomeBannerBean.DataBean> bannerDataList = new ArrayList<>();
    private List<ModelHotBean.DataBean.ListBean> mListHot = new ArrayList<>();
    private ModelHotAdapter modelHotAdapter;
    private RadioGroup rgRecord;
    private RadioButton rb1, rb2;
    private ImageView ivModel;

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        ivModel = (ImageView) rootView.findViewById(R.id.iv_model);
        ivModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_TO_MODEL));
            }
        });

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        banner = (Banner) rootView.findViewById(R.id.banner);
        rgRecord = (RadioGroup) rootView.findViewById(R.id.rg_record);
        rb1 = (RadioButton) rootView.findViewById(R.id.rb_1);
        rb2 = (RadioButton) rootView.findViewById(R.id.rb_2);
        rclViewHot = (RecyclerView) rootView.findViewById(R.id.rcl_view_hot);
        llNo = (LinearLayout) rootView.findViewById(R.id.ll_no);
        ivBack = (ImageView) rootView.findViewById(R.id.iv_back);

        ivBack.setOnClickListener(this);
        rgRecord.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // The checked id is read from the group itself; an id other than rb_1 or rb_2
                // leaves type unchanged but still clears the list and reloads.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_1:
                        type = 2;
                        break;
                    case R.id.rb_2:
                        type = 1;
                        break;
                }
                // The list is emptied and the adapter given the new type before requesting, so
                // entries of the old type are not shown while the new request is pending; this
                // relies on initData having already created modelHotAdapter.
                mListHot.clear();
                modelHotAdapter.setType(type);
                modelHotAdapter.notifyDataSetChanged();
                httpHotRequestData();
            }
        });
    }

    /**
     * Order matters: setPullRefresher creates modelHotAdapter before its own first call to
     * httpHotRequestData, whose reply handler uses that adapter.
     */
    @Override
    public void initData() {
        // 首页banner数据
        httpBanner();
        // 热销商品apdater及数据和网络请求
        setPullRefresher();
    }

    private void setPullRefresher() {
        refreshLayout.setRefreshHeader(new MaterialHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));

        // With load-more off, only pull-down refresh is active and onLoadMore below is left empty;
        // the footer settings only shape how the footer would behave.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);//是否启用越界回弹
        refreshLayout.setEnableFooterTranslationContent(true);//是否下拉Footer的时候向上平移列表或者Content
        refreshLayout.setEnableScrollContentWhenLoaded(true);//是否在加载完成时滚动列表显示新的内容
        refreshLayout.setReboundDuration(300);
        refreshLayout.setEnableFooterFollowWhenLoadFinished(true);

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull-down reloads both banner and list; the refresh spinner is closed by
                // refreshSuccess or refreshNoData when the list reply arrives, not by the banner
                // reply.
                httpBanner();
                httpHotRequestData();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
            }
        });

        initHotRclAdapter();
        httpHotRequestData();
    }

    private void initHotRclAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);

        rclViewHot.setLayoutManager(linearLayoutManager);
        // Built once with the type current at creation; later type changes reach it through
        // setType.
        modelHotAdapter = new ModelHotAdapter(mContext, R.layout.item_home_model, mListHot, type);
        rclViewHot.setAdapter(modelHotAdapter);

        modelHotAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Bundle bundle = new Bundle();
                // The numeric id is turned into a string by concatenation, for example 42 becomes
                // "42", and is passed with the name to ModelDrawListActivity.
                bundle.putString("id", "" + mListHot.get(position).getId());
                bundle.putString("name", mListHot.get(position).getName());
                startBundleActivity(ModelDrawListActivity.class, bundle);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * refreshSuccess marks the refresh as succeeded and hides the empty-state view; refreshNoData
     * marks it failed and shows that view.
     */
    private void refreshSuccess() {
        refreshLayout.finishRefresh(true);
        llNo.setVisibility(View.GONE);
    }

    private void refreshNoData() {
        refreshLayout.finishRefresh(false);
        llNo.setVisibility(View.VISIBLE);
    }

    private void banner() {
        // Collects each item's image URL in the same order as bannerDataList, so a banner page
        // position maps directly to a list index in the click handler.
        List<String> list = new ArrayList<>();
        if (bannerDataList.size() > 0) {
            for (int i = 0; i < bannerDataList.size(); i++) {
                list.add(bannerDataList.get(i).getImg());
            }
        }
        //设置图片加载器
        banner.setImages(list)
                .setImageLoader(new GlideImageLoader())
                .setDelayTime(3500)
                .setOffscreenPageLimit(2)
                .isAutoPlay(true)
                .start();
        // The listener is set again on each rebuild; a click opens BrowserActivity only when that
        // item's URL is non-empty, titled with the details string.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (!TextUtils.isEmpty(bannerDataList.get(position).getUrl())) {
                    Intent intent = new Intent(mContext, BrowserActivity.class);
                    intent.putExtra("url", bannerDataList.get(position).getUrl());
                    intent.putExtra("title", getResources().getString(R.string.details));
                    startActivity(intent);
                }
            }
        });
    }

    private void httpBanner() {
        try {
            // mRequest is not declared in this class and is reassigned by both request methods,
            // each of which hands its request to CallServer straight away.
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/banner_list", Consts.POST);
            mRequest.add("type", "1");


            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<HomeBannerBean>(mContext, true, HomeBannerBean.class) {
                @Override
                public void doWork(HomeBannerBean result, String info) {
                    try {
                        // Only an info of "1" replaces the banner data; any other info leaves the
                        // previous banner as it is, and exceptions thrown while applying the reply
                        // are caught and ignored.
                        if (TextUtils.equals("1", info)) {
                            bannerDataList.clear();
                            bannerDataList.addAll(result.getData());
                            banner();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFinally(JSONObject json, String code, boolean isCache) {
                    super.onFinally(json, code, isCache);
                }
            }, true, false);
        } catch (Exception e) {

        }
    }

    private void httpHotRequestData() {
        mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/cut_category", Consts.POST);
        // uid comes from stored preferences and is an empty string when no user id is saved.
        mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID, ""));
        mRequest.add("type", type);

        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<ModelHotBean>(mContext, true, ModelHotBean.class) {
            @Override
            public void doWork(ModelHotBean result, String info) {
                // refreshSuccess runs first on every reply, ending the refresh and hiding the
                // empty view; only a reply with info "1" and zero items then switches to
                // refreshNoData. Example: info "1" with 3 items shows them and keeps the empty
                // view hidden, info "1" with none shows the empty view, and any other info keeps
                // the old list.
                refreshSuccess();
                try {
                    if (TextUtils.equals("1", info)) {
                        mListHot.clear();
                        mListHot.addAll(result.getData().getList());

                        modelHotAdapter.notifyDataSetChanged();
                        if (mListHot.size() <= 0) {
                            refreshNoData();
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinally(JSONObject json, String code, boolean isCache) {
                super.onFinally(json, code, isCache);
            }
        }, true, true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                exitBy2Click();
                break;
        }
    }

    private static Boolean isExit = false;

    /**
     * Uses this class's own static isExit, so arming the guard here does not change the flag in
     * ControlWifiFragment; a second press within 2000 ms ends the process with System.exit(0).
     */
    private void exitBy2Click() {
        Timer tExit = null;
        if (isExit == false) {
            isExit = true; // 准备退出
            ToastUtil.showToast(mContext, getResources().getString(R.string.press_again));

            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            System.exit(0);
        }
    }

    /**
     * Delivered on the main thread; only EVENT_CUT reloads the list with the current type, and
     * events with other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(Event event) {
        if (event.getCode() == EventCode.EVENT_CUT) {
            httpHotRequestData();
        }
    }
}
