package qrs.interpretation;

import app.valnonex.R;
import qrs.ecg.BeatRecord;
import qrs.ecg.WaveMeasure;

/**
 * Each evaluate path assigns one flag outright, so the latest beat in that index range decides it;
 * a beat with index 100 or less changes neither.
 */
public class RightVentricularHypertrophyRule
{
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
        assert (result != null);
        assert (required != null);

        // Independent tests, so both messages may be written and result needs room for two past
        // count. detected forces abnormal; borderline only lifts normal.
        if (this.detected)
        {
            result[count] = detectedMessage;
            required[0] = EaCategory.EA_ABNORMAL;
            ++count;
        }

        if (this.borderline)
        {
            result[count] = borderlineMessage;
            if (required[0] == EaCategory.EA_NORMAL)
                required[0] = EaCategory.EA_BORDERLINE;
            ++count;
        }
        return count;
    }

    /**
     * Finds the maximum of two values.
     *
     * @param sa1 the first value.
     * @param sa2 the second value.
     * @return the maximum of the two values.
     */
    private int maxSa(short sa1, short sa2)
    {
        return sa1 > sa2 ? (int) sa1 : (int) sa2;
    }

    /**
     * Checks if the evaluated beat matches the criterion for right ventricular hypertrophy.
     *
     * @param value the beat record to evaluate.
     */
    public void evaluate(BeatRecord value)
    {
        // c2 and c3 serve the definite path; c4 serves the borderline path.
        long c2 = 0, c3 = 0, c4 = 0;

        assert (value != null);
        // Load all required lead-specific data for the rule procedure. */
        final WaveMeasure lead1 = value.leads[0];
        // lead3 holds leads[4] and lead5 holds leads[11]; leads[9] and leads[10] are read
        // directly.
        final WaveMeasure lead3 = value.leads[4];
        final WaveMeasure lead7 = value.leads[6];
        final WaveMeasure lead8 = value.leads[7];
        final WaveMeasure lead5 = value.leads[11];

        // Index 120 or more tests the definite rule: of five leads, at least 2 peak samples above
        // 50 and 4 zero crossings below 90, plus a positive lead 7 ratio. Index 101 to 119 tests
        // the borderline rule instead.
        if (value.qrsDuration >= 120)
        {
            // Count the leads with peak samples above 50. */
            if (lead1.peakSample > 50) ++c2;
            if (lead3.peakSample > 50) ++c2;
            if (value.leads[9].peakSample > 50) ++c2;
            if (value.leads[10].peakSample > 50) ++c2;
            if (lead5.peakSample > 50) ++c2;

            // Count the leads with zero crossings below 90. */
            if (lead1.zeroCross < 90) ++c3;
            if (lead3.zeroCross < 90) ++c3;
            if (value.leads[9].zeroCross < 90) ++c3;
            if (value.leads[10].zeroCross < 90) ++c3;
            if (lead5.zeroCross < 90) ++c3;

            // Combine the ratio sign and the lead counts. */
            this.detected = lead7.ratio > 0 && (c2 >= 2) &&
                (c3 >= 4);
        }
        else if (value.qrsDuration > 100)
        {
            // Check the C-peaks, D-durations and related values of the seventh and eighth leads. */
            int c5 = 0;

            // c5 is 1 when a lead 7 or 8 C-peak or D-duration exceeds 100 with its paired sample
            // above 15 and index above -50; borderline also needs at least 2 of the 5 leads with a
            // larger sample above 40.
            if ((lead7.peak > 100 && lead7.zeroCross > 15 && lead7.peakIndex > -50) ||
                (lead7.duration > 100 && lead7.startSample > 15 && lead7.lengthIndex > -50) ||
                (lead8.peak > 100 && lead8.zeroCross > 15 && lead8.peakIndex > -50) ||
                (lead8.duration > 100 && lead8.startSample > 15 && lead8.lengthIndex > -50)) c5 = 1;

            // Count the leads whose larger sample value is above 40. */
            if (this.maxSa(lead1.durationSamples, lead1.peakSample) > 40)
                ++c4;
            if (this.maxSa(lead3.durationSamples, lead3.peakSample) > 40)
                ++c4;
            if (this.maxSa(value.leads[9].durationSamples, value.leads[9].peakSample) > 40)
                ++c4;
            if (this.maxSa(value.leads[10].durationSamples, value.leads[10].peakSample) > 40)
                ++c4;
            if (this.maxSa(lead5.durationSamples, lead5.peakSample) > 40)
                ++c4;

            // Combine the findings. */
            this.borderline = c5 == 1 && c4 >= 2;
        }
    }

    /**
     * Returns the match status of the right ventricular hypertrophy rule.
     *
     * @return {@code true} if the definite right ventricular hypertrophy
     * rule was matched.
     */
    public boolean isDetected()
    {
        return this.detected;
    }

    /**
     * Returns the match status of the right ventricular hypertrophy rule.
     *
     * @return {@code true} if the borderline right ventricular hypertrophy
     * rule was matched.
     */
    public boolean isBorderline()
    {
        return this.borderline;
    }

    /**
     * The message identifier for the right ventricular hypertrophy interpretation message.
     */
    private static int detectedMessage = R.string.IDS_INTERPRETATION_16;

    /**
     * The message identifier for the borderline interpretation message.
     */
    private static int borderlineMessage = R.string.IDS_INTERPRETATION_32;

    /**
     * The match status of the right ventricular hypertrophy rule.
     */
    private boolean detected = false;

    /**
     * The match status of the right ventricular hypertrophy secondary rule.
     */
    private boolean borderline = false;
};
