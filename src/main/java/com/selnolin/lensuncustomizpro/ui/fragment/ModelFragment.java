/*
 * Shows model categories in one list and the chosen category's child items in another, plus a
 * paged keyword search with a saved history of up to five recent terms. onResume fetches
 * categories until one fetch returns the result note "1". The category list's layout animation
 * then ends by selecting the first row, which clears and reloads the child list. Searches run
 * through searchData or pull-to-refresh and load-more, which all share index, keyword and
 * dataAllList, and the refresh helpers finish the header or the footer depending on whether index
 * is 1. Tapping a child or search row opens ModelDrawListActivity with that row's id and name.
 */
package com.selnolin.lensuncustomizpro.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseFragment;
import com.selnolin.lensuncustomizpro.bean.AnimationItem;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.ModelInfoListBean;
import com.selnolin.lensuncustomizpro.bean.ModelTypeListBean;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.activity.model.ModelDrawListActivity;
import com.selnolin.lensuncustomizpro.ui.adapter.ModelInfoAdapter;
import com.selnolin.lensuncustomizpro.ui.adapter.ModelInfoSearchAdapter;
import com.selnolin.lensuncustomizpro.ui.adapter.ModelLocalListAdapter;
import com.selnolin.lensuncustomizpro.ui.adapter.ModelTypeAdapter;
import com.selnolin.lensuncustomizpro.ui.views.EditTextClearable;
import com.selnolin.lensuncustomizpro.ui.views.MyContentLinearLayoutManager;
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
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ModelFragment extends BaseFragment {

    /**
     * Static, so every instance of this fragment in the process shares one two-press exit window.
     * The TimerTask in exitBy2Click resets it from the Timer's own thread.
     */
    private static Boolean isExit = false;
    private ImageView ivModel;
    private RecyclerView rvType;
    private RecyclerView rvInfo;

    /**
     * Category rows. Each bean's check flag marks the selected row, and this list object is handed
     * to modelTypeAdapter.
     */
    private List<ModelTypeListBean.DataBean.ListBean> mTypeList;
    /**
     * Child items of the selected category. getInfo clears and refills it each time a category is
     * chosen.
     */
    private List<ModelInfoListBean.DataBean.ListBean> mInfoList;
    /**
     * Search results gathered across pages. It is passed to modelInfoSearchAdapter when that
     * adapter is built, and after that it is only cleared or appended to, never reassigned.
     */
    private List<ModelInfoListBean.DataBean.ListBean> dataAllList = new ArrayList<>();
    private ModelTypeAdapter modelTypeAdapter;
    private ModelInfoAdapter modelInfoAdapter;
    private AnimationItem[] mAnimationItems;
    private AnimationItem mSelectedItem;
    /**
     * Id of the selected category as text, sent as "id" by getInfo.
     */
    private String type_id;

    private SmartRefreshLayout refreshLayout;
    /**
     * One-based page number sent as "page". It resets to 1 for a new search or pull-down, goes up
     * on load-more and steps back after a failed later page. The refresh helpers also read it to
     * choose between finishing the header or the footer.
     */
    private int index = 1;
    /**
     * Current search term, sent as "keyword". It is set from the search button or from a tap on a
     * history row.
     */
    private String keyword = "";
    /**
     * Passed as the last argument to CallServer in httpRequestData. searchData and doWork set it
     * to true; pull-down and load-more set it to false before they send their request.
     */
    boolean isLoading = true;
    private RecyclerView rv_info_search;

    private LinearLayout llNo;
    private EditTextClearable et_search_content;
    private ImageView iv_search;
    private ImageView ivBack;
    private ImageView ivScan;
    private FrameLayout flSearchHistory;
    private RecyclerView rclSearchHistory;
    private View viewSearchHistoryBg;
    private ModelInfoSearchAdapter modelInfoSearchAdapter;
    /**
     * Set only when a category fetch returns "1". Until then, every onResume calls httpModel
     * again.
     */
    private boolean isCatgorySuccess = false;
    /**
     * Recent search terms, newest first, capped at five and saved as JSON under HISTORY_SEARCH.
     */
    private List<String> mLocalList = new ArrayList<>();
    private ModelLocalListAdapter modelLocalListAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_model;
    }

    /**
     * Binds the views and wires the search box listeners, then builds the adapters. It also sets
     * up the refresh layout, which creates modelInfoSearchAdapter; searchData and the refresh
     * callbacks depend on that adapter.
     */
    @Override
    public void initView(View view, Bundle parm) {
        ivModel = (ImageView) view.findViewById(R.id.iv_model);
        ivModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts EVENT_TO_MODEL on the default EventBus; handling is left to its
                // subscribers.
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_TO_MODEL));
            }
        });
        ivBack = (ImageView) view.findViewById(R.id.iv_back);
        ivScan = (ImageView) view.findViewById(R.id.iv_scan);

        rvType = (RecyclerView) view.findViewById(R.id.rv_type);
        rvInfo = (RecyclerView) view.findViewById(R.id.rv_info);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        rv_info_search = (RecyclerView) view.findViewById(R.id.rv_info_search);

        llNo = (LinearLayout) view.findViewById(R.id.ll_no);
        et_search_content = (EditTextClearable) view.findViewById(R.id.et_search_content);
        iv_search = (ImageView) view.findViewById(R.id.iv_search);
        flSearchHistory = (FrameLayout) view.findViewById(R.id.fl_search_history);
        viewSearchHistoryBg = view.findViewById(R.id.view_search_history_bg);
        rclSearchHistory = (RecyclerView) view.findViewById(R.id.rcl_search_history);

        et_search_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    et_search_content.setHint(null);
                } else {
                    et_search_content.setHint(getResources().getString(R.string.input_hide));
                }
            }
        });
        et_search_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the box, by typing or by the clear button, hides the results panel and
                // the keyboard. The old results stay in dataAllList until the next search clears
                // them.
                if (TextUtils.isEmpty(s.toString())) {
                    refreshLayout.setVisibility(View.GONE);
                    hideInput();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_search_content.setClearClickListener(new EditTextClearable.EditClearClick() {
            @Override
            public void editClearClickListener() {
                // Hides the keyboard 50 ms after the clear button, through a Handler on the
                // current thread's looper, instead of right away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideInput();
                    }
                }, 50);
            }
        });
        // On focus, the history panel appears only if at least one saved term exists. Losing focus
        // hides the panel and the keyboard. Tapping the background behind the history list clears
        // focus, which takes this branch.
        et_search_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mLocalList.size() > 0) {
                        flSearchHistory.setVisibility(View.VISIBLE);
                    }
                } else {
                    flSearchHistory.setVisibility(View.GONE);
                    hideInput();
                }
            }
        });
        et_search_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search_content.setFocusable(true);
                et_search_content.setFocusableInTouchMode(true);
                et_search_content.requestFocus();
            }
        });
        viewSearchHistoryBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search_content.clearFocus();
            }
        });

        // mSelectedItem is the first and only entry; it is later passed to runLayoutAnimation.
        mAnimationItems = getAnimationItems();
        mSelectedItem = mAnimationItems[0];
        mTypeList = new ArrayList<>();
        mInfoList = new ArrayList<>();

        ivScan.setVisibility(View.GONE);
        ivScan.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        // Sends taps on the search box to onClick, which raises the keyboard through showInput.
        et_search_content.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        // The history adapter must exist before initSearchHistory, because that method calls
        // notifyDataSetChanged on it.
        initLoacalAdapter();
        initSearchHistory();
        setModelTypeAdapter();
        setModelInfoAdapter();
        setPullRefresher();
    }

    /**
     * Reads the saved history JSON and keeps at most its first five terms. For example, a stored
     * list of seven keeps the terms at indices 0 to 4. A missing or empty preference leaves
     * mLocalList as it is.
     */
    private void initSearchHistory() {
        String historySearch = PreferencesUtils.getString(mContext, "HISTORY_SEARCH", "");
        if (!TextUtils.isEmpty(historySearch)) {
            mLocalList.clear();
            List<String> search = new Gson().fromJson(historySearch, new TypeToken<List<String>>() {
            }.getType());
            for (int i = 0; i < search.size(); i++) {
                if (i < 5) {
                    mLocalList.add(search.get(i));
                }
            }
            modelLocalListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the vertical history list over mLocalList. Tapping a term searches for it straight
     * away.
     */
    private void initLoacalAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rclSearchHistory.setLayoutManager(manager);
        modelLocalListAdapter = new ModelLocalListAdapter(mContext, R.layout.item_model_search_list, mLocalList);
        rclSearchHistory.setAdapter(modelLocalListAdapter);
        modelLocalListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int postion) {
                // The tapped term becomes the keyword and fills the box. Clearing focus then hides
                // the history panel through the focus listener, and a page-1 search follows. This
                // path does not move the term to the front of the history; only the search button
                // does.
                keyword = mLocalList.get(postion);
                et_search_content.setText(keyword);
                et_search_content.clearFocus();
                refreshLayout.setVisibility(View.VISIBLE);
                searchData();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * Sets up pull-down and pull-up on the search results. Auto load-more is off, so the next page
     * is requested only when the user pulls up.
     */
    private void setPullRefresher() {
        refreshLayout.setRefreshHeader(new MaterialHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);//是否启用越界回弹
        refreshLayout.setEnableFooterTranslationContent(true);//是否上拉Footer的时候向上平移列表或者内容
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setReboundDuration(300);
        refreshLayout.setEnableFooterFollowWhenLoadFinished(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-down restarts from page 1 like searchData, except that isLoading is false
                // for this request.
                isLoading = false;
                index = 1;
                dataAllList.clear();
                modelInfoSearchAdapter.notifyDataSetChanged();
                llNo.setVisibility(View.GONE);
                refreshLayout.setNoMoreData(false);
                httpRequestData();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page number goes up before the request. If that page fails, onFinally in
                // httpRequestData steps it back.
                index++;
                isLoading = false;
                httpRequestData();
            }
        });
        setRclAdapter();
    }

    /**
     * Called at the start of every search doWork, before the returned list is checked. On page 1
     * it ends the header refresh and hides the empty view; on later pages it ends the footer
     * load-more.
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
     * Does the same as the page-1 branch of refreshSuccess and does nothing for later pages.
     */
    private void refreshHide() {
        if (index == 1) {
            refreshLayout.finishRefresh(true);
            llNo.setVisibility(View.GONE);
        }
    }

    /**
     * Handles an empty page. On page 1 it marks the refresh as failed and shows the llNo empty
     * view. On later pages it tells the footer there is no more data, which stays in force until
     * searchData or onRefresh calls setNoMoreData(false).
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
     * Handles a failed request by ending whichever spinner is running. On page 1 it also hides the
     * empty view.
     */
    private void refreshError() {
        if (index == 1) {
            refreshLayout.finishRefresh(false);
            llNo.setVisibility(View.GONE);
        } else {
            refreshLayout.finishLoadMore(false);
        }
    }

    /**
     * Starts a new search from the search button or a history tap. It resets to page 1, empties
     * the shown results, clears the no-more-data state and then sends the request.
     */
    private void searchData() {
        index = 1;
        dataAllList.clear();
        modelInfoSearchAdapter.notifyDataSetChanged();
        isLoading = true;
        llNo.setVisibility(View.GONE);
        refreshLayout.setNoMoreData(false);
        httpRequestData();
    }

    /**
     * Builds the category list. A tap unchecks every row, then setmSelected checks the tapped one
     * and loads its children.
     */
    private void setModelTypeAdapter() {
        LinearLayoutManager manager = new MyContentLinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        modelTypeAdapter = new ModelTypeAdapter(mContext, R.layout.item_model_type, mTypeList);
        rvType.setLayoutManager(manager);
        rvType.setAdapter(modelTypeAdapter);
        modelTypeAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                for (int i = 0; i < mTypeList.size(); i++) {
                    ModelTypeListBean.DataBean.ListBean bean = mTypeList.get(i);
                    bean.setCheck(false);
                }
                setmSelected(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    /**
     * Tapping a child row opens ModelDrawListActivity with the row's id, converted to text, and
     * its name.
     */
    private void setModelInfoAdapter() {
        modelInfoAdapter = new ModelInfoAdapter(mContext, R.layout.item_model_info, mInfoList);
        rvInfo.setLayoutManager(new MyContentLinearLayoutManager(getActivity()));
        rvInfo.setAdapter(modelInfoAdapter);
        modelInfoAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("id", mInfoList.get(position).getId() + "");
                bundle.putString("name", mInfoList.get(position).getName());
                startBundleActivity(ModelDrawListActivity.class, bundle);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {

                return false;
            }
        });
    }

    /**
     * Creates the search adapter over dataAllList. A tapped row opens ModelDrawListActivity with
     * that row's id and name, just as the child list does.
     */
    private void setRclAdapter() {
        modelInfoSearchAdapter = new ModelInfoSearchAdapter(mContext, R.layout.item_model_search, dataAllList);
        rv_info_search.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv_info_search.setAdapter(modelInfoSearchAdapter);
        modelInfoSearchAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("id", dataAllList.get(position).getId() + "");
                bundle.putString("name", dataAllList.get(position).getName());
                startBundleActivity(ModelDrawListActivity.class, bundle);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {

                return false;
            }
        });
    }

    @Override
    public void initData() {
    }

    /**
     * Sets the flag only on the given row; the tap handler unchecks the others first. It then
     * stores the row's id and reloads the child list. For example, tapping position 2 whose id is
     * 15 sets type_id to "15" before getInfo runs.
     */
    private void setmSelected(int position) {
        ModelTypeListBean.DataBean.ListBean bean = mTypeList.get(position);
        bean.setCheck(true);
        modelTypeAdapter.setData(mTypeList);
        modelTypeAdapter.notifyDataSetChanged();
        type_id = String.valueOf(mTypeList.get(position).getId());
        getInfo();
    }

    /**
     * Loads the layout animation, rebinds the adapter so its rows animate in, and starts the
     * animation. When the animation ends, the first category is selected, so the first child list
     * loads with no tap.
     */
    private void runLayoutAnimation(final RecyclerView rvType, final AnimationItem item) {
        final Context context = rvType.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, item.getResourceId());
        rvType.setLayoutAnimation(controller);
        rvType.getAdapter().notifyDataSetChanged();
        rvType.scheduleLayoutAnimation();
        rvType.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setmSelected(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Holds one entry; initView reads only index 0.
     */
    protected AnimationItem[] getAnimationItems() {
        return new AnimationItem[]{new AnimationItem("Slide from left", R.anim.layout_animation_from_left)};
    }

    /**
     * Posts uid to index/catgory. Only the result note "1" appends the categories, sets
     * isCatgorySuccess and starts the animation. Any other note leaves the flag false, so the next
     * onResume tries again. Exceptions are caught and dropped.
     */
    private void httpModel() {
        try {
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/catgory", Consts.POST);
            mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));
            CallServer.getRequestInstance().add(mContext, 0, mRequest,
                new CustomHttpLensunListener<ModelTypeListBean>(mContext, true, ModelTypeListBean.class) {

                    public void doWork(ModelTypeListBean mBeanType, String resultNote) {
                        try {
                            if (TextUtils.equals("1", resultNote)) {
                                isCatgorySuccess = true;
                                mTypeList.addAll(mBeanType.getData().getList());
                                modelTypeAdapter.setData(mTypeList);
                                modelTypeAdapter.notifyDataSetChanged();
                                runLayoutAnimation(rvType, mSelectedItem);
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFinally(JSONObject resultObj, String resultNote, boolean isSuccess) {
                        super.onFinally(resultObj, resultNote, isSuccess);
                    }
                }, true, true);
        } catch (Exception e) {

        }
    }

    /**
     * Clears the child list first, so the previous category's rows disappear while the request
     * runs. It then posts uid and type_id to index/child_catgory and appends the returned rows
     * when the note is "1".
     */
    private void getInfo() {
        mInfoList.clear();
        modelInfoAdapter.notifyDataSetChanged();
        try {
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/child_catgory", Consts.POST);
            mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID, ""));
            mRequest.add("id", type_id);
            CallServer.getRequestInstance().add(mContext, 0, mRequest,
                new CustomHttpLensunListener<ModelInfoListBean>(mContext, true, ModelInfoListBean.class) {

                    public void doWork(ModelInfoListBean mBeanInfo, String resultNote) {
                        try {
                            if (TextUtils.equals("1", resultNote)) {
                                mInfoList.addAll(mBeanInfo.getData().getList());
                                modelInfoAdapter.setData(mInfoList);
                                modelInfoAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFinally(JSONObject resultObj, String resultNote, boolean isSuccess) {
                        super.onFinally(resultObj, resultNote, isSuccess);
                    }
                }, true, true);
        } catch (Exception e) {

        }
    }

    /**
     * Posts uid, the page number and the keyword to index/search_list. doWork runs refreshSuccess
     * first; then, for the note "1", it appends a non-empty page or calls refreshNoData for an
     * empty one. For example, if page 3 fails, refreshError ends the footer with failure and index
     * drops back to 2.
     */
    private void httpRequestData() {
        try {
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/search_list", Consts.POST);
            mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID, ""));
            mRequest.add("page", index);
            mRequest.add("keyword", keyword);
            CallServer.getRequestInstance().add(mContext, 0, mRequest,
                new CustomHttpLensunListener<ModelInfoListBean>(mContext, true, ModelInfoListBean.class) {

                    public void doWork(ModelInfoListBean mBeanInfo, String resultNote) {
                        // Restores the value that searchData uses, so the next request sends
                        // isLoading as true unless pull-down or load-more sets it to false again.
                        isLoading = true;
                        refreshSuccess();
                        if (TextUtils.equals("1", resultNote)) {
                            List<ModelInfoListBean.DataBean.ListBean> list = mBeanInfo.getData().getList();
                            if (list.size() > 0) {
                                dataAllList.addAll(list);
                                modelInfoSearchAdapter.notifyDataSetChanged();
                            } else {
                                // refreshSuccess has already finished the spinner. On page 1 this
                                // call adds finishRefresh(false) and shows the empty view.
                                refreshNoData();
                            }
                        }
                    }

                    @Override
                    public void onFinally(JSONObject resultObj, String resultNote, boolean isSuccess) {
                        super.onFinally(resultObj, resultNote, isSuccess);
                        // A failed page ends the spinner and is asked for again on the next load-more.
                        if (!TextUtils.equals("1", resultNote)) {
                            refreshError();
                            if (index > 1) index--;
                        }
                    }
                }, true, isLoading);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                // With an empty box, the search button only shows a toast with the input hint and
                // returns.
                keyword = et_search_content.getText().toString();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtil.showToast(getActivity(),getResources().getString(R.string.input_hide));
                    return;
                }
                // Removes an existing copy of the term, so it moves to the front instead of
                // appearing twice.
                if (mLocalList.size() > 0 && mLocalList.contains(keyword)) {
                    mLocalList.remove(keyword);
                }
                mLocalList.add(0, keyword);
                // Trims the history to five terms. For example, five saved terms plus the new one
                // make six; the loop reaches i = 5 and removes that last, oldest entry, leaving
                // five.
                for (int i = 0; i < mLocalList.size(); i++) {
                    if (i >= 5) {
                        mLocalList.remove(i);
                    }
                }
                modelLocalListAdapter.notifyDataSetChanged();
                // Saves the whole list as JSON; initSearchHistory reads it back the next time the
                // view is built.
                String s = new Gson().toJson(mLocalList);
                PreferencesUtils.putString(mContext, "HISTORY_SEARCH", s);
                et_search_content.clearFocus();
                hideInput();
                refreshLayout.setVisibility(View.VISIBLE);
                searchData();
                break;
            case R.id.iv_back:
                // If the box has text, back clears it, and the TextWatcher then hides the results.
                // With an empty box, back goes to the two-press exit.
                if (!TextUtils.isEmpty(et_search_content.getText().toString())) {
                    et_search_content.setText("");
                } else {
                    exitBy2Click();
                }
                break;
            case R.id.et_search_content:
                showInput();
                break;
        }
    }

    /**
     * The first press shows a toast and opens a 2000 ms window, starting a new Timer each time. A
     * second press inside that window calls System.exit(0), which ends the whole process.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            ToastUtil.showToast(mContext,getResources().getString(R.string.press_again));
            // 2秒后重置退出状态
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000);
        } else {
            System.exit(0);
        }
    }

    /**
     * Makes the box focusable again, since hideInput turns focusability off, and then asks for the
     * soft keyboard.
     */
    private void showInput() {
        et_search_content.setCursorVisible(true);
        et_search_content.setFocusable(true);
        et_search_content.setFocusableInTouchMode(true);
        et_search_content.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) et_search_content.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(et_search_content, 0);
    }

    /**
     * Turns focusability off, so the box regains focus only through showInput or its click
     * handling. It then closes the keyboard for the box's window.
     */
    private void hideInput() {
        et_search_content.setFocusable(false);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_search_content, InputMethodManager.SHOW_FORCED);
        imm.hideSoftInputFromWindow(et_search_content.getWindowToken(), 0);
    }

    /**
     * Categories load here, not in initData, which is empty. The fetch repeats on every resume
     * until one returns "1".
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isCatgorySuccess) {
            httpModel();
        }
    }
}
