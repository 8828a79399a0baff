/*
 * Checks one BeatRecord against a sex-specific qtcInterval limit and against ST and amplitude
 * tests over fixed lead groups, then writes message ids and raises a shared category level.
 * evaluate maps each Lead to its slot in BeatRecord.leads through leadIndex, counts qualifying
 * leads per group with the count helpers, and turns the counts into flags in tiers: ST elevation
 * first, ST depression only if no elevation was found, and the last two patterns only if neither
 * was. writeMessages then appends one id per set flag from a caller-supplied offset. The sex is
 * fixed at construction.
 */
package qrs.interpretation;

import qrs.ecg.Lead;
import qrs.ecg.WaveMeasure;
import qrs.ecg.BeatRecord;
import app.valnonex.R;

public class FilterInput 
{
    // FIELDS //////////////////////////////////////////////////////////////////////////////////////
    
    private boolean male;
    private boolean pattern1Flag;
    private boolean pattern2Flag;
    /**
     * pattern3Flag and pattern4Flag are ORed in by evaluate and cleared only by the constructor,
     * so they persist across evaluate calls on one instance; pattern1Flag and pattern2Flag are
     * reassigned only when evaluate reaches the last tier.
     */
    private boolean pattern3Flag;
    private boolean pattern4Flag;
    private boolean longDurationFlag;
    
    // CONSTANTS ///////////////////////////////////////////////////////////////////////////////////
    
    private static int msgFirst = R.string.IDS_INTERPRETATION_38;
    private static int msgSecond = R.string.IDS_INTERPRETATION_190;
    private static int msgThird = R.string.IDS_INTERPRETATION_74;
    private static int msgFourth = R.string.IDS_INTERPRETATION_8;
    private static int msgFifth = R.string.IDS_INTERPRETATION_9;
    private static int msgSixth = R.string.IDS_INTERPRETATION_76;
    
    /**
     * Tested by countElevatedLeads; three or more of these seven leads set pattern1Flag.
     */
    private static Lead[] wideLeadSet = {Lead.LEAD_II, Lead.LEAD_III, Lead.LEAD_aVF, Lead.LEAD_V2, Lead.LEAD_V3, Lead.LEAD_V4, Lead.LEAD_V5};
    
    private static Lead[] anteriorLeadSet = {Lead.LEAD_I, Lead.LEAD_II, Lead.LEAD_V3, Lead.LEAD_V4, Lead.LEAD_V5, Lead.LEAD_V6};
    
    /**
     * Each of the four groups below is tested on its own, and V2 and V3, which sit in two groups,
     * count in both.
     */
    private static Lead[] inferiorLeads = {Lead.LEAD_II, Lead.LEAD_III, Lead.LEAD_aVF};
    
    private static Lead[] septalLeads = {Lead.LEAD_V2, Lead.LEAD_V3, Lead.LEAD_V4};
    
    private static Lead[] anteriorPrecordialLeads = {Lead.LEAD_V1, Lead.LEAD_V2, Lead.LEAD_V3};
    
    private static Lead[] lateralLeads = {Lead.LEAD_I, Lead.LEAD_aVL, Lead.LEAD_V5, Lead.LEAD_V6};
    
    // CONSTRUCTOR /////////////////////////////////////////////////////////////////////////////////
    
    public FilterInput(boolean male)
    {
        this.male = male;
        
        pattern1Flag = false;
        pattern2Flag = false;
        pattern3Flag = false;
        pattern4Flag = false;
        longDurationFlag = false;
    }
    
    // OWN METHODS /////////////////////////////////////////////////////////////////////////////////
    
    private int leadIndex(Lead lead)
    {
        // The order matches the BeatRecord.leads layout used here: I, II, III, aVR, aVL, aVF, V1
        // to V6 at 0 to 11. Any other lead falls through to 12, one past those twelve slots.
        int result = 12;
        
        if (lead == Lead.LEAD_I)
        {
            result = 0;
        }
        else if (lead == Lead.LEAD_II)
        {
            result = 1;
        }
        else if (lead == Lead.LEAD_III)
        {
            result = 2;
        }
        else if (lead == Lead.LEAD_aVR)
        {
            result = 3;
        }
        else if (lead == Lead.LEAD_aVL)
        {
            result = 4;
        }
        else if (lead == Lead.LEAD_aVF)
        {
            result = 5;
        }
        else if (lead == Lead.LEAD_V1)
        {
            result = 6;
        }
        else if (lead == Lead.LEAD_V2)
        {
            result = 7;
        }
        else if (lead == Lead.LEAD_V3)
        {
            result = 8;
        }
        else if (lead == Lead.LEAD_V4)
        {
            result = 9;
        }
        else if (lead == Lead.LEAD_V5)
        {
            result = 10;
        }
        else if (lead == Lead.LEAD_V6)
        {
            result = 11;
        }
        else 
        {
            assert (false);
        }
        
        return result;
    }
    
    /**
     * Counts, among the first n entries of list, the leads whose codes[0] exceeds 100; every call
     * site passes the full list length as n.
     */
    private long countElevatedLeads(BeatRecord strmr, Lead[] list, int n)
    {
        long count = 0;
        
        assert (strmr != null);
        
        for (int i = 0; i < n; i++)
        {
            if (strmr.leads[leadIndex(list[i])].codes[0] > 100)
            {
                count++;
            }
        }
        
        return count;
    }
    
    private long countLowAmplitudeLeads(BeatRecord strmr, Lead[] list, int n)
    {
        long count = 0;
        
        assert (strmr != null);
        
        for (int i = 0; i < n; i++)
        {
            // Any startIndex below 50 counts, negative values included.
            if (strmr.leads[leadIndex(list[i])].startIndex < 50)
            {
                count++;
            }
        }
        
        return count;
    }
    
    private long countStElevatedLeads(BeatRecord strmr, Lead[] list, int n)
    {
        long count = 0;
        int threshold;
        
        assert (strmr != null);
        
        for (int i = 0; i < n; i++)
        {
            WaveMeasure wm = strmr.leads[leadIndex(list[i])];
            
            // V1 to V6 need codes[1] above 200, the limb leads above 100.
            if ((list[i] == Lead.LEAD_V1) || (list[i] == Lead.LEAD_V2) || (list[i] == Lead.LEAD_V3)
                    || (list[i] == Lead.LEAD_V4) || (list[i] == Lead.LEAD_V5)
                    || (list[i] == Lead.LEAD_V6))
            {
                threshold = 200;
            }
            else
            {
                threshold = 100;
            }
            
            if ( wm.codes[1] > threshold )
            {
                // Past the threshold, the sign of startIndex sets the direction: with startIndex
                // >= 0, codes[4] must be at least codes[1], otherwise at most; e.g. V2 with
                // codes[1] 250, codes[4] 260 and startIndex 10 counts.
                if ( wm.startIndex >= 0 )
                {
                    if ( wm.codes[4] - wm.codes[1] >= 0 )
                    {
                        count++;
                    }
                }
                else
                {
                    if ( wm.codes[1] - wm.codes[4] >= 0 )
                    {
                        count++;
                    }
                }
            }   
        }
        
        return count;
    }
    
    private long countStDepressedLeads(BeatRecord strmr, Lead[] list, int n)
    {
        long count = 0;
        int threshold;
        
        assert (strmr != null);
        
        for (int i = 0; i < n; i++)
        {
            WaveMeasure wm = strmr.leads[leadIndex(list[i])];
            
            if ((list[i] == Lead.LEAD_V1) || (list[i] == Lead.LEAD_V2) || (list[i] == Lead.LEAD_V3)
                    || (list[i] == Lead.LEAD_V4) || (list[i] == Lead.LEAD_V5)
                    || (list[i] == Lead.LEAD_V6))
            {
                threshold = -200;
            }
            else 
            {
                threshold = -100;
            }
            
            // A lead counts when codes[1] is below -200 for V1 to V6 or -100 otherwise, and
            // codes[4] is no greater than codes[1]; startIndex plays no part here. E.g. aVF with
            // codes[1] -150 and codes[4] -180 counts.
            if ( wm.codes[1] < threshold && (wm.codes[4] - wm.codes[1] <= 0) )
            {
                count++;
            }
        }
        
        return count;
    }
    
    public long writeMessages(final int i, long[] msg, EaCategory[] level)
    {
        assert (msg != null);
        assert (level != null);
        
        // Same contract as AlarmEvaluator.writeMessages: returns one past the last slot written,
        // so writers can be chained on one array.
        int index = i; 
        
        // Patterns 1 and 2 only lift a normal level to borderline, while patterns 3 and 4 and the
        // long duration flag force abnormal.
        if (pattern1Flag)
        {
            msg[index++] = msgFirst;
            
            if (level[0] == EaCategory.EA_NORMAL) 
            {
                level[0] = EaCategory.EA_BORDERLINE;
            }
        }
        
        if (pattern2Flag)
        {
            msg[index++] = msgSecond;
            
            if (level[0] == EaCategory.EA_NORMAL)
            {
                level[0] = EaCategory.EA_BORDERLINE;
            }
        }
        
        if (pattern3Flag)
        {
            msg[index++] = msgThird;
            
            level[0] = EaCategory.EA_ABNORMAL;
        }
        
        if (pattern4Flag)
        {
            msg[index++] = msgFourth;
            
            level[0] = EaCategory.EA_ABNORMAL;
        }
        
        if (longDurationFlag) 
        {
            // Only the message id depends on sex; both branches force abnormal.
            if ( !male )
            { 
                msg[index++] = msgFifth;  
            }
            else
            { 
                msg[index++] = msgSixth;
            }
            
            level[0] = EaCategory.EA_ABNORMAL;
        }
        
        return index;
        
    }
    public void evaluate(BeatRecord strmr, boolean abpacedst)
    {
        assert (strmr != null);
        
        // The qtcInterval limit depends on sex: above 450 for female, above 470 for male, so 460
        // flags only female.
        if (!male)
        {
            longDurationFlag = (strmr.qtcInterval > 450);
        }
        else
        {
            longDurationFlag = (strmr.qtcInterval > 470);
        }
        
        // With abpacedst true, all ST and amplitude tiers are skipped and only longDurationFlag is
        // updated.
        if ( !abpacedst)
        {
           // Two or more qualifying leads in any single group is enough; counts are never summed
           // across groups.
           pattern4Flag |= (countStElevatedLeads(strmr, inferiorLeads, inferiorLeads.length) >= 2);
           pattern4Flag |= (countStElevatedLeads(strmr, septalLeads, septalLeads.length) >= 2);
           pattern4Flag |= (countStElevatedLeads(strmr, anteriorPrecordialLeads, anteriorPrecordialLeads.length) >= 2);
           pattern4Flag |= (countStElevatedLeads(strmr, lateralLeads, lateralLeads.length) >= 2);
        
           if ( !pattern4Flag )
           {
               // Depression is tested only when no elevation group qualified, so one record never
               // sets both pattern3Flag and pattern4Flag in one call.
               pattern3Flag |= (countStDepressedLeads(strmr, inferiorLeads, inferiorLeads.length) >= 2);
               pattern3Flag |= (countStDepressedLeads(strmr, septalLeads, septalLeads.length) >= 2);
               pattern3Flag |= (countStDepressedLeads(strmr, anteriorPrecordialLeads, anteriorPrecordialLeads.length) >= 2);
               pattern3Flag |= (countStDepressedLeads(strmr, lateralLeads, lateralLeads.length) >= 2);
               
               
               if ( !pattern3Flag)
               {
                   // Reached only when neither ST tier fired; the two tests are independent, so
                   // both flags can be set together.
                   pattern1Flag = (countElevatedLeads(strmr, wideLeadSet, wideLeadSet.length) >= 3);
                   pattern2Flag = (countLowAmplitudeLeads(strmr, anteriorLeadSet, anteriorLeadSet.length) >= 3);
               }
           }
        }
    }
}
