/*
 * Shows the settings menu: the current language label, plus entries that open the language chooser
 * and the network screen, and a logout action. initView reads the stored language code and wires
 * the listeners; initData does nothing. Logging out asks for confirmation in an AlertView. On
 * confirm it clears the login flag and user id in preferences and then opens LoginActivity.
 */
package com.selnolin.lensuncustomizpro.ui.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.ui.activity.login.LoginActivity;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

    private ImageView ivModel;
    private ImageView ivBack;
    private RelativeLayout rl_network;
    private RelativeLayout rlLanguage;
    private TextView tvLanguage;
    private TextView tvExit;
    /**
     * Reused for each navigation tap; it holds only the intent that was started last.
     */
    private Intent intent;
    private String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    public void initView() {

        ivModel = (ImageView) findViewById(R.id.iv_model);
        ivModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_TO_MODEL));
            }
        });
        ivBack = (ImageView) findViewById(R.id.iv_back);
        rlLanguage = (RelativeLayout) findViewById(R.id.rl_language);
        tvLanguage = (TextView) findViewById(R.id.tv_language);
        tvExit = (TextView) findViewById(R.id.tv_exit);
        rl_network = (RelativeLayout) findViewById(R.id.rl_network);

        // Title
        changeTitle(getResources().getString(R.string.setting_title));

        // Language codes run from "1" to "4", and a missing value counts as "1". A code outside
        // that range leaves the label at whatever the layout set.
        language = PreferencesUtils.getString(mContext, SpParam.LANGUAGE, "1");
        if (language.equals("1")) {
            tvLanguage.setText(getResources().getString(R.string.english));
        } else if (language.equals("2")) {
            tvLanguage.setText(getResources().getString(R.string.xibanya));
        } else if (language.equals("3")) {
            tvLanguage.setText(getResources().getString(R.string.turkish));
        } else if (language.equals("4")) {
            tvLanguage.setText(getResources().getString(R.string.russian));
        }

        // Listener
        ivBack.setOnClickListener(this);
        rlLanguage.setOnClickListener(this);
        tvExit.setOnClickListener(this);
        rl_network.setOnClickListener(this);

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_language:
                intent = new Intent(mContext, ChooseLanguageActivity.class);
                // Sends type 0 to ChooseLanguageActivity, which reads the extra to decide how to
                // behave.
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.rl_network:
                intent = new Intent(mContext, NetWorkActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_exit:
                exit();
                break;
        }

    }

    /**
     * 退出
     */
    private void exit() {

        new AlertView(getResources().getString(R.string.exit), null,
                getResources().getString(R.string.cancle),
                new String[]{getResources().getString(R.string.sure)}, null,
                mContext, null, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int postion) {
                // The cancel button reports CANCELPOSITION. The only other button, at index 0, is
                // the confirm button, so only that choice logs out.
                if (postion != AlertView.CANCELPOSITION) {
                    if (postion == 0) {
                        // Sets the login flag to 0 and the user id to an empty string before
                        // LoginActivity opens. This activity is not finished here.
                        PreferencesUtils.putInt(mContext, SpParam.IS_LOGIN, 0);
                        PreferencesUtils.putString(mContext,
                                SpParam.USER_ID, "");
                        startActivity(LoginActivity.class);
                    }
                }
            }
        }).show();

    }

}
