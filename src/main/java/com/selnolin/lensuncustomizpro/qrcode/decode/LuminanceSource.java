/*
 * Adds bitmap rendering to zxing's luminance source so a decoded frame can be shown as a
 * thumbnail; subclasses supply the size and the pixel data.
 */
package com.selnolin.lensuncustomizpro.qrcode.decode;

import android.graphics.Bitmap;

/**
 * Greyscale source for the zxing decoder that can also render itself as a bitmap.
 */
public abstract class LuminanceSource extends com.google.zxing.LuminanceSource {

    protected LuminanceSource(int width, int height) {
        super(width, height);
    }

    /**
     * Draws the luminance values as an opaque grey bitmap of the source's size.
     */
    public Bitmap renderCroppedGreyscaleBitmap() {
        int width = getWidth();
        int height = getHeight();
        byte[] matrix = getMatrix();
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // The mask turns the signed byte into 0..255; multiplying by 0x00010101 copies it into
            // red, green and blue, e.g. 0x80 gives 0xff808080.
            int grey = matrix[i] & 0xff;
            pixels[i] = 0xff000000 | (grey * 0x00010101);
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
