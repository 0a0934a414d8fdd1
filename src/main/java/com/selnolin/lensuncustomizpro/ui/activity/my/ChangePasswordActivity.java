/*
 * Lets a logged-in user change the password by entering the old and new one, with a toggle that
 * switches how both fields display their text and a link to ForgetPasswordActivity. onClick
 * validates the two fields and stores the trimmed values in fields, then httpChangePassword posts
 * them with the saved user id to user/reset_pass. On a "1" reply the stored login state is
 * cleared, the activity stack is popped and LoginActivity is opened; a "0" reply instead shows the
 * old-password error. The focus listeners in initView remove each field's hint while it has focus.
 */
package com.selnolin.lensuncustomizpro.ui.activity.my;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.ActivityStack;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.UserInfoBean;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.activity.login.ForgetPasswordActivity;
import com.selnolin.lensuncustomizpro.ui.activity.login.LoginActivity;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yolanda.nohttp.NoHttp;

import org.json.JSONObject;

/**
 * <p>
 * 类描述：修改密码
 */
public class ChangePasswordActivity extends BaseActivity {

    private LinearLayout llTitleBg;
    private ImageView ivBack;
    private ImageView ivModel;
    private TextView tvTitle;
    private TextView tvTitleRight;
    private EditText etOldPassword;
    private EditText etNewPassword;
    private LinearLayout llShowPassword;
    private ImageView ivShowPassword;
    private TextView tvShowPassword;
    private TextView tvSure;
    private TextView tvFindPwd;

    /**
     * Starts false, so the first tap on the show-password row runs the else branch; it is flipped
     * after each tap.
     */
    private boolean isShowPwd = false;
    /**
     * Filled by onClick just before httpChangePassword, which reads these two fields rather than
     * the EditTexts.
     */
    private String old_password;
    private String new_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        hideControlLayout();
    }

    @Override
    public void initView() {
        llTitleBg = (LinearLayout) findViewById(R.id.ll_title_bg);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivModel = (ImageView) findViewById(R.id.iv_model);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        etOldPassword = (EditText) findViewById(R.id.et_old_password);
        etNewPassword = (EditText) findViewById(R.id.et_new_password);
        llShowPassword = (LinearLayout) findViewById(R.id.ll_show_password);
        ivShowPassword = (ImageView) findViewById(R.id.iv_show_password);
        tvShowPassword = (TextView) findViewById(R.id.tv_show_password);
        tvSure = (TextView) findViewById(R.id.tv_sure);
        tvFindPwd = (TextView) findViewById(R.id.tv_find_pwd);

        changeTitle(getResources().getString(R.string.title_change_password));
        ivModel.setVisibility(View.GONE);

        tvSure.setOnClickListener(this);
        tvFindPwd.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        llShowPassword.setOnClickListener(this);
        etOldPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The hint is cleared while the field has focus and set again from resources
                    // when focus leaves, even if the field then holds text.
                    etOldPassword.setHint(null);
                } else {
                    etOldPassword.setHint(getResources().getString(R.string.please_enter_old_password));
                }
            }
        });
        etNewPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etNewPassword.setHint(null);
                } else {
                    etNewPassword.setHint(getResources().getString(R.string.please_enter_new_password));
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            // Both fields switch together, so they always share one display mode after a tap.
            case R.id.ll_show_password:  // 显示密码
                if (isShowPwd) {
                    ivShowPassword.setImageResource(R.drawable.bg_white_circle_border);
                    etOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    tvShowPassword.setText(getResources().getString(R.string.show_password));
                } else {
                    ivShowPassword.setImageResource(R.drawable.bg_white_circle);
                    etOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etOldPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    etNewPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    tvShowPassword.setText(getResources().getString(R.string.hide_password));
                }
                // Flipped after the branch runs, so at the top of the next tap the flag still
                // describes the state set before it.
                isShowPwd = !isShowPwd;
                // Changing the transformation and input type can move the cursor; this puts it at
                // the end of each field's current text.
                etOldPassword.setSelection(etOldPassword.length());  // 将光标移至文字末尾
                etNewPassword.setSelection(etNewPassword.length());
                break;

            case R.id.tv_find_pwd:  // 忘记密码
                startActivity(ForgetPasswordActivity.class);
                break;

            case R.id.tv_sure:  // 确定
                // trim removes leading and trailing spaces, so input of only spaces counts as
                // empty and is rejected below, and a password with edge spaces is sent without
                // them.
                old_password = etOldPassword.getText().toString().trim();
                new_password = etNewPassword.getText().toString().trim();

                // The old password is checked first, so with both fields empty only the
                // old-password prompt is shown and no request is sent.
                if (TextUtils.isEmpty(old_password)) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.please_enter_old_password));
                    return;
                }
                if (TextUtils.isEmpty(new_password)) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.please_enter_new_password));
                    return;
                }

                // Reached only when both fields are non-empty after trimming.
                httpChangePassword();
                break;

            default:
                break;
        }
    }

    /**
     * <p>描述：修改密码</p>
     */
    private void httpChangePassword() {
        try {
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "user/reset_pass", Consts.POST);
            // The user id comes from preferences, not from this screen, so it is whatever was
            // stored under SpParam.USER_ID.
            mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));
            mRequest.add("old_password", old_password);
            mRequest.add("new_password", new_password);

            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<UserInfoBean>(mContext, true, UserInfoBean.class) {
                @Override
                public void doWork(UserInfoBean userInfoBean, String code) {
                    try {
                        // Only code "1" counts as success; other codes leave the stored session as
                        // it is and are handled in onFinally.
                        if (TextUtils.equals("1", code)) {
                            ToastUtil.showToast(mContext, getResources().getString(R.string.success));

                            // Resets IS_LOGIN to 0 and blanks the user id and token, so later
                            // reads of these preferences find no session.
                            PreferencesUtils.putInt(mContext, SpParam.IS_LOGIN, 0);
                            PreferencesUtils.putString(mContext, SpParam.USER_ID, "");
                            PreferencesUtils.putString(mContext, "token", "");
                            // Order matters here: the tracked screens are popped first and
                            // LoginActivity is started afterwards, so it is not among the screens
                            // being popped.
                            ActivityStack.getScreenManager().popAllActivitys();
                            startActivity(LoginActivity.class);
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFinally(JSONObject jsonObject, String code, boolean mNetIsOk) {
                    super.onFinally(jsonObject, code, mNetIsOk);
                    // A code of "0" is reported as a wrong old password; this runs after the base
                    // class's own handling through super.
                    if (code.equals("0")) {
                        ToastUtil.showToast(mContext, getResources().getString(R.string.old_password_error));
                    }
                }
            }, true, true);
        } catch (Exception e) {

        }
    }
}
