/*
 * Shows design entries as a picture plus a styled film name. convert loads the item's image when
 * it has one; otherwise it picks a fallback loader from the saved LANGUAGE preference. It then
 * builds a SpannableStringBuilder that splits the film name at "-" into two lines and bolds the
 * last letter when the name ends in L, M or S. setData swaps both the local list and the base
 * adapter's mDatas.
 */
package com.selnolin.lensuncustomizpro.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.bean.InfoBean;
import com.selnolin.lensuncustomizpro.common.SpParam;
import com.selnolin.lensuncustomizpro.utils.GlideUtil;
import com.selnolin.lensuncustomizpro.utils.PreferencesUtils;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ModelDrawListAdapter extends CommonAdapter<InfoBean> {

    private List<InfoBean> mList = new ArrayList<>();
    private Context mContext;

    public ModelDrawListAdapter(Context context, int layoutId, List<InfoBean> datas) {
        super(context, layoutId, datas);
        mContext = context;
        mList.clear();
        mList.addAll(datas);
    }

    /**
     * Replaces mDatas, which drives the rows, without notifying, so the caller must call a notify
     * method afterwards.
     */
    public void setData(List<InfoBean> mList) {
        this.mList = mList;
        mDatas = mList;
    }

    @Override
    protected void convert(ViewHolder holder, InfoBean item, int position) {
        ImageView iv_draw = holder.getView(R.id.iv_draw);
        TextView tv_design = holder.getView(R.id.tv_design);

        // When the image is null or empty, the saved language code picks the fallback loader, with
        // "1" used when nothing is saved; codes "2" to "6" all use the second loader, and any
        // other code makes no load call.
        if (!TextUtils.isEmpty(item.getImg())) {
            GlideUtil.loadImageViewTrans(mContext,item.getImg(),iv_draw);
        } else {
            String sp_language = PreferencesUtils.getString(mContext, SpParam.LANGUAGE, "1");
            if (sp_language.equals("1")){
                GlideUtil.loadImageViewTransDraw1(mContext,item.getImg(),iv_draw);
            }else if (sp_language.equals("2")){
                GlideUtil.loadImageViewTransDraw2(mContext,item.getImg(),iv_draw);
            }else if (sp_language.equals("3")){
                GlideUtil.loadImageViewTransDraw2(mContext,item.getImg(),iv_draw);
            }else if (sp_language.equals("4")){
                GlideUtil.loadImageViewTransDraw2(mContext,item.getImg(),iv_draw);
            }else if (sp_language.equals("5")){
                GlideUtil.loadImageViewTransDraw2(mContext,item.getImg(),iv_draw);
            }else if (sp_language.equals("6")){
                GlideUtil.loadImageViewTransDraw2(mContext,item.getImg(),iv_draw);
            }

        }


        //        胶片名称按“-”拆成两行，以 L / M / S 结尾时末字加粗

        SpannableStringBuilder jpmcStringBuilder = new SpannableStringBuilder();
        if (item.getFilm_name().contains("-")) {
            // split drops trailing empty strings, so "ABC-" yields one piece and goes to the else
            // branch, while "A-B-C" yields three pieces of which only the first two are shown.
            String[] mcArray = item.getFilm_name().split("-");
            if (mcArray.length > 1) {
                // The first line is the text before the first dash, in #6C6D70 and bold.
                ForegroundColorSpan jpjcFontColorSpan1 = new ForegroundColorSpan(Color.parseColor("#6C6D70"));
                SpannableString mcSpanString1 = new SpannableString(mcArray[0]);
                mcSpanString1.setSpan(jpjcFontColorSpan1, 0, mcSpanString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mcSpanString1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, mcSpanString1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan jpjcFontColorSpan2 = new ForegroundColorSpan(Color.parseColor("#6C6D70"));
                SpannableString mcSpanString2 = new SpannableString(mcArray[1]);
                mcSpanString2.setSpan(jpjcFontColorSpan2, 0, mcSpanString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The ending check reads the full name: "X100-20L" becomes a bold "X100", a line
                // break, then "20L" in grey with only the "L" bold.
                if (item.getFilm_name().endsWith("M") || item.getFilm_name().endsWith("L") || item.getFilm_name().endsWith("S")) {
                    mcSpanString2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), mcSpanString2.length() - 1, mcSpanString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    jpmcStringBuilder.append(mcSpanString1).append("\n").append(mcSpanString2);
                } else {
                    jpmcStringBuilder.append(mcSpanString1).append("\n").append(mcSpanString2);
                }
            } else {
                ForegroundColorSpan jpjcFontColorSpan2 = new ForegroundColorSpan(Color.parseColor("#6C6D70"));
                // Reached only when nothing but dashes follows the first piece; dropping the last
                // character turns "ABC-" into "ABC", shown on one line in bold grey.
                SpannableString mcSpanString2 = new SpannableString(item.getFilm_name().substring(0, item.getFilm_name().length() - 1));
                mcSpanString2.setSpan(jpjcFontColorSpan2, 0, mcSpanString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mcSpanString2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, mcSpanString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (item.getFilm_name().endsWith("M") || item.getFilm_name().endsWith("L") || item.getFilm_name().endsWith("S")) {
                    mcSpanString2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), mcSpanString2.length() - 1, mcSpanString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    jpmcStringBuilder.append(mcSpanString2);
                } else {
                    jpmcStringBuilder.append(mcSpanString2);
                }
            }
        } else {
            // With no dash the name stays on one line in the view's own colour, so "ABCL" shows
            // with only the final "L" bold.
            SpannableString mcSpanString2 = new SpannableString(item.getFilm_name());
            if (item.getFilm_name().endsWith("M") || item.getFilm_name().endsWith("L") || item.getFilm_name().endsWith("S")) {
                mcSpanString2.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), mcSpanString2.length() - 1, mcSpanString2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                jpmcStringBuilder.append(mcSpanString2);
            } else {
                jpmcStringBuilder.append(mcSpanString2);
            }
        }
        tv_design.setText(jpmcStringBuilder);

    }
}
