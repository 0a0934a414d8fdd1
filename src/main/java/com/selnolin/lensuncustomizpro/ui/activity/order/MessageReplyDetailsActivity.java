/*
 * Shows one conversation, loaded page by page from index/message_list, and sends replies with
 * text, images or both to index/reply_message. The message id, the other party's id (cid), the
 * nick name and the phone number come from the launching intent and are reused by the requests.
 * Page 1 is the newest page. Each pull-down fetches the next older page, reverses it and inserts
 * it at the top of dataAllList, while a successful reply appends the returned message at the
 * bottom. Picked images wait in selectList and are sent at once. onResume, onKeyDown and the
 * dialog listener manage the input dialog and the full-screen image preview.
 */
package com.selnolin.lensuncustomizpro.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.ielse.imagewatcher.ImageWatcher;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.normal.GlideEngine;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.MessageReplyBean;
import com.selnolin.lensuncustomizpro.bean.MessageReplySuccessBean;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.dialog.FeedbackAddDialog;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.adapter.MessageReplyListAdapter;
import com.selnolin.lensuncustomizpro.ui.views.GlideSimpleTarget;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yanzhenjie.permission.AndPermission;
import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.NoHttp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 消息回复详情
 */
public class MessageReplyDetailsActivity extends BaseActivity {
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
    private ImageWatcher imageWatcher;

    private MessageReplyListAdapter adapter;
    /**
     * Messages in display order. Older pages are inserted at position 0 and sent replies are
     * appended; each change is followed by notifyDataSetChanged.
     */
    private List<MessageReplyBean.DataDTO.ListDTO> dataAllList = new ArrayList<>();
    /**
     * Page 1 holds the newest messages. Each pull-down raises index to fetch an older page, and it
     * is never reset to 1; a failed pull-down takes it back one.
     */
    private int index = 1;
    /**
     * Last argument to CallServer add for list requests: true for the first load, false after any
     * pull-down. Reply requests always pass true.
     */
    private boolean isLoading = true;

    private String id;
    /**
     * Filled by MessageListActivity from the tapped row's from_uid. It is sent as cid when loading
     * and as to_uid when replying.
     */
    private String cid;
    private String nick_name;
    /**
     * Number dialled by the iv_kefu button. A missing extra leaves it null, which callPhone treats
     * as empty through TextUtils.isEmpty.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_reply_details);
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
        rlInput = findViewById(R.id.rl_input);
        tvInput = findViewById(R.id.tv_input);
        ivAdd = findViewById(R.id.iv_add);
        ivKefu = findViewById(R.id.iv_kefu);
        imageWatcher = findViewById(R.id.imageWatcher);

        changeTitle(getResources().getString(R.string.b_message_reply));

        // 图片预览
        imageWatcher.setTranslucentStatus(0);
        imageWatcher.setErrorImageRes(R.mipmap.error_picture);//加载失败反馈
        // The preview loads each image as a bitmap through Glide, using the URI string.
        // GlideSimpleTarget passes the result back through the ImageWatcher callback.
        imageWatcher.setLoader(new ImageWatcher.Loader() {
            @Override
            public void load(Context context, Uri uri, ImageWatcher.LoadCallback lc) {
                Glide.with(context).asBitmap().load(uri.toString()).into(new GlideSimpleTarget(lc));
            }
        });
    }

    @Override
    public void initData() {
        ivBack.setOnClickListener(this);
        rlInput.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
        ivKefu.setOnClickListener(this);

        // The extras are read before setPullRefresher, because the first list request already
        // sends id and cid.
        id = getIntent().getStringExtra("id");
        cid = getIntent().getStringExtra("cid");
        nick_name = getIntent().getStringExtra("nick_name");
        phone = getIntent().getStringExtra("phone");
        tvTitleRight.setText(nick_name);
        tvTitleRight.setTextSize(15);

        setPullRefresher();
    }

    // 初始化下拉刷新和加载更多
    private void setPullRefresher() {
        refreshLayout.setBackgroundColor(Color.WHITE);
        refreshLayout.setRefreshHeader(new MaterialHeader(mContext));
        refreshLayout.setRefreshFooter(new ClassicsFooter(mContext));

        refreshLayout.setEnableAutoLoadMore(false);//是否在列表滚动到底部时自动加载更多
        refreshLayout.setEnableOverScrollBounce(false);//是否启用越界回弹
        refreshLayout.setEnableFooterTranslationContent(true);//是否上拉Footer的时候向上平移列表或者Content
        refreshLayout.setEnableScrollContentWhenLoaded(true);//是否在加载完成时滚动列表显示新的内容
        refreshLayout.setReboundDuration(300); //回弹动画时间（毫秒）
        refreshLayout.setEnableFooterFollowWhenLoadFinished(true);//是否在全部加载结束之后Footer跟随内容

        // With load-more disabled, the footer never starts, so the empty onLoadMore below never
        // fetches anything; older pages come only through onRefresh.
        refreshLayout.setEnableLoadMore(false);
        // 下拉加载更早的消息，上拉不使用
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // index is raised before the request so the next older page is sent. Example: with
                // pages 1 and 2 shown, a pull-down asks for page 3.
                index++;
                isLoading = false;
                httpRequestData();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
            }
        });

        setRclAdapter();

        httpRequestData();
    }

    private void setRclAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // stackFromEnd lays the rows out from the bottom, so the last item in dataAllList, the
        // newest message, sits at the bottom edge even when the conversation is short.
        manager.setStackFromEnd(true);
        adapter = new MessageReplyListAdapter(mContext, dataAllList);
        rvInfo.setLayoutManager(manager);
        rvInfo.setAdapter(adapter);

        // Thumbnail clicks in the adapter pass the clicked view, the thumbnail views and their
        // URIs to imageWatcher, which opens the full-screen preview that onKeyDown later closes.
        adapter.setOnViewLickListener(new MessageReplyListAdapter.OnViewLickListener() {
            @Override
            public void onPicPreviewLlick(ImageView view, SparseArray<ImageView> photos, List<Uri> datas) {
                imageWatcher.show(view, photos, datas);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_kefu:
                callPhone(phone);
                break;
            case R.id.iv_add:
                initPhotoPickerMultiple();
                break;
            case R.id.rl_input:
                // The dialog is created on the first tap and reused afterwards. Its listener is
                // set again on each tap: confirming sends the text through feedback, and each edit
                // is copied into tvInput.
                if (commentEditDialog == null) {
                    commentEditDialog = new FeedbackAddDialog(mContext, R.style.Dialog);
                }
                commentEditDialog.show();
                commentEditDialog.setDialogViewListener(new FeedbackAddDialog.DialogViewListener() {
                    @Override
                    public void setSureClick(String comment) {
                        feedback(comment);
                    }

                    @Override
                    public void setTextChange(String text) {
                        tvInput.setText(text);
                    }
                });
                break;
        }
    }

    /**
     * Reply dialog used by onClick, the keyboard listener in onResume and feedback's success path.
     * It is null until the input bar is first tapped.
     */
    private FeedbackAddDialog commentEditDialog;

    @Override
    public void onResume() {
        super.onResume();
        // 键盘收起时关闭输入框
        llRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                llRoot.getWindowVisibleDisplayFrame(rect);
                // The keyboard counts as shown while the visible window frame is under 80% of the
                // root's height. Example: root 1920 px and frame 1100 px give about 0.57, so
                // nothing happens. Once the frame is back to 1920 px, the ratio is 1.0 and an open
                // dialog is cancelled.
                int screenHeight = rect.bottom - rect.top;
                double ratio = (double) screenHeight / llRoot.getHeight();
                boolean isKeyboardDisplay = ratio < 0.8;
                if (!isKeyboardDisplay) {
                    if (commentEditDialog != null && commentEditDialog.isShowing()) {
                        commentEditDialog.cancel();
                    }
                }
            }
        });

    }

    /**
     * Ends the animation as successful. For pages above 1 it also finishes the header, because
     * those requests are started by the pull-down refresh header, not by the footer.
     */
    private void refreshSuccess() {
        if (index == 1) {
            refreshLayout.finishRefresh(true);
            llNo.setVisibility(View.GONE);

            rvInfo.scrollToPosition(dataAllList.size() - 1);
        } else {
            refreshLayout.finishLoadMore(true);
            refreshLayout.finishRefresh(true);
        }
    }

    /**
     * Runs after refreshSuccess when a page is empty. On page 1 it shows the empty view. On an
     * older page it only ends the header as failed and index stays raised. Example: page 3 comes
     * back empty, index stays 3, and the next pull-down asks for page 4.
     */
    private void refreshNoData() {
        if (index == 1) {
            refreshLayout.finishRefresh(false);
            llNo.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.finishRefresh(false);
        }
    }

    /**
     * Called from onFinally when doWork did not run. Both animations end as failed, and on page 1
     * the empty view stays hidden.
     */
    private void refreshError() {
        if (index == 1) {
            refreshLayout.finishRefresh(false);
            llNo.setVisibility(View.GONE);
        } else {
            refreshLayout.finishLoadMore(false);
            refreshLayout.finishRefresh(false);
        }
    }

    private void httpRequestData() {
        try {
            // Each page request names the conversation by id and cid, alongside the user id from
            // preferences. page is the value of index at the moment of the call.
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/message_list", Consts.POST);
            mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));
            mRequest.add("id", id);
            mRequest.add("cid", cid);
            mRequest.add("page", index);

            CallServer.getRequestInstance().add(mContext, 0, mRequest
                    , new CustomHttpLensunListener<MessageReplyBean>(mContext, true, MessageReplyBean.class) {
                        @Override
                        public void doWork(MessageReplyBean bean, String code) {
                            // refreshSuccess runs before the code is checked, so any response that
                            // reaches doWork ends the animation as successful; an empty list then
                            // also goes through refreshNoData.
                            refreshSuccess();
                            if (TextUtils.equals("1", code)) {
                                List<MessageReplyBean.DataDTO.ListDTO> list = bean.data.list;
                                if (list.size() > 0) {
                                    // 更早的消息插到列表顶部
                                    Collections.reverse(list);
                                    // Reversing before inserting at 0 flips the page's order.
                                    // Example: a page [c, b, a] becomes [a, b, c], placed ahead of
                                    // the rows already shown.
                                    dataAllList.addAll(0, list);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    refreshNoData();
                                }
                            }
                        }

                        @Override
                        public void onFinally(JSONObject data, String code, boolean isDoWork) {
                            super.onFinally(data, code, isDoWork);

                            // Any pending picker selection is dropped whenever a message-list
                            // request ends, whether or not it succeeded. A failed older page is
                            // asked for again by the next pull-down.
                            selectList.clear();
                            if (!isDoWork) {
                                refreshError();
                                // The guard keeps index from going below 1.
                                if (index > 1) index--;
                            }
                        }
                    }, true, isLoading);
        } catch (Exception e) {

        }
    }

    /**
     * Sends a reply to cid with optional text and the images now in selectList. An empty content
     * string is left out of the request entirely, which is how the picker path sends images alone.
     */
    private void feedback(String content) {
        try {
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/reply_message", Consts.POST);
            mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));
            mRequest.add("to_uid", cid);//被回复者id
            if (!TextUtils.isEmpty(content)) {
                mRequest.add("content", content);
            }
            // Images are sent as num plus pic_1 to pic_n, each read from getCompressPath; the
            // picker is opened with compress(true). Example: three picked images give num=3 and
            // the fields pic_1, pic_2 and pic_3.
            if (selectList.size() > 0) {
                mRequest.add("num", selectList.size());
                for (int i = 0; i < selectList.size(); i++) {
                    mRequest.add("pic_" + (i + 1), new FileBinary(new File(selectList.get(i).getCompressPath())));
                }
            }

            CallServer.getRequestInstance().add(mContext, 0, mRequest
                    , new CustomHttpLensunListener<MessageReplySuccessBean>(mContext, true, MessageReplySuccessBean.class) {
                        @Override
                        public void doWork(MessageReplySuccessBean bean, String code) {
                            // On code "1", the dialog text and picked images are cleared and the
                            // add button gets its default icon back. The returned message is
                            // appended at the bottom and scrolled into view, and the empty view is
                            // hidden since the conversation now has a row.
                            if (TextUtils.equals("1", code)) {
                                if (commentEditDialog != null) {
                                    commentEditDialog.clearText();
                                }
                                selectList.clear();
                                ivAdd.setImageResource(R.mipmap.feedback_add);
                                hideSoftKeyBoard();
                                ToastUtil.showToast(mContext, getResources().getString(R.string.success));

                                dataAllList.add(bean.data);
                                adapter.notifyDataSetChanged();

                                llNo.setVisibility(View.GONE);
                                rvInfo.scrollToPosition(dataAllList.size() - 1);
                            }
                        }

                        @Override
                        public void onFinally(JSONObject data, String code, boolean isDoWork) {
                            super.onFinally(data, code, isDoWork);

                            // A response code of "0" shows the time_limit string resource.
                            if (TextUtils.equals("0", code)) {
                                ToastUtil.showToast(mContext, getResources().getString(R.string.time_limit));
                            }
                        }
                    }, true, true);
        } catch (Exception e) {

        }
    }

    /**
     * Images picked in the gallery and waiting to be sent. onActivityResult replaces this list,
     * the picker receives it as its preselection, and it is emptied after a successful reply or
     * when any message-list request ends.
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    private void initPhotoPickerMultiple() {
        // The picker allows only still images, one to six per pick, compressed, with the camera
        // offered. The result comes back through onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())                         //   只选择图片
                .theme(R.style.picture_them_style)                              //   主题样式设置
                .imageEngine(GlideEngine.createGlideEngine())             // 外部传入图片加载引擎
                .maxSelectNum(6)                                                //   最大图片选择数量 int
                .minSelectNum(1)                                                //   最小选择数量 int
                .imageSpanCount(4)                                              //   每行显示个数 int
                .selectionMode(PictureConfig.MULTIPLE)                          //   多选
                .previewImage(true)                                             //   是否可预览图片 true or false
                .previewVideo(true)                                             //   是否可预览视频 true or false
                .enablePreviewAudio(false)                                       //   是否可播放音频 true or false
                .isCamera(true)                                                 //   是否显示拍照按钮 true or false
                .isZoomAnim(false)                                              //   图片列表点击 缩放效果
                .imageFormat(PictureMimeType.PNG)                         //   拍照保存图片格式后缀
                .enableCrop(false)                                               //   是否裁剪 true or false
                .compress(true)                                                 //   是否压缩 true or false
                .glideOverride(160, 160)                                        //   int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .previewEggs(true)                                              //   预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                .withAspectRatio(5, 3)                                          //   裁剪比例 int、int
                .hideBottomControls(false)                                       //   是否隐藏uCrop工具栏 true or false
                .isGif(false)                                                   //   是否显示gif图片 true or false
                .freeStyleCropEnabled(false)                                     //   裁剪框是否可拖拽 true or false
                .circleDimmedLayer(false)                                       //   是否圆形裁剪 true or false
                .showCropFrame(false)                                           //   是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                .showCropGrid(false)                                            //   是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                .openClickSound(false)                                          //   是否开启点击声音 true or false
                .recordVideoSecond(10)                                          //   录制视频秒数 int
                .selectionMedia(selectList)                                     //   传入已选图片 List<LocalMedia> list
                .forResult(PictureConfig.CHOOSE_REQUEST);                        //   结果回调onActivityResult code
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an intent are ignored before the result code is checked.
        if (data == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调，选好后直接发送
                    selectList = PictureSelector.obtainMultipleResult(data);
                    if (selectList.size() <= 0) {
                        return;
                    }
                    feedback("");
                    break;
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the image preview if it is open and otherwise finishes the activity. Other
        // keys are not handled here, and false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (imageWatcher.getVisibility() == View.VISIBLE) {
                imageWatcher.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
        return false;
    }


    /**
     * Requests the CALL_PHONE permission and continues past the rationale step at once. Once it is
     * granted, ACTION_DIAL opens the dialer with the number filled in, or the no_file string is
     * shown when the number is empty. A denial does nothing.
     */
    public void callPhone(String phoneNum) {
        AndPermission.with(mContext)
                .runtime()
                .permission("android.permission.CALL_PHONE")
                .rationale((context, data, executor) -> executor.execute())
                .onGranted(data -> {
                    if (!TextUtils.isEmpty(phoneNum)) {
                        Intent intent = new Intent(Intent.ACTION_DIAL); // android.intent.action.DIAL.
                        Uri data1 = Uri.parse("tel:" + phoneNum);
                        intent.setData(data1);
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(mContext, getResources().getString(R.string.no_file));
                    }
                })
                .onDenied(data -> {

                }).start();
    }


}
