/*
 * Exposes the Y plane of a preview frame, limited to a crop rectangle, as zxing luminance rows
 * without copying the frame up front. The public constructor clamps the rectangle first. The
 * private one then stores the crop origin and the full frame width, which getRow and getMatrix use
 * to index into yuvData.
 */
package com.selnolin.lensuncustomizpro.qrcode.decode;

import android.graphics.Rect;

import com.selnolin.lensuncustomizpro.qrcode.camera.Size;

/**
 * Luminance of a camera preview frame (NV21 / YUV420 planar: the first width*height bytes are
 * the Y plane), cropped to a rectangle in preview pixels.
 */
public class PlanarYUVLuminanceSource extends LuminanceSource {

    private final byte[] yuvData;
    /**
     * Full frame width, the stride between rows in yuvData; the cropped width comes from getWidth.
     */
    private final int dataWidth;
    private final int left;
    private final int top;

    public PlanarYUVLuminanceSource(byte[] yuvData, Size previewSize, Rect cropRect) {
        this(yuvData, previewSize.getWidth(), clamp(cropRect, previewSize));
    }

    private PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, Rect crop) {
        super(crop.width(), crop.height());
        this.yuvData = yuvData;
        this.dataWidth = dataWidth;
        this.left = crop.left;
        this.top = crop.top;
    }

    /**
     * Limits the rectangle to the frame; an empty result falls back to the whole frame.
     */
    private static Rect clamp(Rect cropRect, Size previewSize) {
        Rect frame = new Rect(0, 0, previewSize.getWidth(), previewSize.getHeight());
        // Copied so that intersect, which changes the rect in place, leaves the caller's rectangle
        // alone; null becomes empty and so falls back to the whole frame.
        Rect crop = cropRect == null ? new Rect() : new Rect(cropRect);
        if (!crop.intersect(frame)) {
            return frame;
        }
        return crop;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // E.g. dataWidth 1920, crop left 600, top 200: row 0 starts at 200*1920+600 = 384600.
        System.arraycopy(yuvData, (y + top) * dataWidth + left, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        int width = getWidth();
        int height = getHeight();
        byte[] matrix = new byte[width * height];
        for (int y = 0; y < height; y++) {
            System.arraycopy(yuvData, (y + top) * dataWidth + left, matrix, y * width, width);
        }
        return matrix;
    }
}
