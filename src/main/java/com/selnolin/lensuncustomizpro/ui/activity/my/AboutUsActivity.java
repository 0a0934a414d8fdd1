/*
 * Loads a document's HTML from the server and shows it in a WebView created at runtime, with a
 * title and document type taken from the launching bundle. initView reads "TYPE" and "TITLE" and
 * finds the views; initData picks a language code from preferences, posts type and lang_type to
 * index/document, and on a "1" reply replaces the contents of llWeb with a new WebView. The llView
 * loading panel is shown when the request starts and hidden by page progress, a non-"1" code, or
 * the request's final callback.
 */
package com.selnolin.lensuncustomizpro.ui.activity.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.base.BaseActivity;
import com.selnolin.lensuncustomizpro.bean.Event;
import com.selnolin.lensuncustomizpro.bean.WebBean;
import com.selnolin.lensuncustomizpro.common.Consts;
import com.selnolin.lensuncustomizpro.common.EventCode;
import com.selnolin.lensuncustomizpro.common.HttpIP;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.nohttp.CallServer;
import com.selnolin.lensuncustomizpro.nohttp.CustomHttpLensunListener;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.selnolin.lensuncustomizpro.utils.WebUtil;
import com.yolanda.nohttp.NoHttp;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * <p>
 * 类描述：关于框架的关于
 */
public class AboutUsActivity extends BaseActivity {

    private LinearLayout llTitleBg;
    private ImageView ivBack;
    private ImageView ivModel;
    private TextView tvTitle;
    private TextView tvTitleRight;
    private LinearLayout llWeb;

    private Bundle bundle;
    /**
     * Document type sent as the "type" parameter; Bundle.getInt yields 0 when "TYPE" is absent.
     */
    private int type;
    private LinearLayout llView;
    private ProgressBar progressBar;

    /**
     * Defaults to 2, which also covers any stored language value outside "1" to "6".
     */
    int lang_type = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }

    @Override
    public void initView() {
        llTitleBg = (LinearLayout) findViewById(R.id.ll_title_bg);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivModel = (ImageView) findViewById(R.id.iv_model);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        llWeb = (LinearLayout) findViewById(R.id.ll_web);
        llView = (LinearLayout) findViewById(R.id.ll_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        ivModel.setVisibility(View.GONE);
        hideControlLayout();

        bundle = getBundle();
        type = bundle.getInt("TYPE");
        changeTitle(bundle.getString("TITLE"));

        ivBack.setOnClickListener(this);
        ivModel.setOnClickListener(this);
    }

    @Override
    public void initData() {

        // Falls back to "1" when no language is stored; only "2" maps to lang_type 3, and every
        // other listed value maps to 2, e.g. "5" gives 2.
        String language = PreferencesUtils.getString(mContext, SpParam.LANGUAGE, "1");

        if (language.equals("1")) {
            lang_type = 2;
        } else if (language.equals("2")) {
            lang_type = 3;
        } else if (language.equals("3")) {
            lang_type = 2;
        } else if (language.equals("4")) {
            lang_type = 2;
        } else if (language.equals("5")) {
            lang_type = 2;
        } else if (language.equals("6")) {
            lang_type = 2;
        }

        try {
            llView.setVisibility(View.VISIBLE);
            // Reuses the inherited mRequest field, so the request built here replaces whatever it
            // held before.
            mRequest = NoHttp.createStringRequest(HttpIP.IP + "index/document", Consts.POST);
            mRequest.add("type", type);
            mRequest.add("lang_type", lang_type);

            CallServer.getRequestInstance().add(mContext, 0, mRequest, new CustomHttpLensunListener<WebBean>(mContext, true, WebBean.class) {
                @Override
                public void doWork(WebBean webBean, String code) {
                    try {
                        // The content is shown only when the server code is "1"; any other code
                        // just hides the loading panel and leaves llWeb as it was.
                        if (TextUtils.equals("1", code)) {
                            // 新建一个WebView
                            WebView wv = new WebView(mContext);
                            wv.setHorizontalScrollBarEnabled(false);//水平不显示
                            wv.setVerticalScrollBarEnabled(false); //垂直不显示
                            // LOAD_NO_CACHE makes the WebView fetch resources from the network
                            // each time instead of from its cache.
                            wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                            //设置内容并显示
                            wv.loadDataWithBaseURL(null, WebUtil.getHtmlData(webBean.getData().getContent()), "text/html", "utf-8", null);
                            wv.setWebChromeClient(new WebChromeClient() {
                                @Override
                                public void onProgressChanged(WebView view, int newProgress) {
                                    // Tracks rendering: below 100 the panel is shown again, even
                                    // after onFinally hid it, and it disappears once the page
                                    // reports 100.
                                    if (newProgress == 100) {
                                        llView.setVisibility(View.GONE);
                                    } else {
                                        llView.setVisibility(View.VISIBLE);
                                    }
                                    super.onProgressChanged(view, newProgress);
                                }
                            });
                            // Clearing first keeps a single WebView in llWeb if this callback runs
                            // more than once.
                            llWeb.removeAllViews();
                            llWeb.addView(wv);
                        } else {
                            llView.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFinally(JSONObject jsonObject, String code, boolean mNetIsOk) {
                    super.onFinally(jsonObject, code, mNetIsOk);
                    // Hides the panel whatever the code or network state; while a page is still
                    // rendering, the progress callback may show it again.
                    llView.setVisibility(View.GONE);
                }
            }, true, false);
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_model:
                EventBus.getDefault().post(new Event(EventCode.EVENT_TO_MODEL));
                break;

            default:
                break;
        }
    }

}
