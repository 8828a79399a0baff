/*
 * Draws traces and text onto an Android Canvas through a per-axis linear transform: a logical
 * value v maps to offset + (v − origin) × scale / range. Callers set origin, offset, range and
 * scale before drawing; drawLabel and drawTrace share these fields, and saveState snapshots all
 * eight. The size queries convert pixel dimensions to millimetres using the dpi given at
 * construction.
 */
package qrs.ecg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

public class TracePlotter {
    private int penColor;
    private float dpiX;
    private float dpiY;
    private int widthPx;
    private int heightPx;
    final Paint paint = new Paint();

    long originX;
    long originY;
    long offsetX;
    long offsetY;
    long rangeX;
    long rangeY;
    long scaleX;
    long scaleY;
    Canvas canvas;
    long    savedOriginX;
    long    savedOriginY;
    long   savedOffsetX;
    long   savedOffsetY;
    long   savedRangeX;
    long   savedRangeY;
    long   savedScaleX;
    long   savedScaleY;

    public TracePlotter(Canvas canvas, float dpiX, float dpiY, int widthPx, int heightPx) {
        this.canvas = canvas;
        this.dpiX = dpiX;
        this.dpiY = dpiY;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
    }

    /**
     * Multiplies in double so value*scale cannot overflow a long, then truncates toward zero:
     * value 500, scale 200, range 1000 gives 100. setRange must be called before drawing, because
     * a zero range makes the division infinite or NaN.
     */
    private long scale(long value, long scale, long range) {
        return (long)((double)value*scale/range);
    }

    /**
     * This colour is used by drawLabel; drawTrace sets black on the shared paint instead.
     */
    public int setPenColor(int i_pc) {
        penColor = i_pc;
        return penColor;
    }

    /**
     * Pixels divided by dpi give inches, and times 25.4 give millimetres, truncated: 1080 px at
     * 432 dpi is 2.5 in, or 63.5 mm, returned as 63.
     */
    public long getWidthMm() {
        double width_mm = (double) widthPx / dpiX * 25.4;
        return (long) width_mm;
    }

    public void setOrigin(int i_x, int i_y) {
        originX = i_x;
        originY = i_y;
    }

    /**
     * Maps the anchor point through the transform, then draws at a 48 px text size with the
     * baseline 48 px lower, so the text hangs below the anchor. Always returns true.
     */
    public boolean drawLabel(String i_txt, int ix, int iy, int i_tw, int iw) {
        int ox = (int)(offsetX+scale(ix-originX, scaleX, rangeX));
        int oy = (int)(offsetY+scale(iy-originY, scaleY, rangeY));
        paint.setAntiAlias(true);
        paint.setColor(penColor);
        paint.setTextSize(48);
        canvas.drawText(i_txt, ox, oy + 48, paint);
        return true;
    }

    /**
     * Draws i_buflen points as one connected black polyline, flushing up to 1024 transformed
     * points at a time. i_buf[0] is read before the loop, so i_buf needs at least one element even
     * when i_buflen is 0.
     */
    public boolean drawTrace(Point[] i_buf, int i_buflen, int i_bufspc, int i_sw, int i_idx) {
        int buf_len = 1024;
        Point[] buf = new Point[1024];
        for (int i=0; i<buf_len; i++) {
            buf[i] = new Point();
        }
        long gap;
        if (i_sw>0) {
            gap = scale(i_sw, scaleY, rangeY);
        }
        int x = (int)scale((long)(i_buf[0].x-originX), scaleX, rangeX)+(int)offsetX;
        int y = (int)scale((long)(i_buf[0].y-originY), scaleY, rangeY)+(int)offsetY;

        int len = 0;
        buf[len].x = x;
        buf[len].y = y;
        len += 1;

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        int dy = 100;
        for (int i=0; i<i_buflen; i++) {
            x = (int)scale((long)(i_buf[i].x-originX), scaleX, rangeX)+(int)offsetX;
            y = (int)scale((long)(i_buf[i].y-originY), scaleY, rangeY)+(int)offsetY;
            buf[len].x = x;
            buf[len].y = y;
            len += 1;

            // flush a full point buffer, continuing from its last point
            if (len>=buf_len) {
                for (int j=1; j<len; j++) {
                    int y1 = buf[j-1].y;
                    int y2 = buf[j].y;
                    canvas.drawLine(buf[j-1].x, y1, buf[j].x, y2, paint);
                }
                // Without carrying the last point into the next batch, the segment across each
                // flush boundary would be missing.
                buf[0].x = x;
                buf[0].y = y;
                len = 1;
            }
        }
        if (len>0) {
            for (int j=1; j<len; j++) {
                canvas.drawLine(buf[j-1].x, buf[j-1].y, buf[j].x, buf[j].y, paint);
            }
        }
        return true;
    }

    public long getHeightMm() {
        double height_mm = (double) heightPx / dpiY * 25.4;
        return (long) height_mm;
    }

    public void setOffset(int i_x, int i_y) {
        offsetX = i_x;
        offsetY = i_y;
    }

    public long getWidthPx() {
        return widthPx;
    }

    public void setRange(int i_rx, int i_ry) {
        rangeX = i_rx;
        rangeY = i_ry;
    }

    public long getHeightPx() {
        return heightPx;
    }

    public void setScale(int i_sx, int i_sy) {
        scaleX = i_sx;
        scaleY = i_sy;
    }

    /**
     * Copies the eight transform fields into the saved fields; pen colour and paint settings are
     * not included.
     */
    public void saveState() {
        savedOriginX = originX;
        savedOffsetX = offsetX;
        savedOriginY = originY;
        savedOffsetY = offsetY;
        savedRangeX = rangeX;
        savedScaleX = scaleX;
        savedRangeY = rangeY;
        savedScaleY = scaleY;
    }
}
