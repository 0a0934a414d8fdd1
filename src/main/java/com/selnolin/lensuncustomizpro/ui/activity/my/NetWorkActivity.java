/*
 * Lets the user view, edit, reset or save the device's network address, port and mode (STA or AP),
 * and open the device's own web page over Wi-Fi. initView looks up the views and wires the
 * listeners. initData then loads the stored values into the fields and widgets, so it needs the
 * views to exist first. onClick routes each tap. Reset and save both write the same three
 * preference keys that SmallPlateSetActivity reads and writes, so a change made on either screen
 * shows up on the other.
 */
package com.selnolin.lensuncustomizpro.ui.activity.my;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;

import org.greenrobot.eventbus.EventBus;

public class NetWorkActivity extends BaseActivity {

	private ImageView ivModel;
	private TextView tvTitleRight;
	private ImageView ivBack;
	private EditText et_ip;
	private EditText et_port;
	/**
	 * Starting values only. initData replaces both with the stored values, or with empty strings
	 * if nothing is stored.
	 */
	String IP = "192.168.2.1";// IP地址
	String PORT = "9100";// 端口号

	private RadioGroup rg_type;
	private RadioButton rb_sta;
	private RadioButton rb_ap;
	private RelativeLayout rl_select;
	private RelativeLayout rl_set;
	private RelativeLayout rl_reboot;
	private RelativeLayout rl_save;

	/**
	 * Kept in step with the radio group by the listener set in initData, and written to
	 * preferences on save or reset.
	 */
	String type = "0";// 0: STA; 1: AP

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network);
	}

	@Override
	public void initView() {

		ivModel = (ImageView) findViewById(R.id.iv_model);
		ivModel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posts the event to the default EventBus. What happens next depends on whichever
				// subscribers are registered.
				EventBus.getDefault().post(new Event<>(EventCode.EVENT_TO_MODEL));
			}
		});
		tvTitleRight = (TextView) findViewById(R.id.tv_title_right);
		ivBack = (ImageView) findViewById(R.id.iv_back);
		rl_select = (RelativeLayout) findViewById(R.id.rl_select);
		rl_set = (RelativeLayout) findViewById(R.id.rl_set);
		rl_reboot = (RelativeLayout) findViewById(R.id.rl_reboot);
		rl_save = (RelativeLayout) findViewById(R.id.rl_save);
		et_ip = (EditText) findViewById(R.id.et_ip);
		et_port = (EditText) findViewById(R.id.et_port);
		rg_type = (RadioGroup) findViewById(R.id.rg_type);
		rb_sta = (RadioButton) findViewById(R.id.rb_sta);
		rb_ap = (RadioButton) findViewById(R.id.rb_ap);

		// title
		changeTitle(getResources().getString(R.string.netset));
		tvTitleRight.setText(getResources().getString(R.string.smallPlate));
		// The title's right-hand action is hidden here, but its listener below still routes a tap
		// to SmallPlateSetActivity.
		tvTitleRight.setVisibility(View.GONE);

		// listener
		tvTitleRight.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		rl_select.setOnClickListener(this);
		rl_set.setOnClickListener(this);
		rl_reboot.setOnClickListener(this);
		rl_save.setOnClickListener(this);

		et_ip.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus){
				// Clears the hint while the field has focus and restores it when focus leaves, so
				// the hint shows only in an unfocused field.
				if (hasFocus) {
					et_ip.setHint(null);
				} else {
					et_ip.setHint(getResources().getString(R.string.login_input_ip));
				}
			}
		});
		et_port.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					et_port.setHint(null);
				} else {
					et_port.setHint(getResources().getString(R.string.login_input_no));
				}
			}
		});
	}

	@Override
	public void initData() {

		// Registered before the stored type is applied below, so the setChecked call there also
		// runs this listener and sets type again to match the checked button.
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

		IP =  PreferencesUtils.getString(this, PreferencesUtils.MODEL_IP, "");
		PORT =  PreferencesUtils.getString(this, PreferencesUtils.MODEL_PORT, "");
		// A stored value other than "0" falls to the else branch. For example, "2" checks the AP
		// button, and the listener then turns type into "1".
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
		case R.id.tv_title_right:
			startActivity(SmallPlateSetActivity.class);
			break;
		case R.id.rl_select:
			netSelect();
			break;
		case R.id.rl_set:
			netSet();
			break;
		case R.id.rl_reboot:
			// Reset writes the fixed defaults to preferences and closes the screen. It does not
			// update the edit fields, since the screen finishes right away.
			IP = "192.168.2.1";// IP地址
			PORT = "9100";// 端口号
			type = "0";
			PreferencesUtils.putString(NetWorkActivity.this,
					PreferencesUtils.MODEL_IP, IP);
			PreferencesUtils.putString(NetWorkActivity.this,
					PreferencesUtils.MODEL_PORT, PORT);
			PreferencesUtils.putString(NetWorkActivity.this,
					PreferencesUtils.MODEL_TYPE, type);
			ToastUtil.showToast(NetWorkActivity.this,
					getResources().getString(R.string.reset));
			finish();
			break;
		case R.id.rl_save:
			// Takes the values from the edit fields, not from the fields loaded in initData, so
			// unsaved edits are what get stored.
			IP = et_ip.getText().toString();
			PORT = et_port.getText().toString();
			// Stops at the first empty field, with a message, and nothing is written. Only
			// emptiness is checked; the format of the IP or port is not.
			if (TextUtils.isEmpty(IP)) {
				ToastUtil.showToast(NetWorkActivity.this,
						getResources().getString(R.string.input_ip));
				return;
			}
			if (TextUtils.isEmpty(PORT)) {
				ToastUtil.showToast(NetWorkActivity.this,
						getResources().getString(R.string.input_port));
				return;
			}
			PreferencesUtils.putString(NetWorkActivity.this,
					PreferencesUtils.MODEL_IP, IP);
			PreferencesUtils.putString(NetWorkActivity.this,
					PreferencesUtils.MODEL_PORT, PORT);
			PreferencesUtils.putString(NetWorkActivity.this,
					PreferencesUtils.MODEL_TYPE, type);
			ToastUtil.showToast(NetWorkActivity.this,
					getResources().getString(R.string.saved));
			// Starts BluetoothService after the new settings are stored, so the service starts
			// after the new values are in place.
			startService(new Intent(mContext, BluetoothService.class));
			finish();
			break;

		}
	}

	/**
	 * 设置wifi：跳转至设置界面
	 * 
	 */
	private void netSelect() {
		// 判断设备版本
		Intent intent = new Intent();
		// Picks the Settings component by API level. Devices at Honeycomb (API 11) or later get
		// the Settings$WifiSettingsActivity class; older ones get the wifi.WifiSettings class.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.setClassName("com.android.settings",
					"com.android.settings.Settings$WifiSettingsActivity");
		} else {
			intent.setClassName("com.android.settings",
					"com.android.settings.wifi.WifiSettings");
		}
		startActivity(intent);
	}

	/**
	 * 已连接wifi时，跳转设备网页
	 */
	private void netSet() {
		IP = et_ip.getText().toString();
		PORT = et_port.getText().toString();
		// Both fields must be non-empty, just as when saving, but the values are not written to
		// preferences here.
		if (TextUtils.isEmpty(IP)) {
			ToastUtil.showToast(NetWorkActivity.this,
					getResources().getString(R.string.input_ip));
			return;
		}
		if (TextUtils.isEmpty(PORT)) {
			ToastUtil.showToast(NetWorkActivity.this,
					getResources().getString(R.string.input_port));
			return;
		}
		if (isWifiConnect()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://" + IP + "/"));
			startActivity(intent);
		} else {
			Toast.makeText(getApplication(),
                    getResources().getString(R.string.check_network)
					, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns the connected state of the Wi-Fi network only, so a phone on mobile data alone
	 * counts as not connected.
	 */
	public boolean isWifiConnect() {
		ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi.isConnected()) {
			return true;
		} else {
			return false;
		}
	}

}
