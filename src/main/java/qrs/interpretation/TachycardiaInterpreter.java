package qrs.interpretation;

import qrs.ecg.BeatRecord;
import app.valnonex.R;

/**
 * Tachycardia interpretation scanner.
 *
 * <p>Determines whether the record meets the tachycardia criteria
 * checked by {@link #checkTachycardia(BeatRecord)}.</p>
 */
public class TachycardiaInterpreter {

    /** Resource ID for the tachycardia message. */
    private static int msgTachycardia           = R.string.IDS_INTERPRETATION_10;


    // interpretation flags

    private boolean tachycardia;                // flag: true if the record is in tachycardia


    /**
     * Constructs a tachycardia interpreter with default state.
     */
    public TachycardiaInterpreter()
    {
        super();

        tachycardia = false;
    }


    /**
     * Proportional multiplication to avoid integer overflow:
     * value * numerator / denominator.
     *
     * @param value the base value to scale
     * @param numerator the multiplier
     * @param denominator the divisor
     * @return the scaled result
     */
    private int scaleInt(int value, int numerator, int denominator)
    {
        // Truncates like the arrhythmia version. A prInterval of 0 gives an infinite quotient,
        // which casts to Integer.MAX_VALUE.
        return (int)((double)value * numerator / (double)denominator);
    }


    /**
     * Collects the interpretation message representing tachycardia, if detected,
     * and sets the interpretation category to abnormal if tachycardia is present.
     *
     * @param messageOffset the starting index within the message array
     * @param messageList the array to receive message resource IDs
     * @param categoryHolder a single-element array for the interpretation category
     * @return the next available index in the message array
     */
    public long collectMessages(int messageOffset, long[] messageList, EaCategory[] categoryHolder)
    {
        int messageCount;

        assert messageList != null;
        assert categoryHolder != null;

        messageCount = messageOffset;

        if (this.tachycardia)
        {
            messageList[messageCount++] = msgTachycardia;
            // Forces ABNORMAL whatever the incoming category.
            categoryHolder[0] = EaCategory.EA_ABNORMAL;
        }

        return messageCount;
    }


    /**
     * Returns whether the record is in tachycardia.
     *
     * @return true if the record is in tachycardia
     */
    public boolean isTachycardia()
    {
        return this.tachycardia;
    }


    /**
     * Checks whether the specified record is in tachycardia.
     *
     * <p>The criteria are: signature > 0, qtcInterval > 120, prInterval < 100,
     * and 100 * signature / prInterval > 80.</p>
     *
     * @param record the beat record providing metadata
     * @return true if the record is in tachycardia
     */
    public boolean checkTachycardia(BeatRecord record)
    {
        boolean isInRange;

        assert record != null;

        // A zero or negative signature clears the flag without testing the other criteria.
        isInRange = (record.signature > 0);

        // test tachycardia

        if (isInRange)
        {
            // Example: signature 50, prInterval 60 gives 100 * 50 / 60 = 83 > 80. signature 2,
            // prInterval 50 gives 4. A prInterval of 0 passes through Integer.MAX_VALUE.
            this.tachycardia = ((record.qtcInterval > 120) &&
                    (record.prInterval < 100) &&
                    (scaleInt(100, (int)record.signature, record.prInterval) > 80));
        }
        else
        {
            this.tachycardia = false;
        }

        // The result is stored, so isTachycardia and collectMessages report the latest check; both
        // report false before any check.
        return this.tachycardia;
    }
}
