/*
 * Shows one feedback entry handed over in the launching intent, pages its replies from the server
 * into a list, and lets the user post a reply with up to six picked images. The page counter
 * `index` and the reply list `dataAllList` are shared by the pull-to-refresh listener, the request
 * callbacks and the three refresh-finishing helpers, which use `index == 1` to tell a refresh from
 * a load-more. `initView` must run before `initData`, because the request built in
 * `setPullRefresher` reads the feedback bean that `initView` takes from the intent. Replies and
 * reply successes are announced to other screens through EventBus.
 */
package com.selnolin.lensuncustomizpro.ui.activity.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.normal.GlideEngine;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.lzy.ninegrid.preview.NineGridViewClickAdapter;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.FeedBackListBean;
import com.selnolin.lensuncustomizpro.bean.FeedbackReplyListBean;
import com.selnolin.lensuncustomizpro.bean.ReplySuccessBean;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.dialog.FeedbackAddDialog;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.adapter.FeedbackReplyAdapter;
import com.selnolin.lensuncustomizpro.utils.GlideUtil;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.NoHttp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FeedbackDetailsActivity extends BaseActivity {
    private ImageView ivBack, ivModel, ivAdd, ivKefu;
    private TextView tvTitle, tvTitleRight, tvName, tvTime, tvContent, tvInput;
    private RecyclerView rvInfo;
    private NineGridView nineGrid;
    private LinearLayout llTitleBg, llRoot, llNo;
    private RelativeLayout rlInput;
    private SmartRefreshLayout refreshLayout;

    private FeedbackAddDialog commentEditDialog;
    private FeedbackReplyAdapter feedbackReplyAdapter;
    /**
     * Backing list given to the reply adapter; every fetch or post mutates it here and then calls
     * notifyDataSetChanged so the RecyclerView follows.
     */
    private List<FeedbackReplyListBean.DataBean.ListBean> dataAllList = new ArrayList<>();
    /**
     * Parent feedback entry; its id selects the replies to load, and its uid and id address each
     * new reply.
     */
    private FeedBackListBean.DataBean.ListBean feedBackListBean;

    /**
     * Server page number, starting at 1; a failed later page is stepped back so load-more retries
     * it.
     */
    private int index = 1;//列表开始索引
    private boolean isLoading = true;//是否显示加载Dialog
    /**
     * Row index of this entry on the launching screen, echoed back in EVENT_REFRESH_MESSAGE.
     */
    private int position = 0;
    /**
     * Images chosen for the next reply; also fed back to the picker so earlier choices stay
     * selected.
     */
    private List<LocalMedia> selectList = new ArrayList<>();// 图片选择结果对象集合
    /**
     * Kept so onResume can remove the previous listener before adding a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_details);
    }

    @Override
    public void initView() {
        llRoot = (LinearLayout) findViewById(R.id.ll_root);
        llTitleBg = (LinearLayout) findViewById(R.id.ll_title_bg);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivModel = (ImageView) findViewById(R.id.iv_model);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvContent = (TextView) findViewById(R.id.tv_content);
        nineGrid = (NineGridView) findViewById(R.id.nineGrid);
        rvInfo = (RecyclerView) findViewById(R.id.rv_info);
        llNo = (LinearLayout) findViewById(R.id.ll_no);
        rlInput = (RelativeLayout) findViewById(R.id.rl_input);
        tvInput = (TextView) findViewById(R.id.tv_input);
        ivAdd = (ImageView) findViewById(R.id.iv_add);
        ivKefu = (ImageView) findViewById(R.id.iv_kefu);

        changeTitle(getResources().getString(R.string.title_feedback));

        // The intent must carry a "feedBackListBean" extra, and its picture list must be non-null,
        // since both are dereferenced without a check.
        position = getIntent().getIntExtra("position", 0);
        feedBackListBean = (FeedBackListBean.DataBean.ListBean) getIntent().getSerializableExtra("feedBackListBean");
        tvName.setText(feedBackListBean.getUser_name());
        tvTime.setText(feedBackListBean.getCreate_time());
        tvContent.setText(feedBackListBean.getContent());

        // The nine-grid is shown only when the entry has at least one picture, otherwise it is
        // removed from layout.
        if (feedBackListBean.getFeed_pic().size() > 0) {
            nineGrid.setVisibility(View.VISIBLE);
            initNineGridView(nineGrid, feedBackListBean.getFeed_pic());
        } else {
            nineGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one ImageInfo per URL, using the same URL for thumbnail and full-size preview; a null
     * list yields an empty grid.
     */
    private void initNineGridView(NineGridView nineGrid, List<String> imgs) {
        ArrayList<ImageInfo> imageInfo = new ArrayList<>();
        if (imgs != null) {
            for (String url : imgs) {
                ImageInfo info = new ImageInfo();
                info.setThumbnailUrl(url);
                info.setBigImageUrl(url);
                imageInfo.add(info);
            }
        }
        nineGrid.setAdapter(new NineGridViewClickAdapter(mContext, imageInfo));
    }

    @Override
    public void initData() {
        ivBack.setOnClickListener(this);
        rlInput.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivKefu.setOnClickListener(this);

        setPullRefresher();
    }

    /**
     * Sets up the refresh header and footer, then creates the adapter before the first request so
     * callbacks always find `feedbackReplyAdapter` non-null.
     */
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
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Moves to the next page; passing isLoading false means the swipe indicator, not a
                // loading dialog, shows progress.
                index++;
                isLoading = false;
                httpRequestData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts at page 1, empties the list, hides the empty view and
                // re-enables load-more before asking again.
                isLoading = false;
                index = 1;
                dataAllList.clear();
                feedbackReplyAdapter.notifyDataSetChanged();
                llNo.setVisibility(View.GONE);
                refreshLayout.setNoMoreData(false);

                httpRequestData();
            }
        });

        // Adapter creation must precede the first httpRequestData, because a reply arriving would
        // otherwise notify a null adapter.
        setRclAdapter();
        httpRequestData();
    }

    private void setRclAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        feedbackReplyAdapter = new FeedbackReplyAdapter(mContext, R.layout.item_feedback_child, dataAllList);

        rvInfo.setLayoutManager(layoutManager);
        rvInfo.setAdapter(feedbackReplyAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            // The dialog is created once and reused; its text changes are mirrored into tvInput,
            // and its confirm button posts the typed text.
            case R.id.rl_input:
                if (commentEditDialog == null)
                    commentEditDialog = new FeedbackAddDialog(mContext, R.style.Dialog);
                commentEditDialog.show();
                commentEditDialog.setDialogViewListener(new FeedbackAddDialog.DialogViewListener() {
                    @Override
                    public void setTextChange(String s) {
                        tvInput.setText(s);
                    }

                    @Override
                    public void setSureClick(String content) {
                        feedback(content);
                    }
                });
                break;

            case R.id.iv_add:
                initPhotoPickerMultiple();
                break;

            case R.id.iv_kefu:
                // 跳转kefu
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.whatsapp_kefu_url))));
                break;
        }
    }

    /**
     * Opens a multi-select image gallery (1 to 6 images, 4 per row, camera allowed, compressed, no
     * crop) and returns through onActivityResult with CHOOSE_REQUEST.
     */
    private void initPhotoPickerMultiple() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_them_style)
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(6)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(false)
                .isCamera(true)
                .isZoomAnim(false)
                .imageFormat(PictureMimeType.PNG)
                .enableCrop(false)
                .compress(true)
                .glideOverride(160, 160)
                .previewEggs(true)
                .withAspectRatio(5, 3)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(false)
                .circleDimmedLayer(false)
                .showCropFrame(false)
                .showCropGrid(false)
                .openClickSound(false)
                .recordVideoSecond(10)
                .selectionMedia(selectList)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker can return no intent, so null data ends here before any result is
        // read.
        if (null == data) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // The new selection replaces the old one entirely; an empty result keeps the add icon
            // unchanged.
            selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList.size() <= 0)
                return;
            // The add button shows the compressed copy of the last chosen image as a preview.
            GlideUtil.loadImageView(mContext, selectList.get(selectList.size() - 1).getCompressPath(), ivAdd);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open reply dialog; only a second press leaves the screen.
        if (commentEditDialog != null && commentEditDialog.isShowing()) {
            commentEditDialog.cancel();
            return;
        }
        finish();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener of an earlier resume is replaced, so one listens at a time.
        llRoot.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        llRoot.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Compares the visible window height with the root's height. For example, a 1000
                // px visible frame over a 1400 px root gives 0.71, below 0.8, so the keyboard
                // counts as shown; 1300/1400 gives 0.93, so it counts as hidden.
                final Rect r = new Rect();
                llRoot.getWindowVisibleDisplayFrame(r);
                final int screenHeight = llRoot.getHeight();
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                final boolean isKeyboardShown = (double) (r.bottom - r.top) / (double) screenHeight < 0.8;
                // When the keyboard has been closed while the reply dialog is still up, the dialog
                // is cancelled along with it.
                if (!isKeyboardShown)
                    if (commentEditDialog != null && commentEditDialog.isShowing())
                        commentEditDialog.cancel();
            }
        });
    }

    @Override
    public void hideSoftKeyBoard() {
        // Hides the keyboard only when a view holds focus; `imm` is cleared afterwards, so the
        // next call fetches the service again.
        View localView = getCurrentFocus();
        // 关闭软键盘
        if (imm == null)
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (localView != null && imm != null) {
            imm.hideSoftInputFromWindow(localView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            imm = null;
        }
    }

    /**
     * Ends the swipe-to-refresh on page 1 and hides the empty view, otherwise ends the load-more
     * footer.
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
     * An empty page 1 shows the empty view; an empty later page marks the list as fully loaded so
     * the footer stops asking.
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
     * Network failure ends the running indicator as failed without showing the empty view.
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
     * Posts the feedback id and current page to user/reply_list; the last argument decides whether
     * the request shows a loading dialog.
     */
    private void httpRequestData() {
        try {
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "user/reply_list", Consts.POST);
            mRequest.add("id", feedBackListBean.getId());
            mRequest.add("page", index);
            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<FeedbackReplyListBean>(mContext, true, FeedbackReplyListBean.class) {
                @Override
                public void doWork(FeedbackReplyListBean replyListBean, String resultCode) {
                    // The indicator is finished first, and the launching screen is told this entry
                    // was viewed, before the result code is checked.
                    refreshSuccess();
                    EventBus.getDefault().post(new Event<>(EventCode.EVENT_REFRESH_MESSAGE, position));
                    // Only result code "1" appends data; an empty page then switches to the
                    // no-data state instead.
                    if (TextUtils.equals("1", resultCode)) {
                        List<FeedbackReplyListBean.DataBean.ListBean> data = replyListBean.getData().getList();
                        if (data.size() > 0) {
                            dataAllList.addAll(data);
                            feedbackReplyAdapter.notifyDataSetChanged();
                        } else {
                            refreshNoData();
                        }
                    }
                }

                @Override
                public void onFinally(JSONObject jo, String resultCode, boolean isNetSuccess) {
                    super.onFinally(jo, resultCode, isNetSuccess);
                    if (!isNetSuccess) {
                        refreshError();
                    }
                    // A later page that did not arrive is asked for again by the next load-more.
                    if (index > 1 && (!isNetSuccess || !TextUtils.equals("1", resultCode))) {
                        index--;
                    }
                }
            }, true, isLoading);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the reply text, sender id from preferences, and the parent's uid and id to
     * user/feedback, plus any picked images.
     */
    private void feedback(String content) {
        try {
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "user/feedback", Consts.POST);
            mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));
            mRequest.add("content", content);
            mRequest.add("to_uid", feedBackListBean.getUid());
            mRequest.add("fid", feedBackListBean.getId());
            // Images go as num plus pic_1..pic_n, numbered from 1; with 3 images the request
            // carries num=3, pic_1, pic_2 and pic_3, each read from its compressed file path.
            if (selectList.size() > 0) {
                mRequest.add("num", selectList.size());
                for (int i = 0; i < selectList.size(); i++) {
                    mRequest.add("pic_" + (i + 1), new FileBinary(new File(selectList.get(i).getCompressPath())));
                }
            }

            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<ReplySuccessBean>(mContext, true, ReplySuccessBean.class) {
                @Override
                public void doWork(ReplySuccessBean replyBean, String resultCode) {
                    // On code "1" the input state is reset: keyboard hidden, dialog text cleared,
                    // selection emptied and the add icon restored.
                    if (TextUtils.equals("1", resultCode)) {
                        hideSoftKeyBoard();
                        if (commentEditDialog != null)
                            commentEditDialog.clearText();
                        selectList.clear();
                        ivAdd.setImageResource(R.mipmap.feedback_add);
                        ToastUtil.showToast(mContext, getResources().getString(R.string.success));

                        // The new reply is inserted at position 0, so it appears at the top
                        // without refetching the pages.
                        dataAllList.add(0, replyBean.data);
                        feedbackReplyAdapter.notifyDataSetChanged();

                        llNo.setVisibility(View.GONE);
                        // The new reply is broadcast with EVENT_REFRESH_REPLY so other screens can
                        // update.
                        EventBus.getDefault().post(new Event<>(EventCode.EVENT_REFRESH_REPLY, replyBean.data));
                    }
                }

                @Override
                public void onFinally(JSONObject jo, String resultCode, boolean isNetSuccess) {
                    super.onFinally(jo, resultCode, isNetSuccess);
                    // Result code "0" shows the time_limit message after the shared finally
                    // handling.
                    if (TextUtils.equals("0", resultCode))
                        ToastUtil.showToast(mContext, getResources().getString(R.string.time_limit));
                }
            }, true, true);
        } catch (Exception e) {
        }
    }

}
