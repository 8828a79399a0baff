package qrs.interpretation;

import app.valnonex.R;

import qrs.ecg.BeatRecord;
import qrs.ecg.WaveMeasure;

/**
 * Checks lead bins and extremes and reports an abnormal or borderline message.
 */
public class ConductionFlags
{
  private static int msgStringId12 = R.string.IDS_INTERPRETATION_12;
  private static int msgStringId13 = R.string.IDS_INTERPRETATION_13;

  // Result flags of the evaluation. 
  private boolean abnormalAlarm;
  private boolean borderlineAlarm;

  /**
   * Constructs objects by setting alarm flags to false.
   */
  public ConductionFlags()
  {
    abnormalAlarm = false;
    borderlineAlarm = false;
  }

  /**
   * Appends message codes to the provided array.
   * @param index location in the message code array where new codes should be appended.
   * @param aniIxs array of message codes.
   * @param pc category holder; set to abnormal, or raised from normal to borderline.
   * @return number of elements used in aniIxs
   */
  public long appendMessages(int index, long[] aniIxs, EaCategory[] pc)
  {
    assert (pc != null);
    assert (aniIxs != null);
    // Only one of the two messages is added; borderline raises only a normal category.
    if(abnormalAlarm)
    {
      aniIxs[index++] = msgStringId13;
      pc[0] = EaCategory.EA_ABNORMAL;
    }
    else if(borderlineAlarm)
    {
      aniIxs[index++] = msgStringId12;
      if(pc[0] == EaCategory.EA_NORMAL)
      {
        pc[0] = EaCategory.EA_BORDERLINE;
      }
    }
    return index;
  }

  /**
   * Sets the abnormal flag from lead 6, otherwise the borderline flag from
   * leads 1, 2 and 5.
   * @param r beat design summary.
   */
  public void evaluate(BeatRecord r)
  {
    int scoreCount;
    int rhythmCount;
    boolean negativeFinding;
    WaveMeasure ba;
    // code must lie in -180..180 inclusive.
    assert (r.pAxis >= -180);
    assert (r.pAxis <= 180);
    scoreCount = 0;
    ba = r.leads[1];
    // scoreCount counts leads 1, 2 and 5 whose bins[2] - bins[0] is at least 120 and whose onset
    // or offset exceeds 110.
    if((ba.bins[2] - ba.bins[0] >= 120) && ((ba.onset > 110) || (ba.offset > 110)))
    {
      scoreCount++;
    }
    ba = r.leads[2];
    if((ba.bins[2] - ba.bins[0] >= 120) && ((ba.onset > 110) || (ba.offset > 110)))
    {
      scoreCount++;
    }
    ba = r.leads[5];
    if((ba.bins[2] - ba.bins[0] >= 120) && ((ba.onset > 110) || (ba.offset > 110)))
    {
      scoreCount++;
    }
    rhythmCount = 0;
    ba = r.leads[1];
    // rhythmCount counts the same leads with both bins[0] and bins[1] positive.
    if((ba.bins[0] > 0) && (ba.bins[1] > 0))
    {
      rhythmCount++;
    }
    ba = r.leads[2];
    if((ba.bins[0] > 0) && (ba.bins[1] > 0))
    {
      rhythmCount++;
    }
    ba = r.leads[5];
    if((ba.bins[0] > 0) && (ba.bins[1] > 0))
    {
      rhythmCount++;
    }
    negativeFinding = false;
    ba = r.leads[6];
    // Lead 6: when bins[1] is positive and below bins[2], the gap from bins[1] is tested with
    // offset; otherwise the gap from bins[0] is tested with onset. For example, bins {10, 50, 100}
    // with offset -250 give a gap of 50, which is at least 40, so the finding is set.
    if((ba.bins[1] > 0) && (ba.bins[1] < ba.bins[2]))
    {
      if((ba.bins[2] - ba.bins[1] >= 40) && (ba.offset < -200))
      {
        negativeFinding = true;
      }
    }
    else if((ba.bins[2] - ba.bins[0] >= 40) && (ba.onset < -200))
    {
      negativeFinding = true;
    }
    // The abnormal flag wins; borderline needs all three leads to pass both counts.
    if(negativeFinding)
    {
      abnormalAlarm = true;
    }
    else if((scoreCount >= 3) && (rhythmCount >= 3))
    {
      borderlineAlarm = true;
    }
  }

  /**
   * Returns whether the abnormal flag is set.
   * @return true if the abnormal flag is set.
   */
  public boolean hasAbnormalAlarm()
  {
    return abnormalAlarm;
  }
}
