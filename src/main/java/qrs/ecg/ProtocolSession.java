/*
 * Holds the display parameters of a trace plot on top of the per-cell arrays of SessionState: the
 * waveform, gain, speed, scroll time, up to 32 channels and the table of leads. The channel count
 * sets the columns of the cell grid and the row count sets its rows. Each cell's plot id picks an
 * entry from the lead table, and the getters read the per-cell arrays under the meanings given in
 * the class comment. Every cell access checks against 32 channels and 4 rows, and out of range it
 * falls back to 0 or Lead.LEAD_BAD.
 */
package qrs.ecg;

import app.core.Font;
import app.core.SessionState;

/**
 * Plot parameters of a trace display: the waveform shown, gain and speed, and per lead the
 * position of its trace and label. Cell (channel, row) positions are fractions of the plot area
 * in 1/10000: the trace baseline y is the cell delay, the label y its scale, the trace x its
 * limit and the label x its weight. The wide value of a cell is the index of its lead.
 */
public class ProtocolSession extends SessionState {
    private Waveform source = null;
    /**
     * Traces are drawn from the source while no primary buffer is attached.
     */
    private LeadBuffer primary = null;
    /**
     * Indexed by a cell's plot id, not by its column. Entries that were never set hold LEAD_BAD.
     */
    private Lead[] leads = new Lead[32];
    private int channelCount = 0;
    private int segmentLength = 10000;
    /**
     * Gain in mm/mV.
     */
    private int gain = 10;
    /**
     * Speed in mm/s.
     */
    private int speed = 25;
    private int startTime = 0;
    private boolean enabled = false;
    private int penColor = 0xff000000;
    private int mode = 1;
    private int offset = 0;
    private int limit = 0;
    private int rowHeight = 0;

    public ProtocolSession() {
        // Prefilling with LEAD_BAD means a cell pointing at an unset slot yields a bad lead rather
        // than null.
        for (int i = 0; i < leads.length; i++) {
            leads[i] = Lead.LEAD_BAD;
        }
        // A new session starts with a single strip row.
        setRows(1);
    }

    public void setSource(Waveform source) {
        this.source = source;
    }

    public Waveform getSource() {
        return source;
    }

    public LeadBuffer getPrimary() {
        return primary;
    }

    public void setBorderColor(Font font, int color) {
        setTitleFont(font, color);
        penColor = color;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setChannelCount(int count) {
        // Counts above 32 are clamped to 32, the size of the lead table and of the cell arrays'
        // first index; for example, 40 becomes 32 columns.
        channelCount = count <= 32 ? count : 32;
        setColumns(channelCount);
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getLeadCount() {
        return channelCount;
    }

    /**
     * Rows are the strips each lead is drawn on, each continuing the time of the one before.
     */
    public void setRowCount(int count) {
        setRows(count);
    }

    public int getRowCount() {
        return rows;
    }

    /**
     * Part of the plot width filled with trace, in 1/10000.
     */
    public void setSegmentLength(int segmentLength) {
        this.segmentLength = segmentLength;
    }

    public int getSegmentLength() {
        return segmentLength;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public int getGain() {
        return gain;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * Scroll position, in milliseconds from the start of the source.
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setLead(int channel, Lead lead) {
        // A channel of 32 or more is ignored.
        if (channel < leads.length) {
            leads[channel] = lead;
        }
    }

    public Lead lookupLead(int channel, int row) {
        // Cells are limited to 32 columns and 4 rows. For example, plotIds[2][1] = 5 returns
        // leads[5], while an id of -1 or 32 returns LEAD_BAD.
        if (channel < 32 && row < 4) {
            int index = (int) plotIds[channel][row];
            if (index >= 0 && index < leads.length) {
                return leads[index];
            }
        }
        return Lead.LEAD_BAD;
    }

    public void setLimit(int x, int y, int limit) {
        if (x < 32 && y < 4) {
            // Limits are capped at 10000, the whole plot width, so 12000 is stored as 10000.
            // Out-of-range cells are ignored.
            levels[x][y] = limit > 10000 ? 10000 : limit;
        }
    }

    public int getYFraction(int x, int y) {
        return (x < 32 && y < 4) ? vertPlotAnchors[x][y] : 0;
    }

    public int getYEnd(int x, int y) {
        return (x < 32 && y < 4) ? vertTextAnchors[x][y] : 0;
    }

    public int getXFraction(int x, int y) {
        return (x < 32 && y < 4) ? levels[x][y] : 0;
    }

    public int getXEnd(int x, int y) {
        return (x < 32 && y < 4) ? horzTextAnchors[x][y] : 0;
    }

    public int getTraceOffset(int x, int y) {
        return (x < 32 && y < 4) ? codes[x][y] : 0;
    }

    public long getTraceScale(int x, int y) {
        // The scale is the cell's wide value, which holds its lead index.
        return getWideFlag(x, y);
    }

    public int getMode() {
        return mode;
    }

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    /**
     * Row height, in 1/10000 of the plot height.
     */
    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }
}
