/*
 * Holds one wave's bounds, centre and amplitude for BoundaryFinder. valid separates a cleared
 * track (never decided) from one decided by setRange or invalidate. An amplitude of zero marks a
 * decided track as having no wave.
 */
package app.wave;

import qrs.ecg.Lead;
import qrs.ecg.LeadSet;

public class BoundaryState {
    private boolean valid;
    private int start;
    private int end;
    private int amplitude;
    private int center;

    public BoundaryState() {
        clear();
    }

    /**
     * Reads the lead's value at the stored centre sample.
     */
    public int measure(Lead ldwhich, LeadSet cd) {
        assert cd != null;
        return cd.getLeadValue(ldwhich, this.center);
    }

    public void clear() {
        this.start = 0;
        this.end = 0;
        this.center = 0;
        this.amplitude = 0;
        this.valid = false;
    }

    public void setAmplitude(int newamplitude) {
        this.amplitude = newamplitude;
    }

    public void setCenterAndAmplitude(int newcenter, int newamplitude) {
        this.center = newcenter;
        this.amplitude = newamplitude;
    }

    public void setCenter(int newcenter) {
        this.center = newcenter;
    }

    /**
     * A proper range marks the wave present with placeholder amplitude 1 and midpoint centre, e.g.
     * 10..30 gives centre 20; start >= end invalidates instead.
     */
    public void setRange(int newstart, int newend) {
        if (newstart < newend) {
            this.valid = true;
            this.start = newstart;
            this.end = newend;
            this.center = (this.start + this.end) / 2;
            this.amplitude = 1;
            return;
        }
        invalidate();
    }

    /**
     * The amplitude is the accepted peak amplitude or 1, so 0 alone means inactive.
     */
    public boolean isActive() {
        return this.amplitude != 0;
    }

    public void setStart(int newstart) {
        this.start = newstart;
    }

    public boolean isValid() {
        return this.valid;
    }

    public int getAmplitude() {
        return this.amplitude;
    }

    public void setEnd(int newend) {
        this.end = newend;
    }

    public int getCenter() {
        return this.center;
    }

    public int getStart() {
        return this.start;
    }

    public int getEnd() {
        return this.end;
    }

    /**
     * Unlike clear, this leaves the track valid, so callers stop searching but see no active wave.
     */
    public void invalidate() {
        this.start = 0;
        this.end = 0;
        this.center = 0;
        this.amplitude = 0;
        this.valid = true;
    }
}
