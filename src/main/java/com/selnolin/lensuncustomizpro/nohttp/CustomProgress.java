/*
 * Custom loading dialog tied to an Activity. onCreate inflates the progress_custom layout and
 * finds the spinner image and the message text. Each window focus change restarts the spinner
 * animation on that image, using a linear interpolator so the spinner turns at constant speed.
 */
package com.selnolin.lensuncustomizpro.nohttp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;

public class CustomProgress extends Dialog {
    public TextView Tvmessage;
    public ImageView imageView;
    public Activity context;

    public CustomProgress(Activity context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with the Activity; it replaces any content view that was set before the dialog
        // is shown.
        setContentView(LayoutInflater.from(context).inflate(R.layout.progress_custom, null));
        imageView = (ImageView) findViewById(R.id.spinnerImageView);
        Tvmessage = (TextView) findViewById(R.id.message);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both focus gain and focus loss and reloads the animation each time. imageView is
        // already set, because onCreate runs before the window first gets focus.
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.spinner);
        hyperspaceJumpAnimation.setInterpolator(new LinearInterpolator());
        imageView.setAnimation(hyperspaceJumpAnimation);
        imageView.startAnimation(hyperspaceJumpAnimation);
    }

    // 填充信息
    public void setTitle(String message) {
        // Tvmessage stays null until onCreate runs, so calling this before the dialog is first
        // shown changes nothing.
        if (Tvmessage != null) {
            Tvmessage.setText(message);
        }
    }
}
