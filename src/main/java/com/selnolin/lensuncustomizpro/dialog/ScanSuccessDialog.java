/*
 * Shows a centered confirmation dialog, 80% of the screen wide with wrapped height, whose only
 * exit is its confirm text. Tapping it cancels the dialog and then, if a DialogViewListener was
 * registered, passes the tapped view to that listener.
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

public class ScanSuccessDialog extends Dialog {
    Context context;
    private TextView tvSure;
    private DialogViewListener listener;

    public void setDialogViewListener(DialogViewListener listener){
        this.listener = listener;
    }

    public ScanSuccessDialog(Context context, int themeResId) {
        super(context,themeResId);
        this.context=context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_scan_success, null));

        // 获取Dialog窗口
        Window window = getWindow();

        // 居中显示
        window.setGravity(Gravity.CENTER);

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 去掉DecorView内边距
        View v = window.getDecorView();
        v.setPadding(0, 0, 0, 0);

        // 点击外部及返回键都不能关闭Dialog
        setCanceledOnTouchOutside(false);
        // With cancelable also false, the dialog stays up until tvSure is tapped; a 720 px wide
        // screen gives (int)(720 * 0.8) = 576 px of width.
        setCancelable(false);

        // 获得窗体的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        // 窗口宽度为屏幕宽度的80%
        lp.width = (int) (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth() * 0.8);
        // 窗口高度自适应
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // 将属性设置给窗体
        window.setAttributes(lp);

        tvSure = (TextView) findViewById(R.id.tv_sure);

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing happens before the callback, so the listener runs with the dialog
                // already cancelled; with no listener set the tap only closes it.
                cancel();
                if (listener != null) listener.onListSureClick(v);
            }
        });
    }

    public interface DialogViewListener{
        void onListSureClick(View view);
    }
}
