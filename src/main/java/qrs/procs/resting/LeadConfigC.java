package qrs.procs.resting;

import qrs.ecg.Lead;

/**
 * Holds lead settings for four rows, each with up to 16 lead slots, plus a single sample count and
 * a flag.
 */
public class LeadConfigC {

    private int sampleRate;

    private int heartRate;

    private int leadCount;

    private boolean flagged;

    private boolean enabled;

    /**
     * This is separate from the per-row sampleCounts and has no effect on getLead.
     */
    private int sampleCount;

    private int[] sampleCounts = new int[4];

    private Lead[][] leadTable = (new Lead[4][16]);

    public LeadConfigC() {
    }

    public int getLeadCount() {
        return leadCount;
    }

    public void setLeadCount(int i) {
        leadCount = i;
    }

    public void setSampleCount(int i, int i1) {
        if (i < sampleCounts.length) {
            sampleCounts[i] = i1;
        } else {
            // Out-of-range rows are ignored unless assertions are enabled.
            assert false;
        }
    }

    public void setLead(int i, int i1, Lead lead1) {
        if (i < leadTable.length && i1 < leadTable[i].length) {
            leadTable[i][i1] = lead1;
        } else {
            assert false;
        }
    }

    public void setEnabled(boolean flag) {
        enabled = flag;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setFlagged(boolean flagged_) {
        flagged = flagged_;
    }

    public void setHeartRate(int i) {
        heartRate = i;
    }

    public Lead getLead(int i, int i1) {
        // Reads are limited by the row's sample count, not by the 16 slots. A lead stays LEAD_BAD
        // until that count exceeds its index, and a row of 4 or more never touches sampleCounts.
        if (i < leadTable.length && i1 < sampleCounts[i]) {
            return leadTable[i][i1];
        } else {
            return Lead.LEAD_BAD;
        }
    }

    public void setSampleRate(int i) {
        sampleRate = i;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * This sets only the single count, not any row count.
     */
    public void setSampleCountValue(int i) {
        sampleCount = i;
    }

    public int getSampleCountValue() {
        return sampleCount;
    }

    public int getSampleCount(int i) {
        if (i < sampleCounts.length) {
            return sampleCounts[i];
        } else {
            assert false;
            return 0;
        }
    }

    public boolean isFlagged() {
        return flagged;
    }
}
