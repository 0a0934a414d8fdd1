/*
 * Lists the user's QR-code scan records in a vertical RecyclerView, choosing one of two endpoints
 * from the "type" intent extra. initData reads the type, builds the adapter over mList, and then
 * sends the request. Its success callback clears and refills that same list and notifies the
 * adapter. The model icon posts EVENT_TO_MODEL, and back closes the screen.
 */
package com.selnolin.lensuncustomizpro.ui.activity.my;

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
import com.selnolin.lensuncustomizpro.bean.MyQrcodeRecordBean;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpListener;
import com.selnolin.lensuncustomizpro.nohttp.HttpConfig;
import com.selnolin.lensuncustomizpro.ui.adapter.MyQrcodeAdapter;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyScanRecordActivity extends BaseActivity {

    private LinearLayout llTitleBg;
    private ImageView ivBack, ivModel;
    private TextView tvTitle, tvTitleRight;
    private RecyclerView rclQrcodeRecord;
    /**
     * The adapter is built over this list, and both callbacks refill it in place and then call
     * notifyDataSetChanged.
     */
    private List<MyQrcodeRecordBean.DataBean> mList = new ArrayList<MyQrcodeRecordBean.DataBean>();
    private MyQrcodeAdapter myQrcodeAdapter;
    /**
     * 0, the default and what MyMaterialCount2Activity's rl_record sends, loads print records. Any
     * other value loads all records.
     */
    private int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_scan_record);
    }

    @Override
    public void initView() {

        llTitleBg = (LinearLayout) findViewById(R.id.ll_title_bg);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivModel = (ImageView) findViewById(R.id.iv_model);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        rclQrcodeRecord = (RecyclerView) findViewById(R.id.rcl_qrcode_record);


        // The model icon gets its own listener here, while the back button goes through onClick.
        ivModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Event<>(EventCode.EVENT_TO_MODEL));
            }
        });


        changeTitle(getResources().getString(R.string.title_material));
    }

    @Override
    public void initData() {
        ivBack.setOnClickListener(this);
        type = getIntent().getIntExtra("type", 0);
        // The adapter is created before either request is sent, so myQrcodeAdapter is already set
        // when a success callback calls notifyDataSetChanged.
        initRclAdapter();

        // For example, MyMaterialCountActivity sends type 1, which takes the else branch and calls
        // scan_code_record.
        if (type==0){
            httpMyQrcodePrintRecord();
        }else {
            httpMyQrcodeRecord();
        }



    }

    /**
     * The layout manager is set before the adapter, and each row uses item_my_scan_record.
     */
    private void initRclAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rclQrcodeRecord.setLayoutManager(manager);
        myQrcodeAdapter = new MyQrcodeAdapter(mContext, R.layout.item_my_scan_record, mList);
        rclQrcodeRecord.setAdapter(myQrcodeAdapter);
    }


    @Override
    public void onClick(View view) {
        // Only the back button is handled, and it just closes the screen.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }


    /**
     * 二维码浏览记录 (所有)
     */
    private void httpMyQrcodeRecord() {
        // Fetches the full scan record list for the uid stored in preferences.
        mRequest = HttpConfig.noHttpRequest(HttpConfig.scan_code_record, Consts.POST);
        mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID, ""));

        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpListener<MyQrcodeRecordBean>(true, MyQrcodeRecordBean.class) {
            @Override
            public void doWork(MyQrcodeRecordBean result, String responseStr) {

                // Clearing first makes a repeated load replace the rows instead of appending to
                // them.
                mList.clear();
                mList.addAll(result.getData());
                myQrcodeAdapter.notifyDataSetChanged();

            }

            @Override
            public void doError(int what, String result) {
            }
        }, true, true);
    }

    /**
     * 二维码浏览记录 (打印)
     */
    private void httpMyQrcodePrintRecord() {
        // Fetches the print record list for the same uid. The result type matches the full list,
        // so the same adapter rows display it.
        mRequest = HttpConfig.noHttpRequest(HttpConfig.scan_code_record_print, Consts.POST);
        mRequest.add("uid", PreferencesUtils.getString(mContext, SpParam.USER_ID, ""));

        CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpListener<MyQrcodeRecordBean>(true, MyQrcodeRecordBean.class) {
            @Override
            public void doWork(MyQrcodeRecordBean result, String responseStr) {
                // The list is replaced in the same way as in httpMyQrcodeRecord, and the adapter
                // is then told to redraw.
                mList.clear();
                mList.addAll(result.getData());
                myQrcodeAdapter.notifyDataSetChanged();

            }

            // On failure the list keeps its current rows, which are empty on first load.
            @Override
            public void doError(int what, String result) {
            }
        }, true, true);
    }


}
