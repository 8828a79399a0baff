package qrs.interpretation;

import qrs.ecg.BeatRecord;

/**
 * Group of ECG checks run together.
 */
public class InterpretationGroup
{
  // Components that make up this set of ECG checks
  private ConductionFlags ventricularCheck;
  private LeftAtrialEnlargementRule atrialCheck;
  private CombinedBlockRule rhythmCheck;
  private AlarmEvaluator blockCheck;
  private ElevatedSegmentCriteria rateCheck;

  /**
   * Constructs an object which contains all ECG checks for this group.
   * POST: internal object states are initialized, or all are null on failure.
   */
  public InterpretationGroup()
  {
    // Either all five checks exist or none do. Any failure nulls every field, and every method
    // then does nothing or reports false.
    try
    {
      ventricularCheck = new ConductionFlags();
      atrialCheck = new LeftAtrialEnlargementRule();
      rhythmCheck = new CombinedBlockRule();
      blockCheck = new AlarmEvaluator();
      rateCheck = new ElevatedSegmentCriteria();
    }
    catch(Exception e)
    {
      ventricularCheck = null;
      atrialCheck = null;
      rhythmCheck = null;
      blockCheck = null;
      rateCheck = null;
    }
  }

  /**
   * Collects all messages from findings to be appended to the provided array.
   * @param index position where new codes are to be appended.
   * @param aniIxs message codes array.
   * @param pc category holder updated by the checks.
   * @return the updated index position where codes should be placed in aniIxs.
   */
  public long appendMessages(int index, long[] aniIxs, EaCategory[] pc)
  {
    assert (pc != null);
    if((ventricularCheck != null) && (atrialCheck != null) && (rhythmCheck != null) && (blockCheck != null) && (rateCheck != null))
    {
      // Messages are appended in the order ventricular, atrial, rhythm, block, rate; each call
      // returns the next free index.
      index = (int)ventricularCheck.appendMessages(index, aniIxs, pc);
      index = (int)atrialCheck.collectMessages(index, aniIxs, pc);
      index = (int)rhythmCheck.collectMessages(index, aniIxs, pc);
      index = (int)blockCheck.writeMessages(index, aniIxs, pc);
      index = (int)rateCheck.reportFindings(index, aniIxs, pc);
    }
    return index;
  }

  /**
   * Runs the checks of this group; the rhythm and block results are reset
   * when the rate check reports a finding.
   * @param r beat design summary.
   * @param pendingFlag flag handed to the rhythm check.
   * @param suppressMessage if true then the block check is not run.
   */
  public void evaluate(BeatRecord r, boolean pendingFlag, boolean suppressMessage)
  {
    boolean result;
    assert (r != null);
    if((ventricularCheck != null) && (atrialCheck != null) && (rhythmCheck != null) && (blockCheck != null) && (rateCheck != null))
    {
      // Ventricular and atrial run first because their results feed the rhythm and block checks;
      // the rate check runs last because it reads all four.
      ventricularCheck.evaluate(r);
      atrialCheck.evaluate(r);
      rhythmCheck.evaluate(ventricularCheck.hasAbnormalAlarm(), r, pendingFlag);
      // When suppressed, the block check is not evaluated, yet its state is still read by the rate
      // check and by the alarm helpers.
      if(!suppressMessage)
      {
        blockCheck.evaluate(atrialCheck.isDetected(), r);
      }
      result = rateCheck.evaluate(rhythmCheck.isDetected(), blockCheck.hasAnyFinding(), ventricularCheck.hasAbnormalAlarm(), atrialCheck.isDetected(), r);
      // A rate finding clears the rhythm and block results, so of these three only the rate
      // message is reported.
      if(result)
      {
        rhythmCheck.reset();
        blockCheck.reset();
      }
    }
  }

  /**
   * Indicates whether the block check or the rate check found something.
   * @return true if a finding was made.
   */
  public boolean hasCriticalAlarm()
  {
    // Each helper guards its own checks, so it returns false after a failed construction.
    return (((blockCheck != null) && blockCheck.hasAnyFinding()) || ((rateCheck != null) && rateCheck.hasFindings()));
  }

  /**
   * Indicates whether the rhythm check or the rate check found something.
   * @return true if a finding was made.
   */
  public boolean hasBorderlineAlarm()
  {
    return ((rhythmCheck != null) && rhythmCheck.isDetected()) || ((rateCheck != null) && rateCheck.hasFindings());
  }

  /**
   * Returns true if the rhythm check reports a combined finding or the block
   * check a severe one.
   * @return true if a warning condition exists.
   */
  public boolean hasWarning()
  {
    return ((rhythmCheck != null) && rhythmCheck.isCombined()) || ((blockCheck != null) && blockCheck.isSevere());
  }
}
