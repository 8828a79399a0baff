/*
 * Holds lead pairs, beat and segment tables and tuning values for reading waveforms on top of
 * GridState, along with two LeadSet references that start as null. Here only the constructor
 * defaults, an enable flag and a fixed buffer size are set. parseBuffer returns its index
 * unchanged and so consumes no bytes.
 */
package qrs.ecg;

import app.core.GridState;

public class WaveformReader extends GridState {

    protected Lead []primaryLeads = new Lead[32];
    protected Lead []secondaryLeads = new Lead[32];
    protected StateHolder []beats = new StateHolder[32];
    protected Cell []beatInfos = new Cell[32];
    protected StateHolder []altBeats = new StateHolder[32];
    protected Cell []altBeatInfos = new Cell[32];
    protected int []channelCounts = new int[8];
    protected long []channelStarts = new long[8];
    protected long []channelEnds = new long[8];
    protected int []channelFlags = new int[8];
    protected MarkType []segments = new MarkType[8];
    protected int []segmentCounts = new int[8];
    protected long []segmentStarts = new long[8];
    protected long []segmentEnds = new long[8];
    protected LeadSet primaryLeadSet;
    protected LeadSet secondaryLeadSet;
    protected int minDuration;
    protected int maxDuration;
    protected int threshold;
    protected int stepSize;
    protected int offsetCount;
    protected int lastIndex;
    protected long position;
    protected long lastPosition;
    protected boolean enabled3;

    /**
     * Defaults: minDuration 10, maxDuration 25, threshold 60 and step 1. Every primary lead slot
     * starts as V2 and every secondary slot as V1.
     */
    public WaveformReader() {
        int i;

        primaryLeadSet = null;
        secondaryLeadSet = null;
        minDuration = 10;
        maxDuration = 25;
        threshold = 60;
        stepSize = 1;
        offsetCount = 0;
        lastIndex = 0;

        for (i = 0; i < secondaryLeads.length; i++) {
            secondaryLeads[i] = Lead.LEAD_V1;
        }

        for (i = 0; i < primaryLeads.length; i++) {
            primaryLeads[i] = Lead.LEAD_V2;
        }

        position = 0;
        lastPosition = 0;
        enabled3 = false;
    }
    
    public int parseBuffer(byte []b, int bufIndex) {
        return bufIndex;
    }

    public void setEnabled(boolean b) {
        enabled3 = b;
    }
    
    /**
     * A constant that does not depend on the lead sets.
     */
    public long getBufferSize() {
        return 8176;
    }
    
}
