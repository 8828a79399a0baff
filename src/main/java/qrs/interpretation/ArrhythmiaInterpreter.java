package qrs.interpretation;

import app.core.PlatformAdapter;

import qrs.ecg.AnnotationCode;
import qrs.ecg.BeatRecord;
import qrs.ecg.EcgCodec;
import qrs.ecg.LeadBuffer;
import qrs.ecg.RegistryConfig;
import app.valnonex.R;
import utility.Logger.CardiologyLogger;

/**
 * Arrhythmia interpretation scanner.
 *
 * <p>Analyzes the annotation buffer and beat record for the presence of
 * arrhythmia conditions including rate abnormalities (tachycardia,
 * bradycardia, borderline rhythm), pauses, bigeminy, trigeminy,
 * couplets, triplets, longer runs, NCP segments, APBs, paced rhythms,
 * and minor conditions.</p>
 *
 * <p>Rate and pause thresholds are loaded from {@link RegistryConfig}
 * as configurable parameters.
 * Findings are stored internally and collected by the caller via
 * {@link #collectMessages(int, long[], EaCategory[])}.</p>
 */
public class ArrhythmiaInterpreter {

    /** Resource ID for the borderline rhythm message. */
    private static int msgBorderlineRhythm  = R.string.IDS_INTERPRETATION_40;

    /** Resource ID for the borderline rate message. */
    private static int msgBorderlineRate    = R.string.IDS_INTERPRETATION_36;

    /** Resource ID for the abnormal pauses message. */
    private static int msgAbnormalPauses    = R.string.IDS_INTERPRETATION_41;

    /** Resource ID for the high rate (tachycardia) message. */
    private static int msgHighRate          = R.string.IDS_INTERPRETATION_5;

    /** Resource ID for the low rate (bradycardia) message. */
    private static int msgLowRate           = R.string.IDS_INTERPRETATION_6;

    /** Resource ID for the bigeminy message. */
    private static int msgBigeminy          = R.string.IDS_INTERPRETATION_42;

    /** Resource ID for the trigeminy message. */
    private static int msgTrigeminy         = R.string.IDS_INTERPRETATION_43;

    /** Resource ID for the couplets message. */
    private static int msgCouplets          = R.string.IDS_INTERPRETATION_44;

    /** Resource ID for the triplets message. */
    private static int msgTriplets          = R.string.IDS_INTERPRETATION_45;

    /** Resource ID for the long run (7) message. */
    private static int msgLongRun7          = R.string.IDS_INTERPRETATION_46;

    /** Resource ID for the long run (9) message. */
    private static int msgLongRun9          = R.string.IDS_INTERPRETATION_47;

    /** Resource ID for the NCP message. */
    private static int msgNcp               = R.string.IDS_INTERPRETATION_4;

    /** Resource ID for the APB message. */
    private static int msgApb               = R.string.IDS_INTERPRETATION_87;

    /** Resource ID for the paced rhythm message. */
    private static int msgPaced             = R.string.IDS_INTERPRETATION_37;

    /** Resource ID for the both paced rhythm message. */
    private static int msgPacedBoth         = R.string.IDS_INTERPRETATION_39;

    /** Resource ID for the minor condition message. */
    private static int msgMinor             = R.string.IDS_INTERPRETATION_20;

    /** Resource ID for the pacing present message. */
    private static int msgPacingPresent     = R.string.IDS_INTERPRETATION_48;


    /** Bit mask for bit 31, the top bit of each 32-beat group, used for bit iteration. */
    private static long topBitMask          = 0x80000000L;

    /** Upper rate limit (tachycardia threshold) in bpm, loaded from the configuration. */
    private long upperRateLimit;

    /** Lower rate limit (bradycardia threshold) in bpm, loaded from the configuration. */
    private long lowerRateLimit;

    /** Pause limit, loaded from the configuration. */
    private long pauseLimit;

    // interpretation flags
    /** True if the rate is in the borderline range. */
    private boolean borderlineRate;

    /** True if the rate exceeds the upper limit. */
    private boolean highRate;

    /** True if the rate is below the lower limit. */
    private boolean lowRate;

    /** True if there is large R-R variation (borderline rhythm). */
    private boolean borderlineRhythm;

    /** True if abnormal pauses were detected. */
    private boolean abnormalPauses;

    /** True if APBs were detected. */
    private boolean apbDetected;

    /** True if an NCP segment was detected. */
    private boolean ncpDetected;

    /** True if the record was paced at level 1. */
    private boolean paced;

    /** True if the record was paced at level 2. */
    private boolean pacedBoth;

    /** True if a minor condition is present. */
    private boolean minorFlag;

    /** True if VEBs are present outside of detected runs. */
    private boolean vebPresent;

    /** True if couplets were detected. */
    private boolean coupletRun;

    /** True if triplets were detected. */
    private boolean tripletRun;

    /** True if an alternating pattern run was detected. */
    private boolean trigeminyRun;

    /** True if a 1:2 pattern run of 7 or more beats was detected. */
    private boolean longRun7;

    /** True if a 1:3 pattern run of 9 or more beats was detected. */
    private boolean longRun9;

    /** True if pacing is present. */
    private boolean pacingPresent;


    /**
     * Constructs an arrhythmia interpreter and loads configurable thresholds
     * from the configuration.
     *
     * <p>If any value is missing or zero, a default is used and
     * written back to the configuration.</p>
     *
     * @param platformAdapter the platform adapter passed to the configuration
     */
    public ArrhythmiaInterpreter(PlatformAdapter platformAdapter)
    {
        // get tachycardia limit or default to 100 and store it
        try {
            // Any limit read as zero or negative is replaced by its default and written back, so
            // the configuration then holds the value this interpreter uses.
            RegistryConfig registryConfig = new RegistryConfig(
                    platformAdapter);

            this.upperRateLimit = registryConfig.getTachyCardiaLimit();

            if (this.upperRateLimit <= 0) {
                this.upperRateLimit = 100;
                registryConfig.setTachyCardiaLimit(this.upperRateLimit);
            }

            this.lowerRateLimit = registryConfig.getBradyCardiaLimit();

            if (this.lowerRateLimit <= 0) {
                this.lowerRateLimit = 60;
                registryConfig.setBradyCardiaLimit(this.lowerRateLimit);
            }

            this.pauseLimit = registryConfig.getPauseLimit();

            if (this.pauseLimit <= 0) {
                this.pauseLimit = 1600;
                registryConfig.setPauseLimit(this.pauseLimit);
            }
        }
        catch (Exception ignored) {
            // Any exception, including one thrown by a write-back, resets all three limits to
            // their defaults and discards values already read.
            this.upperRateLimit = 100;
            this.lowerRateLimit = 60;
            this.pauseLimit = 1600;
        }

        this.borderlineRate = false;
        this.highRate = false;
        this.lowRate = false;
        this.borderlineRhythm = false;
        this.abnormalPauses = false;
        this.apbDetected = false;
        this.ncpDetected = false;
        this.paced = false;
        this.pacedBoth = false;
        this.minorFlag = false;
        this.vebPresent = false;
        this.coupletRun = false;
        this.tripletRun = false;
        this.trigeminyRun = false;
        this.longRun7 = false;
        this.longRun9 = false;
        this.pacingPresent = false;
    }


    /**
     * Proportional multiplication to avoid integer overflow:
     * value * numerator / denominator.
     *
     * <p>Uses floating-point arithmetic internally and truncates the result
     * back to {@code int}. The {@code (double)} cast prevents integer
     * overflow on the intermediate product.</p>
     *
     * @param value the base value to scale
     * @param numerator the multiplier
     * @param denominator the divisor
     * @return the scaled integer result
     */
    private int scaleInt(int value, int numerator, int denominator)
    {
        // The quotient is truncated toward zero, e.g. 60 * 1000 / 700 = 85.71 gives 85. A zero
        // denominator gives an infinite or NaN double, which casts to Integer.MAX_VALUE,
        // Integer.MIN_VALUE or 0.
        return (int)((double)value * numerator / (double)denominator);
    }


    /**
     * Selects the median value from an array of integers.
     *
     * <p>Uses a simple exchange sort in a local buffer of up to 256
     * entries, then returns the middle element.</p>
     *
     * @param values the source array of values
     * @param count the number of valid entries in the array
     * @return the median value, or 0 if count is 0
     */
    private int median(int[] values, int count)
    {
        int outer;
        int inner;
        int swap;
        // Fixed capacity of 256. With assertions disabled, a larger count throws
        // ArrayIndexOutOfBoundsException in the copy loop.
        int buffer[] = new int[256];

        assert values != null;
        assert count > 0;
        assert count <= buffer.length;

        // load buffer

        for (int i = 0; i < count; i++) {
            // Sorting a local copy leaves the caller's array in its original order.
            buffer[i] = values[i];
        }

        // sort buffer

        outer = 0;

        // Each outer slot is compared with every slot and swapped when the scanned value is
        // smaller. After all passes the buffer is in descending order.
        for (int i = 0; i < count; i++) {
            inner = 0;

            for (int j = 0; j < count; j++) {
                if (buffer[inner] < buffer[outer]) {
                    swap = buffer[outer];
                    buffer[outer] = buffer[inner];
                    buffer[inner] = swap;
                }

                inner++;
            }

            outer++;
        }

        // For an even count this is the lower of the two middle values, e.g. [9, 7, 5, 3] gives 5;
        // no average is taken.
        return buffer[count / 2];
    }


    /**
     * Evaluates large R-R variation as a crude measure of heart rhythm.
     *
     * <p>Compares consecutive NORMAL-to-NORMAL R-R intervals and tracks
     * the smallest and largest intervals. If their difference exceeds
     * 160, the rhythm is considered to be highly variable.</p>
     *
     * @param lead the lead buffer containing annotations and timestamps
     * @return true if the R-R variation exceeds the threshold
     */
    private boolean hasLargeRrVariation(LeadBuffer lead)
    {
        // crude estimation/evaluation of heart rhythm: set smallest rr diff to maximum
        //  value, set largest rr diff to 0, then iterate through the beat types
        //  looking for consecutive NORMAL pairs and comparing the rr intervals
        //  to determine the smallest and largest rr diff. if the diff is > 160 then
        //  the heart rhythm is considered to be highly variable

        int minRrDiff;
        int maxRrDiff;
        int rrDiff;
        int count;

        count = lead.getCount();
        // Starting value for the minimum; it is never used if no NORMAL pair is found.
        minRrDiff = 500000;                                                       // obscenely large
        maxRrDiff = 0;

        for (int i = 1; i < count; i++) {
            // Only pairs where both beats are NORMAL are measured; any other annotation between
            // them breaks the pair.
            if ((lead.getType(i) == AnnotationCode.CC_NORM) &&
                    (lead.getType(i - 1) == AnnotationCode.CC_NORM)) {
                rrDiff = (int)(lead.getEntryValue(i) -
                        lead.getEntryValue(i - 1));

                if (rrDiff > maxRrDiff) {
                    maxRrDiff = rrDiff;
                }

                if (rrDiff < minRrDiff) {
                    minRrDiff = rrDiff;
                }
            }
        }

        // maxRrDiff stays 0 when no NORMAL pair exists or no interval is positive, so the starting
        // minimum never reaches the subtraction.
        if (maxRrDiff > 0) {
            rrDiff = maxRrDiff - minRrDiff;

            // Example: intervals spanning 700 to 900 give 200 and return true; 700 to 860 gives
            // exactly 160 and returns false.
            if (rrDiff > 160) {
                return true;
            }
        }

        return false;
    }


    /**
     * Detects couplets in a lead buffer.
     *
     * <p>A couplet is two consecutive abnormal beats. This function uses a
     * bitwise scan: refer to the VEB beat map within the supplied mask and
     * count consecutive 1 units (abnormal beats). When a run of exactly
     * two ends, couplets are detected.</p>
     *
     * @param lead the lead buffer
     * @param beatMap the bitmask of abnormal beats (from {@link #buildBeatMask})
     * @return true if a couplet is detected
     */
    private boolean hasCoupletRun(LeadBuffer lead, long[] beatMap)
    {
        // uses a bitwise scan. refer to the vebMap and count consecutive '1'
        // units. when a run of two ends, couplets are detected.

        assert lead != null;

        // Beat i maps to bit (31 - i % 32) of beatMap[i / 32], so the map must come from
        // buildBeatMask on this same lead.
        long mask = topBitMask;
        int ix = 0;
        int count;
        long consecutiveCount;

        count = lead.getCount();
        consecutiveCount = 0;

        for (int i = 0; i < count; i++) {
            // The mask starts at bit 31 and reaches 0 after 32 shifts, which moves the scan to the
            // next word.
            if (mask == 0) {
                mask = topBitMask;
                ix++;
            }

            if ((beatMap[ix] & mask) == mask) {
                consecutiveCount++;
            }
            else {
                // end of run
                if (consecutiveCount == 2) {
                    return true;
                }

                // this beat not veb, start new count
                consecutiveCount = 0;
            }

            mask >>= 1;
        }

        // see if end-of-array found run of 2

        if (consecutiveCount == 2) {
            return true;
        }

        return false;
    }


    /**
     * Builds an array of longs, one bit per beat in the lead.
     *
     * <p>Each bit indicates whether the corresponding beat has the
     * specified type. When a particular bit is 1, the beat is the given type;
     * otherwise it is not.</p>
     *
     * <p>This is useful in preprocessing to detect various cardiac abnormalities.</p>
     *
     * @param codesList the lead buffer providing beat types
     * @param beatType the annotation type to match
     * @return an array of longs representing the bit mask, or null on failure
     */
    private long[] buildBeatMask(LeadBuffer codesList, AnnotationCode beatType)
    {
        long mask;
        int ix;
        int count;
        long[] beatMap;

        assert codesList != null;

        count = codesList.getCount();

        try {
            // there are at least two long values
            beatMap = new long[(count / 4) + 2];

            beatMap[0] = 0;

            // iterate through the entire array

            mask = topBitMask;
            ix = 0;

            for (int i = 0; i < count; i++) {
                if (mask == 0) {
                    mask = topBitMask;
                    ix++;
                    beatMap[ix] = 0;
                }

                if (codesList.getType(i) == beatType) {
                    // mask will be 1 or 0 in the appropriate bit position
                    beatMap[ix] |= mask;
                }

                // shift 'unit' to right one bit
                mask >>= 1;
            }
        }
        catch (Exception e) {
            // todo: log exception
            beatMap = null;
        }

        // Null only if the allocation or the scan threw. analyze then skips the pattern checks and
        // logs a memory error.
        return beatMap;
    }


    /**
     * Counts the number of VEBs in the lead buffer.
     *
     * @param lead the lead buffer
     * @return the count of VEB annotations
     */
    private int countVeb(LeadBuffer lead)
    {
        int vebCount = 0;
        int count;

        count = lead.getCount();

        for (int i = 0; i < count; i++) {
            // Counts every VEB, including those inside runs; analyze zeroes this count when a run
            // is found.
            if (lead.getType(i) == AnnotationCode.CC_VEB) {
                vebCount++;
            }
        }

        return vebCount;
    }


    /**
     * Determines whether the record contains triplets.
     *
     * <p>Uses a bitwise scan similar to {@link #hasCoupletRun}: refer to the
     * VEB beat map within the supplied mask and count consecutive 1 units.
     * When a run of three or more ends, triplets are detected.</p>
     *
     * @param lead the lead buffer
     * @param beatMap the bitmask of abnormal beats
     * @return true if triplets are detected
     */
    private boolean hasTripletRun(LeadBuffer lead, long[] beatMap)
    {
        // uses a bitwise scan. refer to the vebMap and count consecutive '1'
        // units. when a run of 3 ends, triplets are detected.

        assert lead != null;

        int ix = 0;
        int count;
        long mask = topBitMask;
        long consecutiveCount;

        count = lead.getCount();
        consecutiveCount = 0;

        for (int i = 0; i < count; i++) {
            if (mask == 0) {
                mask = topBitMask;
                ix++;
            }

            if ((beatMap[ix] & mask) == mask) {
                consecutiveCount++;
            }
            else {
                // end of run
                if (consecutiveCount >= 3) {
                    return true;
                }

                // this beat not veb, start new count
                consecutiveCount = 0;
            }

            // shift 'unit' to right one bit
            mask >>= 1;
        }

        // see if end-of-array found run of 3

        if (consecutiveCount >= 3) {
            return true;
        }

        return false;
    }


    /**
     * Counts the number of APBs in the lead buffer.
     *
     * @param lead the lead buffer
     * @return the count of APB annotations
     */
    private int countApb(LeadBuffer lead)
    {
        int apbCount = 0;
        int count;

        count = lead.getCount();

        for (int i = 0; i < count; i++) {
            if (lead.getType(i) == AnnotationCode.CC_APB) {
                apbCount++;
            }
        }

        return apbCount;
    }


    /**
     * Determines whether the record contains an alternating run.
     *
     * <p>Refer to the VEB beat map within the supplied mask and count
     * a pattern of alternating 1 and 0, starting with 1, for a run of 5.</p>
     *
     * @param lead the lead buffer
     * @param beatMap the bitmask of abnormal beats
     * @return true if the alternating run is detected
     */
    private boolean hasTrigeminyRun(LeadBuffer lead, long[] beatMap)
    {
        // refer to the vebMap and count a pattern of alternating 1 and 0
        // (starting with 1) for a run of 5

        assert lead != null;

        long mask = topBitMask;
        boolean matchState = true;
        int ix = 0;
        int count;
        long consecutiveCount;

        count = lead.getCount();
        consecutiveCount = 0;

        for (int i = 0; i < count; i++) {
            if (mask == 0) {
                mask = topBitMask;
                ix++;
            }

            // matchState holds the expected bit: true expects a VEB, false expects a non-VEB. It
            // flips after each match, so 1,0,1,0,1 counts 5.
            if (((beatMap[ix] & mask) == mask && matchState) ||
                    ((beatMap[ix] & mask) != mask && !matchState)) {
                if (!matchState) {
                    matchState = true;
                }
                else {
                    matchState = false;
                }
                consecutiveCount++;
            }
            else {
                // end of run
                if (consecutiveCount >= 5) {
                    return true;
                }

                // pattern broken, start new count
                consecutiveCount = 0;
                // The beat that broke the pattern is not counted, so the next run starts with the
                // following beat.
                matchState = true;
            }

            // shift 'unit' to right one bit
            mask >>= 1;
        }

        // see if end-of-array found run of 5

        if (consecutiveCount >= 5) {
            return true;
        }

        return false;
    }


    /**
     * Determines whether the lead contains a pause.
     *
     * <p>A pause is defined as an interval between consecutive beats
     * exceeding the configured pause limit.</p>
     *
     * @param lead the lead buffer
     * @return true if any pause exceeding the limit is detected
     */
    private boolean hasPause(LeadBuffer lead)
    {
        int rrInterval;

        // At least three beats are needed; a one- or two-beat lead never reports a pause.
        if (lead.getCount() > 2) {
            int count = lead.getCount();
            for (int i = 1; i < count; i++) {
                // Every consecutive pair is measured whatever its annotation, unlike the
                // NORMAL-only rate estimate. With the default limit of 1600, a gap of 1700 is a
                // pause.
                rrInterval = (int)(lead.getEntryValue(i) - lead.getEntryValue(i - 1));

                if (rrInterval > (int)this.pauseLimit) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Detects a run of at least 7 beats following a repeating pattern of
     * one abnormal beat followed by two beats of the other kind.
     *
     * @param lead the lead buffer
     * @param beatMap the bitmask of abnormal beats
     * @return true if a run of 7 or more is detected
     */
    private boolean hasLongRun7(LeadBuffer lead, long[] beatMap)
    {
        assert lead != null;

        long mask = topBitMask;
        boolean matchState = true;
        int ix = 0;
        int count;
        int patternState;
        long consecutiveCount;

        // refer to the vebMap and count a repeating pattern of 1, 0, 0
        // for a run of 7

        count = lead.getCount();
        patternState = 0;
        consecutiveCount = 0;

        for (int i = 0; i < count; i++) {
            if (mask == 0) {
                mask = topBitMask;
                ix++;
            }

            // Expected sequence 1,0,0 repeating; patternState counts 1..3 within each cycle.
            if (((beatMap[ix] & mask) == mask && matchState) ||
                    ((beatMap[ix] & mask) != mask && !matchState)) {
                patternState++;

                // force a 1:2 pattern: one abnormal beat then two others

                if (patternState == 1) {
                    matchState = false;
                }
                else if (patternState == 2) {
                    matchState = false;
                }
                else if (patternState == 3) {
                    matchState = true;
                    patternState = 0;
                }

                consecutiveCount++;
            }
            else {
                // end of run
                if (consecutiveCount >= 7) {
                    return true;
                }

                // pattern broken, start new count
                consecutiveCount = 0;
                matchState = true;
                patternState = 0;
            }

            // shift 'unit' to right one bit
            mask >>= 1;
        }

        // see if end-of-array found run of 7

        if (consecutiveCount >= 7) {
            return true;
        }

        return false;
    }


    /**
     * Estimates the heart rate from the median R-R interval between
     * consecutive normal beats.
     *
     * <p>The median R-R interval is used to compute the rate:
     * rate = 60000 / medianRrInterval (with safeguards for zero denominator).</p>
     *
     * @param lead the lead buffer
     * @return the estimated heart rate in bpm, or 0 if cannot be estimated
     */
    private int estimateHeartRate(LeadBuffer lead)
    {
        // estimate heart rate vs. calculate the heart rate. todo: consider using
        // histogram technique

        int rrInterval;
        int rrCount;
        // Only the first 32 NORMAL pairs are kept; later pairs are skipped.
        int[] rrInterval0 = new int[32];
        int medianRrInterval;

        rrCount = 0;

        if (lead.getCount() > 2) {
            int count = lead.getCount();
            for (int i = 1; i < count; i++) {
                if ((lead.getType(i) == AnnotationCode.CC_NORM) &&
                        (lead.getType(i - 1) == AnnotationCode.CC_NORM)) {
                    rrInterval = (int)
                            (lead.getEntryValue(i) - lead.getEntryValue(i - 1));

                    if (rrCount < rrInterval0.length) {
                        rrInterval0[rrCount++] = rrInterval;
                    }
                }
            }

            if (rrCount > 0) {
                medianRrInterval = median(rrInterval0, rrCount);

                // The positive check keeps the denominator non-zero. Example: median 800 gives
                // 60000 / 800 = 75 bpm, and median 700 gives 85.
                if (medianRrInterval > 0) {
                    return (scaleInt(60, 1000, medianRrInterval));
                }
            }
        }

        // Zero means no estimate, so analyze sets none of the rate flags.
        return 0;                // cannot estimate (todo: set flag?)
    }


    /**
     * Detects a run of at least 9 beats following a repeating pattern of
     * one abnormal beat followed by three beats of the other kind.
     *
     * @param lead the lead buffer
     * @param beatMap the bitmask of abnormal beats
     * @return true if a run of 9 or more is detected
     */
    private boolean hasLongRun9(LeadBuffer lead, long[] beatMap)
    {
        assert lead != null;

        long mask = topBitMask;
        boolean matchState = true;
        int ix = 0;
        int count;
        int patternState;
        long consecutiveCount;

        // refer to the vebMap and count a repeating pattern of 1, 0, 0, 0
        // for a run of 9

        count = lead.getCount();
        patternState = 0;
        consecutiveCount = 0;

        for (int i = 0; i < count; i++) {
            if (mask == 0) {
                mask = topBitMask;
                ix++;
            }

            // Expected sequence 1,0,0,0 repeating; patternState counts 1..4 within each cycle.
            if (((beatMap[ix] & mask) == mask && matchState) ||
                    ((beatMap[ix] & mask) != mask && !matchState)) {
                patternState++;

                // force a 1:3 pattern

                if (patternState == 1) {
                    matchState = false;
                }
                else if (patternState == 2) {
                    matchState = false;
                }
                else if (patternState == 3) {
                    matchState = false;
                }
                else if (patternState == 4) {
                    matchState = true;
                    patternState = 0;
                }

                consecutiveCount++;
            }
            else {
                // end of run
                if (consecutiveCount >= 9) {
                    return true;
                }

                // pattern broken, start new count
                consecutiveCount = 0;
                matchState = true;
                patternState = 0;
            }

            // shift 'unit' to right one bit
            mask >>= 1;
        }

        // see if end-of-array found run of 9

        if (consecutiveCount >= 9) {
            return true;
        }

        return false;
    }


    /**
     * Determines if the specified record contains an NCP segment.
     *
     * @param lead the lead buffer
     * @return true if any NCP annotation is found
     */
    private boolean hasNcp(LeadBuffer lead)
    {
        int count;

        count = lead.getCount();

        for (int i = 0; i < count; i++) {
            // A single NCP annotation anywhere in the lead is enough.
            if (lead.getType(i) == AnnotationCode.CC_NCP) {
                return true;
            }
        }

        return false;
    }


    /**
     * Collects the interpretation messages representing arrhythmias that were
     * detected on the record and sets the interpretation category appropriately.
     *
     * <p>Messages are stored in the provided {@code messageList} starting at
     * {@code messageOffset}. The category may escalate from
     * {@link EaCategory#EA_NORMAL} to {@link EaCategory#EA_BORDERLINE}
     * to {@link EaCategory#EA_ABNORMAL} as more findings are added.</p>
     *
     * @param messageOffset the starting index within the message array
     * @param messageList the array to receive message resource IDs
     * @param categoryHolder a single-element array for the interpretation category
     * @return the next available index in the message array
     */
    public long collectMessages(int messageOffset, long[] messageList, EaCategory[] categoryHolder)
    {
        // set arrhythmia codes and optionally, interpretation category.  The interpretation
        // category may be mutated with the possible result of normal, borderline, abnormal.

        assert messageList != null;
        assert categoryHolder != null;

        int messageCount;

        // From messageOffset the array needs room for up to 14 entries: one rhythm or rate
        // message, one pause or rate-limit message, and twelve single findings.
        messageCount = messageOffset;

        // At most one of borderlineRhythm and borderlineRate is set by analyze. Borderline rate
        // adds a message but never changes the category.
        if (this.borderlineRhythm) {
            // rate within limits w/large rr variance
            messageList[messageCount++] = msgBorderlineRhythm;

            // don't degrade the category
            if (categoryHolder[0] == EaCategory.EA_NORMAL) {
                // Only NORMAL is raised, so a BORDERLINE or ABNORMAL category set by an earlier
                // interpreter is kept.
                categoryHolder[0] = EaCategory.EA_BORDERLINE;
            }
        }
        else if (this.borderlineRate) {
            // lower limit <= rate <= upper limit
            messageList[messageCount++] = msgBorderlineRate;
        }

        // check for pauses (some may be bradycardia)

        if (this.abnormalPauses) {
            messageList[messageCount++] = msgAbnormalPauses;
            // A pause sets ABNORMAL unconditionally. It also excludes the high and low rate
            // messages, since analyze never sets them together.
            categoryHolder[0] = EaCategory.EA_ABNORMAL;
        }
        else if (this.highRate) {
            // todo: check for pvc codes, etc. to note in interpretation abnormality...
            // tachycardia: rate above upper limit

            messageList[messageCount++] = msgHighRate;

            if (categoryHolder[0] == EaCategory.EA_NORMAL) {
                categoryHolder[0] = EaCategory.EA_BORDERLINE;
            }
        }
        else if (this.lowRate) {
            // bradycardia: rate below lower limit
            messageList[messageCount++] = msgLowRate;

            if (categoryHolder[0] == EaCategory.EA_NORMAL) {
                categoryHolder[0] = EaCategory.EA_BORDERLINE;
            }
        }

        // abnormal beats

        if (this.vebPresent) {
            // From here on, each finding forces ABNORMAL regardless of the incoming category.
            messageList[messageCount++] = msgBigeminy;
            categoryHolder[0] = EaCategory.EA_ABNORMAL;
        }

        if (this.coupletRun) {
            messageList[messageCount++] = msgTrigeminy;
            categoryHolder[0] = EaCategory.EA_ABNORMAL;
        }

        if (this.tripletRun) {
            messageList[messageCount++] = msgCouplets;
            categoryHolder[0] = EaCategory.EA_ABNORMAL;
        }

        if (this.trigeminyRun) {
            messageList[messageCount++] = msgTriplets;
            categoryHolder[0] = EaCategory.EA_ABNORMAL;
        }

        if (this.longRun7) {
            messageList[messageCount++] = msgLongRun7;          // long run
            categoryHolder[0] = EaCategory.EA_ABNORMAL;
        }

        if (this.longRun9) {
            messageList[messageCount++] = msgLongRun9;          // long run
            categoryHolder[0] = EaCategory.EA_ABNORMAL;
        }

        if (this.ncpDetected) {
            messageList[messageCount++] = msgNcp;               // NCP
            categoryHolder[0] = EaCategory.EA_ABNORMAL;
        }

        if (this.apbDetected) {
            // atrial premature beats
            messageList[messageCount++] = msgApb;
            categoryHolder[0] = EaCategory.EA_ABNORMAL;
        }

        // paced rhythms

        if (this.paced) {
            // paced rhythm (level 1)
            messageList[messageCount++] = msgPaced;
            categoryHolder[0] = EaCategory.EA_ABNORMAL;
        }

        if (this.pacedBoth) {
            // paced rhythm (level 2)
            messageList[messageCount++] = msgPacedBoth;
            categoryHolder[0] = EaCategory.EA_ABNORMAL;
        }

        if (this.minorFlag) {
            // minor conditions are present
            messageList[messageCount++] = msgMinor;
            categoryHolder[0] = EaCategory.EA_ABNORMAL;
        }

        if (this.pacingPresent) {
            messageList[messageCount++] = msgPacingPresent;
            categoryHolder[0] = EaCategory.EA_ABNORMAL;
        }

        // Index after the last message written; equals messageOffset when nothing was flagged.
        return messageCount;
    }


    /**
     * Performs the full arrhythmia analysis on the specified record.
     *
     * <p>Runs rate detection, beat pattern matching, couplet
     * and triplet detection, long-run detection, pause analysis, and NCP
     * detection. Results are stored in the interpreter's boolean flags.</p>
     *
     * @param record the beat record providing the pacing level
     * @param lead the lead buffer containing annotations
     * @param signalCodes the signal codes checked for pacing, may be null
     * @param logger the cardiology logger
     */
    public void analyze(BeatRecord record, LeadBuffer lead, EcgCodec signalCodes, CardiologyLogger logger)
    {
        int heartRate;
        long[] beatMap;
        long vebCount;
        long apbCount;

        // The rate, pause, NCP and pacing flags are only ever set true here, never cleared. The
        // run flags, vebPresent and apbDetected are reassigned on each call.
        assert record != null;
        assert lead != null;
        assert logger != null;

        // determine if beats are severely variant

        boolean hasRrVariance = hasLargeRrVariation(lead);

        // check for pacemaker signals
        if (signalCodes != null && signalCodes.size() > 0) {
            // Any signal code marks pacing present, independent of the record level.
            this.pacingPresent = true;
        }

        // Level 1 or 2 skips the NCP, pause and rate checks entirely.
        if (record.tOnset == 1) {
            this.paced = true;
        }
        else if (record.tOnset == 2) {
            this.pacedBoth = true;
        }
        else {                                        // no pacing

            // NCP suppresses the pause and rate checks, and a pause suppresses the rate check, so
            // this chain sets at most one of its flags.
            if (hasNcp(lead)) {
                this.ncpDetected = true;
            }
            else if (hasPause(lead)) {
                // abnormal pauses
                this.abnormalPauses = true;
            }
            else {
                heartRate = estimateHeartRate(lead);

                // With a rate estimate exactly one rate flag is set. The limits themselves fall in
                // the borderline branches, e.g. with an upper limit of 100, 100 is borderline and
                // 101 is high.
                if (heartRate > 0) {
                    if (heartRate > this.upperRateLimit) {
                        this.highRate = true;
                    }
                    else if (heartRate < this.lowerRateLimit) {
                        this.lowRate = true;
                    }
                    else if (hasRrVariance) {
                        this.borderlineRhythm = true;
                    }
                    else {
                        this.borderlineRate = true;
                    }
                }
            }
        }

        // check for vebs

        vebCount = countVeb(lead);

        // don't check for apbs on paced records

        if (this.paced || this.pacedBoth) {
            // APBs are not counted on paced records, so apbDetected stays false for them.
            apbCount = 0;
        }
        else {
            apbCount = countApb(lead);
        }

        // Built even when vebCount is 0; an all-zero map makes every pattern check false.
        beatMap = buildBeatMask(lead, AnnotationCode.CC_VEB);

        if (beatMap != null) {
            // check for vebs in patterns: couplets, triplets, alternating and long runs

            this.coupletRun = hasCoupletRun(lead, beatMap);
            this.tripletRun = hasTripletRun(lead, beatMap);
            this.trigeminyRun = hasTrigeminyRun(lead, beatMap);
            this.longRun7 = hasLongRun7(lead, beatMap);
            this.longRun9 = hasLongRun9(lead, beatMap);

            // Zeroing the count makes vebPresent mean VEBs with no detected run.
            if (this.coupletRun || this.tripletRun ||
                    this.trigeminyRun || this.longRun7 || this.longRun9) {
                // abnormal run found, don't consider single abnormal codes
                vebCount = 0;
            }
        }
        else {
            // With no map, the run flags keep their previous values and vebPresent follows the raw
            // VEB count.
            logger.logMemoryError(this.toString(), 0);
        }

        this.vebPresent = (vebCount > 0);
        this.apbDetected = (apbCount > 0);

        /*

        todo: additional interpretation criteria: missing: vt, m/f ventricular
        ectopy, carpal tachy of newborn, pac's, others

        */
    }


    /**
     * Returns whether a paced rhythm of either level is detected.
     *
     * @return true if a paced rhythm is detected
     */
    public boolean isPaced()
    {
        return (this.paced || this.pacedBoth);
    }
}
