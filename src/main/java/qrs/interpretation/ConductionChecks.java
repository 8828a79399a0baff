package qrs.interpretation;

import app.valnonex.R;

import qrs.ecg.BeatRecord;
import qrs.ecg.WaveMeasure;

/**
 * Lead checks that report one of four abnormal messages.
 */
public class ConductionChecks
{
  private static int msgStringId208 = R.string.IDS_INTERPRETATION_208;
  private static int msgStringId210 = R.string.IDS_INTERPRETATION_210;
  private static int msgStringId212 = R.string.IDS_INTERPRETATION_212;
  private static int msgStringId214 = R.string.IDS_INTERPRETATION_214;

  // Alarm flags; at most one message is reported.
  private boolean leftBlockAlarm;
  private boolean rightBlockAlarm;
  private boolean prematureAlarm;
  private boolean intervalAlarm;

  /**
   * Resets internal flags to an initial false state.
   */
  public ConductionChecks()
  {
    leftBlockAlarm = false;
    rightBlockAlarm = false;
    prematureAlarm = false;
    intervalAlarm = false;
  }

  /**
   * Scales the given value.
   * @param a value to be scaled.
   * @param b numerator.
   * @param c denominator.
   * @return the scaled value.
   */
  private int scaleByRatio(int a, int b, int c)
  {
    // Computed in double and truncated toward zero: a=100, b=40, c=20 gives 200. With c = 0 and a
    // positive b the division yields infinity, which casts to Integer.MAX_VALUE; with b also 0 it
    // yields NaN, which casts to 0.
    return (int)(((double)a) * ((double)b) / ((double)c));
  }

  /**
   * Collector of messages which reflect findings.
   * @param index position in aniIxs where new message indices should be added.
   * @param aniIxs message code array.
   * @param pc category holder; set to abnormal when a message is added.
   * @return the updated index position where new messages should be placed in aniIxs.
   */
  public long appendMessages(int index, long[] aniIxs, EaCategory[] pc)
  {
    assert (aniIxs != null);
    assert (pc != null);
    // The else-if chain reports at most one message, in the priority left block, premature, right
    // block, interval. All four set the category to abnormal.
    if(leftBlockAlarm)
    {
      aniIxs[index++] = msgStringId208;
      pc[0] = EaCategory.EA_ABNORMAL;
    }
    else if(prematureAlarm)
    {
      aniIxs[index++] = msgStringId210;
      pc[0] = EaCategory.EA_ABNORMAL;
    }
    else if(rightBlockAlarm)
    {
      aniIxs[index++] = msgStringId212;
      pc[0] = EaCategory.EA_ABNORMAL;
    }
    else if(intervalAlarm)
    {
      aniIxs[index++] = msgStringId214;
      pc[0] = EaCategory.EA_ABNORMAL;
    }
    return index;
  }

  /**
   * Counts lead values above and below limits and sets one of the four flags
   * from those counts.
   * @param r beat summary for a recording.
   */
  public void evaluate(BeatRecord r)
  {
    long scoreSTE;
    long scoreTI;
    long wideCount;
    long ratioCount;
    WaveMeasure ba;
    boolean result;
    assert (r != null);
    // leads 1, 2 and 5 with both codes above 100
    scoreSTE = 0;
    ba = r.leads[1];
    if((ba.codes[1] > 100) && (ba.codes[4] > 100))
    {
      scoreSTE++;
    }
    ba = r.leads[2];
    if((ba.codes[1] > 100) && (ba.codes[4] > 100))
    {
      scoreSTE++;
    }
    ba = r.leads[5];
    if((ba.codes[1] > 100) && (ba.codes[4] > 100))
    {
      scoreSTE++;
    }
    // leads 0, 4, 6 and 7 with both codes below -100
    scoreTI = 0;
    if((r.leads[0].codes[0] < -100) && (r.leads[0].codes[4] < -100))
    {
      scoreTI++;
    }
    if((r.leads[4].codes[0] < -100) && (r.leads[4].codes[4] < -100))
    {
      scoreTI++;
    }
    if((r.leads[6].codes[0] < -100) && (r.leads[6].codes[4] < -100))
    {
      scoreTI++;
    }
    if((r.leads[7].codes[0] < -100) && (r.leads[7].codes[4] < -100))
    {
      scoreTI++;
    }
    // wideCount ranges from 0 to 3; lead 2 counts only when lead 1 or lead 5 has already counted.
    wideCount = 0;
    if(r.leads[1].countSum >= 30)
    {
      wideCount++;
    }
    if(r.leads[5].countSum >= 30)
    {
      wideCount++;
    }
    if((wideCount > 0) && (r.leads[2].countSum >= 30))
    {
      wideCount++;
    }
    // ratioCount counts leads 1 and 5 with countSum of at least 30 and 100 * amplitude /
    // (amplitude - peak) above 25. For example, amplitude 40 and peak 20 give 200.
    ratioCount = 0;
    ba = r.leads[1];
    if((ba.countSum >= 30) && (scaleByRatio(100, ba.amplitude, ba.amplitude - ba.peak) > 25))
    {
      ratioCount++;
    }
    ba = r.leads[5];
    if((ba.countSum >= 30) && (scaleByRatio(100, ba.amplitude, ba.amplitude - ba.peak) > 25))
    {
      ratioCount++;
    }
    // result means at least two leads on the first score, or one on the first and one on the
    // second. It chooses between the two block alarms and the other two alarms.
    if((scoreSTE >= 2) || ((scoreSTE >= 1) && (scoreTI >= 1)))
    {
      result = true;
    }
    else
    {
      result = false;
    }
    // Flags are only set, never cleared, so repeated evaluate calls on one instance accumulate.
    if((wideCount >= 2) || (ratioCount >= 1))
    {
      if(result)
      {
        leftBlockAlarm = true;
      }
      else
      {
        prematureAlarm = true;
      }
    }
    else if(wideCount >= 1)
    {
      if(result)
      {
        rightBlockAlarm = true;
      }
      else
      {
        intervalAlarm = true;
      }
    }
  }

  /**
   * Returns whether an alarm exists for this set of checks.
   * @return true if alarm is set.
   */
  public boolean hasAlarm()
  {
    return leftBlockAlarm || rightBlockAlarm || prematureAlarm || intervalAlarm;
  }
}
