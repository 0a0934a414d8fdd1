/*
 * Draws the scan overlay from getFrameRect, which also tells callers where on screen to crop the
 * camera image. addPossibleResultPoint buffers up to MAX_POINTS points and asks for a redraw.
 * onDraw paints the mask, the white border and the buffered points inside the window, then empties
 * the buffer, so each batch is shown for one draw only.
 */
package com.selnolin.lensuncustomizpro.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay over the camera preview: dims everything outside a centred square scan window, draws
 * its border and the candidate points found while decoding.
 */
public class CaptureView extends View {

    /**
     * Semi-transparent black, so the preview stays faintly visible outside the window.
     */
    private static final int MASK_COLOR = 0x99000000;
    /**
     * When the buffer is full, the oldest point is dropped before a new one is added.
     */
    private static final int MAX_POINTS = 20;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<ResultPoint> possibleResultPoints = new ArrayList<>();
    /**
     * Stroke width and dot radius are scaled by it so they look the same size on any screen.
     */
    private final float density;

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    /**
     * The scan window: a centred square with 5/8 of the shorter side. Before layout the screen
     * size is used.
     */
    public Rect getFrameRect() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            width = dm.widthPixels;
            height = dm.heightPixels;
        }
        // E.g. a 1080x1920 view: side = 1080*5/8 = 675, left = 202, top = 622, giving
        // (202,622,877,1297).
        int side = Math.min(width, height) * 5 / 8;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    public void addPossibleResultPoint(ResultPoint point) {
        if (possibleResultPoints.size() >= MAX_POINTS) {
            possibleResultPoints.remove(0);
        }
        possibleResultPoints.add(point);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        Rect frame = getFrameRect();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(MASK_COLOR);
        // Four bands around the window: full-width above and below, and the two sides level with
        // it, so no area is painted twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);

        // Points are in the cropped preview's pixels, taken as about one screen pixel each. In
        // portrait the preview is turned 90 degrees, so its x runs down and its y runs leftwards.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.YELLOW);
        boolean portrait = height > width;
        for (ResultPoint point : possibleResultPoints) {
            // E.g. in portrait with the window at (202,622,877,1297), point (100,50) is drawn at x
            // = 877-50 = 827, y = 622+100 = 722.
            float x = portrait ? frame.right - point.getY() : frame.left + point.getX();
            float y = portrait ? frame.top + point.getX() : frame.top + point.getY();
            if (frame.contains((int) x, (int) y)) {
                canvas.drawCircle(x, y, 3 * density, paint);
            }
        }
        possibleResultPoints.clear();
    }
}
