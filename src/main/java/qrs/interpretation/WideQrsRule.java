package qrs.interpretation;

import app.valnonex.R;
import qrs.ecg.BeatRecord;
import qrs.ecg.WaveMeasure;

/**
 * Holds a single finding that evaluate may set but never clears, so once a beat matches, later
 * beats cannot undo it.
 */
public class WideQrsRule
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

        // Writes at index count, so result needs room past count; the level is forced to abnormal
        // whatever was set before.
        if (match)
        {
            result[count] = messageId;
            required[0] = EaCategory.EA_ABNORMAL;
            ++count;
        }
        return count;
    }

    /**
     * Returns the match status of the wide QRS rule.
     *
     * @return {@code true} if the wide QRS rule was matched.
     */
    public boolean isDetected()
    {
        return match;
    }

    /**
     * Checks if the evaluated beat matches the wide QRS criterion.
     *
     * @param value the beat record to evaluate.
     * @return {@code true} if the rule was matched by the current beat record.
     */
    public boolean evaluate(BeatRecord value)
    {
        assert (value != null);
        // Starting from the stored status keeps an earlier match when this beat is skipped or
        // fails.
        boolean result = this.match;

        // Beats with an index below 120 are not tested and return the stored status unchanged.
        if (value.qrsDuration < 120)
            return result;

        // Load all required lead-specific data for the rule procedure. */
        final WaveMeasure lead1 = value.leads[0];
        final WaveMeasure lead5 = value.leads[4];
        final WaveMeasure lead7 = value.leads[6];
        final WaveMeasure lead8 = value.leads[7];
        final WaveMeasure lead11 = value.leads[10];
        final WaveMeasure lead12 = value.leads[11];

        // Calculate the scaled area ratios of the main leads. */
        int ratio1 = (lead1.peak > 0 || lead1.duration > 0) ?
            ((int) ((100000L * lead1.ratio) / (
            value.qrsDuration * Math.max(lead1.peak, lead1.duration)))) : 0;
        // Each ratio is 100000 * ratio / (index * max(peak, duration)) in long arithmetic; the
        // guard makes the max positive, and a lead with neither value positive scores 0. Example:
        // ratio 30, index 125, peak 500 gives 3000000 / 62500 = 48, above the limit of 40.
        int ratio5 = (lead5.peak > 0 || lead5.duration > 0) ?
            ((int) ((100000L * lead5.ratio) / (
            value.qrsDuration * Math.max(lead5.peak, lead5.duration)))) : 0;
        int ratio11 = (lead11.peak > 0 || lead11.duration > 0) ?
            ((int) ((100000L * lead11.ratio) / (
            value.qrsDuration * Math.max(lead11.peak, lead11.duration)))) : 0;
        int ratio12 = (lead12.peak > 0 || lead12.duration > 0) ?
            ((int) ((100000L * lead12.ratio) / (
            value.qrsDuration * Math.max(lead12.peak, lead12.duration)))) : 0;

        // Check the ratio signs and the summed sample values. */
        if (lead7.ratio < 0 && lead8.ratio < 0 && lead12.ratio > 0 &&
            ((lead1.startSample + lead1.zeroCross) > 85 ||
             (lead5.startSample + lead5.zeroCross) > 85 ||
             (lead12.startSample + lead12.zeroCross) > 85) &&
            ((lead7.peakSample + lead7.countSum + lead7.durationSamples) > 80 ||
             (lead8.peakSample + lead8.countSum + lead8.durationSamples) > 80))
        {
            // Check the scaled area ratios. */
            if (ratio1 > 40 || ratio5 > 40 || ratio11 > 40 || ratio12 > 40)
                result = true;
        }
        // Assigns and returns in one step, so the stored status and the returned value always
        // agree.
        return (this.match = result);
    }

    /**
     * The message identifier for the wide QRS interpretation message.
     */
    private static int messageId = R.string.IDS_INTERPRETATION_30;

    /**
     * The match status of the wide QRS rule.
     */
    private boolean match = false;
};
