package qrs.interpretation;

import app.valnonex.R;

import qrs.ecg.BeatRecord;

/**
 * Checks a beat summary for two lead patterns and reports them as abnormal.
 */
public class RateFlags
{
  private static int msgStringId17 = R.string.IDS_INTERPRETATION_17;
  private static int msgStringId18 = R.string.IDS_INTERPRETATION_18;

  // Pattern flags found during analysis.
  private boolean anteriorFascicularBlock;
  private boolean posteriorFascicularBlock;
  
  /**
   * Prepares the object for use by setting the issue flags to false.
   */
  public RateFlags()
  {
    anteriorFascicularBlock = false;
    posteriorFascicularBlock = false;
  }

  /**
   * Appends codes for the found patterns to the given array, sets the category to
   * abnormal for each alarm. 
   * @param index the position where new message indices are to be written.
   * @param aniIxs message array.
   * @param icat category holder; set to abnormal for each new message.
   * @return the updated number of message array indices.
   */
  public long appendMessages(int index, long[] aniIxs, EaCategory[] icat)
  {
    assert (aniIxs != null);
    assert (icat != null);
    // The second pattern is listed before the first; either one sets the category to abnormal
    // regardless of its previous value.
    if(posteriorFascicularBlock)
    {
      aniIxs[index++] = msgStringId18;
      icat[0] = EaCategory.EA_ABNORMAL;
    }
    if(anteriorFascicularBlock)
    {
      aniIxs[index++] = msgStringId17;
      icat[0] = EaCategory.EA_ABNORMAL;
    }
    return index;
  }

  /** 
   * Clears the left anterior fascicular block.
   * @post anteriorFascicularBlock is false.
   */
  public void clearAnteriorFascicularBlock()
  {
    anteriorFascicularBlock = false;
  }

  /**
   * Sets both flags from the beat summary when its index lies between 80 and 100.
   * @param r the beat summary used for analysis. 
   */
  public void evaluate(BeatRecord r)
  {
    boolean result;
    assert (r != null);
    // Outside 80..100 both flags keep their earlier values, which are false after construction.
    // Within the range both are recomputed, so an earlier true can turn false.
    if((r.qrsDuration >= 80) && (r.qrsDuration <= 100))
    {
      result = true;
      // First pattern: qrsAxis strictly between -90 and -45, plus sign conditions on leads 0,
      // 2 and 4. For example, -60 passes and -45 does not.
      result &= (r.qrsAxis < -45) && (r.qrsAxis > -90);
      result &= ((r.leads[0].peak + r.leads[0].amplitude) > 0);
      result &= (r.leads[2].peak + r.leads[2].peakIndex) < 0;
      result &= ((r.leads[4].peak + r.leads[4].amplitude) > 0);
      anteriorFascicularBlock = result;
      // result is reset to true so the second pattern does not inherit the outcome of the first.
      result = true;
      result &= (r.qrsAxis > 100) && (r.qrsAxis < 180);
      result &= ((r.leads[0].peak + r.leads[0].peakIndex) < 0); 
      posteriorFascicularBlock = result;
    }
  }

  /** 
   * Clears the left posterior fascicular block.
   * @post posteriorFascicularBlock is false.
   */
  public void clearPosteriorFascicularBlock()
  {
    posteriorFascicularBlock = false;
  }
}
