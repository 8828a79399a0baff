package qrs.interpretation;

import app.core.PlatformAdapter;
import app.valnonex.R;

import qrs.ecg.BeatRecord;
import qrs.ecg.EcgCodec;
import qrs.ecg.LeadBuffer;
import qrs.ecg.RegistryConfig;
import utility.Logger.CardiologyLogger;

/**
 * Runs the interpretation checks on a beat summary and collects the resulting
 * message string identifiers.
 */
public class EcgInterpreter
{
  private static int msgStringId2 = R.string.IDS_INTERPRETATION_2;
  private static int msgStringId5 = R.string.IDS_INTERPRETATION_5;
  private static int msgStringId6 = R.string.IDS_INTERPRETATION_6;
  private static int msgStringId7 = R.string.IDS_INTERPRETATION_7;
  private static int msgStringId41 = R.string.IDS_INTERPRETATION_41;
  private static int msgStringId132 = R.string.IDS_INTERPRETATION_132;
  private static int msgStringId133 = R.string.IDS_INTERPRETATION_133;
  private static int msgStringId134 = R.string.IDS_INTERPRETATION_134;

  // Array of string identifiers for message texts.
  private long[] messageCodes;
 
  // The log writer.
  private CardiologyLogger logger;

  // Flag handed to the group analysis; it is never set here.
  private boolean pendingFlag;

  // Number of message codes stored in messageCodes.
  private int resultCount;

  /**
   * Initializes the interpreter by setting up the message array and storing a
   * reference to the logging interface.
   * @param l the logging interface.
   */
  public EcgInterpreter(CardiologyLogger l)
  {
    // Fixed capacity of 64 codes. Slot 0 holds the overall summary and the collectors append after
    // it without checking the length, so the total, summary included, must stay below 64.
    messageCodes = new long[64];
    assert (l != null);
    logger = l;
    pendingFlag = false;
    resultCount = 0;
  }

  /**
   * Creates and runs the RR irregularity criteria.
   * @param r summary of beats observed.
   * @param lb waveform used for interpretation.
   * @param suppressMessage indicates a condition that suppresses the result.
   * @return the result of the evaluation or null on error.
   */
  private RrIrregularityCriteria createSignalAnalysis(BeatRecord r,
      LeadBuffer lb, boolean suppressMessage)
  {
    RrIrregularityCriteria result = null;
    try
    {
      result = new RrIrregularityCriteria();
      result.evaluate(r, lb, suppressMessage);
    }
    catch(Exception e)
    {
      // Any exception from construction or evaluation is logged as a memory error and becomes
      // null. The has* helpers then read null as no alarm, and the collect* methods log it and
      // leave the count unchanged.
      result = null;
      logger.logMemoryError(toString(), 0);
    }
    return result;
  }

  /**
   * Creates and runs the group of checks.
   * @param r beat summary.
   * @param suppressMessage indicates a condition that suppresses the result.
   * @return the result of the evaluation or null on error.
   */
  private InterpretationGroup createGroupAnalysis(BeatRecord r, boolean suppressMessage)
  {
    InterpretationGroup result = null;
    try
    {
      result = new InterpretationGroup();
      result.evaluate(r, pendingFlag, suppressMessage);
    }
    catch(Exception e)
    {
      result = null;
      logger.logMemoryError(toString(), 0);
    }
    return result;
  }

  /**
   * Creates and runs the composite checks.
   * @param r beat summary.
   * @param suppressMessageA indicates a condition that suppresses the result.
   * @param suppressMessageB indicates a condition that suppresses the result.
   * @return object storing findings or null on error.
   */
  private CompositeChecks createCompositeAnalysis(BeatRecord r, boolean suppressMessageA, boolean suppressMessageB)
  {
    CompositeChecks result = null;
    try
    {
      result = new CompositeChecks();
      result.evaluate(suppressMessageB, suppressMessageA, r);
    }
    catch(Exception e)
    {
      result = null;
      logger.logMemoryError(toString(), 0);
    }
    return result;
  }

  /**
   * Creates and runs the axis deviation rule.
   * @param r beat summary.
   * @return object storing findings or null on error.
   */
  private AxisDeviationRule createWaveAnalysis(BeatRecord r)
  {
    AxisDeviationRule result = null;
    try
    {
      result = new AxisDeviationRule();
      result.evaluate(r);
    }
    catch(Exception e)
    {
      result = null;
      logger.logMemoryError(toString(), 0);
    }
    return result;
  }

  /**
   * Creates and runs the arrhythmia interpreter.
   * @param g PlatformAdapter handed to the interpreter.
   * @param r beat summary.
   * @param lb waveform used for the analysis.
   * @param c codec handed to the analysis.
   * @return object storing findings or null on error.
   */
  private ArrhythmiaInterpreter createLeadAnalysis(PlatformAdapter g, BeatRecord r, LeadBuffer lb, EcgCodec c)
  {
    ArrhythmiaInterpreter result = null;
    try
    {
      result = new ArrhythmiaInterpreter(g);
      result.analyze(r, lb, c, logger);
    }
    catch(Exception e)
    {
      result = null;
      logger.logMemoryError(toString(), 0);
    }
    return result;
  }

  /**
   * Does nothing.
   * @param r analysis result object.
   */
  private void releaseSignal(RrIrregularityCriteria r)
  {}

  /**
   * Collects messages describing ECG findings if any exist.
   * @param r collection of messages to be interpreted.
   * @param pc stores the worst category found so far.
   */
  private void collectSignalResults(RrIrregularityCriteria r, EaCategory[] pc)
  {
    if(r != null)
    {
      // The returned index becomes the new count, so the collectors must run one after another on
      // the same array.
      resultCount = (int)r.reportFindings(resultCount, messageCodes, pc);
    }
    else
    {
      logger.logOemError("ECGAnalysis", 0, "ia null");
    }
  }

  /**
   * Collects messages describing ECG findings if any exist.
   * @param r collection of messages to be interpreted.
   * @param pc stores the worst category found so far.
   */
  private void collectGroupResults(InterpretationGroup r, EaCategory[] pc)
  {
    if(r != null)
    {
      resultCount = (int)r.appendMessages(resultCount, messageCodes, pc);
    }
    else
    {
      logger.logOemError("ECGAnalysis", 0, "ha or a null");
    }
  }

  /**
   * Collects messages describing the composite findings.
   * @param r object that stores results of analysis
   * @param pc stores the worst category found so far.
   */
  private void collectCompositeResults(CompositeChecks r, EaCategory[] pc)
  {
    if(r != null)
    {
      resultCount = (int)r.appendMessages(resultCount, messageCodes, pc);
    }
    else
    {
      logger.logOemError("ECGAnalysis", 0, "ha null");
    }
  }
    
  /**
   * Clears the left posterior fascicular block of the main checks.
   * @param ia main check object
   */
  private void clearPosteriorFascicularBlock(ComplexChecks ia)
  {
    if(ia != null)
    {
      ia.clearPosteriorFascicularBlock();
    }
    else
    {
      logger.logOemError("ECGAnalysis", 1, "ia null");
    }
  }

  /**
   * Collects messages describing ECG findings if any exist.
   * @param r object that stores the results of analysis
   * @param pc stores the worst category found so far.
   */
  private void collectMainResults(ComplexChecks r, EaCategory[] pc)
  {
    if(r != null)
    {
      resultCount = (int)r.appendMessages(resultCount, messageCodes, pc);
    }
    else
    {
      logger.logOemError("ECGAnalysis", 0, "ia null");
    }
  }

  /**
   * Does nothing.
   * @param r object used during analysis
   */
  private void releaseWave(AxisDeviationRule r)
  {}

  /**
   * Collects messages describing ECG findings if any exist.
   * @param r object that stores the results of checks
   * @param pc stores the worst category found so far.
   */
  private void collectWaveResults(AxisDeviationRule r, EaCategory[] pc)
  {
    if(r != null)
    {
      resultCount = (int)r.collectMessages(resultCount, messageCodes, pc);
    }
    else
    {
      logger.logOemError("ECGAnalysis", 0, "qa null");
    }
  }

  /**
   * Does nothing.
   * @param r result object used during analysis
   */
  private void releaseRate(FilterInput r)
  {}

  /**
   * Collects messages describing ECG findings if any exist.
   * @param r object that stores the results of the lead pattern checks
   * @param pc stores the worst category found so far.
   */
  private void collectRateResults(FilterInput r, EaCategory[] pc)
  {
    if(r != null)
    {
      resultCount = (int)r.writeMessages(resultCount, messageCodes, pc);
    }
    else
    {
      logger.logOemError("ECGAnalysis", 0, "ra null");
    }
  }

  /**
   * Returns true if the lead analysis reports pacing.
   * @param r object storing the findings
   * @return true if there is pacing
   */
  private boolean hasLeadAlarm(ArrhythmiaInterpreter r)
  {
    // A null lead analysis counts as not paced.
    return (r != null) && r.isPaced();
  }

  /**
   * Collects messages describing ECG findings if any exist.
   * @param r object that stores the results of the lead analysis
   * @param pc stores the worst category found so far.
   */
  private void collectLeadResults(ArrhythmiaInterpreter r, EaCategory[] pc)
  {
    if(r != null)
    {
      resultCount = (int)r.collectMessages(resultCount, messageCodes, pc);
    }
    else
    {
      logger.logOemError("ECGAnalysis", 0, "sna null");
    }
  }

  /**
   * Creates and runs the main complex checks.
   * @param r beat summary.
   * @return object storing findings or null on error.
   */
  private ComplexChecks createMainAnalysis(BeatRecord r)
  {
    ComplexChecks result0 = null;
    try
    {
      result0 = new ComplexChecks();
      result0.evaluate(r);
    }
    catch(Exception e)
    {
      result0 = null;
      logger.logMemoryError(toString(), 0);
    }
    return result0;
  }

  /**
   * Creates and runs the lead pattern evaluator.
   * @param r beat summary.
   * @param suppressMessage indicates a condition that suppresses the result.
   * @return object storing the findings or null on error.
   */
  private FilterInput createRateAnalysis(BeatRecord r, boolean suppressMessage)
  {
    FilterInput result = null;
    try
    {
      result = new FilterInput(false);
      result.evaluate(r, suppressMessage);
    }
    catch(Exception e)
    {
      result = null;
      logger.logMemoryError(toString(), 0);
    }
    return result;
  }

  /**
   * Clears the left anterior fascicular block of the main checks.
   * @param ia main check object
   */
  private void clearAnteriorFascicularBlock(ComplexChecks ia)
  {
    if(ia != null)
    {
      ia.clearAnteriorFascicularBlock();
    }
    else
    {
      logger.logOemError("ECGAnalysis", 2, "ia null");
    }
  }

  /**
   * Does nothing.
   * @param r object that stores the lead analysis results
   */
  private void releaseLead(ArrhythmiaInterpreter r)
  {}

  /**
   * Returns true if the group reports a borderline finding.
   * @param r collection of messages to be interpreted.
   * @return true if border
   */
  private boolean hasBorderlineAlarm(InterpretationGroup r)
  {
    return (r != null) && r.hasBorderlineAlarm();
  }

  /**
   * Returns true if the composite checks report a secondary finding.
   * @param r object that stores the results of analysis
   */
  private boolean hasSecondaryAlarm(CompositeChecks r)
  {
    return (r != null) && r.hasSecondaryAlarm();
  }

  /**
   * Returns true if the group reports a warning.
   * @param r collection of messages to be interpreted.
   * @return true if a warning exists
   */
  private boolean hasDerivedAlarm(InterpretationGroup r)
  {
    return (r != null) && r.hasWarning();
  }

  /**
   * Returns true if the composite checks report a final finding.
   * @param r object that stores the results of analysis
   */
  private boolean hasFinalAlarm(CompositeChecks r)
  {
    return (r != null) && r.hasFinalAlarm();
  }

  /**
   * Returns whether the main checks report a primary finding.
   * @param r the analysis result object to query.
   * @return the primary alarm state.
   */
  private boolean hasPrimaryAlarm(ComplexChecks r)
  {
    return (r != null) && r.hasPrimaryAlarm();
  }

  /**
   * Does nothing.
   * @param r object that stores group findings.
   */
  private void releaseGroup(InterpretationGroup r)
  {}

  /**
   * Does nothing.
   * @param r composite check object.
   */
  private void releaseComposite(CompositeChecks r)
  {}

  /**
   * Returns whether the main checks report a pre-check finding.
   * @param sa object storing the results of the analysis.
   * @return true if the pre-check found something, false otherwise.
   */
  private boolean hasExtraAlarm(ComplexChecks sa)
  {
    return (sa != null) && sa.hasPreAlarm();
  }

  /**
   * Returns whether the main checks report a secondary finding.
   * @param ia object storing the results of the analysis.
   * @return true if a secondary finding was made, false otherwise.
   */
  private boolean hasMainWarning(ComplexChecks ia)
  {
    return (ia != null) && ia.hasMainSecondaryAlarm();
  }

  /**
   * Does nothing.
   * @param r object that stores main findings.
   */
  private void releaseMain(ComplexChecks r)
  {}

  /**
   * Returns true if the group reports a critical finding.
   * @param r object storing the results of the analysis.
   * @return true if one or more critical findings were made.
   */
  private boolean hasGroupAlarm(InterpretationGroup r)
  {
    return (r != null) && r.hasCriticalAlarm();
  }

  /**
   * Returns true if any composite findings were made.
   * @param r object to be accessed.
   * @return the overall alarm state
   */
  private boolean hasCompositeAlarm(CompositeChecks r)
  {
    return (r != null) && r.hasAlarm();
  }

  /**
   * Examines the provided electrocardiogram parameters and determines what, if
   * any, anomalies are present. The recognized messages will be stored in an
   * array that can be accessed via the copyMessage function. The returned
   * integer is the number of actual results stored in the array.
   * @param g PlatformAdapter handed to the lead analysis.
   * @param r the electrocardiogram parameter summary for all beats observed.
   * @param lb the waveform used for the analysis.
   * @param alb second waveform; not used here.
   * @param mf codec handed to the lead analysis.
   * @return the number of stored message codes.
   */
  public int interpret(PlatformAdapter g, BeatRecord r, LeadBuffer lb, LeadBuffer alb, EcgCodec mf)
  {
    EaCategory[] pc = new EaCategory[2];
    RrIrregularityCriteria ia;
    AxisDeviationRule qa;
    ComplexChecks ma;
    InterpretationGroup ha;
    CompositeChecks ch;
    ArrhythmiaInterpreter sna;
    FilterInput ra;
    int result;
    boolean multipleBeats;
    boolean checkA;
    boolean checkB;
    assert (logger != null);
    assert (r != null);
    // Each interpreter serves one interpretation; a second call finds resultCount already set by
    // the first.
    assert (resultCount == 0);
    if(r.pDuration > 0)
    {
    }
    // multipleBeats ends true only when pDuration is positive and pAxis lies in (100, 180] or
    // [-180, -100). For example, pDuration 2 with pAxis 150 or -120 gives true, while pAxis 100 or
    // -100 gives false.
    multipleBeats = true;
    if(r.pDuration > 0)
    {
      checkA = true;
    }
    else
    {
      checkA = false;
    }
    checkB = false;
    if((r.pAxis > 100) && (r.pAxis <= 180))
    {
      checkB = true;
    }
    if((r.pAxis < -100) && (r.pAxis >= -180))
    {
      checkB = true;
    }
    checkA &= checkB;
    multipleBeats &= checkA;
    if((r.pAxis > -90) && (r.pAxis >= 90))
    {
    }
    // The lead analysis runs first because its pacing result sets the suppress flag of the RR
    // check. The RR check is suppressed unless pacing is reported, and a failed lead analysis
    // counts as not paced.
    sna = createLeadAnalysis(g, r, lb, mf);
    ia = createSignalAnalysis(r, lb, !hasLeadAlarm(sna));
    qa = createWaveAnalysis(r);
    ma = createMainAnalysis(r);
    // A primary or pre-check finding skips the group, composite and rate analyses. Their null
    // references are skipped during collection and read as no alarm by the has* helpers.
    if(hasPrimaryAlarm(ma) || hasExtraAlarm(ma))
    {
      ra = null;
      ch = null;
      ha = null;
    }
    else
    {
      // Order matters: the group alarm feeds the composite checks, and the composite alarm and the
      // group warning feed the rate analysis. The main secondary finding suppresses part of the
      // group and is also passed on.
      ha = createGroupAnalysis(r, hasMainWarning(ma));
      // createCompositeAnalysis hands its flags to evaluate in the order B, A, so the main warning
      // arrives as evaluate's first argument and the group alarm as its second.
      ch = createCompositeAnalysis(r, hasGroupAlarm(ha), hasMainWarning(ma));
      ra = createRateAnalysis(r, hasCompositeAlarm(ch) || hasDerivedAlarm(ha));
      // These resets run after ComplexChecks.evaluate and before collection, so a cleared
      // RateFlags alarm never produces a message.
      if(hasGroupAlarm(ha) || hasSecondaryAlarm(ch))
      {
        clearPosteriorFascicularBlock(ma);
      }
      if(hasBorderlineAlarm(ha) || hasFinalAlarm(ch))
      {
        clearAnteriorFascicularBlock(ma);
      }
    }
    // Slot 0 is reserved for the overall summary; findings are appended from index 1, and slot 0
    // is filled once the worst category is known.
    resultCount = 1;
    if(multipleBeats)
    {
      // With multipleBeats only this one message is reported, and no findings are collected.
      messageCodes[0] = msgStringId7;
    }
    else
    {
      // The category starts at normal and the collectors only raise it: abnormal overwrites
      // anything, while borderline replaces only normal.
      pc[0] = EaCategory.EA_NORMAL;
      collectLeadResults(sna, pc);
      collectSignalResults(ia, pc);
      collectWaveResults(qa, pc);
      collectMainResults(ma, pc);
      if(ha != null)
      {
        collectGroupResults(ha, pc);
      }
      if(ch != null)
      {
        collectCompositeResults(ch, pc);
      }
      if(ra != null)
      {
        collectRateResults(ra, pc);
      }
      if(pc[0] == EaCategory.EA_NORMAL)
      {
        messageCodes[0] = msgStringId132;
        resultCount = 1;
      }
      else if(pc[0] == EaCategory.EA_BORDERLINE)
      {
        messageCodes[0] = msgStringId133;
      }
      else if(pc[0] == EaCategory.EA_ABNORMAL)
      {
        messageCodes[0] = msgStringId134;
      }
      else
      {
        // Any other category discards every collected message; the count drops to 0 and nothing is
        // reported.
        resultCount = 0;
        logger.logOemError("ECGAnalysis", 0, "bad a");
      }
    }
    assert (resultCount < messageCodes.length);
    result = resultCount;
    releaseLead(sna);
    releaseSignal(ia);
    releaseWave(qa);
    releaseMain(ma);
    releaseGroup(ha);
    releaseComposite(ch);
    releaseRate(ra);
    return result;
  }

  /**
   * Does nothing; the given array is left unchanged.
   * @param currentIndex message position
   * @param b character array
   * @param nbyte the maximum length of the array b
   */
  public void appendBlank(long currentIndex, char[] b, long nbyte)
  {
  }

  /**
   * Copies text found in the interpreter's stored message array into the
   * provided character array. For three message codes the text is read into a
   * scratch buffer and completed with the limit from the registry.
   * @param g PlatformAdapter used for string resource retrieval.
   * @param index the array position of the string to be copied.
   * @param b the destination to copy the string to.
   * @param nbyte the maximum length of the C string copied.
   */
  public void copyMessage(PlatformAdapter g, int index, char[] b, int nbyte)
  {
    char[] scratchArray;
    assert (g != null);
    // Valid indices run from 0 to resultCount - 1, and index 0 is the summary message.
    assert (index < resultCount);
    assert (b != null);
    long limit = -1;
    scratchArray = new char[256];
    // For these three codes the text is a format that takes the limit. A registry failure is
    // logged and leaves b unwritten.
    if(messageCodes[index] == msgStringId5)
    {
      g.getResourceString((int)messageCodes[index], scratchArray, scratchArray.length);
      try
      {
        limit = new RegistryConfig(g).getTachyCardiaLimit();
      }
      catch(Exception e)
      {
        logger.logMemoryError(toString(), 0);
      }
    }
    else if(messageCodes[index] == msgStringId6)
    {
      g.getResourceString((int)messageCodes[index], scratchArray, scratchArray.length);
      try
      {
        limit = new RegistryConfig(g).getBradyCardiaLimit();
      }
      catch(Exception e)
      {
        logger.logMemoryError(toString(), 0);
      }
    }
    else if(messageCodes[index] == msgStringId41)
    {
      g.getResourceString((int)messageCodes[index], scratchArray, scratchArray.length);
      try
      {
        limit = new RegistryConfig(g).getPauseLimit();
      }
      catch(Exception e)
      {
        logger.logMemoryError(toString(), 0);
      }
    }
    else
    {
      // Codes are stored as long and narrowed back to int resource identifiers here.
      g.getResourceString((int)messageCodes[index], b, nbyte);
    }
    if(limit >= 0)
    {
      String text = String.format(new String(scratchArray).trim(), limit);
      int i = 0;
      for(; (i < text.length()) && (i < nbyte - 1); i++)
      {
        b[i] = text.charAt(i);
      }
      b[i] = '\0';
    }
  }
}
