/*
 * Plots a session's waveform into a trace plotter. render() converts the session bounds to pixels
 * and derives horizontal and vertical scales from session speed, gain and the plotter's pixels per
 * millimetre. For each lead it may draw a label. When the session has no primary lead buffer, it
 * fills the shared 512-entry point array from the waveform chunk by chunk and hands each chunk to
 * drawTrace. A clip rectangle narrows the sample range drawn for each lead, and plotter state is
 * saved before any scale or offset changes.
 */
package app.overlay;

import android.graphics.Point;
import android.graphics.Rect;

import qrs.ecg.LeadBuffer;
import qrs.ecg.LeadLabels;
import qrs.ecg.ProtocolSession;
import qrs.ecg.TracePlotter;
import qrs.ecg.Waveform;

import utility.Logger.CardiologyLogger;

/**
 * Draws the lead traces and labels of a protocol session into a trace
 * plotter, optionally limited to a clip rectangle.
 */
public class SegmentOverlayRenderer {

    private CardiologyLogger logger;
    private LeadLabels helper;

    public SegmentOverlayRenderer(CardiologyLogger l) {
        logger = l;
        helper = new LeadLabels(null, 102);
    }

    /**
     * Computes a*b/c in double so the product cannot overflow long, truncating toward zero, e.g.
     * scale(1000, 101600, 1000000) = 101.
     */
    private long scale(long a, long b, long c) {
        return (long) ((double) a * b / c);
    }

    /**
     * Returns true on every path, including missing arguments and a missing waveform.
     */
    public boolean render(TracePlotter dc, ProtocolSession par,
                          Rect clip) {
        Rect r = new Rect();
        Rect bound = new Rect();
        Rect sr = new Rect();
        Point[] points = new Point[512];
        for (int n = 0; n < points.length; n++) {
            points[n] = new Point();
        }

        if (dc == null || par == null || par.getBounds() == null) {
            logger.logOemError(toString(), 1, "no dc, par of bound");
            return true;
        }
        dc.saveState();

        bound.set(par.getBounds().left, par.getBounds().top,
                par.getBounds().right, par.getBounds().bottom);
        // Each bound coordinate becomes value*254*px/(10000*mm) pixels; with 400 px over 100 mm, a
        // bound of 1000 becomes 101 px.
        sr.left = (int) scale(bound.left, 254L * dc.getWidthPx(),
                10000L * dc.getWidthMm());
        sr.right = (int) scale(bound.right,
                254L * dc.getWidthPx(), 10000L * dc.getWidthMm());
        sr.top = (int) scale(bound.top,
                254L * dc.getHeightPx(), 10000L * dc.getHeightMm());
        sr.bottom = (int) scale(bound.bottom,
                254L * dc.getHeightPx(), 10000L * dc.getHeightMm());
        bound.set(sr);

        Waveform dd = par.getSource();
        LeadBuffer dat = par.getPrimary();
        if (dd == null) {
            return true;
        }

        int lim = dd.getSampleCount();
        int sint = dd.getSampleRate();
        // pix is session speed times pixels per millimetre, and pix2 is session gain times pixels
        // per millimetre, both multiplied by the session mode; pix1 is 1000000 divided by the
        // waveform gain.
        long pix = scale(par.getSpeed(), dc.getWidthPx(),
                dc.getWidthMm()) * par.getMode();
        long pix1 = scale(1000000, 1, dd.getGain());
        long pix2 = scale(par.getGain(), dc.getHeightPx(),
                dc.getHeightMm()) * par.getMode();

        dc.setRange(sint, (int) pix1);
        dc.setScale((int) pix, (int) pix2);

        dc.setOrigin(0, 0);
        dc.setOffset(bound.left * par.getMode() - par.getOffset(),
                bound.top * par.getMode() - par.getLimit());

        // Converts the pixel size of the bounds back into plot units: 1000 px wide with mode 1,
        // 500 samples per second and pix 100 gives xwid = 1000*500/100 = 5000.
        long xwid = scale(bound.right - bound.left,
                par.getMode() * sint, (int) pix);
        long xhei = scale(bound.bottom - bound.top,
                par.getMode() * pix1, pix2);
        // end takes getSegmentLength() ten-thousandths of xwid, capped at the sample count; xwid
        // 5000 and length 2500 give 1250, and xend = 1250*1000/500 = 2500 is the start-time step
        // added per row.
        long end = scale((int) xwid, par.getSegmentLength(), 10000);
        if (end > lim) {
            end = lim;
        }
        int xend = (int) scale(end, 1000, sint);
        r.right = (int) xwid;
        r.left = 0;
        r.bottom = (int) xhei;
        r.top = 0;

        for (int ch = 0; ch < par.getLeadCount(); ch++) {
            // Row height and positions are ten-thousandth fractions of the plot size, so 10000
            // means the full height or width.
            int ysiz = (int) scale(xhei, par.getRowHeight(), 10000);
            int peri = (int) scale(xhei, par.getYFraction(ch, 0),
                    10000);
            int xpos = (int) scale(xwid, par.getXFraction(ch, 0),
                    10000);

            if (par.isEnabled()) {
                dc.setPenColor(par.getPenColor());
                int x = (int) scale(xwid, par.getXEnd(ch, 0), 10000);
                int y = (int) scale(xhei, par.getYEnd(ch, 0), 10000);
                if (helper != null) {
                    dc.drawLabel(helper.getLabel(
                            par.lookupLead(ch, 0)), x, y, 0, 0);
                }
            }

            int wbeg = 0;
            int wend = (int) end;
            if (clip != null) {
                // Maps clip pixel columns to sample indices, widened by one pixel and one sample
                // per side and clamped to [0, end]; clip.left 110, bound.left 10, sint 500 and pix
                // 100 give wbeg = 99*500/100 - 1 = 494.
                wbeg = (int) ((clip.left - bound.left - 1) * sint
                        / pix - 1);
                if (wbeg < 0) {
                    wbeg = 0;
                }
                wend = (int) ((clip.right - bound.left + 1) * sint
                        / pix + 1);
                if (wend > end) {
                    wend = (int) end;
                }
            }

            // Each of getRowCount() rows is shifted down by v*ysiz and its start time moved on by
            // v*xend.
            if (dat == null) {
                for (int v = 0; v < par.getRowCount(); v++) {
                    for (int cb = wbeg; cb < wend;) {
                        int np = dd.fillLeadPoints(
                                par.lookupLead(ch, 0), cb, wend,
                                peri + v * ysiz, xpos,
                                par.getStartTime() + v * xend,
                                points, points.length);
                        // Advance to the last drawn point so the next chunk connects to it. If fewer
                        // than two points come back, jump 50 samples so the loop always makes progress.
                        if (np > 1) {
                            cb += np - 1;
                            dc.drawTrace(points, np,
                                    par.getTraceOffset(ch, 0),
                                    (int) par.getTraceScale(ch, 0), 0);
                        } else {
                            cb += 50;
                        }
                    }
                }
            }
        }
        return true;
    }
}
