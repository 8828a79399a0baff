package qrs.interpretation;

import app.valnonex.R;
import qrs.ecg.BeatRecord;
import qrs.ecg.WaveMeasure;

/**
 * Flags are only ever set, never cleared, so a finding from one beat persists.
 */
public class ReciprocalChangeRule
{
    /**
     * Checks if at least two of the first six values are at least 200.
     *
     * @param values the lead-specific values.
     * @return {@code true} if at least two of the first six values are at least 200.
     */
    private boolean hasTwoAbove200(short[] values)
    {
        int count = 0;
        boolean result = false;

        // Reads indices 0 to 5 only and stops at the second hit.
        for (int i = 0; i < 6; i++)
            if (values[i] >= 200 && ++count >= 2)
            {
                result = true;
                break;
            }
        return result;
    }

    /**
     * Checks if at least two of the first six values are at most -200.
     *
     * @param values the lead-specific values.
     * @return {@code true} if at least two of the first six values are at most -200.
     */
    private boolean hasTwoBelowMinus200(short[] values)
    {
        int count = 0;
        boolean result = false;

        for (int i = 0; i < 6; i++)
            if (values[i] <= -200 && ++count >= 2)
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
        assert (result != null);
        assert (required != null);

        // At most one message, in priority major, upper, minor, lower; each forces abnormal.
        if (this.major)
        {
            result[count] = majorMessage;
            required[0] = EaCategory.EA_ABNORMAL;
            ++count;
        }
        else if (this.upper)
        {
            result[count] = upperMessage;
            required[0] = EaCategory.EA_ABNORMAL;
            ++count;
        }
        else if (this.minor)
        {
            result[count] = minorMessage;
            required[0] = EaCategory.EA_ABNORMAL;
            ++count;
        }
        else if (this.lower)
        {
            result[count] = lowerMessage;
            required[0] = EaCategory.EA_ABNORMAL;
            ++count;
        }
        return count;
    }

    /**
     * Returns the match status of the reciprocal change rules.
     *
     * @return {@code true} if any of the reciprocal change rules was matched.
     */
    public boolean isPresent()
    {
        return this.major || this.minor || this.upper || this.lower;
    }

    /**
     * Checks if the evaluated beat matches the criteria for reciprocal changes.
     *
     * @param flag1 the first exclusion flag.
     * @param flag2 the second exclusion flag.
     * @param value the 12-lead ECG beat record.
     */
    public void evaluate(boolean flag1, boolean flag2, BeatRecord value)
    {
        // Load all required lead-specific data for the rule procedure. */
        final WaveMeasure lead7 = value.leads[6];
        final WaveMeasure lead8 = value.leads[7];

        // Evaluate only if neither exclusion flag is set. */
        if (flag1 == false && flag2 == false)
        {
            // Check the count sums and the C-peak and J-point sums. */
            if (lead7.countSum < 30 && lead7.peakIndex + lead7.peak > 0 &&
                lead8.countSum <= 30 && lead8.peakIndex + lead8.peak > 0)
            {
                // Check for code values of at most -200 and of at least 200. */
                boolean upperMajor = this.hasTwoBelowMinus200(lead7.codes);
                // Negative codes in lead 7 or positive codes in lead 8 are each enough to pick the
                // stronger grade.
                boolean lowerMinor = this.hasTwoAbove200(lead8.codes);

                // Classify the result. */
                if (lead7.zeroCross > 40 && lead8.zeroCross > 40)
                {
                    // Both zero crossings above 40 choose major or upper; otherwise minor or
                    // lower.
                    if (upperMajor || lowerMinor) this.major = true;
                    else this.upper = true;
                }
                else
                {
                    if (upperMajor || lowerMinor) this.minor = true;
                    else this.lower = true;
                }
            }
        }
    }

    /**
     * The message identifier for the major reciprocal changes.
     */
    private static int majorMessage = R.string.IDS_INTERPRETATION_220;

    /**
     * The message identifier for the minor reciprocal changes.
     */
    private static int minorMessage = R.string.IDS_INTERPRETATION_91;

    /**
     * The message identifier for the suspicious reciprocal changes.
     */
    private static int upperMessage = R.string.IDS_INTERPRETATION_90;

    /**
     * The message identifier for the possible reciprocal changes.
     */
    private static int lowerMessage = R.string.IDS_INTERPRETATION_92;

    /**
     * The match status of the major reciprocal change rule.
     */
    private boolean major = false;

    /**
     * The match status of the minor reciprocal change rule.
     */
    private boolean minor = false;

    /**
     * The match status of the suspicious reciprocal change rule.
     */
    private boolean upper = false;

    /**
     * The match status of the possible reciprocal change rule.
     */
    private boolean lower = false;
};
