package app.wave;

import qrs.ecg.Lead;
import qrs.ecg.LeadSet;

public class BoundaryState {
    private boolean valid;
    private int start;
    private int end;
    private int state;
    private int center;

    public BoundaryState() {
        clear();
    }

    public int measure(Lead ldwhich, LeadSet cd) {
        assert cd != null;
        return cd.getLeadValue(ldwhich, this.center);
    }

    public void clear() {
        this.start = 0;
        this.end = 0;
        this.center = 0;
        this.state = 0;
        this.valid = false;
    }

    public void setState(int newstate) {
        this.state = newstate;
    }

    public void setCenterAndState(int newcenter, int newstate) {
        this.center = newcenter;
        this.state = newstate;
    }

    public void setCenter(int newcenter) {
        this.center = newcenter;
    }

    /**
     * The start must lie strictly before the end, otherwise the range is invalidated. The centre
     * is the midpoint, for example 100 and 141 give 120.
     */
    public void setRange(int newstart, int newend) {
        if (newstart < newend) {
            this.valid = true;
            this.start = newstart;
            this.end = newend;
            this.center = (this.start + this.end) / 2;
            this.state = 1;
            return;
        }
        invalidate();
    }

    /**
     * The state holds the accepted peak amplitude or 1, so 0 alone means inactive.
     */
    public boolean isActive() {
        return this.state != 0;
    }

    public void setStart(int newstart) {
        this.start = newstart;
    }

    public boolean isValid() {
        return this.valid;
    }

    public int getState() {
        return this.state;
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
     * Unlike clear(), this leaves valid true. The range counts as decided but inactive, and
     * BoundaryFinder reuses it instead of searching again.
     */
    public void invalidate() {
        this.start = 0;
        this.end = 0;
        this.center = 0;
        this.state = 0;
        this.valid = true;
    }
}
