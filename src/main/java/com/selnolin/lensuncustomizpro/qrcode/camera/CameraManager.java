/*
 * Owns one android.hardware.Camera from opening to release and connects it to the QR scanner.
 * Callers pass a ready surface to initCamera, check isCameraAvailable, then call startPreview, and
 * request one frame at a time with requestPreviewFrameShot. Each frame reaches the listener once,
 * together with the previewSize read at init. getPreviewFrameRect and isRotated compare the screen
 * and preview shapes, so the scan window drawn on screen can be cut from the raw frame.
 * stopPreview and release undo these steps and reset previewing.
 */
package com.selnolin.lensuncustomizpro.qrcode.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.util.List;

/**
 * Wraps the back camera: opens it on a preview surface and hands single preview frames (NV21)
 * with the preview size to a PreviewFrameShotListener.
 */
public class CameraManager {

    private final Context context;
    private Camera camera;
    private Size previewSize;
    /**
     * Guards startPreview, stopPreview and requestPreviewFrameShot so each runs only in the
     * matching state.
     */
    private boolean previewing = false;
    private PreviewFrameShotListener previewFrameShotListener;

    /**
     * One shared callback; the listener is read at frame time, so a listener set later still gets
     * the next frame.
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewFrameShotListener != null) {
                previewFrameShotListener.onPreviewFrame(data, previewSize);
            }
        }
    };

    public CameraManager(Context context) {
        this.context = context;
    }

    public void setPreviewFrameShotListener(PreviewFrameShotListener listener) {
        this.previewFrameShotListener = listener;
    }

    /**
     * Opens the back camera and binds it to the holder. On failure the camera stays unavailable.
     */
    public void initCamera(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            Camera.Size size = parameters.getPreviewSize();
            // Stored before the orientation check, which reads previewSize; isRotated would fail
            // if this came later.
            previewSize = new Size(size.width, size.height);
            if (isRotated()) {
                // The sensor is landscape while the screen is portrait.
                camera.setDisplayOrientation(90);
            }
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            // Camera in use, no permission, or the surface is gone.
            release();
        }
    }

    public boolean isCameraAvailable() {
        return camera != null;
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clears a pending one-shot request so no frame arrives after the preview stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    public void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    /**
     * Asks for the next preview frame only; it is delivered once to the listener.
     */
    public void requestPreviewFrameShot() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Maps a rectangle in screen pixels to preview pixels. When the preview is landscape and the
     * screen portrait (display rotated 90 degrees), screen y runs along preview x and screen x
     * runs backwards along preview y.
     */
    public Rect getPreviewFrameRect(Rect screenFrameRect) {
        Size screen = getScreenSize();
        int pw = previewSize.getWidth();
        int ph = previewSize.getHeight();
        int sw = screen.getWidth();
        int sh = screen.getHeight();
        Rect r = screenFrameRect;
        if (isRotated()) {
            // E.g. preview 1920x1080, screen 1080x1920, r = (202,622,877,1297): left =
            // 622*1920/1920 = 622, top = (1080-877)*1080/1080 = 203, right = 1297, bottom =
            // 1080-202 = 878.
            return new Rect(r.top * pw / sh, (sw - r.right) * ph / sw,
                    r.bottom * pw / sh, (sw - r.left) * ph / sw);
        }
        // Same orientation: each axis scales by its own ratio, and integer division rounds down.
        return new Rect(r.left * pw / sw, r.top * ph / sh, r.right * pw / sw, r.bottom * ph / sh);
    }

    private boolean isRotated() {
        Size screen = getScreenSize();
        // A square screen or preview counts as landscape here, since only strictly taller counts
        // as portrait.
        boolean screenPortrait = screen.getHeight() > screen.getWidth();
        boolean previewPortrait = previewSize.getHeight() > previewSize.getWidth();
        return screenPortrait != previewPortrait;
    }

    private Size getScreenSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Size(dm.widthPixels, dm.heightPixels);
    }
}
