/*
 * Turns one BeatRecord's per-lead measurements into an alarm finding, a borderline finding and a
 * severity flag, then writes matching message ids and raises a shared category level. evaluate
 * reads fixed lead slots and tests five alarm conditions; only if none holds does it score four
 * borderline conditions. writeMessages appends zero to two ids from a caller-supplied offset.
 * evaluate only ever sets the findings to true, so they build up across calls until reset clears
 * them, while severe is recomputed on every evaluate call.
 */
package qrs.interpretation;

import qrs.ecg.WaveMeasure;
import qrs.ecg.BeatRecord;
import app.valnonex.R;

public class AlarmEvaluator 
{
    // FIELDS //////////////////////////////////////////////////////////////////////////////////////
    
    private boolean alarmTriggered;
    private boolean borderlineTriggered;
    private boolean severe;
    
    // CONSTANTS //////////////////////////////////////////////////////////////////////////////////
    
    private static int msgOne = R.string.IDS_INTERPRETATION_26;
    private static int msgTwo = R.string.IDS_INTERPRETATION_27;
    private static int msgThree = R.string.IDS_INTERPRETATION_31;
    private static int msgFour = R.string.IDS_INTERPRETATION_33;
    
    // CONSTRUCTOR /////////////////////////////////////////////////////////////////////////////////
    
    public AlarmEvaluator()
    {
        reset();
    }
    
    // OWN METHODS /////////////////////////////////////////////////////////////////////////////////
    
    public long writeMessages(final int o, long[] msg, EaCategory[] level)
    {
        // Works on a copy of the start offset and returns one past the last slot written, so
        // several writers can fill the same msg array in turn; e.g. o = 3 with both findings set
        // fills slots 3 and 4 and returns 5.
        int offset = o;
        
        assert (level != null);
        assert (msg != null);
        
        if (alarmTriggered)
        {
            // severe only chooses the wording here, and it reflects the most recent evaluate call.
            if ( severe )
            {
                msg[offset++] = msgThree;
            }
            else
            {
                msg[offset++]= msgOne;
            }
            
            // An alarm always forces level[0] to EA_ABNORMAL, whatever an earlier writer left
            // there.
            level[0] = EaCategory.EA_ABNORMAL;
        }
        
        if (borderlineTriggered)
        {
            if ( severe )
            {
                msg[offset++] = msgFour;
            }
            else
            {
                msg[offset++] = msgTwo;
            }
            
            // Borderline only lifts a normal level, so it never lowers an abnormal one.
            if (level[0] == EaCategory.EA_NORMAL)
            {
                level[0] = EaCategory.EA_BORDERLINE;
            }
        }
        
        return offset;
    }
    
    /**
     * Called by the constructor; since evaluate never clears a finding, findings from one record
     * stand alone only if reset runs before the next evaluate.
     */
    public void reset()
    {
        alarmTriggered = false;
        borderlineTriggered = false;
        severe = false;
    }
    
    public void evaluate(boolean abPaced, BeatRecord strmr)
    {
        long score = 0;
        WaveMeasure I, aVR, V1, V2, V3, V5, V6;
        
        // 0 = I, 1 = II, 2 = III, 3 = aVR, 4 = aVL, 5 = aVF, 6 = V1, 7 = V2, 8 = V3, 9 = V4, 10 = V5, 11 = V6
        
        I = strmr.leads[0];
        aVR = strmr.leads[3];
        V1 = strmr.leads[6];
        V2 = strmr.leads[7];
        V3 = strmr.leads[8];
        V5 = strmr.leads[10];
        V6 = strmr.leads[11];
        
        // Holds when any of V1 to V3 has codes[0] below -50, or startIndex or endIndex below -100;
        // it is set before the branches and feeds both the message wording and the borderline
        // score.
        severe = (V1.codes[0] < -50) || (V2.codes[0] < -50) || (V3.codes[0] < -50)
                || (V1.startIndex < -100) || (V1.endIndex < -100) || (V2.startIndex < -100)
                || (V2.endIndex < -100) || (V3.startIndex < -100) || (V3.endIndex < -100);
        
        boolean paroxAfib = (aVR.peak + aVR.amplitude > 0) && (aVR.peak > 500);
        
        // Because && binds tighter than ||, the last part reads (peakIndex > -200 or peak +
        // peakIndex > 0) and peakIndex < 0; e.g. peakIndex -150 qualifies, while peakIndex 50
        // fails that part.
        boolean slowHr = (V1.peak > 700) || (V1.duration > 1000) || ((V1.peakIndex > -200) || (V1.peak + V1.peakIndex > 0)) && (V1.peakIndex < 0);
        
        boolean irregHr = (V1.peak >= 0) && (V1.peak - Math.min(V5.peakIndex, V6.peakIndex) >= 1100);
        
        boolean pacerPspikes = ((V5.peakIndex <= -700) || (V6.peakIndex <= -700)) && (strmr.qrsAxis > 30);
        
        int rWavePeak = Math.max(Math.max(V1.peak, V1.duration), Math.max(V2.peak, V2.duration));
        
        // rWavePeak is the largest peak or duration of V1 and V2; e.g. rWavePeak 900, min(I, V6
        // peakIndex) -100 and min(V1, V2 peakIndex) -300 give 900 + 100 - 300 = 700, which meets
        // the limit.
        boolean wolf = (rWavePeak - Math.min(I.peakIndex, V6.peakIndex) + Math.min(V1.peakIndex, V2.peakIndex)>= 700);
        
        // Any one of the five tests sets the alarm; the scoring block runs only when all five are
        // false, so one call never sets both findings.
        if (paroxAfib)
        {
            alarmTriggered = true;
        }
        else if (slowHr)
        {
            alarmTriggered = true;
        }
        else if (irregHr)
        {
            alarmTriggered = true;
        }
        else if (pacerPspikes)
        {
            alarmTriggered = true;
        }
        else if (wolf)
        {
            alarmTriggered = true;
        }
        else
        {
            // Each condition adds one point and two points set the borderline finding; e.g.
            // qrsAxis 120 with abPaced true scores 2.
            score = 0;
            
            if (strmr.qrsAxis > 100)
            {
                score++;
            }
            
            if ( (V1.meanValue > 35) && (V1.meanValue < 55) )
            {
                score++;
            }
            
            if (abPaced)
            {
                score++;
            }
            
            if (severe)
            {
                score++;
            }
            
            if ( score >= 2)
            {
                borderlineTriggered = true;
            }
        }
    }
    
    public boolean hasAnyFinding()
    {
        return alarmTriggered || borderlineTriggered;
    }
    
    public boolean isSevere()
    {
        return severe;
    }
}
