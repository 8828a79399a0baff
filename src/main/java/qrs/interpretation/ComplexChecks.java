package qrs.interpretation;

import qrs.ecg.BeatRecord;

/**
 * Runs a fixed chain of checks on a beat summary.
 */
public class ComplexChecks
{
  // Detection objects for various ECG features.
  private WideQrsRule primaryCheck;
  private RightVentricularHypertrophyRule secondaryCheck;
  private HighRateCheck highRateCheck;
  private RateFlags fascicularBlockCheck;
  private TachycardiaInterpreter preCheck;
  
  /**
   * Prepares the object for use by creating the check objects.
   */
  public ComplexChecks()
  {
    // There is no try block, so a construction failure propagates to the caller, which turns it
    // into a null result.
    primaryCheck = new WideQrsRule();
    secondaryCheck = new RightVentricularHypertrophyRule();
    highRateCheck = new HighRateCheck();
    fascicularBlockCheck = new RateFlags();
    preCheck = new TachycardiaInterpreter();
  }

  /**
   * Collects messages from the check objects and appends them to the provided array.
   * @param index position where new message indices are to be written.
   * @param aniIxs array of String resource indices.
   * @param pc category holder updated by the checks.
   * @return the updated index.
   */
  public long appendMessages(int index, long[] aniIxs, EaCategory[] pc)
  {
    // Pre-check messages are appended first, and the rate flags come before the high rate message.
    index = (int)preCheck.collectMessages(index, aniIxs, pc);
    index = (int)primaryCheck.collectMessages(index, aniIxs, pc);
    index = (int)secondaryCheck.collectMessages(index, aniIxs, pc);
    index = (int)fascicularBlockCheck.appendMessages(index, aniIxs, pc);
    index = (int)highRateCheck.appendMessages(index, aniIxs, pc);
    return index;
  }

  /**
   * Clears the left posterior fascicular block.
   */
  public void clearPosteriorFascicularBlock()
  {
    fascicularBlockCheck.clearPosteriorFascicularBlock();
  }

  /**
   * Runs the checks in order; stops after the pre-check or the primary check
   * if either of them reports a finding.
   * @param r beat design summary.
   */
  public void evaluate(BeatRecord r)
  {
    boolean result;
    assert (r != null);
    // A tachycardia or wide QRS finding ends the evaluation, so RateFlags and HighRateCheck keep
    // their false flags.
    result = preCheck.checkTachycardia(r);
    if ((result)) {
      return ;
    }
    result = primaryCheck.evaluate(r);
    if ((result)) {
      return ;
    }
    secondaryCheck.evaluate(r);
    fascicularBlockCheck.evaluate(r);
    // The high rate check runs only when the secondary check found neither a definite nor a
    // borderline result.
    result = hasMainSecondaryAlarm() || secondaryCheck.isBorderline();
    highRateCheck.evaluate(!result, r);
  }

  /**
   * Clears the left anterior fascicular block.
   */
  public void clearAnteriorFascicularBlock()
  {
    fascicularBlockCheck.clearAnteriorFascicularBlock();
  }

  /**
   * Indicates whether the primary check found something.
   * @return true if detected.
   */
  public boolean hasPrimaryAlarm()
  {
    return primaryCheck.isDetected();
  }

  /**
   * Indicates whether the pre-check found something.
   * @return true if detected.
   */
  public boolean hasPreAlarm()
  {
    return preCheck.isTachycardia();
  }

  /**
   * Returns whether the secondary check found something.
   * @return true if detected.
   */
  public boolean hasMainSecondaryAlarm()
  {
    return secondaryCheck.isDetected();
  }
}
