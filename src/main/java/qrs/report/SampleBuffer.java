package qrs.report;

import qrs.ecg.ExtendedSettings;

/**
 * Raw sample buffer with a timestamp and a label.
 */
public class SampleBuffer extends ExtendedSettings {
    private long timestamp;
    private char[] label = new char[64];
    /* Raw sample bytes */
    public byte[] samples = new byte[393216];
    private long offset;
    public long length;

    /**
     * Creates a new SampleBuffer with default values.
     */
    public SampleBuffer() {
        reset(0L);
    }

    /** Sets time label. */
    public void setLabel(final char[] newLabel) {
        int i = 0;

        // Unlike load, this may fill all 64 slots, leaving a full-length label without a NUL.
        // Unused slots are padded with NUL.
        while ((i < label.length)
          && (newLabel[i] != '\0')) {
            label[i] = newLabel[i];
            i++;
        }

        while (i < label.length) {
            label[i] = '\0';
            i++;
        }
    }

    /** Loads the buffer header. Returns false when the length exceeds the buffer. */
    public boolean load(final long newTimestamp,
            final char[] newLabel,
            final long newOffset,
            final long newLength) {
        boolean resultval;

        // The length must fit the 393216-byte sample array. If it does not, no field is changed
        // and false is returned.
        if (newLength <= samples.length) {
            timestamp = newTimestamp;
            endTime = timestamp;
            {   /* Copying label string */
                int i = 0;

                // At most 63 label characters are copied, so a terminator always follows.
                // Characters after that terminator are left as they were.
                while ((i < label.length - 1)
                  && (newLabel[i] != '\0')) {
                    label[i] = newLabel[i];
                    i++;
                }

                label[i] = '\0';
            }
            offset = newOffset;
            // newLength is at most 393216 at this point, so the int cast cannot overflow.
            length = (int)newLength;
            resultval = true;
        } else {
            resultval = false;
        }

        return resultval;
    }

    /** Resets internal variables. */
    public void reset(final long newTimestamp) {
        timestamp = newTimestamp;
        endTime = timestamp;
        pageType = '\0';
        pageSubtype = '\0';
        state = 0;
        startTime = 0L;
        endTime = 0L;
        settings.date.day = 0;
        settings.date.month = 0;
        settings.date.year = 0;
        settings.time.hour = 0;
        settings.time.minute = 0;
        settings.time.second = 0;
        settings.time.hundredths = 0;
        // The offset stays -1 until load stores one.
        offset = -1;

        { // Erase/reset label.
            int i = 0;

            while (i < label.length) {
                label[i] = '\0';
                i++;
            }
        }

        length = 0L;
    }

    /** Sets the timestamp of the buffer. */
    public void setTimestamp(final long newTimestamp) {
        timestamp = newTimestamp;
    }

    /** Returns the time label. */
    public char[] getLabel() {
        return label;
    }

    /** Returns the timestamp of the buffer. */
    public long getTimestamp() {
        return timestamp;
    }

    /** Returns the offset. */
    public long getOffset() {
        return offset;
    }
}
