package qrs.interpretation;

import app.valnonex.R;
import qrs.ecg.BeatRecord;
import qrs.ecg.WaveMeasure;

/**
 * Unlike the other rules this one has reset; evaluate reassigns combined on every call but only
 * ever sets interior and partial, so they stay set until reset.
 */
public class CombinedBlockRule
{
    /**
     * Returns the maximum of two C-peaks in the given leads.
     *
     * @param lead1 the first lead-specific QRS complex characteristics.
     * @param lead2 the second lead-specific QRS complex characteristics.
     * @return the maximum of the C-peaks of the two leads.
     */
    private int maxC(final WaveMeasure lead1, final WaveMeasure lead2)
    {
        return (lead1.peak < lead2.peak) ?
            ((int) lead2.peak) : ((int) lead1.peak);
    }

    /**
     * Finds the maximum of three C-peaks in the given leads.
     *
     * @param lead1 the first lead-specific QRS complex characteristics.
     * @param lead2 the second lead-specific QRS complex characteristics.
     * @param lead3 the third lead-specific QRS complex characteristics.
     * @return the maximum of the C-peaks in three leads.
     */
    private int maxC(final WaveMeasure lead1, final WaveMeasure lead2, final WaveMeasure lead3)
    {
        // Computed in short and widened to int on return.
        short value = (lead1.peak < lead2.peak) ? lead2.peak : lead1.peak;
        value = (value < lead3.peak) ? lead3.peak : value;
        return value;
    }

    /**
     * Returns the minimum of two J-points in the given leads.
     *
     * @param lead1 the first lead-specific QRS complex characteristics.
     * @param lead2 the second lead-specific QRS complex characteristics.
     * @return the minimum of the J-points of the two leads.
     */
    private int minJ(final WaveMeasure lead1, final WaveMeasure lead2)
    {
        return (lead1.peakIndex > lead2.peakIndex) ?
            ((int) lead2.peakIndex) : ((int) lead1.peakIndex);
    }

    /**
     * Finds the minimum of three J-points in the given leads.
     *
     * @param lead1 the first lead-specific QRS complex characteristics.
     * @param lead2 the second lead-specific QRS complex characteristics.
     * @param lead3 the third lead-specific QRS complex characteristics.
     * @return the minimum of the J-points in three leads.
     */
    private int minJ(final WaveMeasure lead1, final WaveMeasure lead2, final WaveMeasure lead3)
    {
        short value = (lead1.peakIndex > lead2.peakIndex) ? lead2.peakIndex : lead1.peakIndex;
        value = (value > lead3.peakIndex) ? lead3.peakIndex : value;
        return value;
    }

    /**
     * Returns the maximum allowed C-J difference.
     *
     * @return the maximum allowed C-J difference.
     */
    private int maxCJ()
    {
        int value;
        // Both tests compare constants and are false, so this always returns 3500.
        if (45L < 30L) value = 4500;
        else if (45L < 40L) value = 4000;
        else value = 3500;
        return value;
    }

    /**
     * Checks if any of the C-peaks is too high or any of the J-points is too low.
     *
     * @param value the 12-lead ECG beat record.
     * @return {@code true} if any of the checked amplitudes is out of range.
     */
    private boolean match(final BeatRecord value)
    {
        // True if any of the first six leads has a C-peak above 2000 or a J-point below -2000,
        // lead 11 or 12 a C-peak above 3000, or lead 7 or 8 a J-point below -3000. Each break
        // leaves only its own loop.
        boolean result = false;
        // Check the C-peaks and J-points of the first six leads. */
        for (int i = 0; i < 6; ++i)
            if (value.leads[i].peak > 2000 || value.leads[i].peakIndex < -2000)
            {
                result = true;
                break;
            }
        // Check the C-peaks of the last two leads. */
        for (int i = 10; i < 12; ++i)
            if (value.leads[i].peak > 3000)
            {
                result = true;
                break;
            }
        // Check the J-points of the seventh and eighth leads. */
        for (int i = 6; i < 8; ++i)
            if (value.leads[i].peakIndex < -3000)
            {
                result = true;
                break;
            }
        return result;
    }

    /**
     * Collects messages if the rule is matched.
     *
     * @param count the number of output messages already collected.
     * @param result the message identifiers array.
     * @param required the required interpretation level.
     * @return the updated number of collected output messages.
     */
    public long collectMessages(int count, long[] result,
        EaCategory[] required)
    {
        assert (required != null);
        assert (result != null);

        // interior wins over partial; combined picks the complete or partial wording. Only
        // interior forces abnormal; partial lifts normal to borderline and leaves a higher level
        // alone.
        if (this.interior)
        {
            // Post-increment writes at index count, then advances it.
            if (this.combined) result[count++] = completeMessage;
            else result[count++] = partialMessage;
            required[0] = EaCategory.EA_ABNORMAL;
        }
        else if (this.partial)
        {
            if (this.combined) result[count++] = possibleCompleteMessage;
            else result[count++] = possiblePartialMessage;
            if (required[0] == EaCategory.EA_NORMAL)
                required[0] = EaCategory.EA_BORDERLINE;
        }
        return count;
    }

    /**
     * The fields start false already; reset keeps one place that clears them.
     */
    public CombinedBlockRule()
    {
        // Reset all detection rules for combined AV and bundle branch block. */
        this.reset();
    }

    /**
     * Resets all detection rules for combined AV and bundle branch block.
     */
    public void reset()
    {
        // Clear the rule match status.
        this.interior = this.partial = this.combined = false;
    }

    /**
     * Checks if the evaluated beat matches the criteria for combined AV and bundle branch block.
     *
     * @param flag1 the first scoring flag.
     * @param value the 12-lead ECG beat record.
     * @param flag2 the second scoring flag.
     */
    public void evaluate(boolean flag1, BeatRecord value, boolean flag2)
    {
        // maxHeight counts C-peak and C-J limit breaches (0 to 4); maxTime counts Q-value and
        // start/end findings over leads 1, 5, 9, 10, 11 and 12 (0 to 12), and three of those set
        // combined. codes needs at least four entries.
        long maxHeight = 0, maxTime = 0;

        // Load all required lead-specific data for the rule procedure. */
        final WaveMeasure lead1 = value.leads[0];
        final WaveMeasure lead3 = value.leads[2];
        final WaveMeasure lead5 = value.leads[4];
        final WaveMeasure lead6 = value.leads[5];
        final WaveMeasure lead7 = value.leads[6];
        final WaveMeasure lead8 = value.leads[7];
        final WaveMeasure lead9 = value.leads[8];
        final WaveMeasure lead10 = value.leads[9];
        final WaveMeasure lead11 = value.leads[10];
        final WaveMeasure lead12 = value.leads[11];

        // Get the maximum allowed C-J difference. */
        int maxCJ = this.maxCJ();

        // Check for a maximum allowed C-J difference for the beat. */
        int timeFail = (lead11.peak > lead12.peak) ?
            (((lead11.peak - lead7.peakIndex) > maxCJ) ? 1 : 0) :
            (((lead12.peak - lead7.peakIndex) > maxCJ) ? 1 : 0);

        // Check for a maximum allowed C-J difference between the fifth and ninth leads. */
        int stdFail = ((lead5.peak - lead9.peakIndex) > 2800) ? 1 : 0;

        // Count the exceeded C-peak and C-J limits.
        if (lead5.peak > 1100) ++maxHeight;
        if (maxC(lead10, lead11, lead12) > 2500 && minJ(lead7, lead8, lead9) < -2500)
            ++maxHeight;
        if ((maxC(lead11, lead12) - minJ(lead7, lead8)) > 3500) ++maxHeight;
        if ((lead1.peak - lead3.peakIndex) > 2500) ++maxHeight;

        // Check if the C-peak of the sixth lead is too high. */
        boolean stdPass = lead6.peak > 2000;

        // Count the leads with negative Q-values. */
        if (lead1.codes[3] < -100) ++maxTime;
        if (lead5.codes[3] < -100) ++maxTime;
        if (lead9.codes[3] < -100) ++maxTime;
        if (lead10.codes[3] < -100) ++maxTime;
        if (lead11.codes[3] < -100) ++maxTime;
        if (lead12.codes[3] < -100) ++maxTime;

        // Count the leads with negative start or end values. */
        if (Math.min(lead1.startIndex, lead1.endIndex) < -150) ++maxTime;
        if (Math.min(lead5.startIndex, lead5.endIndex) < -150) ++maxTime;
        if (Math.min(lead9.startIndex, lead9.endIndex) < -150) ++maxTime;
        if (Math.min(lead10.startIndex, lead10.endIndex) < -150) ++maxTime;
        if (Math.min(lead11.startIndex, lead11.endIndex) < -150) ++maxTime;
        if (Math.min(lead12.startIndex, lead12.endIndex) < -150) ++maxTime;

        // Check if at least three of these findings are present. */
        this.combined = maxTime >= 3;

        // Calculate the score using several separate valued criteria. */
        long score = 0;

        // Points: 3 for a match, 3 or 1 for combined depending on flag2, 3 for flag1, 2 for
        // qrsAxis at or below -30, 1 each for qrsDuration above 90 and the mean below; the maximum
        // is 13. Example: a match plus flag1 gives 6.
        if (this.match(value)) score += 3;
        if (this.combined == true && flag2 == false) score += 3;
        if (this.combined == true && flag2 == true) ++score;
        if (flag1 == true) score += 3;
        if (value.qrsAxis <= -30) score += 2;
        if (value.qrsDuration > 90) ++score;
        // In the chain that follows, the first true test sets interior; partial is reached only
        // when all fail, so only with a score of exactly 5.
        if (lead11.meanValue > 55 || lead12.meanValue > 55) ++score;

        // Set the combined AV and bundle branch block result. */
        if (timeFail == 1 && stdFail == 1) this.interior = true;
        else if (maxHeight >= 1 && this.combined == true) this.interior = true;
        else if (timeFail == 1 && this.combined == true) this.interior = true;
        else if (stdFail == 1 && this.combined == true) this.interior = true;
        else if (score >= 6) this.interior = true;
        else if (stdPass == true) this.interior = true;
        else if (maxHeight >= 2) this.interior = true;
        else if (timeFail == 1) this.interior = true;
        else if (stdFail == 1) this.interior = true;
        else if (score >= 5) this.partial = true;
    }

    /**
     * Returns the match status of the combined AV and bundle branch block rules.
     *
     * @return {@code true} if any of the combined AV and bundle branch block rules was matched.
     */
    public boolean isDetected()
    {
        return this.interior || this.partial;
    }

    /**
     * Returns the status of the combined lead findings.
     *
     * @return {@code true} if at least three of the combined lead findings were present.
     */
    public boolean isCombined()
    {
        return this.combined;
    }

    /**
     * The message identifier for the combined AV and bundle branch block.
     */
    private static int completeMessage = R.string.IDS_INTERPRETATION_1;

    /**
     * The message identifier for possible combined AV and bundle branch block.
     */
    private static int possibleCompleteMessage = R.string.IDS_INTERPRETATION_3;

    /**
     * The message identifier for the elementary AV block.
     */
    private static int partialMessage = R.string.IDS_INTERPRETATION_28;

    /**
     * The message identifier for possible elementary AV block.
     */
    private static int possiblePartialMessage = R.string.IDS_INTERPRETATION_29;

    /**
     * The match status of the definite rule.
     */
    private boolean interior;

    /**
     * The match status of the possible rule.
     */
    private boolean partial;

    /**
     * The status of the combined lead findings.
     */
    private boolean combined;
};
