/*
 * A bottom-anchored, full-width dialog for typing feedback text. onCreate inflates the layout,
 * sizes the window, and wires a text watcher and a submit button. show() also asks for the soft
 * keyboard on the text field. Each edit is forwarded to the optional DialogViewListener. Submit
 * either shows a toast when the field is empty, or hands the text to the listener and cancels the
 * dialog. The view fields are assigned only in onCreate, which Dialog runs on first show, so
 * clearText must not be called before that.
 */
package com.selnolin.lensuncustomizpro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.nohttp.ToastUtil;
import com.selnolin.lensuncustomizpro.utils.KeyboardUtil;

public class FeedbackAddDialog extends Dialog {

    /**
     * This Activity is used for inflation, the window service, string resources and the toast.
     */
    private Activity mContext;
    private DialogViewListener listener;

    private EditText etContent;
    private TextView tvSubmit;
    private TextView tvNum;

    public void setDialogViewListener(DialogViewListener listener) {
        this.listener = listener;
    }

    public FeedbackAddDialog(Activity context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_feedback_add,
                null));

        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setBackgroundDrawableResource(R.color.transparent);
        // The window resizes when the soft keyboard opens instead of panning, so the
        // bottom-anchored input area sits above the keyboard.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);
        // Clearing the decor view's padding lets the width set below really span the display from
        // edge to edge.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager m = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The width is the full display width in pixels, and the height wraps the content.
        lp.width = m.getDefaultDisplay().getWidth();
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        etContent = findViewById(R.id.et_content);
        tvSubmit = findViewById(R.id.tv_submit);
        tvNum = findViewById(R.id.tv_num);

        // The counter starts hidden, but onTextChanged keeps updating its text anyway.
        tvNum.setVisibility(View.GONE);

        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, 12 typed characters show "12/400"; this label alone does not cap
                // the input at 400.
                tvNum.setText(s.length() + "/400");
                if (listener != null) {
                    listener.setTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TextUtils.isEmpty only rejects zero length, so text made only of spaces passes
                // and is submitted.
                if (TextUtils.isEmpty(etContent.getText().toString())) {
                    ToastUtil.showToast(mContext, mContext.getResources().getString(R.string
                            .please_enter_feedback_content));
                } else {
                    if (listener != null) {
                        listener.setSureClick(etContent.getText().toString());
                    }

                    // The dialog closes after the listener has the text, but the text stays in the
                    // field; callers can reset it with clearText.
                    cancel();
                }
            }
        });
    }

    /**
     * This needs onCreate to have run; before that, etContent is still null.
     */
    public void clearText() {
        etContent.setText("");
    }

    @Override
    public void show() {
        super.show();
        // The keyboard is requested only after super.show() has put the dialog, and therefore the
        // field, on screen.
        KeyboardUtil.popInputMethod(etContent);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface DialogViewListener {
        void setSureClick(String remark);

        void setTextChange(String remark);
    }
}
