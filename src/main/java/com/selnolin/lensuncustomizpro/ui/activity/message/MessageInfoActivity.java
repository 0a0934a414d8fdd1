/*
 * Shows the detail of a single message. initView takes the message ID and TYPE from the activity
 * bundle and wires up the back and model icons. initData then uses TYPE to choose one of two POST
 * endpoints, sends the ID, and fills the title, time and content views only when the reply code is
 * "1". Because initData reads type and id, initView must run first. The model icon leaves this
 * screen for MainActivity after writing a shared index.
 */
package com.selnolin.lensuncustomizpro.ui.activity.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.MessageInfoBean;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.ui.activity.main.MainActivity;
import com.yolanda.nohttp.NoHttp;

import org.json.JSONObject;

public class MessageInfoActivity extends BaseActivity {

    private TextView tvMessageTitle, tvMessageTime, tv_message_content;
    private ImageView ivBack, ivModel;
    private String type, id;
    private Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);
    }

    @Override
    public void initView() {
        ivBack = findViewById(R.id.iv_back);
        ivModel = findViewById(R.id.iv_model);
        tvMessageTitle = findViewById(R.id.tv_message_title);
        tvMessageTime = findViewById(R.id.tv_message_time);
        tv_message_content = findViewById(R.id.tv_message_content);
        bundle = getBundle();
        // Either key may be absent. A null TYPE makes the equals call in initData throw, which the
        // outer catch swallows, so no request is sent.
        id = bundle.getString("ID");
        type = bundle.getString("TYPE");
        changeTitle(getResources().getString(R.string.details));

        ivBack.setOnClickListener(this);
        ivModel.setOnClickListener(this);
    }

    @Override
    public void initData() {
        try {
            // TYPE "1" selects user/notice_detail, and any other value, such as "2", selects
            // index/detail. Both endpoints receive the same single "id" parameter.
            if (type.equals("1")) {
                mRequest = NoHttp.createStringRequest(HttpIP.IP + "user/notice_detail", Consts.POST);
            } else {
                mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/detail", Consts.POST);
            }

            mRequest.add("id", id);

            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<MessageInfoBean>(mContext, true, MessageInfoBean.class) {
                @Override
                public void doWork(MessageInfoBean data, String code) {
                    try {
                        // Any code other than "1" leaves the three text views as the layout
                        // defines them. A failure while reading the reply is swallowed by the
                        // catch below, possibly after the title has already been set.
                        if (TextUtils.equals("1", code)) {

                            tvMessageTitle.setText(data.getData().getTitle());
                            tvMessageTime.setText(data.getData().getCreate_time());
                            tv_message_content.setText(data.getData().getContent());
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFinally(JSONObject object, String code, boolean ok) {
                    super.onFinally(object, code, ok);
                }
            }, true, true);
        } catch (Exception e) {

        }


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_model:
                // The shared static is written before MainActivity is launched, so it already
                // holds 2 when that activity comes forward.
                Consts.Main_index = 2;
                Intent intent = new Intent(mContext, MainActivity.class);
                // CLEAR_TOP closes any activities stacked above an existing MainActivity, and
                // finish() below also removes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
        }
    }
}
