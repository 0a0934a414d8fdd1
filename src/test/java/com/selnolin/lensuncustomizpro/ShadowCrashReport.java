/*
 * Robolectric shadow for the crash-report library's entry point: initCrashReport gets an empty
 * body, so the app's start-up initialises nothing there.
 */
package com.selnolin.lensuncustomizpro;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The crash-report service cannot be had here: under the host it starts nothing and sends nothing. */
@Implements(CrashReport.class)
public class ShadowCrashReport {

    @Implementation
    protected static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
