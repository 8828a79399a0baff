package qrs.interpretation;

import qrs.ecg.BeatRecord;

/**
 * Six checks run together: three ST criteria, a bundle branch block rule,
 * conduction checks and a reciprocal change rule.
 */
public class CompositeChecks
{
  // The checks run during evaluation.
  private StDepressionCriteria pairCheck;
  private StAmplitudeCriteria firstCheck;
  private StElevationCriteria secondCheck;
  private BundleBranchBlockRule thirdCheck;
  private ConductionChecks fourthCheck;
  private ReciprocalChangeRule fifthCheck;

  /**
   * Constructs the checks; all are null if construction fails.
   */
  public CompositeChecks()
  {
    // On any construction failure all six references are null, and appendMessages and evaluate
    // then skip every check.
    try
    {
      pairCheck = new StDepressionCriteria();
      firstCheck = new StAmplitudeCriteria();
      secondCheck = new StElevationCriteria();
      thirdCheck = new BundleBranchBlockRule();
      fourthCheck = new ConductionChecks();
      fifthCheck = new ReciprocalChangeRule();
    }
    catch(Exception e)
    {
      pairCheck = null;
      firstCheck = null;
      secondCheck = null;
      thirdCheck = null;
      fourthCheck = null;
      fifthCheck = null;
    }
  }

  /**
   * Collects message indices representing checks that triggered.
   * @param index position where new message indices should be appended to aniIxs.
   * @param aniIxs message code array.
   * @param pc	category holder updated by the checks.
   * @return the updated index position where codes should be placed in aniIxs.
   */
  public long appendMessages(int index, long[] aniIxs, EaCategory[] pc)
  {
    // Messages are appended in a different order from evaluation: amplitude, elevation,
    // depression, then block, conduction and reciprocal.
    if(firstCheck != null)
    {
      index = (int)firstCheck.reportFindings(index, aniIxs, pc);
    }
    if(secondCheck != null)
    {
      index = (int)secondCheck.reportFindings(index, aniIxs, pc);
    }
    if(pairCheck != null)
    {
      index = (int)pairCheck.reportFindings(index, aniIxs, pc);
    }
    if(thirdCheck != null)
    {
      index = (int)thirdCheck.collectMessages(index, aniIxs, pc);
    }
    if(fourthCheck != null)
    {
      index = (int)fourthCheck.appendMessages(index, aniIxs, pc);
    }
    if(fifthCheck != null)
    {
      index = (int)fifthCheck.collectMessages(index, aniIxs, pc);
    }
    return index;
  }

  /**
   * Runs all checks; the depression result is reset when the elevation or
   * amplitude criteria apply.
   * @param a	flag handed to the reciprocal check.
   * @param b	flag handed to the reciprocal check.
   * @param r	beat summary.
   */
  public void evaluate(boolean a, boolean b, BeatRecord r)
  {
    assert (r != null);
	  if(pairCheck != null)
	  {
      // Elevation is evaluated only when depression returns false, and amplitude only when
      // elevation also returns false; if either applies, the depression result is reset. Without
      // pairCheck neither of them runs.
      if(!pairCheck.evaluate(r))
      {
        if((secondCheck != null) && secondCheck.evaluate(r))
        {
          pairCheck.reset();
        }
        else if((firstCheck != null) && firstCheck.evaluate(r))
        {
          pairCheck.reset();
        }
      }
	  }
    if (thirdCheck!=null) {
      thirdCheck.evaluate(r);
    }
    if (fourthCheck!=null) {
      fourthCheck.evaluate(r);
    }
    if (fifthCheck!=null) {
      // a and b are only passed on to the reciprocal rule.
      fifthCheck.evaluate(a, b, r);
    }
  }

  /**
   * Indicates whether there were any findings.
   * @return true if one or more findings were made.
   */
  public boolean hasAlarm()
  {
    return firstCheck.hasFindings() || secondCheck.hasFindings() || pairCheck.hasFindings() || thirdCheck.isDetected() || fourthCheck.hasAlarm() || fifthCheck.isPresent();
  }

  /**
   * Returns whether the bundle branch block rule found something.
   * @return true if a finding was made.
   */
  public boolean hasSecondaryAlarm()
  {
    return (thirdCheck != null) && thirdCheck.isDetected();
  }

  /**
   * Returns whether the conduction checks found something.
   * @return true if a finding was made.
   */
  public boolean hasFinalAlarm()
  {
    return (fourthCheck != null) && fourthCheck.hasAlarm();
  }
}
