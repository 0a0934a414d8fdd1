/*
 * Shows the server's video groups as an expandable list, with a keyword search whose paged results
 * appear in a pull-to-refresh layer. initData builds the group adapter, requests the groups, then
 * sets up the refresh layout and the search adapter. The group request turns the language
 * preference into lang_type, and every search request reuses that value. A search resets the page,
 * the list and the empty view before asking for page 1. Load-more appends the next page, and a
 * later page that fails rolls the page index back; tapping a result opens VideoPlayActivity with
 * its video URL.
 */
package com.selnolin.lensuncustomizpro.ui.activity.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.HomeVideoBean;
import com.selnolin.lensuncustomizpro.bean.VideoSearchBean;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.activity.message.VideoPlayActivity;
import com.selnolin.lensuncustomizpro.ui.adapter.HomeVideoGroupAdapter;
import com.selnolin.lensuncustomizpro.ui.adapter.HomeVideoSearchAdapter;
import com.selnolin.lensuncustomizpro.ui.views.EditTextClearable;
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
 * 视频
 */
public class VideoListActivity extends BaseActivity {
    private LinearLayout llTitleBg;
    private ImageView ivBack, ivModel;
    private TextView tvTitle, tvTitleRight;
    private LinearLayout llSearch;
    private EditTextClearable etSearchContent;
    private ImageView ivSearch;
    private RecyclerView rclView;
    private LinearLayout llNo;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView rvInfoSearch;
    private LinearLayout llNoSearch;
    private HomeVideoGroupAdapter homeVideoGroupAdapter;
    /**
     * Starts at 1 and is set by httpVideoList from the language preference; search requests send
     * whatever value it holds at that moment.
     */
    private int lang_type = 1;
    /**
     * homeVideoGroupAdapter is built on this same list, so the list is cleared and refilled in
     * place and never replaced.
     */
    private List<HomeVideoBean.DataBean.ListBean> dataAllListVideo = new ArrayList<>();
    /**
     * True only for the first group request; the first response of any kind sets it to false.
     */
    private boolean isLoadingVideo = true;
    /**
     * Read from the field only when the search icon is pressed, so refresh and load-more keep
     * searching this text even if the field has since been edited.
     */
    private String keyword = "";
    /**
     * 1-based page number sent as "page"; searchData and onRefresh reset it to 1 and onLoadMore
     * raises it.
     */
    private int index = 1;
    /**
     * Passed to the request queue: true for a search started by the icon, false for pull refresh
     * and load-more, and set back to true when a response arrives.
     */
    boolean isLoading = true;
    private HomeVideoSearchAdapter videoSearchAdapter;
    /**
     * Backs videoSearchAdapter; it is emptied on a new search or refresh and grows one page at a
     * time.
     */
    private List<VideoSearchBean.DataBean> videoSearchList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_list);
    }

    @Override
    public void initView() {
        llTitleBg = (LinearLayout) findViewById(R.id.ll_title_bg);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivModel = (ImageView) findViewById(R.id.iv_model);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        llSearch = (LinearLayout) findViewById(R.id.ll_search);
        etSearchContent = (EditTextClearable) findViewById(R.id.et_search_content);
        ivSearch = (ImageView) findViewById(R.id.iv_search);
        rclView = (RecyclerView) findViewById(R.id.rcl_view);
        llNo = (LinearLayout) findViewById(R.id.ll_no);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        rvInfoSearch = (RecyclerView) findViewById(R.id.rv_info_search);
        llNoSearch = (LinearLayout) findViewById(R.id.ll_no_search);

        changeTitle(getResources().getString(R.string.model_video_use));
        ivModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_TO_MODEL));
            }
        });

        etSearchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field, by typing or by the clear button, hides the search results
                // layer and the keyboard.
                if (TextUtils.isEmpty(s.toString())){
                    refreshLayout.setVisibility(View.GONE);
                    hideInput();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etSearchContent.setClearClickListener(new EditTextClearable.EditClearClick() {
            @Override
            public void editClearClickListener() {
                // The hide is posted through a Handler with a 50 ms delay rather than run inside
                // the clear callback.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        hideInput();
                    }
                }, 50);
            }
        });
    }

    /**
     * 显示输入键盘
     */
    private void showInput() {
        // Focusability is turned back on here because hideInput turns it off; without these calls
        // the field could not take focus or the keyboard after a hide.
        etSearchContent.setCursorVisible(true);// 显示光标
        etSearchContent.setFocusable(true);
        etSearchContent.setFocusableInTouchMode(true);
        etSearchContent.requestFocus();
        InputMethodManager imm = (InputMethodManager) etSearchContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etSearchContent, 0);
    }

    /**
     * 隐藏键盘
     */
    private void hideInput() {
        // Turning off focusability keeps the field from taking focus back until the next tap calls
        // showInput.
        etSearchContent.setFocusable(false);
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(etSearchContent, InputMethodManager.HIDE_NOT_ALWAYS);
        // The keyboard is hidden through the window token of the search field.
        imm.hideSoftInputFromWindow(etSearchContent.getWindowToken(), 0);
    }

    @Override
    public void initData() {
        // All three views are routed to onClick, which switches on the view id.
        ivBack.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        etSearchContent.setOnClickListener(this);

        // The adapter must exist before the request, because the response handler notifies it.
        setRclAdapterVideo();
        httpVideoList();

        // Also creates videoSearchAdapter, which searchData and the search responses depend on.
        setPullRefresher();
    }

    private void setRclAdapterVideo() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        homeVideoGroupAdapter = new HomeVideoGroupAdapter(mContext, R.layout.item_home_video_group, dataAllListVideo);
        rclView.setLayoutManager(manager);
        rclView.setNestedScrollingEnabled(false);
        rclView.setAdapter(homeVideoGroupAdapter);
        // With zero durations and change animations off, toggling a group redraws its row in
        // place, without the default cross-fade from notifyItemChanged.
        rclView.getItemAnimator().setAddDuration(0);
        rclView.getItemAnimator().setChangeDuration(0);
        rclView.getItemAnimator().setMoveDuration(0);
        rclView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) (rclView.getItemAnimator())).setSupportsChangeAnimations(false);
        rclView.setAnimation(null);
        homeVideoGroupAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Only the tapped group flips, so several groups can be open at once; only that
                // row is rebound.
                dataAllListVideo.get(position).setExpand(!dataAllListVideo.get(position).isExpand());
                homeVideoGroupAdapter.notifyItemChanged(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void httpVideoList() {
        String language = PreferencesUtils.getString(mContext, SpParam.LANGUAGE, "1");
        // Values "1", "3", "4", "5" and "6" give 2 and "2" gives 3; any other value leaves
        // lang_type as it was, 1 at first.
        if (language.equals("1"))
            lang_type = 2;
        else if (language.equals("2"))
            lang_type = 3;
        else if (language.equals("3"))
            lang_type = 2;
        else if (language.equals("4"))
            lang_type = 2;
        else if (language.equals("5"))
            lang_type = 2;
        else if (language.equals("6"))
            lang_type = 2;

        try {
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/video_list", Consts.POST);
            // video_type comes from the CONNECTOR preference and defaults to 2 here.
            mRequest.add("video_type", PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 2));
            mRequest.add("lang_type", lang_type);

            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<HomeVideoBean>(mContext, true, HomeVideoBean.class) {
                @Override
                public void doWork(HomeVideoBean info_obj, String code) {
                    isLoadingVideo = false;
                    // The group list is replaced only when the code is "1". Any other result
                    // keeps the groups already shown.
                    if (TextUtils.equals("1", code)) {
                        dataAllListVideo.clear();

                        List<HomeVideoBean.DataBean.ListBean> list = info_obj.getData().getList();
                        // On an empty list the adapter is not notified; only the empty view below
                        // reacts.
                        if (list.size() > 0) {
                            dataAllListVideo.addAll(list);
                            // The first group is opened by default each time the list is loaded.
                            dataAllListVideo.get(0).setExpand(true);
                            homeVideoGroupAdapter.notifyDataSetChanged();
                        }

                        // The empty view follows the list size after the response, so it is shown
                        // only when a "1" response leaves no groups.
                        if (dataAllListVideo.size() <= 0)
                            llNo.setVisibility(View.VISIBLE);
                        else
                            llNo.setVisibility(View.GONE);

                    }
                }

                @Override
                public void onFinally(JSONObject jo, String code, boolean flag) {
                    super.onFinally(jo, code, flag);
                }
            }, true, isLoadingVideo);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_search:
                // keyword is captured here only; an empty field shows a toast and sends no
                // request.
                keyword = etSearchContent.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.input_hide));
                    return;
                }
                // The keyboard is hidden and the results layer shown before the request, so the
                // results appear in a visible layer.
                hideInput();
                refreshLayout.setVisibility(View.VISIBLE);
                searchData();
                break;

            case R.id.et_search_content:
                showInput();
                break;

        }
    }

    private void searchData() {
        // Page 1, an empty list and a hidden empty view make a new search start fresh instead of
        // appending to the last search's results.
        index = 1;
        videoSearchList.clear();
        videoSearchAdapter.notifyDataSetChanged();
        isLoading = true;
        llNoSearch.setVisibility(View.GONE);
        // Load-more is enabled again in case the previous search reached its last page.
        refreshLayout.setNoMoreData(false);
        httpRequestData();
    }

    private void setPullRefresher() {
        refreshLayout.setRefreshHeader(new MaterialHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableFooterTranslationContent(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setReboundDuration(300);
        refreshLayout.setEnableFooterFollowWhenLoadFinished(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The next page is requested and appended; if it fails, onFinally lowers index
                // again.
                index++;
                isLoading = false;
                httpRequestData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isLoading = false;
                // A pull refresh restarts at page 1 with an empty list, as searchData does.
                index = 1;
                videoSearchList.clear();
                videoSearchAdapter.notifyDataSetChanged();
                llNoSearch.setVisibility(View.GONE);
                refreshlayout.setNoMoreData(false);
                httpRequestData();
            }
        });

        // The search adapter is created last, after the listeners that use it are registered.
        setRclAdapter();
    }

    private void setRclAdapter() {
        videoSearchAdapter = new HomeVideoSearchAdapter(mContext, R.layout.item_home_video_child, videoSearchList);
        rvInfoSearch.setLayoutManager(new LinearLayoutManager(mContext));
        rvInfoSearch.setAdapter(videoSearchAdapter);
        videoSearchAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Intent intent = new Intent(mContext, VideoPlayActivity.class);
                // The URL comes from the tapped result; an empty URL shows a toast and opens
                // nothing.
                String videoUrl = videoSearchList.get(position).getVideo();
                if (!TextUtils.isEmpty(videoUrl)){
                    intent.putExtra("videoUrl", videoUrl);
                    mContext.startActivity(intent);
                }else {
                    ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.video_empty));
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    private void httpRequestData() {
        try {
            // Each call sends the current index as the page and the saved keyword as the search
            // text.
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/serach_video", Consts.POST);
            // Unlike the group request, video_type defaults to 0 here when the preference is
            // unset.
            mRequest.add("video_type", PreferencesUtils.getInt(mContext, SpParam.CONNECTOR, 0));
            mRequest.add("lang_type", lang_type);
            mRequest.add("page", index);
            mRequest.add("search", keyword);

            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<VideoSearchBean>(mContext, true, VideoSearchBean.class) {
                @Override
                public void doWork(VideoSearchBean info_obj, String code) {
                    // Resets the flag so the next search started by the icon passes true again.
                    isLoading = true;
                    // The refresh header or load-more footer is finished for any response, before
                    // the code is checked.
                    refreshSuccess();

                    if (TextUtils.equals("1", code)) {
                        // A non-empty page is appended after the rows already shown; an empty page
                        // goes to refreshNoData.
                        List<VideoSearchBean.DataBean> list = info_obj.getData();
                        if (list.size() > 0) {
                            videoSearchList.addAll(list);
                            videoSearchAdapter.notifyDataSetChanged();
                        } else {
                            // For example, an empty page 1 shows the no-result view, while an
                            // empty page 3 marks the footer as having no more data.
                            refreshNoData();
                        }
                    }
                }

                @Override
                public void onFinally(JSONObject jo, String code, boolean flag) {
                    super.onFinally(jo, code, flag);
                    // A later page that did not arrive is asked for again by the next load-more.
                    if (index > 1 && (!flag || !TextUtils.equals("1", code))) {
                        // For example, load-more raises index from 1 to 2 and the request fails;
                        // index drops back to 1, so the next load-more asks for page 2 again.
                        index--;
                    }
                }
            }, true, isLoading);
        } catch (Exception e) {
        }
    }

    private void refreshSuccess() {
        // An index of 1 means the request came from a search or a pull refresh, so the header is
        // finished; any later page finishes the footer instead.
        if (index == 1) {
            refreshLayout.finishRefresh(true);
            llNoSearch.setVisibility(View.GONE);
        } else {
            refreshLayout.finishLoadMore(true);
        }
    }

    private void refreshNoData() {
        if (index == 1) {
            // A first page with no results closes the header as unsuccessful and shows the empty
            // view. A later empty page stops load-more until searchData or onRefresh calls
            // setNoMoreData(false).
            refreshLayout.finishRefresh(false);
            llNoSearch.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }
}
