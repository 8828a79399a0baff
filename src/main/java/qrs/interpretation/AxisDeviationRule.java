package qrs.interpretation;

import app.valnonex.R;
import qrs.ecg.BeatRecord;

/**
 * Flags are only ever set; several may be true at once, and axisLeftMid has no message.
 */
public class AxisDeviationRule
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

        // Separate tests, not else-if, so up to seven messages can be appended; result needs that
        // much room past count. Each only lifts normal to borderline.
        if (this.axisFar)
        {
            result[count++] = axisFarMessage;
            if (required[0] == EaCategory.EA_NORMAL)
                required[0] = EaCategory.EA_BORDERLINE;
        }
        if (this.axisMild)
        {
            result[count++] = axisMildMessage;
            if (required[0] == EaCategory.EA_NORMAL)
                required[0] = EaCategory.EA_BORDERLINE;
        }
        if (this.axisRightMid)
        {
            result[count++] = axisRightMidMessage;
            if (required[0] == EaCategory.EA_NORMAL)
                required[0] = EaCategory.EA_BORDERLINE;
        }
        if (this.axisLeft)
        {
            result[count++] = axisLeftMessage;
            if (required[0] == EaCategory.EA_NORMAL)
                required[0] = EaCategory.EA_BORDERLINE;
        }
        if (this.axisRightExtreme)
        {
            result[count++] = axisRightExtremeMessage;
            if (required[0] == EaCategory.EA_NORMAL)
                required[0] = EaCategory.EA_BORDERLINE;
        }
        if (this.wideQrsLeads)
        {
            result[count++] = wideQrsLeadsMessage;
            if (required[0] == EaCategory.EA_NORMAL)
                required[0] = EaCategory.EA_BORDERLINE;
        }
        if (this.wideQrsPrecordial)
        {
            result[count++] = wideQrsPrecordialMessage;
            if (required[0] == EaCategory.EA_NORMAL)
                required[0] = EaCategory.EA_BORDERLINE;
        }
        return count;
    }

    /**
     * Checks if the evaluated beat matches the criteria for axis deviation.
     *
     * @param value the 12-lead ECG beat record.
     */
    public void evaluate(BeatRecord value)
    {
        assert (value != null);

        // Calculate the minimum of the amplitude, J-point and length index of the first six leads. */
        int count = 0;
        for (int i = 0; i < 6; i++)
        {
            // The spread is max(peak, duration) minus the least of amplitude, J-point and length
            // index. Example: peak 300 and a minimum of -150 give 450, below 500. A count above 5
            // means all six leads passed.
            int temp = Math.min(value.leads[i].amplitude, value.leads[i].peakIndex);
            temp = Math.min(temp, value.leads[i].lengthIndex);

            // Find the maximum of the C-peak and the duration. */
            int value2 = Math.max(value.leads[i].peak, value.leads[i].duration);

            if ((value2 - temp) < 500) ++count;
        }
        // Check if all six leads have a range below 500. */
        if (count > 5) this.wideQrsLeads = true;

        // Calculate the minimum of the amplitude, J-point and length index of the last six leads. */
        count = 0;
        for (int i = 6; i < 12; i++)
        {
            final int temp = Math.min(value.leads[i].amplitude, value.leads[i].peakIndex);
            final int temp2 = Math.min(temp, value.leads[i].lengthIndex);

            // Find the maximum of the C-peak and the duration. */
            int value2 = Math.max(value.leads[i].peak, value.leads[i].duration);

            // Same test with a limit of 1000 for leads 7 to 12.
            if ((value2 - temp2) < 1000) ++count;
        }
        // Check if all six leads have a range below 1000. */
        if (count > 5) this.wideQrsPrecordial = true;

        // Axis classification is skipped when the first six leads all pass; the precordial result
        // does not suppress it. Order matters: -180 up to but excluding -90 is far; -90 and -30 go
        // to left; -20 to mild; 90 to right-mid; 120 and 180 to extreme. Values below -180 fail
        // the first test and fall into left; values above 180 only trip the assertion when
        // assertions are enabled and otherwise set nothing.
        if (!this.wideQrsLeads)
        {
            // Classify the axis value for the beat. */
            if (value.qrsAxis >= -180 && value.qrsAxis < -90) this.axisFar = true;
            else if (value.qrsAxis <= -30) this.axisLeft = true;
            else if (value.qrsAxis <= -20) this.axisMild = true;
            else if (value.qrsAxis < 90) this.axisLeftMid = true;
            else if (value.qrsAxis < 120) this.axisRightMid = true;
            else if (value.qrsAxis <= 180) this.axisRightExtreme = true;
            else assert false;
        }
    }

    /**
     * The message identifier for the axis range from -30 to -90.
     */
    private static int axisLeftMessage = R.string.IDS_INTERPRETATION_49;

    /**
     * The message identifier for the axis range from -90 to -180.
     */
    private static int axisFarMessage = R.string.IDS_INTERPRETATION_54;

    /**
     * The message identifier for the axis range from -20 to -30.
     */
    private static int axisMildMessage = R.string.IDS_INTERPRETATION_53;

    /**
     * The message identifier for the axis range from 120 to 180.
     */
    private static int axisRightExtremeMessage = R.string.IDS_INTERPRETATION_50;

    /**
     * The message identifier for the axis range from 90 to 120.
     */
    private static int axisRightMidMessage = R.string.IDS_INTERPRETATION_52;

    /**
     * The message identifier for the narrow range in the first six leads.
     */
    private static int wideQrsLeadsMessage = R.string.IDS_INTERPRETATION_34;

    /**
     * The message identifier for the narrow range in the last six leads.
     */
    private static int wideQrsPrecordialMessage = R.string.IDS_INTERPRETATION_35;

    /**
     * The match status for the axis range from -30 to -90.
     */
    private boolean axisLeft = false;

    /**
     * The match status for the axis range from -90 to -180.
     */
    private boolean axisFar = false;

    /**
     * The match status for the axis range from -20 to -30.
     */
    private boolean axisMild = false;

    /**
     * The match status for the axis range from 120 to 180.
     */
    private boolean axisRightExtreme = false;

    /**
     * The match status for the axis range from 90 to 120.
     */
    private boolean axisRightMid = false;

    /**
     * The match status for the axis range from -20 to 90.
     */
    private boolean axisLeftMid = false;

    /**
     * The match status of the range check for the first six leads.
     */
    private boolean wideQrsLeads = false;

    /**
     * The match status of the range check for the last six leads.
     */
    private boolean wideQrsPrecordial = false;
};
