/*
 * Collects a feedback text and up to six pictures and sends them in one POST to the user/feedback
 * endpoint. Pictures come from PictureSelector. The adapter's add view opens the picker,
 * onActivityResult copies the returned paths into imagePathList, and the adapter draws that same
 * list. imagePathList and selectList are the state shared by picker, adapter and upload.
 * selectList is pruned against imagePathList before each picker launch. Submit sends nothing while
 * the trimmed text is empty, and the screen closes only when the server answers with code "1".
 */
package com.selnolin.lensuncustomizpro.ui.activity.my;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.adapter.ImageRclAdapter;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yolanda.nohttp.FileBinary;
import com.yolanda.nohttp.NoHttp;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

    private ImageView ivBack;
    private EditText etFeedback;
    private TextView tvConfirm,tvKefu;
    /**
     * Set from the trimmed input in onClick just before feedback() reads it.
     */
    private String feedback;
    private RecyclerView rcl_images;
    private ImageRclAdapter imageRclAdapter;

    private ImageView ivModel;
    /**
     * Each entry is later sent as pic_1 to pic_n. Each picker result replaces it; the adapter's
     * delete removes from it.
     */
    List<String> imagePathList = new ArrayList<>();//上传图片
    /**
     * This is handed back to the picker as the preselected media, less any deleted since. Each
     * picker result replaces it.
     */
    List<LocalMedia> selectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initView() {
        ivModel = (ImageView) findViewById(R.id.iv_model);
        ivModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new Event<Integer>(EventCode.EVENT_TO_MODEL));
            }
        });
        ivBack = (ImageView) findViewById(R.id.iv_back);
        etFeedback = (EditText) findViewById(R.id.et_feedback);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        rcl_images = (RecyclerView) findViewById(R.id.rcl_images);
        tvKefu=findViewById(R.id.tv_kefu);
        changeTitle(getResources().getString(R.string.title_feedback));
        // setFlags replaces every paint flag with underline alone, which clears anti-aliasing, so
        // the next line turns it back on.
        tvKefu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvKefu.getPaint().setAntiAlias(true);
        ivBack.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvKefu.setOnClickListener(this);
        etFeedback.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasfoucs) {
                // The hint shows only while the field is unfocused. It is cleared on focus and
                // restored from R.string.input on blur.
                if (hasfoucs) {
                    etFeedback.setHint(null);
                } else {
                    etFeedback.setHint(getResources().getString(R.string.input));
                }
            }
        });
    }

    @Override
    public void initData() {
        initRclImages();
    }

    public void initRclImages(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcl_images.setLayoutManager(linearLayoutManager);
        rcl_images.setNestedScrollingEnabled(false);
        // The adapter keeps imagePathList itself, so changes made in onActivityResult show once
        // notifyDataSetChanged runs.
        imageRclAdapter = new ImageRclAdapter(this, imagePathList);
        // Six matches the maxSelect passed to the picker from onAddViewClick.
        imageRclAdapter.setMaxCount(6);
        rcl_images.setAdapter(imageRclAdapter);
        imageRclAdapter.setOnViewClickListener(new ImageRclAdapter.OnViewClickListener() {
            @Override
            public void onAddViewClick(View view) {
                if (imagePathList.size() > 0) {
                    initPhotoPickerMultiple(6, PictureMimeType.ofImage());
                } else {
                    initPhotoPickerMultiple(6, PictureMimeType.ofImage() & PictureMimeType.ofVideo());
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_kefu:
                // Opens the support link string resource with ACTION_VIEW, in whatever app handles
                // that link.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.whatsapp_kefu_url))));
                break;
            case R.id.tv_confirm:
                // Whitespace-only input trims to empty, shows the content_empty toast and returns
                // before any request is built.
                feedback = etFeedback.getText().toString().trim();
                if (TextUtils.isEmpty(feedback)) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.content_empty));
                    return;
                }

                feedback();
                break;
        }
    }

    private void feedback() {
        try {
            // A new request is created on each submit, so fields from an earlier attempt do not
            // carry over.
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "user/feedback", Consts.POST);
            // The uid is the user id saved in preferences.
            mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));
            mRequest.add("content", feedback);

            //上传图片
            if (imagePathList.size() > 0) {
                // num gives the picture count, and the parts are numbered from 1. Three pictures
                // send num 3 with pic_1, pic_2 and pic_3. With no pictures, neither num nor any
                // pic field is sent.
                mRequest.add("num", imagePathList.size());
                for (int i = 0; i < imagePathList.size(); i++) {
                    mRequest.add("pic_" + (i + 1), new FileBinary(new File(imagePathList.get(i))));
                }
            }
            // The reply is parsed as EmptyBean; only the code string passed to doWork decides the
            // outcome.
            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<EmptyBean>(mContext, true, EmptyBean.class) {


                @Override
                public void doWork(EmptyBean emptyBean, String code) {
                    try {
                        // The screen closes only when code equals "1". Any other reply leaves
                        // it open with the text kept.
                        if (TextUtils.equals("1",code)) {
                            ToastUtil.showToast(FeedBackActivity.this, getResources().getString(R.string.success));
                            finish();
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFinally(JSONObject jsonStr, String code, boolean isCache) {
                    // Only defers to the base listener.
                    super.onFinally(jsonStr, code, isCache);

                }

            }, true, true);
        }catch (Exception e){

        }

    }

    /**
     * 图片选择器
     */
    private void initPhotoPickerMultiple(int maxSelect, int selectChoose) {
        // The request code 188 must match the check in onActivityResult. The pictures still held
        // come back preselected and count towards maxSelect.
        for (Iterator<LocalMedia> it = selectList.iterator(); it.hasNext(); ) {
            // For example, after picking A, B and C and deleting B in the adapter, only A and C
            // stay in selectList, so B is not preselected again.
            if (!imagePathList.contains(it.next().getPath())) it.remove();
        }
        // With four pictures kept and maxSelect 6, only two more can be picked. The result comes
        // back to onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(FeedBackActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_them_style)
                .imageEngine(GlideEngine.createGlideEngine())
                .maxSelectNum(maxSelect)
                .minSelectNum(1)  //最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(PictureConfig.MULTIPLE)//多选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(true)
                .isZoomAnim(false)  //动画
                .setCameraImageFormat(".jpeg")
                .setCameraVideoFormat(".mp4")
                .setCameraAudioFormat(".amr")
                .enableCrop(false)// 是否裁剪
                .compress(true)// 是否压缩
                .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                .withAspectRatio(5, 3)// 裁剪比例
                .hideBottomControls(false)// 是否显示uCrop工具栏
                .isGif(false)// 是否显示gif图片
                .freeStyleCropEnabled(false)// 裁剪框是否可拖拽
                .circleDimmedLayer(false)// 是否圆形裁剪
                .showCropFrame(false)// 是否显示裁剪矩形边框
                .showCropGrid(false)// 是否显示裁剪矩形网格
                .openClickSound(false)// 是否开启点击声音
                .recordVideoSecond(10)
                .selectionMedia(selectList)// 传入已选图片
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no result data it returns here, leaving both lists as they were.
        if (data == null)
            return;

        // Results with another request code or a result other than OK are ignored.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            selectList = PictureSelector.obtainMultipleResult(data);
            // An empty batch returns before imagePathList or the adapter change.
            if (selectList.size() <= 0)
                return;

            // The batch holds the earlier picks too (they were preselected), so it replaces the
            // list. The picker was opened with a limit of 6 in all.
            if (imagePathList.size() < 6) {
                imagePathList.clear();
                for (LocalMedia media : selectList) {
                    Log.i("图片-----》", media.getPath());

                    imagePathList.add(media.getPath());
                }
            } else {
                // Reached only when six paths are already held; the new batch is not copied into
                // the list, and only the toast is shown.
                ToastUtil.showToast(FeedBackActivity.this, getResources().getString(R.string.most_pictures6));
            }
            // Runs in both branches, so the strip redraws after every handled result.
            imageRclAdapter.notifyDataSetChanged();
        }
    }

}
