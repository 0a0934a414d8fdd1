/*
 * Runs one zxing decode of a frame, limited to QR codes, on a new thread for each execute call.
 * Every outcome goes back through deliver to the main looper. Candidate points are forwarded while
 * decoding, and afterwards exactly one of onDecodeSuccess or onDecodeFailed is posted. The
 * volatile cancelled flag is shared by the worker and the main thread and is checked twice: after
 * decoding, and again when each posted callback runs.
 */
package com.selnolin.lensuncustomizpro.qrcode.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Decodes one QR code from a luminance source on a background thread and reports to the listener
 * on the main thread. After cancel() nothing more is delivered.
 */
public class DecodeThread {

    private final LuminanceSource source;
    private final DecodeListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile so a cancel() on the main thread is seen by the worker without locking.
     */
    private volatile boolean cancelled = false;

    public DecodeThread(LuminanceSource source, DecodeListener listener) {
        this.source = source;
        this.listener = listener;
    }

    public void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                decode();
            }
        }, "DecodeThread").start();
    }

    public void cancel() {
        cancelled = true;
    }

    private void decode() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Limits the reader to QR codes, so other barcode types in the frame are not reported.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        // Called on the worker thread during decoding, hence posted through deliver.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(final ResultPoint point) {
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.foundPossibleResultPoint(point);
                    }
                });
            }
        });
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code in this frame.
        } finally {
            reader.reset();
        }
        // Checked before rendering the thumbnail so a cancelled decode does no further work;
        // deliver checks again because cancel may come after the post.
        if (cancelled) {
            return;
        }
        if (result != null) {
            final Result decoded = result;
            // Rendered on the worker so the main thread only receives a finished bitmap.
            final Bitmap thumb = source.renderCroppedGreyscaleBitmap();
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onDecodeSuccess(decoded, source, thumb);
                }
            });
        } else {
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onDecodeFailed(source);
                }
            });
        }
    }

    private void deliver(final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Re-checked at run time, so callbacks already queued before cancel() are dropped
                // too.
                if (!cancelled) {
                    callback.run();
                }
            }
        });
    }
}
