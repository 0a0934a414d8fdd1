/*
 * Keeps the right compound drawable in step with the text. updateClearIcon runs once at setup and
 * after every edit, showing the icon only when length() is above zero. onTouchEvent hit-tests
 * ACTION_UP against that drawable's bounds, consumes a tap on it, and passes every other touch to
 * the normal EditText handling.
 */
package com.selnolin.lensuncustomizpro.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * EditText with a clear (×) icon on the right, shown while it has text. Tapping the icon empties
 * the field and then calls the EditClearClick listener.
 */
public class EditTextClearable extends AppCompatEditText {

    private Drawable clearDrawable;
    private EditClearClick clearClickListener;

    public EditTextClearable(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A stock platform icon; setBounds is required because setCompoundDrawables, unlike the
        // intrinsic-bounds variant, draws with the bounds already set.
        clearDrawable = ContextCompat.getDrawable(getContext(), android.R.drawable.ic_menu_close_clear_cancel);
        if (clearDrawable != null) {
            // As tall as the text line, so the icon does not stretch the field.
            int size = (int) getTextSize();
            clearDrawable.setBounds(0, 0, size, size);
        }
        updateClearIcon();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = length() > 0 ? clearDrawable : null;
        // Left, top and bottom drawables set in layout are kept; only the right slot changes.
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        if (right != null && event.getAction() == MotionEvent.ACTION_UP) {
            // The icon area runs from the icon's left edge to the right padding.
            int iconLeft = getWidth() - getPaddingRight() - right.getBounds().width();
            if (event.getX() >= iconLeft && event.getX() <= getWidth() - getPaddingRight()) {
                // setText triggers afterTextChanged, which hides the icon before the listener
                // runs.
                setText("");
                if (clearClickListener != null) {
                    clearClickListener.editClearClickListener();
                }
                // Returning true consumes the tap, so the EditText's own touch handling is skipped
                // for this release.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setClearClickListener(EditClearClick clearClickListener) {
        this.clearClickListener = clearClickListener;
    }

    public interface EditClearClick {
        void editClearClickListener();
    }
}
