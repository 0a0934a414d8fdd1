/*
 * Collects store profile details (nickname, country, city, street, email, phone) and submits them
 * to the server's user/edit_user_info endpoint. initView binds the views and attaches text
 * watchers to the four required fields. Each watcher re-runs checkedTextIsEmpty, which restyles
 * the confirm button and enables or disables it. initData wires the clicks and fills the store id
 * from the saved user name. Tapping confirm runs httpSaveUserInfo, which validates the fields
 * again, posts the form through CallServer and, on result code "1", opens MainActivity.
 */
package com.selnolin.lensuncustomizpro.ui.activity.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.ActivityStack;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.UserInfoBean;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.ui.activity.main.MainActivity;
import com.selnolin.lensuncustomizpro.ui.views.EditTextClearable;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.yolanda.nohttp.NoHttp;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 类描述：补全基础资料界面
 */
public class LoginSettingActivity extends BaseActivity {

    private LinearLayout llTitleBg;
    private ImageView ivBack, ivModel, ivScan;

    /**
     * Shows the saved user name; its text is sent as user_name and must be non-empty for the save
     * to go ahead.
     */
    private TextView tvStoreId;
    private EditTextClearable etStoreNickname;
    private EditTextClearable etStoreTvCountry;
    private EditTextClearable etStoreTvCity;
    private EditTextClearable etStoreTvStreet;
    private EditTextClearable etStoreTvEmail;
    private EditTextClearable etStoreTvPhone;

    /**
     * Confirm button; it stays disabled until country, city, email and phone all hold text, so its
     * click only reaches httpSaveUserInfo once those are filled.
     */
    private RelativeLayout rlSure;
    private TextView tvSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_setting);
        hideControlLayout();
    }

    @Override
    public void initView() {
        llTitleBg = findViewById(R.id.ll_title_bg);

        ivBack = findViewById(R.id.iv_back);
        ivModel = findViewById(R.id.iv_model);
        ivScan = findViewById(R.id.iv_scan);

        tvStoreId = findViewById(R.id.tv_store_id);
        etStoreNickname = findViewById(R.id.et_store_nickname);
        etStoreTvCountry = findViewById(R.id.et_store_tv_country);
        etStoreTvCity = findViewById(R.id.et_store_tv_city);
        etStoreTvStreet = findViewById(R.id.et_store_tv_street);
        etStoreTvEmail = findViewById(R.id.et_store_tv_email);
        etStoreTvPhone = findViewById(R.id.et_store_tv_phone);

        rlSure = findViewById(R.id.rl_sure);
        tvSure = findViewById(R.id.tv_sure);

        // Starts disabled because no watcher has fired yet; checkedTextIsEmpty enables it once the
        // four required fields have text.
        rlSure.setEnabled(false);
        setClickEable();
    }

    @Override
    public void initData() {
        rlSure.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivModel.setOnClickListener(this);

        // Falls back to an empty string when no user name is stored, and httpSaveUserInfo then
        // stops with the store-id hint.
        tvStoreId.setText(PreferencesUtils.getString(mContext, SpParam.USER_NAME, ""));
    }

    /**
     * Attaches the same watcher logic to country, city, email and phone only; nickname and street
     * are optional, so edits to them never change the button state.
     */
    private void setClickEable() {
        etStoreTvCountry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, deletions included, so clearing any one required field
                // disables the button again.
                checkedTextIsEmpty();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etStoreTvCity.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkedTextIsEmpty();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etStoreTvEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkedTextIsEmpty();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        etStoreTvPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkedTextIsEmpty();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Enables the confirm button only when all four required fields are non-empty. For example,
     * with country "CN", city "X" and an email filled but phone empty, the button stays disabled
     * with the anniu6 background and theme-coloured text. Whitespace counts as text, since
     * TextUtils.isEmpty checks only for null or zero length.
     */
    private void checkedTextIsEmpty() {
        String country = etStoreTvCountry.getText().toString();
        String city = etStoreTvCity.getText().toString();
        String email = etStoreTvEmail.getText().toString();
        String phone = etStoreTvPhone.getText().toString();

        if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(city)
                && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(phone)) {
            rlSure.setBackgroundResource(R.mipmap.anniu1);
            tvSure.setTextColor(getResources().getColor(R.color.white));
            rlSure.setEnabled(true);
        } else {
            rlSure.setBackgroundResource(R.mipmap.anniu6);
            tvSure.setTextColor(getResources().getColor(R.color.theme));
            rlSure.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_model:
                // Does not navigate here; it posts EVENT_TO_MODEL on the default EventBus for
                // whichever subscriber handles it.
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_TO_MODEL));
                break;

            case R.id.rl_sure:
                httpSaveUserInfo();
                break;
        }
    }

    /**
     * 补全用户信息
     */
    private void httpSaveUserInfo() {
        // Checks run in a fixed order: store id, country, city, email, phone. The first empty
        // field shows its hint toast and returns before any request is built. Nickname and street
        // may be empty and are then sent as empty strings.
        try {
            String storeId = tvStoreId.getText().toString();
            String nickname = etStoreNickname.getText().toString();
            String country = etStoreTvCountry.getText().toString();
            String city = etStoreTvCity.getText().toString();
            String street = etStoreTvStreet.getText().toString();
            String email = etStoreTvEmail.getText().toString();
            String phone = etStoreTvPhone.getText().toString();

            if (TextUtils.isEmpty(storeId)) {
                ToastUtil.showToast(mContext, getResources().getString(R.string.login_hint_enter_storeid));
                return;
            }

            if (TextUtils.isEmpty(country)) {
                ToastUtil.showToast(mContext, getResources().getString(R.string.login_hint_enter_country));
                return;
            }

            if (TextUtils.isEmpty(city)) {
                ToastUtil.showToast(mContext, getResources().getString(R.string.login_hint_enter_city));
                return;
            }

            if (TextUtils.isEmpty(email)) {
                ToastUtil.showToast(mContext, getResources().getString(R.string.login_hint_enter_email));
                return;
            }

            if (TextUtils.isEmpty(phone)) {
                ToastUtil.showToast(mContext, getResources().getString(R.string.login_hint_enter_phone));
                return;
            }

            // Builds a POST string request on the HttpIP.IP base URL and stores it in the
            // inherited mRequest field, so each tap replaces the previous request object.
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "user/edit_user_info", Consts.POST);
            // The user id is read from preferences, not from the form.
            mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID));
            mRequest.add("user_name", storeId);
            mRequest.add("nick_name", nickname);
            mRequest.add("country", country);
            mRequest.add("city", city);
            // The street field is sent under the address key.
            mRequest.add("address", street);
            mRequest.add("email", email);
            mRequest.add("phone", phone);
            // The response is parsed into UserInfoBean and handed to doWork together with the
            // server's result code.
            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<UserInfoBean>(mContext, true, UserInfoBean.class) {

                @Override
                public void doWork(UserInfoBean userInfo, String code) {
                    try {
                        // Only code "1" counts as success; any other code leaves the user on this
                        // screen.
                        if (TextUtils.equals("1", code)) {
                            // Pops activities off ActivityStack before MainActivity is started and
                            // this screen finishes.
                            ActivityStack.getScreenManager().popAllButExceptOne(this.getClass());
                            startActivity(MainActivity.class);
                            finish();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFinally(JSONObject data, String code, boolean ok) {
                    // Only delegates to the base listener's finishing logic.
                    super.onFinally(data, code, ok);
                }

            }, true, true);
        } catch (Exception e) {
        }
    }
}
