/*
 * Edits the same stored device IP, port and STA/AP mode as NetWorkActivity, through the same
 * preference keys, but offers only save and reset. initView finds the views and wires the back,
 * reset and save taps. initData, which needs those views, installs the radio listener and fills
 * the fields from preferences. Saving checks that the IP and port are non-empty, writes all three
 * values and closes. Unlike NetWorkActivity, it does not start BluetoothService.
 */
package com.selnolin.lensuncustomizpro.ui.activity.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;

import org.greenrobot.eventbus.EventBus;

public class SmallPlateSetActivity extends BaseActivity {

	private ImageView ivModel;
	private ImageView ivBack;
	private EditText et_ip;
	private EditText et_port;
	/**
	 * Starting values only. initData overwrites them with the stored values, or with empty strings
	 * when nothing is stored.
	 */
	String IP = "192.168.2.1";// IP地址
	String PORT = "9100";// 端口号

	private RadioGroup rg_type;
	private RadioButton rb_sta;
	private RadioButton rb_ap;
	private RelativeLayout rl_reboot;
	private RelativeLayout rl_save;
	String type = "0";// 0: STA; 1: AP

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_small_plateset);
	}

	@Override
	public void initView() {
		ivModel = (ImageView) findViewById(R.id.iv_model);
		ivModel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new Event<>(EventCode.EVENT_TO_MODEL));
			}
		});
		ivBack = (ImageView) findViewById(R.id.iv_back);
		rl_reboot = (RelativeLayout) findViewById(R.id.rl_reboot);
		rl_save = (RelativeLayout) findViewById(R.id.rl_save);
		et_ip = (EditText) findViewById(R.id.et_ip);
		et_port = (EditText) findViewById(R.id.et_port);
		rg_type = (RadioGroup) findViewById(R.id.rg_type);
		rb_sta = (RadioButton) findViewById(R.id.rb_sta);
		rb_ap = (RadioButton) findViewById(R.id.rb_ap);

		// Title
		changeTitle(getResources().getString(R.string.smallplate));

		// Listener
		ivBack.setOnClickListener(this);
		rl_reboot.setOnClickListener(this);
		rl_save.setOnClickListener(this);

	}

	@Override
	public void initData() {

		// Set before the stored type is applied, so checking a button below also sets type through
		// this listener. A stored value other than "0" ends up as "1".
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { // 0:sta 1:ap
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
					case R.id.rb_sta:
						type = "0";
						break;
					case R.id.rb_ap:
						type = "1";
						break;
				}
			}
		});

		// The keys are shared with NetWorkActivity, so this screen shows whatever was last saved
		// or reset on either screen.
		IP =  PreferencesUtils.getString(this, PreferencesUtils.MODEL_IP, "");
		PORT =  PreferencesUtils.getString(this, PreferencesUtils.MODEL_PORT, "");
		type =  PreferencesUtils.getString(this, PreferencesUtils.MODEL_TYPE, "0");
		et_ip.setText(IP);
		et_port.setText(PORT);
		if (type.equals("0"))
			rb_sta.setChecked(true);
		else
			rb_ap.setChecked(true);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_reboot:
			// Reset puts back the same defaults that NetWorkActivity's reset uses, writes them to
			// preferences and closes, so the fields are not refreshed.
			IP = "192.168.2.1";// IP地址
			PORT = "9100";// 端口号
			type = "0";
			PreferencesUtils.putString(SmallPlateSetActivity.this,
					PreferencesUtils.MODEL_IP, IP);
			PreferencesUtils.putString(SmallPlateSetActivity.this,
					PreferencesUtils.MODEL_PORT, PORT);
			PreferencesUtils.putString(SmallPlateSetActivity.this,
					PreferencesUtils.MODEL_TYPE, type);
			ToastUtil.showToast(SmallPlateSetActivity.this, "已重置");
			finish();
			break;
		case R.id.rl_save:
			// Reads the edit fields at the moment of the tap. An empty IP is caught before an
			// empty port, and either one stops the save before anything is written.
			IP = et_ip.getText().toString();
			PORT = et_port.getText().toString();
			if (TextUtils.isEmpty(IP)) {
				ToastUtil.showToast(SmallPlateSetActivity.this,
						getResources().getString(R.string.input_ip));
				return;
			}
			if (TextUtils.isEmpty(PORT)) {
				ToastUtil.showToast(SmallPlateSetActivity.this,
						getResources().getString(R.string.input_port));
				return;
			}
			// All three keys are written only after both checks pass, so a failed save leaves the
			// stored values unchanged.
			PreferencesUtils.putString(SmallPlateSetActivity.this,
					PreferencesUtils.MODEL_IP, IP);
			PreferencesUtils.putString(SmallPlateSetActivity.this,
					PreferencesUtils.MODEL_PORT, PORT);
			PreferencesUtils.putString(SmallPlateSetActivity.this,
					PreferencesUtils.MODEL_TYPE, type);
			ToastUtil.showToast(SmallPlateSetActivity.this,
					getResources().getString(R.string.saved));
			finish();

			break;

		}
	}
}
