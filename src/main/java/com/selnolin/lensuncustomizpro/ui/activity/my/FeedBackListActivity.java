/*
 * Shows the signed-in user's feedback threads as a paged list with pull-to-refresh and load-more,
 * and sends new feedback with up to six picked images. initData, which uses the views bound by
 * initView, wires the clicks and the refresh layout; that layout builds the adapter over
 * dataAllList and asks for page 1. Each list response appends to dataAllList, and the shared index
 * field decides whether a result finishes a refresh or a load-more. A send goes through
 * FeedbackAddDialog, posts the text plus the compressed images in selectList, then fetches page 1
 * again and puts only its first entry on top. Bus events update one row's status or prepend a
 * reply to one thread, and a layout listener closes the dialog once the visible window regains at
 * least 80% of the root's height.
 */
package com.selnolin.lensuncustomizpro.ui.activity.my;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.normal.GlideEngine;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.EmptyBean;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.FeedBackListBean;
import com.selnolin.lensuncustomizpro.bean.FeedbackReplyListBean;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.dialog.FeedbackAddDialog;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.adapter.FeedBackListAdapter;
import com.selnolin.lensuncustomizpro.utils.GlideUtil;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.NoHttp;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Uses mContext, mRequest, changeTitle, startBundleActivity and hideSoftKeyBoard from
 * BaseActivity, and receives its own view clicks in onClick.
 */
public class FeedBackListActivity extends BaseActivity {
    private LinearLayout llRoot;
    private LinearLayout llTitleBg;
    private ImageView ivBack;
    private ImageView ivModel;
    private TextView tvTitle;
    private TextView tvTitleRight;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView rvInfo;
    private LinearLayout llNo;
    private RelativeLayout rlInput;
    private TextView tvInput;
    private ImageView ivAdd;
    private ImageView ivKefu;

    /**
     * Backing list shared with the adapter by reference, so every change here is followed by a
     * notify call. Item clicks and bus events index into it by position.
     */
    private List<FeedBackListBean.DataBean.ListBean> dataAllList = new ArrayList<>();
    private FeedBackListAdapter feedBackListAdapter;

    /**
     * One-based page number sent as "page". A value of 1 means the result finishes a
     * pull-to-refresh and may show the empty view; any higher value finishes a load-more.
     */
    private int index = 1;
    /**
     * Passed as the last argument of the list request. It is true only for the first load from
     * setPullRefresher, because both refresh and load-more set it to false.
     */
    private boolean isLoading = true;

    /**
     * Created on the first tap on the input row and reused afterwards, so its text stays between
     * openings until a successful send clears it.
     */
    private FeedbackAddDialog commentEditDialog;
    /**
     * Images chosen in the picker. The list is handed back to the picker so earlier picks stay
     * selected, replaced by each picker result, and cleared after a successful send.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Kept so that onResume can remove the previous listener before it adds a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_list);
    }

    @Override
    public void initView() {
        llRoot = findViewById(R.id.ll_root);
        llTitleBg = findViewById(R.id.ll_title_bg);
        ivBack = findViewById(R.id.iv_back);
        ivModel = findViewById(R.id.iv_model);
        tvTitle = findViewById(R.id.tv_title);
        tvTitleRight = findViewById(R.id.tv_title_right);

        refreshLayout = findViewById(R.id.refreshLayout);
        rvInfo = findViewById(R.id.rv_info);
        llNo = findViewById(R.id.ll_no);
        rlInput = findViewById(R.id.rl_input);
        tvInput = findViewById(R.id.tv_input);
        ivAdd = findViewById(R.id.iv_add);
        ivKefu = findViewById(R.id.iv_kefu);

        changeTitle(getResources().getString(R.string.title_feedback));
    }

    @Override
    public void initData() {
        ivBack.setOnClickListener(this);
        rlInput.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivKefu.setOnClickListener(this);

        setPullRefresher();
    }

    private void setPullRefresher() {
        refreshLayout.setRefreshHeader(new MaterialHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableOverScrollBounce(false);
        refreshLayout.setEnableFooterTranslationContent(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);   // 加载完成时滚动内容使它展示出来，如果为false，LoadMore默认为悬浮，
        refreshLayout.setReboundDuration(300);                  // 设置回弹动画时长
        refreshLayout.setEnableFooterFollowWhenLoadFinished(true);  // false 不跟随完成的footer动作; true默认
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Advance the page before asking, so the request names the next page; onFinally
                // steps it back if that page does not arrive.
                index++;
                isLoading = false;
                httpRequestData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Reset to page 1 and empty the list before asking, so the response is appended to
                // an empty list instead of after the old rows. setNoMoreData(false) allows
                // load-more again after an earlier empty page had stopped it.
                isLoading = false;
                index = 1;
                dataAllList.clear();
                feedBackListAdapter.notifyDataSetChanged();
                llNo.setVisibility(View.GONE);
                refreshLayout.setNoMoreData(false);

                httpRequestData();
            }
        });

        // The adapter must exist before the first request, because the refresh callbacks and the
        // response handler all call notifyDataSetChanged on it.
        setRclAdapter();

        //加载数据
        httpRequestData();
    }

    /**
     * Builds a vertical list over dataAllList. Tapping a row opens FeedbackDetailsActivity with
     * that row's bean and its position.
     */
    private void setRclAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        feedBackListAdapter = new FeedBackListAdapter(mContext, R.layout.item_feedback_list, dataAllList);
        rvInfo.setLayoutManager(layoutManager);
        rvInfo.setAdapter(feedBackListAdapter);
        feedBackListAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                Bundle bundle = new Bundle();
                // The bean is cast to Serializable for the Bundle. The position goes along with
                // it, and the bus handler below indexes dataAllList by the positions it receives.
                bundle.putSerializable("feedBackListBean", (Serializable) dataAllList.get(position));
                bundle.putInt("position", position);
                startBundleActivity(FeedbackDetailsActivity.class, bundle);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_input:
                if (commentEditDialog == null) {
                    commentEditDialog = new FeedbackAddDialog(mContext, R.style.Dialog);
                }
                commentEditDialog.show();
                // The listener is set on every tap, after show(). Confirm sends the text, and each
                // edit is mirrored into tvInput so the row shows the draft while the dialog is
                // closed.
                commentEditDialog.setDialogViewListener(new FeedbackAddDialog.DialogViewListener() {
                    @Override
                    public void setSureClick(String content) {
                        feedback(content);
                    }

                    @Override
                    public void setTextChange(String s) {
                        tvInput.setText(s);
                    }
                });
                break;
            case R.id.iv_add:
                initPhotoPickerMultiple();
                break;
            case R.id.iv_kefu:
                // Opens the URL from the string resource with ACTION_VIEW, leaving the choice of
                // handler to the system.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.whatsapp_kefu_url))));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open dialog and only leaves the screen when no dialog is showing.
        if (commentEditDialog != null && commentEditDialog.isShowing()) {
            commentEditDialog.cancel();
        } else {
            finish();
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 监听界面变化. The listener of an earlier resume is replaced, so one listens at a time.
        llRoot.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        llRoot.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Compares the visible frame height with the root height. For example,
                        // 1200 of 1800 gives 0.67, which is below 0.8 and counts as open; 1700 of
                        // 1800 gives 0.94, which counts as closed, so a showing dialog is
                        // cancelled. A zero root height gives Infinity or NaN, and neither is
                        // below 0.8, so that also counts as closed.
                        Rect r = new Rect();
                        llRoot.getWindowVisibleDisplayFrame(r);
                        int screenHeight = r.bottom - r.top;// 获取屏幕的可用高度
                        int height = llRoot.getHeight(); // 获取屏幕的实际高度
                        double visibleRatio = (double) screenHeight / height;
                        boolean isOpen = visibleRatio < 0.8;
                        if (!isOpen) {
                            if (commentEditDialog != null && commentEditDialog.isShowing()) {
                                commentEditDialog.cancel();
                            }
                        }
                    }
                });
    }

    /**
     * 当接口返回数据成功时
     */
    private void refreshSuccess() {
        // Page 1 ends the refresh animation and hides the empty view; later pages end the
        // load-more footer.
        if (index == 1) {
            refreshLayout.finishRefresh(true);
            llNo.setVisibility(View.GONE);
        } else {
            refreshLayout.finishLoadMore(true);
        }
    }

    /**
     * 当接口返回数据为空时
     */
    private void refreshNoData() {
        // An empty page 1 shows llNo. An empty later page marks the list as having no more data,
        // which blocks load-more until onRefresh clears the flag.
        if (index == 1) {
            refreshLayout.finishRefresh(false);
            llNo.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * 当数据加载失败时
     */
    private void refreshError() {
        // A failed page 1 keeps the empty view hidden, so a failed refresh shows a blank list
        // rather than the no-data view.
        if (index == 1) {
            refreshLayout.finishRefresh(false);
            llNo.setVisibility(View.GONE);
        } else {
            refreshLayout.finishLoadMore(false);
        }
    }

    /**
     * feedback list data
     */
    private void httpRequestData() {
        try {
            // mRequest is a shared inherited field, overwritten by each of the three request
            // methods here.
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "user/feedback_list", Consts.POST);
            mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));
            mRequest.add("page", index);
            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<FeedBackListBean>(mContext, true, FeedBackListBean.class) {
                @Override
                public void doWork(FeedBackListBean feedBackListBean, String apiCode) {
                    // Runs before the code check, so any parsed response ends the spinner as a
                    // success. An empty list then also calls refreshNoData, which shows the empty
                    // view or stops further load-more.
                    refreshSuccess();
                    if (TextUtils.equals("1", apiCode)) {
                        // Only code "1" touches the list. Non-empty pages are appended at the end,
                        // so rows keep the order in which pages were requested.
                        List<FeedBackListBean.DataBean.ListBean> list = feedBackListBean.getData().getList();
                        if (list.size() > 0) {
                            dataAllList.addAll(list);
                            feedBackListAdapter.notifyDataSetChanged();
                        } else {
                            refreshNoData();
                        }
                    }
                }

                @Override
                public void onFinally(JSONObject jo, String code, boolean isSuccess) {
                    super.onFinally(jo, code, isSuccess);
                    if (!isSuccess) {
                        refreshError();
                    }
                    // A later page that did not arrive is asked for again by the next load-more.
                    if (index > 1 && (!isSuccess || !TextUtils.equals("1", code))) {
                        // For example, a load-more from page 2 sets index to 3; if page 3 fails,
                        // index drops back to 2 and the next load-more asks for 3 again. Page 1 is
                        // never stepped back. An empty page with code "1" is not undone either, so
                        // index stays on that page.
                        index--;
                    }
                }
            }, true, isLoading);
        } catch (Exception e) {
        }
    }

    /**
     * feedback
     */
    private void feedback(String content) {
        try {
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "user/feedback", Consts.POST);
            mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));
            mRequest.add("content", content);
            // Images travel as a count plus multipart files taken from their compressed paths.
            // Three images send num=3 with pic_1, pic_2 and pic_3; with no images, neither field
            // is sent.
            if (selectList.size() > 0) {
                mRequest.add("num", selectList.size());
                for (int i = 0; i < selectList.size(); i++) {
                    mRequest.add("pic_" + (i + 1), new FileBinary(new File(selectList.get(i).getCompressPath())));
                }
            }
            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<EmptyBean>(mContext, true, EmptyBean.class) {

                @Override
                public void doWork(EmptyBean emptyBean, String apiCode) {
                    // On code "1", clear the draft, the picks and the add-button preview, then
                    // fetch only the newest entry instead of reloading every page.
                    if (TextUtils.equals("1", apiCode)) {
                        commentEditDialog.clearText();
                        selectList.clear();
                        ivAdd.setImageResource(R.mipmap.feedback_add);
                        hideSoftKeyBoard();
                        ToastUtil.showToast(mContext, getResources().getString(R.string.success));

                        httpRequestDataSingle();
                    }
                }

                @Override
                public void onFinally(JSONObject jo, String code, boolean isSuccess) {
                    super.onFinally(jo, code, isSuccess);
                    // Runs after the response is handled, whatever doWork did, and shows the
                    // time_limit string for code "0".
                    if (TextUtils.equals("0", code)) {
                        ToastUtil.showToast(mContext, getResources().getString(R.string.time_limit));
                    }
                }
            }, true, true);
        } catch (Exception e) {
        }
    }

    /**
     * feedback list single data
     */
    private void httpRequestDataSingle() {
        try {
            // Asks for page 1 again and inserts only its first entry at index 0 of dataAllList, so
            // the top row matches the head of page 1. Every earlier row shifts down by one
            // position.
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "user/feedback_list", Consts.POST);
            mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));
            mRequest.add("page", 1);
            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<FeedBackListBean>(mContext, true, FeedBackListBean.class) {
                @Override
                public void doWork(FeedBackListBean feedBackListBean, String apiCode) {
                    // Unlike httpRequestData, this handler does not check the code before reading
                    // the list.
                    dataAllList.add(0, feedBackListBean.getData().getList().get(0));
                    feedBackListAdapter.notifyDataSetChanged();
                    llNo.setVisibility(View.GONE);
                }

                @Override
                public void onFinally(JSONObject jo, String code, boolean isSuccess) {
                    super.onFinally(jo, code, isSuccess);
                }
            }, true, false);
        } catch (Exception e) {
        }
    }

    /**
     * 多选
     */
    private void initPhotoPickerMultiple() {
        // Opens the gallery for 1 to 6 images, with the camera button shown, compression on and
        // cropping off. Passing selectList preselects earlier picks, and the result comes back to
        // onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(FeedBackListActivity.this)
                .openGallery(PictureMimeType.ofImage())         //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio() 。
                .theme(R.style.picture_them_style)              //样式风格
                .imageEngine(GlideEngine.createGlideEngine())   //图片加载引擎
                .maxSelectNum(6)                                //最大选择图片数量 int
                .minSelectNum(1)                                //最小选择图片数量 int
                .imageSpanCount(4)                              //每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)          //多选
                .previewImage(true)                             //是否可预览图片 true or false
                .previewVideo(true)                             //是否可预览视频 true or false
                .enablePreviewAudio(false)                      //是否可播放音频 true or false
                .isCamera(true)                                 //是否显示拍照按钮 true or false
                .isZoomAnim(false)                              //图片列表点击 缩放效果 默认true
                .imageFormat(PictureMimeType.PNG)               //拍照保存图片格式后缀,默认jpeg
                .enableCrop(false)                              //是否裁剪 true or false
                .compress(true)                                 //是否压缩 true or false
                .glideOverride(160, 160)                        // int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .previewEggs(true)                              // 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .withAspectRatio(5, 3)                          //裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)                      //是否显示uCrop工具栏，默认不显示 true or false
                .isGif(false)                                   //是否显示gif图片 true or false
                .freeStyleCropEnabled(false)                    //裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)                       //是否圆形裁剪 true or false
                .showCropFrame(false)                           //是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(false)                            //是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .openClickSound(false)                          //是否开启点击声音 true or false
                .recordVideoSecond(10)                          //录制视频秒数 默认60s int
                .selectionMedia(selectList)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent returns before the result code is even checked.
        if (data == null) {
            return;
        }
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Replaces selectList entirely with the picker's result. If the result is empty, the
            // method returns with selectList empty but ivAdd still showing its earlier image.
            selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList.size() <= 0) {
                return;
            }

            // The add button previews the last picked image from its compressed path.
            GlideUtil.loadImageView(mContext, selectList.get(selectList.size() - 1).getCompressPath(), ivAdd);
        }
    }

    /**
     * Bus handler, run on the main thread, that patches single rows in place instead of reloading
     * the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(Event event) {
        switch (event.getCode()) {
            case EventCode.EVENT_REFRESH_MESSAGE: //update
                // The event data is a row position. That row's status is set to 0 and only that
                // row is redrawn.
                int position = (int) event.getData();
                dataAllList.get(position).setStatus(0);
                feedBackListAdapter.notifyItemChanged(position);
                break;
            case EventCode.EVENT_REFRESH_REPLY: //update
                // The event data is a reply bean. Its content, time, picture and user name are
                // copied into a new ReplyInfoBean.
                FeedbackReplyListBean.DataBean.ListBean listBean = (FeedbackReplyListBean.DataBean.ListBean) event.getData();
                FeedBackListBean.DataBean.ListBean.ReplyInfoBean replyInfoBean = new FeedBackListBean.DataBean.ListBean.ReplyInfoBean();
                replyInfoBean.setContent(listBean.getContent());
                replyInfoBean.setCreate_time(listBean.getCreate_time());
                replyInfoBean.setReply_pic(listBean.getReply_pic());
                replyInfoBean.setUser_name(listBean.getUser_name());
                // getGroup_positon is the index into dataAllList. The reply is prepended to that
                // thread and its count raised by one, for example from 4 to 5.
                dataAllList.get(listBean.getGroup_positon()).getReply_info().add(0, replyInfoBean);
                dataAllList.get(listBean.getGroup_positon()).setCount(dataAllList.get(listBean.getGroup_positon()).getCount() + 1);
                feedBackListAdapter.notifyItemChanged(listBean.getGroup_positon());
                break;
        }
    }
}
