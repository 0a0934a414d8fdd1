/*
 * Immutable width and height pair, set once in the constructor and never changed, so it can be
 * shared freely between objects and threads.
 */
package com.selnolin.lensuncustomizpro.qrcode.camera;

/**
 * Width and height in pixels, used for the camera preview and the screen.
 */
public class Size {

    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
