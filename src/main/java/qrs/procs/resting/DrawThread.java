/*
 * Animates an ECG sweep on the owner's surface. run paints the whole surface once, then loops:
 * every 20 ms it reads the data source's limit and hands the newly arrived sample range to
 * updateSweep, or idles 500 ms while no source is set. updateSweep works out the dirty strip and
 * draws it through drawRegion. Page state (nextTick, cursor, lastSampleIndex) lives on the owner
 * view and is read and written here without a lock. stopAndWait sets abortRequested and joins, so
 * it blocks until the loop next checks that flag.
 */
package qrs.procs.resting;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Rect;
import utility.Logger.CardiologyLogger;

class DrawThread extends Thread {
    final EcgSurfaceView owner;
    /**
     * When set, this will tell our redraw thread to chill.
     */
    volatile boolean abortRequested = false;

    DrawThread(EcgSurfaceView context) {
        owner = context;
    }

    /**
     * Redraws the part of the view covered by the samples from nFrom to nTo,
     * <p/>
     * starting a new page once the sweep has passed the right edge.
     */
    private void updateSweep(float nFrom, float nTo) {
        Rect rgn = new Rect();            // Dirty region
        // In split layout a page spans half the view, so the page length in samples is halved too.
        int width = owner.splitLayout ? (owner.viewWidth / 2) : owner.viewWidth;
        // A nextTick of 0 marks the page length as stale; the owner resets it on speed, lead or
        // size changes.
        if (owner.nextTick == 0) {
            // Samples per page = width px / xDpi * 25.4 / speed * scanPeriod. For example, 796 /
            // 160 * 25.4 / 25 * 240 is about 1213.
            owner.nextTick = ((width / owner.xDpi
                    * 25.4f / owner.speed) * owner.scanPeriod);
            owner.ecgPlotter.setStartTime(0);
        }
        // Past the page end the cursor jumps to nFrom and a new page starts; the start time is in
        // ms, e.g. 1300 samples at 240 gives 5416.
        if (nFrom > owner.nextTick) {
            owner.cursor = nFrom;
            owner.nextTick = ((width / owner.xDpi
                    * 25.4f / owner.speed) * owner.scanPeriod)
                    + owner.cursor;
            owner.ecgPlotter.setStartTime((int) (nFrom / owner.scanPeriod * 1000.0));
        }
        // Split layouts redraw the whole view on every update.
        if (owner.splitLayout) {
            rgn.set(0, 0, owner.viewWidth, owner.viewHeight);
            this.drawRegion(rgn);
        } else {
            // The sample offset within the page is converted back to pixels. For example, 240
            // samples past the cursor at speed 25 and 160 dpi is about 157 px.
            int posx = (int) (((nFrom - owner.cursor)
                    / owner.scanPeriod
                    * owner.speed) / 25.4f * owner.xDpi);
            // Right edge of the strip, padded 5 px past the last sample.
            int width2 = (int) (((nTo - owner.cursor)
                    / owner.scanPeriod
                    * owner.speed) / 25.4f * owner.xDpi) + 5;

            // Rect.set takes left, top, right, bottom, so width2 is an edge, not a width.
            rgn.set(posx, 0, width2, owner.viewHeight);

            drawRegion(rgn);
        }
    }

    @SuppressLint("WrongCall")
    void drawRegion(Rect region) {
        Canvas canvas = null;
        try {
            canvas = owner.holder.lockCanvas(region);
            // Locking on the holder keeps onDraw from overlapping other code that locks it.
            synchronized (owner.holder) {
                owner.onDraw(canvas);
            }
        } catch (Exception exception) {
            String msg = exception.getMessage();
            if (msg == null) msg = "detail";
            owner.logger.logExceptionMessage(msg);
        } finally {
            // lockCanvas can return null; a locked canvas is posted here even when onDraw throws.
            if (canvas != null) {
                owner.holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    void stopAndWait(CardiologyLogger logger) {
        boolean retry = true;
        abortRequested = true;
        logger.logOemMessage("DrawIt Abort Request");
        // join is retried until it returns, so an interrupt is logged and the wait goes on.
        while (retry) {
            try {
                join();
                retry = false;
            } catch (Exception exception) {
                String msg = exception.getMessage();
                if (msg == null) msg = "detail";
                logger.logExceptionMessage(msg);
            }
        }
        logger.logOemMessage("DrawIt Abort Granted");
    }

    @Override
    @SuppressLint("WrongCall")
    public void run() {
        Canvas canvas = null;
        try {
            Rect region = new Rect(0, 0, owner.viewWidth, owner.viewHeight);
            // The first full paint shows the grid before any samples arrive.
            canvas = owner.holder.lockCanvas(region);
            if (canvas != null) {
                synchronized (owner.holder) {
                    owner.onDraw(canvas);
                }
            }
        } catch (Exception exception) {
            owner.logger.logExceptionMessage("EcgControl::NewMessage");
        } finally {
            if (canvas != null) {
                owner.holder.unlockCanvasAndPost(canvas);
            }
        }

        for (; ; ) {
            // The flag is read once per pass, so a stop can lag by one sleep and one draw.
            if (abortRequested) {
                break;
            }
            int sleepTime;
            if (owner.dataSource != null) {
                sleepTime = 20;
                int thisSample = owner.lastSampleIndex;
                // The source's limit becomes the next start, so each pass covers only new samples;
                // e.g. last 480, limit 720 sweeps 480 to 720.
                int nextSample = owner.lastSampleIndex = owner.dataSource.limit;
                float thisFraction = (float) thisSample;
                float nextFraction = (float) nextSample;
                updateSweep(thisFraction, nextFraction);
            } else {
                sleepTime = 500;
            }
            try {
                sleep(sleepTime);
            } catch (InterruptedException exception) {
                String msg = exception.getMessage();
                if (msg == null) msg = "detail";
                owner.logger.logExceptionMessage(msg);
            }
        }

    }
}
