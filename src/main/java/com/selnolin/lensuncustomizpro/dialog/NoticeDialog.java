/*
 * A centered, modal notice that renders a given HTML string in a web view and closes through its
 * confirm button. The content string is stored at construction and used once in onCreate. There
 * the window is sized to 85% of the display width, and a MyWebView capped at 60% of the display
 * height is built and put into the container. Pressing the button tells the optional listener
 * first and then cancels the dialog.
 */
package com.selnolin.lensuncustomizpro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.ui.views.MyWebView;
import com.selnolin.lensuncustomizpro.utils.WebUtil;

public class NoticeDialog extends Dialog {

    private Activity mContext;
    private String content;
    private DialogViewListener listener;

    private TextView tvTitle;
    private LinearLayout llWeb;
    private TextView btnSure;

    public void setDialogViewListener(DialogViewListener listener) {
        this.listener = listener;
    }

    public NoticeDialog(Activity context, int theme, String content) {
        super(context, theme);
        this.mContext = context;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_notice, null));

        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        // Neither outside touches nor the back key close the dialog, so the confirm button is the
        // user's way out.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager m = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // For example, a 1080-pixel-wide display gives (int)(1080 * 0.85f) = 918 pixels.
        lp.width = (int) (m.getDefaultDisplay().getWidth() * 0.85f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        tvTitle = findViewById(R.id.tv_title);
        llWeb = findViewById(R.id.ll_web);
        btnSure = findViewById(R.id.btn_sure);

        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSureClick();
                }
                // The listener runs before cancel(), while the dialog is still showing.
                cancel();
            }
        });

        // The web view is created in code rather than in the layout, so a new instance is built on
        // each creation of the dialog.
        final MyWebView webView = new MyWebView(mContext);
        // For example, a 1920-pixel-tall display passes (int)(1920 * 0.6f) = 1152 to setMaxHeight.
        webView.setMaxHeight((int) (m.getDefaultDisplay().getHeight() * 0.6f));
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // LOAD_NO_CACHE makes the web view skip its cache for any resources the HTML refers to.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The content is wrapped by WebUtil.getHtmlData and loaded with a null base URL, as UTF-8
        // text/html.
        webView.loadDataWithBaseURL(null, WebUtil.getHtmlData(content), "text/html",
                "utf-8", null);

        // The container is cleared so that it holds only this one web view.
        llWeb.removeAllViews();
        llWeb.addView(webView);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface DialogViewListener {
        void onSureClick();
    }
}
