/*
 * Supplies the permission library's Rationale callback. When a permission request needs
 * explaining, it shows a dialog listing the readable names of the permissions. The positive button
 * resumes the request through the executor and the negative button cancels it. The dialog cannot
 * be cancelled, so back presses and outside touches cannot close it without one of those two
 * calls.
 */
package com.selnolin.lensuncustomizpro.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.selnolin.lensuncustomizpro.R;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public final class RuntimeRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        // Turns raw permission strings into display names, joined one per line in the message.
        List<String> names = Permission.transformText(context, permissions);

        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.prompt)
                .setMessage(context.getString(R.string.permission_rationale, TextUtils.join("\n", names)))
                .setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.execute();
                    }
                })
                .setNegativeButton("Cancle", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.cancel();
                    }
                })
                .show();

    }
}
