package qrs.interpretation;

import app.valnonex.R;
import qrs.ecg.BeatRecord;
import qrs.ecg.WaveMeasure;

/**
 * The four match flags are only ever set, never cleared, so findings persist across beats.
 */
public class BundleBranchBlockRule
{
    /**
     * Calculates a scaled ratio value.
     *
     * @param c1 the first argument value.
     * @param c2 the second argument value.
     * @param c3 the third argument value.
     * @return the scaled ratio value.
     */
    private int scale(int c1, int c2, int c3)
    {
        // Done in double so the product cannot overflow int. A zero c3 never throws: x / 0 gives
        // infinity, cast to Integer.MAX_VALUE, and 0 / 0 gives NaN, cast to 0. Example: scale(100,
        // 300, 200) = 150.
        return (int) (((double) c1 * (double) c2) / (double) c3);
    }

    /**
     * Checks if at least two of the first six values are at least 100.
     *
     * @param values the lead-specific values.
     * @return {@code true} if at least two of the first six values are at least 100.
     */
    private boolean match(short[] values)
    {
        int count = 0;
        boolean result = false;

        // Reads only indices 0 to 5, so the array needs at least six entries; the loop stops at
        // the second hit.
        for (int i = 0; i < 6; ++i)
            if (values[i] >= 100 && ++count >= 2)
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

        // At most one message is written, in priority complete, right, left, nonspecific; any of
        // them forces abnormal.
        if (complete)
        {
            result[count] = completeMessage;
            required[0] = EaCategory.EA_ABNORMAL;
            ++count;
        }
        else if (right)
        {
            result[count] = rightMessage;
            required[0] = EaCategory.EA_ABNORMAL;
            ++count;
        }
        else if (left)
        {
            result[count] = leftMessage;
            required[0] = EaCategory.EA_ABNORMAL;
            ++count;
        }
        else if (nonspecific)
        {
            result[count] = nonspecificMessage;
            required[0] = EaCategory.EA_ABNORMAL;
            ++count;
        }
        return count;
    }

    /**
     * Returns the match status of the bundle branch block rules.
     *
     * @return {@code true} if any of the bundle branch block rules was matched.
     */
    public boolean isDetected()
    {
        return complete || right || left || nonspecific;
    }

    /**
     * Checks if the evaluated beat matches the criteria for different forms of bundle branch block.
     *
     * @param value the beat record to evaluate.
     */
    public void evaluate(BeatRecord value)
    {
        // No null check here: value and points 0 to 11 must be present.
        long c1 = 0, c2 = 0, c3 = 0;

        // Load all required lead-specific data for the rule procedure. */
        final WaveMeasure lead1 = value.leads[0];
        final WaveMeasure lead5 = value.leads[4];
        final WaveMeasure lead11 = value.leads[10];
        final WaveMeasure lead12 = value.leads[11];

        // Count the leads with at least two code values of at least 100. */
        if (match(lead1.codes)) ++c1;
        if (match(lead5.codes)) ++c1;
        if (match(lead11.codes)) ++c1;
        if (match(lead12.codes)) ++c1;

        // Count the leads with count sums of at least 30. */
        if (lead1.countSum >= 30) ++c2;
        if (lead5.countSum >= 30) ++c2;
        // Leads 11 and 12 add to c2 only when both lead 1 and lead 5 already counted, so c2
        // reaches 2 exactly when those two do.
        if (c2 >= 2 && lead11.countSum >= 30) ++c2;
        if (c2 >= 2 && lead12.countSum >= 30) ++c2;

        // Count the leads whose scaled amplitude ratio exceeds the lead threshold. */
        if (lead1.countSum >= 30 && (scale(100, lead1.amplitude, lead1.amplitude - lead1.peak) > 10))
            ++c3;
        if (lead5.countSum >= 30 && (scale(100, lead5.amplitude, lead5.amplitude - lead5.peak) > 50))
            ++c3;
        if (c3 >= 2 && lead11.countSum >= 30 && (scale(100, lead11.amplitude, lead11.amplitude - lead11.peak) > 25))
            ++c3;
        if (c3 >= 2 && lead12.countSum >= 30 && (scale(100, lead12.amplitude, lead12.amplitude - lead12.peak) > 25))
            ++c3;

        boolean codeFlag = c1 >= 2;

        // Process the main findings. */
        if (c3 >= 3 || (c2 >= 2 && c3 >= 1))
        {
            if (codeFlag) this.complete = true;
            else this.right = true;
        }
        else if (c2 >= 2)
        {
            if (codeFlag == true) this.left = true;
            else this.nonspecific = true;
        }
    }

    /**
     * The message identifier for the complete type of bundle branch blocks.
     */
    private static int completeMessage = R.string.IDS_INTERPRETATION_191;

    /**
     * The message identifier for the right bundle branch blocks.
     */
    private static int rightMessage = R.string.IDS_INTERPRETATION_193;

    /**
     * The message identifier of the left bundle branch blocks.
     */
    private static int leftMessage = R.string.IDS_INTERPRETATION_195;

    /**
     * The message identifier for the types of the nonspecific bundle branch block.
     */
    private static int nonspecificMessage = R.string.IDS_INTERPRETATION_197;

    /**
     * The match status of the complete type of the bundle branch block rules.
     */
    private boolean complete = false;

    /**
     * The match status of the left type of the bundle branch block rules.
     */
    private boolean left = false;

    /**
     * The match status of the right type of the bundle branch block rules.
     */
    private boolean right = false;

    /**
     * The match status of the nonspecific type of the bundle branch block rules.
     */
    private boolean nonspecific = false;
};
