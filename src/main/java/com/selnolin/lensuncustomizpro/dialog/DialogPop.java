/*
 * A centered popup dialog built on BasePopupWindow, with a title, a message, and confirm and
 * cancel buttons, all looked up in the layout that onCreateContentView inflates. The fluent
 * setters return the same instance so callers can chain them before showing the popup. Each setter
 * leaves the layout's default in place when given a null string or a zero resource id. A click on
 * either button first notifies the optional ViewClickListener and then dismisses the popup.
 */
package com.selnolin.lensuncustomizpro.dialog;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;

import razerdp.basepopup.BasePopupWindow;

public class DialogPop extends BasePopupWindow implements View.OnClickListener {

    private ViewClickListener listener;

    private TextView title;
    private TextView content;
    private TextView ok;
    private TextView cancel;

    public DialogPop(Context context) {
        super(context);
        title = findViewById(R.id.title);
        content = findViewById(R.id.content);
        ok = findViewById(R.id.ok);
        cancel = findViewById(R.id.cancel);

        // Only the ok and cancel views get this class as click listener; the title and content
        // views take no clicks here.
        setViewClickListener(this, ok, cancel);
        setPopupGravity(Gravity.CENTER);

        // Touching outside does not close the popup, so it normally closes through one of the two
        // buttons.
        setAllowDismissWhenTouchOutside(false);
    }

    public DialogPop setCancel(@ColorRes int cancelId) {
        if (0 != cancelId) {
            cancel.setBackgroundResource(cancelId);
        }
        return this;
    }

    public DialogPop setTitle(String titleStr) {
        if (null != titleStr) {
            title.setText(titleStr);
        }
        return this;
    }

    public DialogPop setContent(String contentStr) {
        if (null != contentStr) {
            content.setText(contentStr);
        }
        return this;
    }

    /**
     * This setContent overload changes the message's text size, not its text;
     * TextView.setTextSize(float) reads the value as scaled pixels.
     */
    public DialogPop setContent(float size) {
        content.setTextSize(size);
        return this;
    }

    public DialogPop setContentColor(@ColorRes int contentColor) {
        if (0 != contentColor) {
            // The resource id is resolved to a color int through Resources.getColor, so callers
            // must pass an id such as R.color.x, not a raw ARGB value.
            content.setTextColor(content.getResources().getColor(contentColor));
        }
        return this;
    }
    public DialogPop setConfirmText(String confirmText) {
        if (null != confirmText) {
            ok.setText(confirmText);
        }
        return this;
    }

    @Override
    public View onCreateContentView() {
        return createPopupById(R.layout.dialog_popup);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, so the two buttons share this handler; any other id does nothing.
        switch (v.getId()){
            case R.id.cancel:
                if (null != listener) {
                    listener.cancel(v);
                }
                dismiss();
                break;
            case R.id.ok:
                if (null != listener) {
                    listener.confirm(v);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public interface ViewClickListener {
        void confirm(View view);

        void cancel(View view);
    }

    /**
     * Returning null supplies no dismiss animation for this popup.
     */
    @Override
    protected Animation onCreateDismissAnimation() {
        return null;
    }

    /**
     * The listener can be set or replaced at any time before a click; with null, the buttons still
     * dismiss the popup but report nothing.
     */
    public DialogPop setClickListener(ViewClickListener listener) {
        this.listener = listener;
        return this;
    }
}
