package qrs.interpretation;

import app.valnonex.R;
import qrs.ecg.BeatRecord;
import qrs.ecg.WaveMeasure;

/**
 * Flags are only set, never cleared; definite outranks possible.
 */
public class LeftAtrialEnlargementRule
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
        assert (required != null);
        assert (result != null);

        // definite forces abnormal; possible only lifts normal to borderline.
        if (this.definite)
        {
            result[count++] = definiteMessage;
            required[0] = EaCategory.EA_ABNORMAL;
        }
        else if (this.possible)
        {
            result[count++] = perhaps;
            if (required[0] == EaCategory.EA_NORMAL)
                required[0] = EaCategory.EA_BORDERLINE;
        }
        return count;
    }

    /**
     * Checks if the evaluated beat matches the left atrial enlargement criteria.
     *
     * @param value the beat record to evaluate.
     */
    public void evaluate(BeatRecord value)
    {
        // code must lie in -180 to 180; this is checked only when assertions are enabled.
        assert (value.pAxis >= -180);
        assert (value.pAxis <= 180);

        // Load all required lead-specific data for the rule procedure. */
        final WaveMeasure lead2 = value.leads[1];
        final WaveMeasure lead3 = value.leads[2];
        final WaveMeasure lead6 = value.leads[5];
        final WaveMeasure lead7 = value.leads[6];
        final WaveMeasure lead8 = value.leads[7];

        // count6 counts leads 2, 3 and 6 with onsets above 250 (0 to 3); count7 counts leads 7 and
        // 8 above 150 (0 to 2). All three or both give definite; two of three give definite with
        // one of leads 7 or 8 or a code above 70, else possible. Example: count6 2, count7 0, code
        // 75 gives definite.
        long count6 = 0, count7 = 0;

        // Count the onsets above 250 in the second, third and sixth leads. */
        if (lead2.onset > 250) ++count6;
        if (lead3.onset > 250) ++count6;
        if (lead6.onset > 250) ++count6;

        // Count the onsets above 150 in the seventh and eighth leads. */
        if (lead7.onset > 150) ++count7;
        if (lead8.onset > 150) ++count7;

        // Combine the onset counts and the code value. */
        if (count6 >= 3 || count7 >= 2) this.definite = true;
        else if (count6 >= 2 && (count7 >= 1 || value.pAxis > 70))
            this.definite = true;
        else if (count6 >= 2) this.possible = true;
    }

    /**
     * Returns the match status of the left atrial enlargement rules.
     *
     * @return {@code true} if any of the left atrial enlargement rules was matched.
     */
    public boolean isDetected()
    {
        return this.definite || this.possible;
    }

    /**
     * The message identifier for the definite interpretation message.
     */
    private static int definiteMessage = R.string.IDS_INTERPRETATION_15;

    /**
     * The message identifier for the possible interpretation message.
     */
    private static int perhaps = R.string.IDS_INTERPRETATION_14;

    /**
     * The match status of the definite left atrial enlargement rule.
     */
    private boolean definite = false;

    /**
     * The match status of the possible left atrial enlargement rule.
     */
    private boolean possible = false;
};
