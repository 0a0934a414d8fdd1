/*
 * Shows an update prompt with the version text and two controls, a close icon and an update text.
 * Both controls report to one caller-supplied click listener, which must tell them apart by view.
 * The close icon is made visible only when isUpdate is not 1.
 */
package com.selnolin.lensuncustomizpro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;

public class UpdateDialog extends Dialog {
    private Activity activity;
    private int isUpdate;
    private String version;
    private String url;
    private TextView tvVersion;
    private ImageView ivDismiss;
    private TextView tvUpdate;
    private View.OnClickListener mClickListener;

    public UpdateDialog(Context context, int theme, int isUpdate, String url, String version, View.OnClickListener clickListener) {
        super(context, theme);
        // The cast throws ClassCastException unless the given context is an Activity.
        activity = (Activity) context;
        this.isUpdate = isUpdate;
        this.url = url;
        this.version = version;
        mClickListener = clickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        initView();
    }


    /**
     * Must run after setContentView, because the findViewById lookups need the inflated layout.
     */
    private void initView() {
        tvVersion = (TextView) findViewById(R.id.tv_version);
        ivDismiss = (ImageView) findViewById(R.id.iv_dismiss);
        tvUpdate = (TextView) findViewById(R.id.tv_update);
        tvVersion.setText(version);
        // 非强制更新时显示关闭按钮
        if (isUpdate != 1) ivDismiss.setVisibility(View.VISIBLE);
        ivDismiss.setOnClickListener(mClickListener);
        tvUpdate.setOnClickListener(mClickListener);
    }
}
