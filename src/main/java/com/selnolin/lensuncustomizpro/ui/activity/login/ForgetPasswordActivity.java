/*
 * Resets a forgotten password in two server calls that share the email field. sendCode posts the
 * email to index/get_email_code and, on code 1, starts a TimeCount2 on the get-code button.
 * httpResetPassword validates all four fields and posts the email, verification code and new
 * password to user/forget_pass. Both calls reuse the inherited mRequest and hand results to
 * CustomHttpLensunListener callbacks: doWork handles code 1 and onFinally turns other codes into
 * toasts. Only the back, get-code and tv_register views have listeners, so they are the only
 * routes into onClick.
 */
package com.selnolin.lensuncustomizpro.ui.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.application.MyApp;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.EmailBean;
import com.selnolin.lensuncustomizpro.bean.UserInfoBean;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.views.TimeCount2;
import com.yolanda.nohttp.NoHttp;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {
    private ImageView ivBack;
    private ImageView ivModel;
    private ImageView ivScan;

    private TextView tvCodeGetBtn, tvCodeSureBtn, tvRegister,tvConfirmPasswordBtn;
    private EditText etEmail, etCode, etSetPassword,etConfirmPassword;
    /**
     * Holds the one running TimeCount2, so a repeated successful send can cancel it before
     * starting another.
     */
    private TimeCount2 timeCount;
    private LinearLayout llTitleBg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        hideControlLayout();
    }


    @Override
    public void initView() {
        llTitleBg = findViewById(R.id.ll_title_bg);
        ivBack = findViewById(R.id.iv_back);
        ivModel = findViewById(R.id.iv_model);
        ivScan = findViewById(R.id.iv_scan);
        etEmail = findViewById(R.id.et_email);
        tvCodeGetBtn = findViewById(R.id.tv_code_get_btn);
        etCode = findViewById(R.id.et_code);
        tvCodeSureBtn = findViewById(R.id.tv_code_sure_btn);
        etSetPassword = findViewById(R.id.et_set_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        tvConfirmPasswordBtn = findViewById(R.id.tv_confirm_password_btn);
        tvRegister = findViewById(R.id.tv_register);

    }

    @Override
    public void initData() {

        ivBack.setOnClickListener(this);
        tvCodeGetBtn.setOnClickListener(this);
        tvRegister.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_code_get_btn:
                sendCode();

                break;

            case R.id.tv_register:
                // The tv_register button submits the password reset, not a registration.
                httpResetPassword();
                break;
        }
    }

    // 发送验证码
    private void sendCode() {

        // Read untrimmed, so a field holding only spaces passes the emptiness check and is sent as
        // is.
        final String email = etEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.login_hint_enter_email));
            return;
        }

        try {
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/get_email_code", Consts.POST);
            mRequest.add("email", email);
            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<EmailBean>(mContext, true,EmailBean.class) {
                @Override
                public void doWork(EmailBean result, String code) {
                    try {
                        if (TextUtils.equals("1", code)) {

                            // Cancelling first keeps two timers from driving tvCodeGetBtn at once
                            // when the user sends again after a success. The new timer gets the
                            // button, 300000 and 1000 as its arguments.
                            if (timeCount != null) timeCount.cancel();
                            timeCount = new TimeCount2(tvCodeGetBtn, 300000, 1000);
                            timeCount.start();
                            result.getData().getEmail_code();
                            // The toast text comes through the MyApp instance and is shown only
                            // when the server answered code 1.
                            ToastUtil.showToast(mContext, MyApp.getInstance().getString(R.string.register_verification_code_toast));

                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFinally(JSONObject result, String code, boolean ok) {
                    super.onFinally(result, code, ok);
                }
            }, true, true);
        } catch (Exception e) {
        }
    }


    // 重置密码
    private void httpResetPassword() {

        final String email = etEmail.getText().toString();
        final String code = etCode.getText().toString();
        String setPassword = etSetPassword.getText().toString();
        final String confirmPassword = etConfirmPassword.getText().toString();

        // Checks run in order and the first failure wins. With email and code both empty, only the
        // enter-email toast appears.
        if (TextUtils.isEmpty(email)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.login_hint_enter_email));
            return;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.register_code_hite));
            return;
        } else if (TextUtils.isEmpty(setPassword)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.login_hint_enter_password));
            return;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.register_confirm_password_hite));
            return;
        } else if (!setPassword.equals(confirmPassword)) {
            ToastUtil.showToast(mContext, getResources().getString(R.string.register_confirm_password_two));
            return;
        }


        try {
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "user/forget_pass", Consts.POST);
            // The email fills the user_name parameter, the same key the login request uses for the
            // account.
            mRequest.add("user_name", email);
            mRequest.add("verify_code",code);
            mRequest.add("new_password", setPassword);

            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<UserInfoBean>(mContext, true, UserInfoBean.class) {
                @Override
                public void doWork(UserInfoBean result, String code) {
                    try {
                        if (TextUtils.equals("1", code)) {
                            ToastUtil.showToast(mContext, getResources().getString(R.string.success));

                            // On success the screen closes and returns to the screen that opened
                            // it, such as LoginActivity.
                            ForgetPasswordActivity.this.finish();

                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFinally(JSONObject result, String code, boolean ok) {
                    super.onFinally(result, code, ok);
                    // Codes other than 3 and 4 get no message here. Code 3 shows the
                    // wrong-verification-code string and 4 the email-not-found string.
                    switch (code) {
                        case "3":
                            ToastUtil.showToast(mContext, getResources().getString(R.string.register_verification_code_error));
                            break;

                        case "4":
                             ToastUtil.showToast(mContext, getResources().getString(R.string.forget_password_email_no));

                            break;
                    }
                }
            }, true, true);
        } catch (Exception e) {
        }
    }
}
