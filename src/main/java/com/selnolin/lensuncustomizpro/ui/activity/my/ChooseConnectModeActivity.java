/*
 * Shows a list of connection modes, saves the chosen one to preferences and opens the matching
 * setup screen. initData fills mList with the Wi-Fi and Bluetooth labels and setRclAdapter binds
 * them to the RecyclerView, so list position 0 means Wi-Fi and 1 means Bluetooth. After every item
 * tap the activity posts EVENT_CHANGE_CONNECT_TYPE and blanks the shared device number and version
 * strings in Consts.
 */
package com.selnolin.lensuncustomizpro.ui.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bluetooth.BluetoothService;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.ui.activity.model.BluetoothDeviceActivity;
import com.selnolin.lensuncustomizpro.ui.adapter.ChooseConnectionModeAdapter;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * <p>
 * 类描述：选择连接方式
 */
public class ChooseConnectModeActivity extends BaseActivity {

    private LinearLayout llTitleBg;
    private ImageView ivBack;
    private ImageView ivModel;
    private TextView tvTitle;
    private TextView tvTitleRight;
    private RecyclerView rvInfo;

    /**
     * Item order here fixes the positions the click handler switches on; reordering the adds would
     * change which mode each row selects.
     */
    private List<String> mList = new ArrayList<>();
    private ChooseConnectionModeAdapter chooseConnectionModeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rv);
    }

    @Override
    public void initView() {
        llTitleBg = (LinearLayout) findViewById(R.id.ll_title_bg);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivModel = (ImageView) findViewById(R.id.iv_model);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        rvInfo = (RecyclerView) findViewById(R.id.rv_info);

        changeTitle(getResources().getString(R.string.title_connector));
    }

    @Override
    public void initData() {
        ivBack.setOnClickListener(this);
        ivModel.setOnClickListener(this);

        // Labels are read from resources, so they follow the current locale while positions stay
        // fixed.
        mList.add(getResources().getString(R.string.setting_wifi));
        mList.add(getResources().getString(R.string.setting_bluetooth));

        setRclAdapter();
    }

    private void setRclAdapter() {
        // A vertical LinearLayoutManager gives one row per mode, each drawn with the item_country
        // layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        chooseConnectionModeAdapter = new ChooseConnectionModeAdapter(mContext, R.layout.item_country, mList);
        rvInfo.setLayoutManager(layoutManager);
        rvInfo.setAdapter(chooseConnectionModeAdapter);
        chooseConnectionModeAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Position is the adapter index into mList, e.g. tapping the second row gives 1
                // and stores CONNETCT_BLUE.
                switch (position) {
                    case 0:  // WIFI
                        // The mode is written before the screen is started, so anything started
                        // from here that reads CONNECTOR finds the new value.
                        PreferencesUtils.putInt(mContext, SpParam.CONNECTOR, Consts.CONNETCT_WIFI);
                        startActivity(NetWorkActivity.class);
                        startService(new Intent(mContext, BluetoothService.class));
                        break;

                    case 1:  // 蓝牙
                        PreferencesUtils.putInt(mContext, SpParam.CONNECTOR, Consts.CONNETCT_BLUE);
                        startActivity(BluetoothDeviceActivity.class);
                        break;

                    case 2:  // 串口
                        PreferencesUtils.putInt(mContext, SpParam.CONNECTOR, Consts.CONNETCT_SERIAL_LENSUN);
                        startService(new Intent(mContext, BluetoothService.class));
                        break;

                }
                // Posted for every tap, after the mode was stored, so subscribers that read
                // CONNECTOR see the new choice.
                EventBus.getDefault().post(new Event(EventCode.EVENT_CHANGE_CONNECT_TYPE));

                // Cleared after each choice so the shared strings no longer hold numbers or a
                // version from the previous connection.
                Consts.DEVICE_BACK_NUMBER = "";
                Consts.DEVICE_LOCAL_NUMBER = "";
                Consts.DEVICE_VERSION = "";
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returns false, leaving long presses unhandled.
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_model:
                // Posts the event and keeps this screen open; any navigation is up to
                // EVENT_TO_MODEL subscribers.
                EventBus.getDefault().post(new Event(EventCode.EVENT_TO_MODEL));
                break;

            default:
                break;
        }
    }
}
