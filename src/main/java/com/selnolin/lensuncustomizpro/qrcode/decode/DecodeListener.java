/*
 * Callbacks a DecodeThread posts to the main thread: one success or failure per decode, and any
 * candidate points found before it.
 */
package com.selnolin.lensuncustomizpro.qrcode.decode;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

/**
 * Results of a DecodeThread, delivered on the main thread.
 */
public interface DecodeListener {

    void onDecodeSuccess(Result result, LuminanceSource source, Bitmap thumb);

    void onDecodeFailed(LuminanceSource source);

    void foundPossibleResultPoint(ResultPoint point);
}
