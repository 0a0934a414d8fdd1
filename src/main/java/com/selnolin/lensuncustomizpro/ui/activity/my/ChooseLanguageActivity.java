/*
 * Lets the user pick an app language from a fixed list of six, then moves on to another screen.
 * onCreate reads the "type" extra, and initView fills mList and binds it to a LanguageAdapter. A
 * row tap writes that row's id to preferences under SpParam.LANGUAGE, then starts the screen that
 * type selects. changeAppLanguage is a separate path: it sets a Locale on the resources
 * configuration and restarts MainActivity. The back and model icons share the activity's onClick.
 */
package com.selnolin.lensuncustomizpro.ui.activity.my;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.LanguageBean;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.ui.activity.login.LoginActivity;
import com.selnolin.lensuncustomizpro.ui.activity.login.RegisterActivity;
import com.selnolin.lensuncustomizpro.ui.activity.main.MainActivity;
import com.selnolin.lensuncustomizpro.ui.adapter.LanguageAdapter;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ChooseLanguageActivity extends BaseActivity {

    private LinearLayout llTitleBg;
    private ImageView ivBack;
    private ImageView ivModel;
    private TextView tvTitle;
    private TextView tvTitleRight;
    private RecyclerView rvInfo;
    private LanguageAdapter adapter;
    private List<LanguageBean> mList;
    /**
     * Set once in onCreate from the "type" extra. The row click reads it later to pick the next
     * screen.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rv);
        // A missing extra gives 0, which hides nothing here and sends a selection to MainActivity.
        type = getIntent().getIntExtra("type",0);
    // Only type 1 hides the control layout.
    if (type==1)
        hideControlLayout();
}

    @Override
    public void initView() {
        llTitleBg = findViewById(R.id.ll_title_bg);
        ivBack = findViewById(R.id.iv_back);
        ivModel = findViewById(R.id.iv_model);
        tvTitle = findViewById(R.id.tv_title);
        tvTitleRight = findViewById(R.id.tv_title_right);
        rvInfo = findViewById(R.id.rv_info);
        changeTitle(getResources().getString(R.string.title_language));
        // Each id is the string "1" to "6" in row order and travels with its bean, so the id, not
        // the label, is what gets stored.
        mList=new ArrayList<>();
        mList.add(new LanguageBean(getResources().getString(R.string.english),"1"));
        mList.add(new LanguageBean(getResources().getString(R.string.xibanya),"2"));
        mList.add(new LanguageBean(getResources().getString(R.string.turkish),"3"));
        mList.add(new LanguageBean(getResources().getString(R.string.russian),"4"));
        mList.add(new LanguageBean(getResources().getString(R.string.language_hebrew),"5"));
        mList.add(new LanguageBean(getResources().getString(R.string.language_french),"6"));
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvInfo.setLayoutManager(layoutManager);
        // The adapter is built on mList itself, so a position from the click callback indexes the
        // same rows that are drawn.
        adapter=new LanguageAdapter(this,R.layout.item_country,mList);
        rvInfo.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // For example, tapping the third row stores "3". The value is written before any
                // navigation, so the next screen can read it.
                PreferencesUtils.putString(mContext, SpParam.LANGUAGE,mList.get(position).id);
                // Type 1 goes back to RegisterActivity, type 2 to LoginActivity, and every other
                // type, including 0, lands on MainActivity.
                if (type == 1) {
                    Intent intent = new Intent(ChooseLanguageActivity.this, RegisterActivity.class);
                    // CLEAR_TOP finishes the register screen below, so it opens again in the new
                    // language above LoginActivity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (type == 2) {
                    Intent intent = new Intent(ChooseLanguageActivity.this, LoginActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the task, this screen included. The started
                    // screen is left alone in it, and back does not return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ChooseLanguageActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        ivBack.setOnClickListener(this);
        ivModel.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }
    /**
     * Sets the locale on the live configuration and applies it to these resources. It then starts
     * MainActivity in a cleared task, so its views load strings for that locale.
     */
    public void changeAppLanguage(Locale locale) {
        // 应用内语言切换
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration config = getResources().getConfiguration();
        // setLocale exists only from API 17; older releases set the public locale field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        getResources().updateConfiguration(config, dm);
        Intent intent = new Intent(ChooseLanguageActivity.this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    @Override
    public void onClick(View v) {
        // Only ivBack and ivModel are registered with this listener in initView; any other id
        // falls through and does nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_model:
                // Posts EVENT_TO_MODEL on the default EventBus and leaves this screen open; what
                // follows is up to the subscriber.
                EventBus.getDefault().post(new Event<Integer>(EventCode.EVENT_TO_MODEL));
                break;
        }
    }
}
