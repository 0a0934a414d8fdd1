/*
 * Plays a video whose URL arrives in the bundle under "videoUrl", using a JzvdStd player.
 * initVideoPlay sets the player up first. It then starts playback at once on Wi-Fi, asks for
 * confirmation on mobile data, and only shows a toast when no network is available. Separately, a
 * worker thread builds a thumbnail from the same URL and hands it to the UI thread. Back presses
 * and onPause go through the static Jzvd helpers, so the player can leave fullscreen and stop
 * together with the screen.
 */
package com.selnolin.lensuncustomizpro.ui.activity.message;

import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.utils.FileUtils;

/**
 * describe 视频播放
 */


public class VideoPlayActivity extends BaseActivity {

    JzvdStd jzvdStd;
    private ImageView ivBack;
    String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        hideControlLayout();
    }

    @Override
    public void initView() {
        ivBack = findViewById(R.id.iv_back);
        jzvdStd = findViewById(R.id.videoplayer);
        changeTitle(getResources().getString(R.string.title_play));

        ivBack.setOnClickListener(this);

    }

    @Override
    public void initData() {
        Bundle bundle = getBundle();
        videoUrl = bundle.getString("videoUrl");
        initVideoPlay();
    }

    private void initVideoPlay() {

        // setUp must come before any startVideo call below. The title is left empty.
        jzvdStd.setUp(videoUrl, "", Jzvd.SCREEN_NORMAL);

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Network types other than mobile and Wi-Fi fall to the default branch, which leaves the
        // player set up but not started.
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
            switch (activeNetworkInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE://移动网络
                    new AlertView(getResources().getString(R.string.prompt), getResources().getString(R.string.prompt1), getResources().getString(R.string.cancle),
                            new String[]{getResources().getString(R.string.sure)}, null, mContext, null, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object obj, int position) {
                            // Only position 0, the single confirm button, starts playback.
                            // Position -1 does nothing, so the player stays stopped until the user
                            // taps it.
                            if (position == -1) {
                            } else if (position == 0) {
                                if (jzvdStd != null) {
                                    jzvdStd.startVideo();
                                }
                            }
                        }
                    }).show();
                    break;
                case ConnectivityManager.TYPE_WIFI://wifi
                    jzvdStd.startVideo();
                    break;
                default:
                    break;
            }
        } else {
            Toast.makeText(this, "Currently no network connection", Toast.LENGTH_SHORT).show();
        }
        // This runs even when there is no network. It runs off the UI thread because grabbing a
        // frame from a remote video can block for a long time.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // 网络视频的缩略图
                final Bitmap bitmap = FileUtils.createVideoThumbnail(videoUrl, MediaStore.Video.Thumbnails.MINI_KIND);
                // Views may only be touched on the UI thread, so the bitmap is posted back here. A
                // null bitmap simply leaves the thumbnail empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        jzvdStd.thumbImageView.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

        }
    }


    @Override
    public void onBackPressed() {
        // backPress returns true when the player has consumed the press, for example by leaving
        // fullscreen. Only otherwise does the activity close.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved progress is cleared so that reopening does not resume mid-video. Playback is
        // paused while the activity is not in the foreground.
        Jzvd.clearSavedProgress(this, null);
        Jzvd.goOnPlayOnPause();
    }

}
