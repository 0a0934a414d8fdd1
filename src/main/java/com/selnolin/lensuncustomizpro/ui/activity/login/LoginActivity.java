/*
 * Signs a user in and routes them onward. onCreate clears every other activity from ActivityStack,
 * and initView binds the views, labels the saved language and pre-fills the last saved user name
 * and password. onClick validates the trimmed fields before login posts them to public/login. On
 * code 1 the reply is written to preferences and to static Consts fields, and the user goes to
 * WriteMachineIDActivity, MainActivity or MyStoreActivity. onResume blanks the static device
 * fields each time this screen shows, so device data set elsewhere is dropped on return here.
 */
package com.selnolin.lensuncustomizpro.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.selnolin.lensuncustomizpro.ui.activity.main.MainActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.ChooseLanguageActivity;
import com.selnolin.lensuncustomizpro.ui.activity.my.WriteMachineIDActivity;
import com.selnolin.lensuncustomizpro.ui.activity.order.MyStoreActivity;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yolanda.nohttp.NoHttp;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private TextView tvRegister, tvForgetPassword, tvLogin, tvLanguage;
    private EditText etPhone, etPwd;
    /**
     * Trimmed copies of the inputs, taken on each login tap. login reads them, and pwd is the
     * value saved on success.
     */
    private String phone, pwd;
    private LinearLayout llLanguage;
    private ImageView ivBack;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set, so when login opens from deep in the app the other
        // screens are closed and Back cannot return into them.
        ActivityStack.getScreenManager().popAllButExceptOne(LoginActivity.class);
        setContentView(R.layout.activity_login);
        hideControlLayout();

    }

    @Override
    public void initView() {
        ivBack=findViewById(R.id.iv_back);
        etPhone = findViewById(R.id.et_phone);
        etPwd = findViewById(R.id.et_pwd);
        tvLogin = findViewById(R.id.tv_login);
        tvRegister = findViewById(R.id.tv_register);
        tvForgetPassword = findViewById(R.id.tv_forget_password);
        llLanguage = findViewById(R.id.ll_language);
        tvLanguage = findViewById(R.id.tv_language);
        tvLogin.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        llLanguage.setOnClickListener(this);

        // Language codes 1 to 6 map to labels, and a missing preference defaults to 1, the English
        // label. Any other value leaves tvLanguage with its layout text.
        String languageType = PreferencesUtils.getString(mContext, SpParam.LANGUAGE, "1");
        if (languageType.equals("1")) {
            // 英语
            tvLanguage.setText(getResources().getString(R.string.english));
        } else if (languageType.equals("2")) {
            // 西班牙语
            tvLanguage.setText(getResources().getString(R.string.xibanya));
        }
        else if (languageType.equals("3")) {
            // 土耳其语言
            tvLanguage.setText(getResources().getString(R.string.turkish));
        }
        else if (languageType.equals("4")) {
            // 俄语
            tvLanguage.setText(getResources().getString(R.string.russian));
        }
        else if (languageType.equals("5")) {
            // 希伯来语
            tvLanguage.setText(getResources().getString(R.string.language_hebrew));
        }
        else if (languageType.equals("6")) {
            // 法语
            tvLanguage.setText(getResources().getString(R.string.language_french));
        }
        // The hint is cleared while the field has focus and restored on blur, so it disappears as
        // soon as the field is tapped, even before typing.
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etPhone.setHint(null);
                } else {
                    etPhone.setHint(getResources().getString(R.string.login_input_email));
                }
            }
        });

        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etPwd.setHint(null);
                } else {
                    etPwd.setHint(getResources().getString(R.string.login_input_pwd));
                }
            }
        });

        // Pre-fills from the values login saves on success, so after one sign-in both fields come
        // back filled. The empty-string default leaves them blank on first use.
        String userEmail = PreferencesUtils.getString(mContext, SpParam.USER_NAME, "");
        String userPwd = PreferencesUtils.getString(mContext, SpParam.USER_PASSWORD, "");

        etPhone.setText(userEmail);
        etPwd.setText(userPwd);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_language:
                Intent intent = new Intent(mContext, ChooseLanguageActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
                break;
            case R.id.tv_login:
                phone = etPhone.getText().toString().trim();
                pwd = etPwd.getText().toString().trim();
                // Email is checked before password, so with both empty only the email prompt
                // appears. A field of only spaces trims to empty and fails.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.login_input_email));
                    return;
                } else if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.showToast(mContext, getResources().getString(R.string.login_input_pwd));
                    return;
                }

                login();

                break;


            case R.id.tv_register:
                startActivity(RegisterActivity.class);
                break;
            case R.id.tv_forget_password:
                startActivity(ForgetPasswordActivity.class);
                break;


            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void login() {

        try {
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "public/login", Consts.POST);
            mRequest.add("user_name", phone);
            mRequest.add("user_pass", pwd);
            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<UserInfoBean>(mContext, true, UserInfoBean.class) {
                @Override
                public void doWork(UserInfoBean result, String code) {
                    try {
                        if (TextUtils.equals("1", code)) {
                            Log.e("login", "" + result.getData().getId());
                            // The id is stored as a string, and the saved password is the trimmed
                            // input, not a value from the reply.
                            PreferencesUtils.putString(mContext, SpParam.USER_ID, String.valueOf(result.getData().getId()));
                            PreferencesUtils.putString(mContext, SpParam.USER_ACCOUNT, result.getData().getUser_number());
                            PreferencesUtils.putString(mContext, SpParam.USER_PASSWORD, pwd);
                            // 登陆的时候只保存邮箱
                            PreferencesUtils.putString(mContext, SpParam.USER_NAME, result.getData().getUser_name());
                            PreferencesUtils.putString(mContext, "token", result.getData().getToken());
                            // These static Consts fields hold the machine number and user type for
                            // the session. onResume blanks the device fields whenever this screen
                            // returns.
                            Consts.DEVICE_BACK_NUMBER=result.getData().getMachine_number();
                            Consts.IS_USER_TEST=result.getData().getUser_type();
                            // The admin account goes to WriteMachineIDActivity. The return skips
                            // the update check and leaves login open beneath it.
                            if (result.getData().getUser_name().equals(Consts.ADMIN_LOGIN)){
                                startActivity(WriteMachineIDActivity.class);
                                return;
                            }
                            // 1已更新状态
                            if (result.getData().getIs_update() == 1) {
                                ActivityStack.getScreenManager().popAllButExceptOne(getClass());
                                startActivity(MainActivity.class);
                                finish();
                            } else {
                                Bundle bundle=new Bundle();
                                bundle.putInt("type",1);
                                startBundleActivity(MyStoreActivity.class,bundle);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFinally(JSONObject result, String code, boolean ok) {
                    super.onFinally(result, code, ok);
                    // Code 2 shows the account-not-found string and 3 the login-error string;
                    // other codes that are not success show nothing here.
                    if (code.equals("2")) {
                        ToastUtil.showToast(mContext, getResources().getString(R.string.login_error_not_exist));
                    } else if (code.equals("3")) {
                        ToastUtil.showToast(mContext, getResources().getString(R.string.login_error));
                    }
                }
            }, true, true);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 清空设备信息
        Consts.DEVICE_BACK_NUMBER = "";
        Consts.DEVICE_LOCAL_NUMBER = "";
        Consts.DEVICE_VERSION = "";

    }
}
