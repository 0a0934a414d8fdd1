/*
 * Shows a consent dialog, about 85% by 70% of the screen, that neither the back key nor an outside
 * tap can close, and presents the usage and privacy terms as one styled text. The text is built
 * from twelve colored spans, two of which are tappable links that open AboutUsActivity with TYPE
 * and TITLE extras. Declining finishes the host Activity and exits the process. Accepting notifies
 * the optional DialogViewListener, stores SpParam.IS_LOCATION_TIPS as 1 in preferences and closes
 * the dialog.
 */
package com.selnolin.lensuncustomizpro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.ui.activity.my.AboutUsActivity;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;

public class RuleDialog extends Dialog {
    /**
     * Typed as an Activity, not a plain Context, because the decline button calls finish on it and
     * the link spans start activities from it.
     */
    private Activity mContext;

    private TextView tvTitle, tvContent, tvCancle, btnSure;
    private DialogViewListener listener;
    /**
     * Rebuilt on each link tap, so it holds only the extras of the most recent tap.
     */
    private Bundle bundle;

    public void setDialogViewListener(DialogViewListener listener){
        this.listener = listener;
    }

    public RuleDialog(Activity context, int themeResId) {
        super(context,themeResId);
        this.mContext = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.dialog_rule, null));

        // 获取Dialog窗口
        Window window = getWindow();
        // 居中显示
        window.setGravity(Gravity.CENTER);
        // A transparent window background leaves only the inflated layout's own drawing visible.
        window.setBackgroundDrawableResource(R.color.transparent);

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 去掉DecorView内边距
        View v = window.getDecorView();
        v.setPadding(0, 0, 0, 0);

        // 点击外部及返回键都不能关闭Dialog
        setCanceledOnTouchOutside(false);
        // Together with the line above, neither an outside tap nor the back key closes the dialog,
        // so the two buttons are the only way out.
        setCancelable(false);

        // 获得窗体的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        // 窗口宽高按屏幕比例设置
        WindowManager m = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Unlike the dialogs that wrap their height, both sizes are fixed here: a 1080 x 1920
        // screen gives (int)(1080 * 0.85) = 918 by (int)(1920 * 0.7) = 1344 pixels.
        lp.width = (int) (m.getDefaultDisplay().getWidth() * 0.85);
        lp.height = (int) (m.getDefaultDisplay().getHeight() * 0.7f);

        // 将属性设置给窗体
        window.setAttributes(lp);

        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        btnSure = findViewById(R.id.btn_sure);
        tvCancle = findViewById(R.id.tv_cancle);


        // getAppName returns null when the label lookup fails, and string concatenation would then
        // print the word null.
        SpannableString span0 = new SpannableString("Welcome to " + getAppName(mContext) + " app\n\n");
        // Each plain piece gets the same grey across its whole length; every SpannableString is
        // styled on its own and keeps its spans when appended to the builder below.
        span0.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, span0.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString span1 = new SpannableString("In order to strengthen the protection of use specifications and personal information, you must carefully read and understand the terms of \"user agreement\" and \"privacy agreement\", including binding terms, shared information, and personal privacy, so as to explain to you the processing rules when we collect, use and save your information.\n\n");
        span1.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, span1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString span2 = new SpannableString("Please read it carefully and confirm");
        span2.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, span2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString span3 = new SpannableString("《User agreement》");
        // The ClickableSpan covers the whole bracketed title, and it only reacts to taps because
        // tvContent is given LinkMovementMethod further down.
        span3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // AboutUsActivity receives TYPE 5 with the user agreement title for this link,
                // while the privacy link sends 6.
                bundle = new Bundle();
                bundle.putInt("TYPE", 5);
                bundle.putString("TITLE", mContext.getResources().getString(R.string.user_aggreement));
                Intent mIntent = new Intent(mContext, AboutUsActivity.class);
                mIntent.putExtras(bundle);
                mContext.startActivity(mIntent);
            }
        }, 0, span3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A separate color span gives the link a color distinct from the grey of the surrounding
        // text.
        span3.setSpan(new ForegroundColorSpan(Color.parseColor("#899DCF")), 0, span3.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString span4 = new SpannableString("and");
        span4.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, span4.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString span5 = new SpannableString("《Privacy policy》");
        span5.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                bundle = new Bundle();
                bundle.putInt("TYPE", 6);
                bundle.putString("TITLE", mContext.getResources().getString(R.string.privacy_policy));
                Intent mIntent = new Intent(mContext, AboutUsActivity.class);
                mIntent.putExtras(bundle);
                mContext.startActivity(mIntent);
            }
        }, 0, span5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span5.setSpan(new ForegroundColorSpan(Color.parseColor("#899DCF")), 0, span5.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString span6 = new SpannableString("（especially the bold and underlined content), we will use and protect your personal information in strict accordance with the policy content to provide you with better service.\n\n");
        span6.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, span6.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString span7 = new SpannableString("1.This app will collect location data to support [Bluetooth search function] and [collect film cutting country]. Even if this app is closed or not in use, it will still do so.\n\n");
        span7.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, span7.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString span8 = new SpannableString("2.To provide you with file download and upload, we may apply for mobile storage permission and camera permission.\n\n");
        span8.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, span8.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString span9 = new SpannableString("3.For information and account security, we may apply for system equipment permission to collect equipment information and log information.\n\n");
        span9.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, span9.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString span10 = new SpannableString("4.In order to provide better service to users, we may use mobile phone, email, mobile phone, harvest address and other information.\n\n");
        span10.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, span10.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString span11 = new SpannableString("5.We will try our best to adopt various security technologies to protect your personal information. Without your consent, we will not obtain, share or provide your information from a third party. You can also access, correct and delete your personal information. We will also provide ways to cancel and complain.\n");
        span11.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, span11.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The append order is the reading order, and the pieces are joined directly with nothing
        // inserted between them.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(span0)
                .append(span1)
                .append(span2)
                .append(span3)
                .append(span4)
                .append(span5)
                .append(span6)
                .append(span7)
                .append(span8)
                .append(span9)
                .append(span10)
                .append(span11);

        tvContent.setText(builder);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans,
        // and both links would do nothing.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining finishes the host Activity and then ends the whole process with status
                // 0.
                mContext.finish();
                System.exit(0);
                cancel();
            }
        });
        btnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is told first, then the flag is stored as 1 under
                // SpParam.IS_LOCATION_TIPS, and only then is the dialog closed; without a listener
                // the flag is still written.
                if (listener != null) listener.onSureClick();
                PreferencesUtils.putInt(mContext, SpParam.IS_LOCATION_TIPS, 1);
                cancel();
            }
        });
    }

    /**
     * Reads the application's label resource id from the package info of the given context and
     * resolves it to a string. Any exception, such as an unresolvable id, is printed and null is
     * returned. Being static and synchronized, concurrent callers are serialized on the class.
     */
    public static synchronized String getAppName(Context pContext){
        try {
            int labelRes = pContext.getPackageManager(). getPackageInfo(pContext.getPackageName(), 0).applicationInfo .labelRes;
            return pContext.getResources(). getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only delegates to Dialog.dismiss, so behaviour matches the superclass.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Callback for the accept button, invoked before the flag is saved and the dialog closes.
     */
    public interface DialogViewListener{
        void onSureClick();
    }
}
