/*
 * Reads a plotter-style text file of PU/PD (or U/D) commands with X,Y coordinates and draws the
 * pen-down segments as black lines. Each onDraw re-reads the file through ReadFiletoPoint, which
 * fills three parallel lists of point type, X and Y strings. GetPointMinMax then derives the
 * bounds, the Y extent and a horizontal offset from those lists. The drawing loop uses them to
 * scale every point into a box 400 pixels high. The parse must run before the bounds step, because
 * the lists and the extent fields are shared state that onDraw reads in that order.
 */
package com.selnolin.lensuncustomizpro.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.selnolin.lensuncustomizpro.R;
import com.selnolin.lensuncustomizpro.utils.DensityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrawPLTView extends View {
    private static final String TAG = "DrawPLTView";
    private String filePath = "";
    /**
     * Parallel to XCoordinat and YCoordinat: each stored point adds one "U" or "D" entry here and
     * one numeric string to each coordinate list, so all three keep the same length.
     */
    public List<String> PType = new ArrayList();
    public List<String> XCoordinat = new ArrayList();
    public List<String> YCoordinat = new ArrayList();
    /**
     * Set by the parser to 1 for single-letter U/D commands and to 2 for two-letter PU/PD
     * commands; it decides where the coordinate text starts.
     */
    public int HandleFalg = 0;
    private int iMaxX = 0;
    private int iMaxY = 0;
    public int iMinX = 0;
    public int iMinY = 0;
    /**
     * Y and X extents of the points (maximum minus minimum); the Y extent is the divisor for the
     * drawing scale.
     */
    private int MaxYLenght = 0;
    public int MaxXLenght = 0;
    /**
     * Horizontal pixel offset that centres the scaled plot; GetPointMinMax sets it.
     */
    private int offx = 0;

    private Context mcontext;

    public DrawPLTView(Context ctx) {
        super(ctx);
        mcontext = ctx;
    }

    public DrawPLTView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mcontext = ctx;

        TypedArray a = ctx.obtainStyledAttributes(attrs, R.styleable.DrawPLTView);
        // Index 0 of the DrawPLTView styleable is read as the path; it is null when the attribute
        // is absent, and onDraw treats that like an empty path.
        filePath = a.getString(0);
        a.recycle();
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Invalidating makes onDraw run again, which reads and parses the new file.
     */
    public void setFilePath(String path) {
        filePath = path;
        invalidate(); // 重绘
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (TextUtils.isEmpty(filePath)) return;

        // The file is read and parsed on every draw, so changes to it show on the next invalidate.
        ReadFiletoPoint(filePath);
        GetPointMinMax();

        Paint mPaint = new Paint();
        mPaint.setColor(Color.BLACK);
        // Stops before any division by a zero or negative Y extent, for example when all points
        // share one Y value.
        if (MaxYLenght <= 0) return;

        // Only consecutive "D" entries are joined; a "U" entry between them breaks the path, so
        // pen-up moves are never drawn.
        for (int i = 0; i < PType.size()-1; i++) {
            if ((PType.get(i)=="D") && (PType.get(i+1)=="D")) {
                // Points are shifted by the minimum and both axes are scaled by the Y extent to
                // keep the aspect ratio. With minimum (0, 0) and a Y extent of 800, point
                // (600, 800) maps to (300 + offx, 400).
                canvas.drawLine((Integer.parseInt(XCoordinat.get(i))-iMinX)*400/MaxYLenght+offx,
                                (Integer.parseInt(YCoordinat.get(i))-iMinY)*400/MaxYLenght,
                        (Integer.parseInt(XCoordinat.get(i+1))-iMinX)*400/MaxYLenght+offx,
                        (Integer.parseInt(YCoordinat.get(i+1))-iMinY)*400/MaxYLenght, mPaint);
            }
        }
    }

    /**
     * Parses the whole file into the point lists, replacing their previous contents. Commands end
     * at ';' and line breaks are dropped, so a command may span lines. For example,
     * "PU0,0;PD10,0;" gives U(0,0), D(0,0), D(10,0), and onDraw joins the two D entries into one
     * line.
     */
    public void ReadFiletoPoint(String filepath) {
        FileInputStream fin = null;
        int flength = 0;
        String s = null;
        byte[] buffer = new byte[20];
        int count=0;
        // strX/strPrevY: previous point, strX1/strY: point being parsed
        String strX, strX1, strY, strPrevY;
        Boolean new_line = false;
        strX = ""; strX1 = ""; strY = ""; strPrevY = "";
        PType.clear();
        XCoordinat.clear();
        YCoordinat.clear();
        try {
            // When the file cannot be opened, the stack trace is printed, flength stays 0 and the
            // loop below does nothing, which leaves the lists empty.
            fin = new FileInputStream(new File(filepath));
            flength = fin.available();
            byte[] fbuffer = new byte[flength];
            fin.read(fbuffer);
            fin.close();
            s = new String(fbuffer);
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
            e.printStackTrace();
        }

        for(int i=0;i<flength;i++){
            char ss = s.charAt(i);
            if (ss == '\n' || ss == '\r') continue;

            // The backslash is skipped together with the two characters after it; the loop's own
            // increment supplies the third step.
            if (ss == '\\') {
                i += 2;
                continue;
            }

            // The command buffer starts at 20 bytes and doubles when full, so long coordinate
            // lists fit.
            if (count >= buffer.length) {
                buffer = Arrays.copyOf(buffer, buffer.length * 2);
            }
            buffer[count++]=(byte) ss;

            if (ss == ';') {
                // A command shorter than four bytes including the ';', such as "PU;", carries no
                // coordinate and is discarded.
                if (count < 4) {
                    count = 0;
                    continue;
                }

                if (buffer[0] == 'P' && buffer[1] == 'D' ||
                        buffer[0] == 'P' && buffer[1] == 'U' ||
                        buffer[0] == 'U' || buffer[0] == 'D') {

                    // True for pen-up commands, whose points are stored as "U".
                    Boolean bpu = (buffer[0] == 'P' && buffer[1] == 'U') || buffer[0] == 'U';

                    Boolean xy = true;

                    if (buffer[0] == 'U' || buffer[0] == 'D') {
                        HandleFalg = 1;
                    }
                    else {
                        HandleFalg = 2;
                    }
                    // Skips the command letters: coordinates start at index 1 for U/D and at index
                    // 2 for PU/PD.
                    int m = 2; if (HandleFalg == 1) m = 1;
                    for(int j=m;j<count;j++) {
                        // Each separator after a number flips between X and Y, so a point is
                        // complete on every second one. For example, "PD10,20;" and "PD10, 20;"
                        // give (10, 20).
                        if ((buffer[j] == ',' || buffer[j] == ' ' || buffer[j] == ';') &&
                                !(xy ? strX1 : strY).isEmpty()) {
                            xy = !xy;

                            if (xy) {
                                // A pen-up point is stored as "U" and marks that the next pen-down
                                // point starts a new path.
                                if (bpu) {
                                    PType.add("U");
                                    XCoordinat.add(strX1);
                                    YCoordinat.add(strY);
                                    new_line = true;
                                } else {
                                    // The first pen-down point after a pen-up also stores the
                                    // previous point as "D", so the path starts where the pen was
                                    // lowered; when the two points are equal, only one is stored.
                                    if (new_line) {
                                        if (strX1.equals(strX) && strY.equals(strPrevY))
                                        {
                                            PType.add("D");
                                            XCoordinat.add(strX1);
                                            YCoordinat.add(strY);
                                        }else {
                                            PType.add("D");
                                            XCoordinat.add(strX);
                                            YCoordinat.add(strPrevY);
                                            PType.add("D");
                                            XCoordinat.add(strX1);
                                            YCoordinat.add(strY);
                                        }
                                        new_line = false;
                                    } else {
                                        // Later pen-down points equal to the previous point are
                                        // dropped, so no zero-length segments are stored.
                                        if (!(strX1.equals(strX) && strY.equals(strPrevY))) {
                                            PType.add("D");
                                            XCoordinat.add(strX1);
                                            YCoordinat.add(strY);
                                        }
                                    }
                                }
                                // The finished point becomes the previous point for the duplicate
                                // checks, and the accumulators are cleared for the next point.
                                strX = strX1;
                                strPrevY = strY;
                                strX1 = "";
                                strY = "";
                            }
                        }

                        // Only digits and '-' build a number and any other byte is ignored, so
                        // "1.5" reads as 15.
                        if ((buffer[j] >= '0' && buffer[j] <= '9') || buffer[j] == '-') {
                            if (xy) strX1 += new String(new byte[]{buffer[j]});
                            else strY += new String(new byte[]{buffer[j]});
                        }
                    }
                }
                // Resets the buffer for the next command, whether or not it was recognised.
                count = 0;
            }
        }
    }

    /**
     * Scans the parsed points for the minimum and maximum on each axis. With no points the loop
     * does nothing, and the extents come from the bounds left by the previous call, or zero on the
     * first call.
     */
    public void GetPointMinMax()
    {
        int i;

        // The first point sets all four bounds; each later point can only widen them.
        for (i = 0; i < PType.size(); i++) {
            if (i == 0) {
                iMaxX = iMinX = Integer.parseInt(XCoordinat.get(i));
                iMaxY = iMinY = Integer.parseInt(YCoordinat.get(i));
            } else {
                iMaxX = Math.max(Integer.parseInt(XCoordinat.get(i)), iMaxX);
                iMaxY = Math.max(Integer.parseInt(YCoordinat.get(i)), iMaxY);
                iMinX = Math.min(Integer.parseInt(XCoordinat.get(i)), iMinX);
                iMinY = Math.min(Integer.parseInt(YCoordinat.get(i)), iMinY);
            }
        }
        MaxYLenght = iMaxY - iMinY;
        MaxXLenght = iMaxX - iMinX;

        // When the Y extent is zero or less, offx keeps its previous value.
        if (MaxYLenght <= 0) {
            return;
        }

        // Logs the bounds and scaled sizes at error level.
        Log.e(TAG, "iMaxX:" + String.valueOf(iMaxX));
        Log.e(TAG, "iMaxY:" + String.valueOf(iMaxY));
        Log.e(TAG, "iMinX:" + String.valueOf(iMinX));
        Log.e(TAG, "iMinY:" + String.valueOf(iMinY));
        Log.e(TAG, "iMaxX/400:" + String.valueOf(MaxXLenght*400/MaxYLenght));
        Log.e(TAG, "iMaxY/400:" + String.valueOf(MaxYLenght*400/MaxYLenght));

        Log.e(TAG, "iMaxY/400dp:" + DensityUtil.px2dp(MaxXLenght*400/MaxYLenght) + "---" + DensityUtil.px2dp(MaxYLenght*400/MaxYLenght));

        // Centres the plot horizontally in the 400-pixel box. For example, an X extent of 600 and
        // a Y extent of 800 give (400 - 300) / 2 = 50.
        offx = (400-MaxXLenght*400/MaxYLenght)/2;
        Log.e(TAG, "offx:" + String.valueOf(offx));
    }
}
