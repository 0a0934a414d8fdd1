/*
 * Gates AdvanceControlActivity behind a typed password: initView binds the views, initData routes
 * their clicks to onClick, and onClick either closes the screen, posts a model event or checks the
 * password. initData relies on the fields initView assigned, so it must run after initView or
 * setOnClickListener would be called on null.
 */
package com.selnolin.lensuncustomizpro.ui.activity.control;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class AdvanceSettingActivity extends BaseActivity {

    private ImageView ivBack, ivModel;
    private EditText etPassword;
    private TextView tvSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_setting);

    }

    @Override
    public void initView() {
        ivBack = findViewById(R.id.iv_back);
        ivModel = findViewById(R.id.iv_model);
        etPassword = findViewById(R.id.et_password);
        tvSure = findViewById(R.id.tv_sure);
    }

    @Override
    public void initData() {

        ivBack.setOnClickListener(this);
        ivModel.setOnClickListener(this);
        tvSure.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_model:
                // Posts an Event carrying EVENT_TO_MODEL on the default EventBus and leaves this
                // screen open. Nothing in this class consumes the event, so what happens next
                // depends on whichever subscriber is registered.
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_TO_MODEL));
                break;

            case R.id.tv_sure:

                // The text is compared untrimmed. An empty field shows the enter-password hint,
                // and any other value, including one with a trailing space, must match the literal
                // exactly.
                String password = etPassword.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.login_hint_enter_password));
                    return;
                } else if (!password.equals("6666")) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.control_password_error));
                    return;
                }

                // Finishing right after the start takes this gate off the back stack, so Back from
                // the control screen skips it.
                startActivity(AdvanceControlActivity.class);
                finish();

                break;
        }
    }
}
