/*
 * Shows a centered dialog that closes on an outside tap and reveals at most one of three prepared
 * sections, chosen by the cut_remark value passed to the constructor. The window is 80% of the
 * screen width with wrapped height, so a 1080 px wide screen gives (int)(1080 * 0.8) = 864 px. All
 * view lookups and the section choice happen in onCreate, so cut_remark must be set at
 * construction.
 */
package com.selnolin.lensuncustomizpro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;

public class QiemoDialog extends Dialog {
    Context context;
    private LinearLayout llQiemoRight5, llQiemoRight3, llQiemoRight5Right3;
    private TextView tvSure;
    private DialogViewListener listener;

    /**
     * Picks the visible section in onCreate: 1, 2 and 3 each map to one section, and any other
     * value leaves all three hidden.
     */
    private int cut_remark;

    public void setDialogViewListener(DialogViewListener listener){
        this.listener = listener;
    }

    public QiemoDialog(Context context, int themeResId, int cut_remark) {
        super(context,themeResId);
        this.context=context;
        this.cut_remark = cut_remark;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_qiemo, null));

        // 获取Dialog窗口
        Window window = getWindow();

        // 居中显示
        window.setGravity(Gravity.CENTER);

        // Lets the window resize when the soft keyboard opens instead of being covered by it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 去掉DecorView内边距
        View v = window.getDecorView();
        v.setPadding(0, 0, 0, 0);

        // 点击Dialog外部消失
        setCanceledOnTouchOutside(true);

        // 获得窗体的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        // 窗口宽度为屏幕宽度的80%
        lp.width = (int) (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth() * 0.8);
        // 窗口高度自适应
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // 将属性设置给窗体
        window.setAttributes(lp);

        llQiemoRight5 = (LinearLayout) findViewById(R.id.ll_qiemo_right5);
        llQiemoRight3 = (LinearLayout) findViewById(R.id.ll_qiemo_right3);
        llQiemoRight5Right3 = (LinearLayout) findViewById(R.id.ll_qiemo_right5_right3);
        tvSure = (TextView) findViewById(R.id.tv_sure);

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the callback runs, so the listener sees it
                // already closing; with no listener set the tap only closes it.
                cancel();
                if (listener != null) listener.onListSureClick(v);
            }
        });

        // All three sections are hidden first, whatever the layout defaults are, so the switch
        // below only has to turn one on.
        llQiemoRight5.setVisibility(View.GONE);
        llQiemoRight3.setVisibility(View.GONE);
        llQiemoRight5Right3.setVisibility(View.GONE);
        switch (cut_remark){
            case 1:
                llQiemoRight5.setVisibility(View.VISIBLE);
                break;
            case 2:
                llQiemoRight5Right3.setVisibility(View.VISIBLE);
                break;
            case 3:
                llQiemoRight3.setVisibility(View.VISIBLE);
                break;
        }
    }

    public interface DialogViewListener{
        void onListSureClick(View view);
    }
}
