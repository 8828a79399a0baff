/*
 * Stores a lead layout's display settings: view, speed, gain and a toolbar flag, plus four rows of
 * 16 lead slots whose readable length is set per row by a separate count. An out-of-range row or
 * slot passed to a setter changes nothing and fails an assert only when assertions are enabled.
 */
package qrs.procs.resting;

import qrs.ecg.Lead;

public class LeadConfigB {

    private int view;

    private int speed;

    private int gain;

    private boolean showToolbar;

    private int[] leadCounts = new int[4];

    private Lead[][] leadTable = (new Lead[4][16]);

    public LeadConfigB() {
    }

    public int getGain() {
        return gain;
    }

    public void setGain(int i) {
        gain = i;
    }

    /**
     * The count bounds getLead for that row and is not checked against the 16 slots.
     */
    public void setLeadCount(int i, int i1) {
        if (i < leadCounts.length) {
            leadCounts[i] = i1;
        } else {
            assert false;
        }
    }

    public void setLead(int i, int i1, Lead lead_opt) {
        if (i < leadTable.length && i1 < leadTable[i].length) {
            leadTable[i][i1] = lead_opt;
        } else {
            assert false;
        }
    }

    public void setShowToolbar(boolean flag) {
        showToolbar = flag;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int i) {
        speed = i;
    }

    public Lead getLead(int i, int i1) {
        // Reads are limited by the row's lead count, not by the 16 slots. A lead stays LEAD_BAD
        // until that count exceeds its index, and a row of 4 or more never touches leadCounts.
        if (i < leadTable.length && i1 < leadCounts[i]) {
            return leadTable[i][i1];
        } else {
            return Lead.LEAD_BAD;
        }
    }

    public void setView(int i) {
        view = i;
    }

    public boolean isShowToolbar() {
        return showToolbar;
    }

    public int getView() {
        return view;
    }

    /**
     * Gives 0 for an out-of-range row once assertions are off.
     */
    public int getLeadCount(int i) {
        if (i < leadCounts.length) {
            return leadCounts[i];
        } else {
            assert false;
            return 0;
        }
    }
}
