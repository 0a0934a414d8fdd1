/*
 * Shows a first-run image guide fetched from the server. initView records in preferences that the
 * guide was seen, and initData calls httpBanner. A successful banner_list reply fills bannerList,
 * builds one ImageView per image and hands them to the ViewPager. The pager listener reads
 * bannerList so the enter button shows only on the last page, and tapping that button opens
 * LoginActivity and finishes this screen.
 */
package com.selnolin.lensuncustomizpro.ui.activity.login;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.HomeBannerBean;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.ui.adapter.GuidePageAdapter;
import com.selnolin.lensuncustomizpro.utils.GlideUtil;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yolanda.nohttp.NoHttp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GuideActivity extends BaseActivity {

    private ViewPager vpGuide;
    private TextView tvEnter;
    /**
     * Holds the image strings from the banner reply in server order; its size decides which page
     * counts as the last.
     */
    private List<String> bannerList = new ArrayList<>();

    private void gotoHome() {
        // Finishing removes the guide from the back stack, so Back from login does not return to
        // it.
        startActivity(LoginActivity.class);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Set before setContentView so the layout is drawn under a translucent status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_guide);
        hideControlLayout();
        initSwipeBackLayout(false);

    }

    @Override
    public void initView() {

        // IS_FIRST is set to 1 as soon as the views are bound, before any image loads or the enter
        // button is tapped.
        PreferencesUtils.putInt(mContext,SpParam.IS_FIRST,1);

        vpGuide = findViewById(R.id.vp_guide);
        tvEnter = findViewById(R.id.tv_enter);

        tvEnter.setOnClickListener(this);

    }

    @Override
    public void initData() {
        httpBanner();

    }

    private void initPagerView(ArrayList<View> views) {
        GuidePageAdapter vpAdapter = new GuidePageAdapter(views);
        vpGuide.setAdapter(vpAdapter);
        // Keeps two pages on each side of the current one attached, so a three-image guide keeps
        // every page loaded.
        vpGuide.setOffscreenPageLimit(2);
        vpGuide.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            // With three images the positions run from 0 to 2. The button shows only at 2 and
            // hides again when the user swipes back to 1.
            if (position == (bannerList.size() - 1)) {
                tvEnter.setVisibility(View.VISIBLE);
            } else {
                tvEnter.setVisibility(View.GONE);
            }
        }
    }

    private void httpBanner() {
        try {
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/banner_list", Consts.POST);
            mRequest.add("type", "2");
            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<HomeBannerBean>(mContext, true, HomeBannerBean.class) {
                @Override
                public void doWork(HomeBannerBean result, String code) {
                    try {
                        if (TextUtils.equals("1", code)) {

                            // Images are appended to bannerList, so each successful reply adds to
                            // whatever is already there.
                            if (result.getData().size() > 0) {
                                for (int i = 0; i < result.getData().size(); i++) {
                                    bannerList.add(result.getData().get(i).getImg());
                                }
                            }

                            ArrayList<View> viewList = new ArrayList<View>();
                            ImageView imageView;
                            for (String id : bannerList) {
                                imageView = new ImageView(GuideActivity.this);
                                LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                imageView.setLayoutParams(mParams);
                                GlideUtil.loadImageView(GuideActivity.this,id,imageView);
                                viewList.add(imageView);

                                // ViewPager does not call onPageSelected for the first page shown,
                                // so without this check a single-image guide would never reveal
                                // the button. Each pass gives the same result, and with an empty
                                // list the loop never runs and tvEnter keeps its layout
                                // visibility.
                                if (bannerList.size() == 1){
                                    tvEnter.setVisibility(View.VISIBLE);
                                }else {
                                    tvEnter.setVisibility(View.GONE);
                                }
                            }
                            // Reached only on code 1. Any other code leaves the pager without an
                            // adapter and the enter button as the layout sets it.
                            initPagerView(viewList);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFinally(JSONObject result, String code, boolean ok) {
                    super.onFinally(result, code, ok);

                }
            }, true, false);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_enter:
                gotoHome();
                break;

        }
    }
}
