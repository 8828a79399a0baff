/*
 * Draws a live SpO2 display on a SurfaceView: a grid sized from the screen's dots per inch, the
 * SpO2 and pulse-rate numbers, an optional status message and a sweeping waveform. It owns an
 * SpO2Reader, starts it when the surface is created, and stops and joins it when the surface is
 * destroyed. The reader calls addSample and setMessage from its own thread. Each update locks only
 * the changed rectangle and has onDraw paint into it.
 */
package app.valnonex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class SpO2View extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder        holder        = null;
    private SpO2Reader           reader        = null;
    /**
     * Area that setMessage redraws. The message's baseline starts at the rectangle's top-left
     * corner (50, 200).
     */
    private Rect                 textRect      = new Rect(50,200,500,300);
    private String               message       = null;
    private String               spo2Text      = null;
    private String               prText        = null;
    private int                  spo2Value     = -1;
    private int                  prValue       = -1;
    private int                  width;
    private int                  height;
    /**
     * Wave samples indexed by x pixel, width + 2 long; waveIndex is the next x to fill.
     */
    private int[]                waveData      = null;
    private int                  waveIndex     = 0;
    /**
     * Strip of the screen to repaint next, 10 pixels wide, moving right as samples arrive.
     */
    Rect  sweepRect = new Rect();
    private float xDpi;
    private float yDpi;
    /**
     * Set when a value changes and cleared once its number has been redrawn.
     */
    boolean spo2Dirty = true;
    boolean prDirty   = true;
    utility.Logger.CardiologyLogger logger = null;
    Handler handler;

    public SpO2View(Context context, String address, Handler handler, float xDpi, float yDpi, utility.Logger.CardiologyLogger logger) {
        super(context);
        this.logger = logger;
        try {
            this.handler = handler;
            this.xDpi = xDpi;
            this.yDpi = yDpi;
            holder = getHolder();
            holder.addCallback(this);
            setFocusable(true);
            // Fixed sizes used until surfaceChanged supplies the real ones.
            width  = 796;
            height = 300;
            waveData = new int[width + 2];
            waveIndex = 0;
            sweepRect.set(0, 0, 10, height);
            // prValue starts at -1, so this sets prText to "PR: 0" and marks it dirty.
            setPulseRate(0);
            // The reader is only created here; surfaceCreated starts it.
            reader = new SpO2Reader(this, address, this.logger);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            this.logger.logExceptionMessage("SpO2Control.SpO2Control");
        }
    }

    //==========================================================================
    // MESSAGES START
    //==========================================================================
    public void sendSpo2() {
        // Only a positive reading is sent, as a data message with what 0 followed by MSG_SPO2_DATA.
        // Otherwise MSG_NO_DATA is sent.
        if (spo2Value > 0) {
            Bundle data = new Bundle();
            Message msg = new Message();
            data.putInt("SPO2", spo2Value);
            msg.setData(data);
            handler.sendMessage(msg);
            handler.sendEmptyMessage(SpO2Recorder.MSG_SPO2_DATA);
        } else {
            handler.sendEmptyMessage(SpO2Recorder.MSG_NO_DATA);
        }
    }
    //==========================================================================
    // MESSAGES END
    //==========================================================================

    public void setSpo2(int spo2) {
        // A value equal to the current one leaves the text and dirty flag alone, so an unchanged
        // SpO2 is not redrawn.
        if (spo2Value != spo2) {
            spo2Value = spo2;
            spo2Text  = new String("SpO2: " + Integer.toString(spo2Value));
            spo2Dirty = true;
        }
    }

    @SuppressLint("WrongCall")
    public synchronized void addSample(int spo2, int pr, int sample) {
        Canvas c = null;
        //draw Sp02
        setSpo2(spo2);
        if (spo2Dirty) {
            spo2Dirty = false;
            try {
                Rect spo2Rect = new Rect(20, 20, 300, 70);
                c = holder.lockCanvas(spo2Rect);
                if (c != null) {
                    synchronized (holder) {
                        onDraw(c);
                    }
                }
            }
            catch (Exception ex) {
                Log.e("PBI", "SpO2Control::DrawRealTime");
                ex.printStackTrace();
            }
            finally {
                if (c != null)
                    holder.unlockCanvasAndPost(c);
            }
        }
        //draw Pulse Rate
        setPulseRate(pr);
        if (prDirty) {
            prDirty = false;
            c = null;
            try {
                Rect prRect = new Rect(320, 20, 600, 70);
                c = holder.lockCanvas(prRect);
                synchronized (holder) {
                    onDraw(c);
                }
            }
            catch (Exception ex) {
                Log.e("PBI", "SpO2Control::DrawRealTime");
                ex.printStackTrace();
            }
            finally {
                if (c != null)
                    holder.unlockCanvasAndPost(c);
            }
        }
        //draw wave form
        waveData[waveIndex++] = sample;
        // The strip is repainted once the samples reach its right edge, so the wave is redrawn
        // about every 10 samples rather than after each one.
        if ( waveIndex >= sweepRect.right) {
            c = null;
            try {
                c = holder.lockCanvas(new Rect(sweepRect));
                synchronized (holder) {
                    onDraw(c);
                }
            }
            catch (Exception ex) {
                Log.e("PBI", "SpO2Control::DrawRealTime");
                ex.printStackTrace();
            }
            finally {
                if (c != null)
                    holder.unlockCanvasAndPost(c);
            }
            // Example with width 796: the strip 790–796 is drawn when waveIndex reaches 796, and
            // the next strip clamps to 796–796. The following sample, written at index 796, pushes
            // waveIndex to 797, which wraps both it and the strip back to 0–10. Index 796 is the
            // highest ever written, which the width + 2 array holds.
            if (waveIndex > width) {
                waveIndex = 0;
                sweepRect.left = 0;
            } else
                sweepRect.left = sweepRect.right;
            sweepRect.right = sweepRect.left + 10;
            if (sweepRect.right > width)
                sweepRect.right = width;
        }
    }
    
    

    @SuppressLint("WrongCall") 
    public void setMessage(String text) {
        Canvas c = null;
        if (text == null)
            message = null;
        else
            message = new String(text);
        try {
            c = holder.lockCanvas(new Rect(textRect));
            if (c != null)
                synchronized (holder) {
                    onDraw(c);
                }
        } 
        catch (Exception ex) {
            Log.e("PBI", "SpO2Control::NewMessage");
            ex.printStackTrace();
        }
        finally {
            if (c != null)
                holder.unlockCanvasAndPost(c);
        }
    }
    
    /**
     * Like setSpo2: only a changed value rebuilds the text and marks it dirty.
     */
    public void setPulseRate(int value) {
        if (prValue != value) {
            prValue = value;
            prText  = new String("PR: " + Integer.toString(prValue));
            prDirty = true;
        }
    }

    @SuppressLint("WrongCall")
    @Override
    public void onDraw(Canvas canvas) {
        // Paints everything each time; callers limit which part reaches the screen through the
        // rectangle they lock.
        Paint  paint = new Paint();

        try {
            canvas.drawColor(android.graphics.Color.BLACK);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, width , height , paint);
            paint.setColor(Color.rgb(255, 154, 157));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(0, 0, width, height, paint);

            // grid: vertical lines, horizontal segments and dots per cell
            int curX = 0;
            int column = 1;
            // Columns continue until curX passes width. Each column draws its vertical line, then
            // row segments and dots down the column until curY passes height, and only then moves
            // curX to the next line.
            while(curX <= width)
            {
                // Cell spacing is scale/5.08 px and the dot spacing is scale/25.4 px, so each cell
                // is 5 dot steps. With xDpi 254 a cell is 50 px and the dots are 10 px apart. k
                // and l run 1–4 to place the four inner dots on each axis.
                int nextX = (int)(((double)column)*xDpi/(5.08));
                canvas.drawLine(nextX,0,nextX,height,paint);

                int j = 1;
                boolean end = false;
                while(!end)
                {
                    int curY = (int)(((double)j)*yDpi/(5.08));

                    canvas.drawLine(curX,curY,nextX,curY,paint);

                    for(int k=1; k<5; k++)
                        for(int l=1; l<5; l++)
                        {
                            canvas.drawCircle(nextX - (float)k*(float)(xDpi / 25.4), curY-(float)l*(float)(yDpi / 25.4), 0.5f, paint);
                        }

                    if (curY > height) {
                        end = true;
                        curX = nextX;
                    }
                    j++;
                }
                column++;
            }

            paint.setColor(Color.BLACK);
            paint.setTextSize(50);
            // The text baselines sit at y 70, the bottom edge of the SpO2 and pulse-rate
            // rectangles that addSample locks.
            canvas.drawText(spo2Text, 20, 70, paint);
            canvas.drawText(prText, 320, 70, paint);
            if (message != null)
                canvas.drawText(message, textRect.left, textRect.top, paint);
            // Joins each sample to the next, up to waveIndex, at y = (height − 10) − 4 × sample.
            // With height 300, a sample of 50 lands at y 90, and a sample of 0 sits 10 pixels
            // above the bottom.
            for (int i = 0; ((i + 1) < width) && ((i + 1) < waveIndex); i++) 
                canvas.drawLine(i, (height-10) - (waveData[i] * 4), i + 1, (height-10) - (waveData[i + 1] * 4), paint);
        }catch (Exception ex) {
            Log.e("PBI", "SpO2Control::OnDraw");
            ex.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
            int width, int height) {
        Log.i("PBI", "SpO2Control::surfaceChanged");
        // Holds the same lock as addSample while the size and wave buffer are replaced, then draws
        // a zero sample to repaint at the new size.
        synchronized (this) {
            this.width  = width;
            this.height = height;
            waveData  = new int[this.width + 2];
            waveIndex = 0;
            sweepRect.set(0, 0, 10, this.height);
        }
        addSample(0,0,0);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i("PBI", "SpO2Control::surfaceCreated");
        // A thread can only be started once. After surfaceDestroyed clears reader, a recreated
        // surface starts nothing.
        if (reader != null)
            reader.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("PBI", "SpO2Control::surfaceDestroyed");
        if (reader != null) {
            // Blocks until run returns, including its final sendSpo2, and retries join if
            // interrupted.
            reader.stopReading();
            boolean retry = true;
            while (retry) {
                try {
                    reader.join();
                    retry = false;
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            reader = null;
        }
    }
}
