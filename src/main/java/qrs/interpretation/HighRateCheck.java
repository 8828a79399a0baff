package qrs.interpretation;

import app.valnonex.R;

import qrs.ecg.BeatRecord;

/**
 * Reports a borderline message when the beat summary index exceeds 110.
 */
public class HighRateCheck
{
  private static int msgStringId19 = R.string.IDS_INTERPRETATION_19;

  // Alarm flag indicating condition found.
  private boolean highRateAlarm;

  /**
   * Adds the message to the message array if the alarm is set.
   * @param index the first element of aniIxs to be modified.
   * @param aniIxs the integer array of message indices.
   * @param pc category holder; raised from normal to borderline.
   * @return the updated index position of the message array.
   */
  public long appendMessages(int index, long[] aniIxs, EaCategory[] pc)
  {
    assert (aniIxs != null);
    assert (pc != null);
    if(highRateAlarm)
    {
      aniIxs[index++] = msgStringId19;
      // The category is only raised from normal, so an abnormal result already set stays abnormal.
      if(pc[0] == EaCategory.EA_NORMAL)
      {
        pc[0] = EaCategory.EA_BORDERLINE;
      }
    }
    return index;
  }

  /**
   * Sets the alarm if the check should run and the index exceeds 110.
   * @param shouldRun whether the check applies.
   * @param r the beat design summary.
   */
  public void evaluate(boolean shouldRun, BeatRecord r)
  {
    // The index must be strictly above 110, so 110 does not trigger. The flag is never cleared and
    // stays set for the life of the object.
    if((r.qrsDuration > 110) && shouldRun)
    {
      highRateAlarm = true;
    }
  }
}
