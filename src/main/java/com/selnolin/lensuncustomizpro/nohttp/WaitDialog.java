/*
 * Spinner-style ProgressDialog with no title and a fixed waiting message, which does not close
 * when the user touches outside it.
 */
package com.selnolin.lensuncustomizpro.nohttp;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Window;

/**
 * <p>Http请求对话框。</p>
 *
 */
public class WaitDialog extends ProgressDialog {

	public WaitDialog(Context context) {
		super(context);
		// requestWindowFeature must run before any content is set, so it stays in the constructor,
		// ahead of show().
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setProgressStyle(ProgressDialog.STYLE_SPINNER);
		setMessage("正在请求，请稍候…");
	}

}
