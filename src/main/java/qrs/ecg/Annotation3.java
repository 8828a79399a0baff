package qrs.ecg;

/**
 * ECG annotation packed into bytes: a 32-bit time and a value whose upper
 * 16 bits also carry the annotation type.
 */
public class Annotation3 {
    /* First 32-bit: time */
    private byte timeByte0;       // bits 0-7 of time
    private byte timeByte1;       // bits 8-15 of time
    private byte timeByte2;       // bits 16-23 of time
    private byte timeByte3;       // bits 24-31 of time

    /* Second 32-bit: value */
    private byte valueLow;        // bits 0-7 of value
    private byte valueHigh;       // bits 8-15 of value

    /* Second 32-bit: type */
    private long typeInfo;        // bits 0-13: type code, bits 14-15: type marker

    /**
     * Creates an empty Annotation3.
     */
    public Annotation3() {
        timeByte0 = 0x00;
        timeByte1 = 0x00;
        timeByte2 = 0x00;
        timeByte3 = 0x00;
        valueLow = 0x00;
        valueHigh = 0x00;
        typeInfo = 0x00;
    }

    /**
     * Creates Annotation3 from two packed words: time first, then value and type.
     */
    public Annotation3(long[] data) {
        // A null array leaves the same all-zero state as the empty constructor. A non-null array
        // must hold at least two words.
        if (data != null) {
            timeByte0 = (byte)(data[0] & 0xFF);
            timeByte1 = (byte)((data[0] >> 8) & 0xFF);
            timeByte2 = (byte)((data[0] >> 16) & 0xFF);
            timeByte3 = (byte)((data[0] >> 24) & 0xFF);

            valueLow = (byte)(data[1] & 0xFF);
            valueHigh = (byte)((data[1] >> 8) & 0xFF);
            // Only bits 16-31 of the second word are kept here. For example, word 0x40050123 gives
            // valueLow 0x23, valueHigh 0x01 and typeInfo 0x4005, which is marker 01 and code 5.
            typeInfo = (data[1] >> 16) & 0x0000FFFF;
        } else {
            timeByte0 = 0x00;
            timeByte1 = 0x00;
            timeByte2 = 0x00;
            timeByte3 = 0x00;
            valueLow = 0x00;
            valueHigh = 0x00;
            typeInfo = 0x00;
        }
    }

    /** Returns the 32-bit time. */
    public long getTime() {
        // Each byte is masked with 0xFFL so that sign extension of bytes above 0x7F cannot fill
        // the higher bits with ones.
        return ((timeByte0 & 0xFFL) | ((timeByte1 & 0xFFL) << 8) |
                ((timeByte2 & 0xFFL) << 16) | ((timeByte3 & 0xFFL) << 24));
    }

    /** Sets bits 0-7 of first 32-bit. */
    public void setTimeByte0(long value) {
        timeByte0 = (byte)(value & 0xFF);
    }

    /** Returns true when annotation type matches the given code. */
    public boolean matchesCode(SerialNumber code) {
        assert code != null;

        // A match needs both the 14-bit code equal to the counter and the marker bits equal to 01.
        // A marker of 00, 10 or 11 never matches, whatever the code.
        return (((typeInfo & 0x00003FFFL) == code.getCounter())
                && (typeInfo & 0x0000C000L)
                == 0x00004000L);
    }

    /** Returns the value sample. */
    public long getValue() {
        // typeInfo forms the upper 16 bits of the value, so setting a type changes the value. Code
        // 5 with value bytes 0x0123 reads back as 0x40050123.
        return ((valueLow & 0xFFL) | ((valueHigh & 0xFFL) << 8) |
                ((typeInfo & 0xFFFF) << 16));
    }

    /** Sets bits 8-15 of first 32-bit. */
    public void setTimeByte1(long value) {
        timeByte1 = (byte)(value & 0xFF);
    }

    /** Sets annotation type code. */
    public void setCode(SerialNumber code) {
        assert code != null;

        timeByte2 = (byte)0x00;
        // Counter bits above 13 are dropped. The marker is forced to 01 so that matchesCode
        // accepts the result.
        typeInfo = code.getCounter();
        typeInfo &= 0x00003FFF;        // keep only the type bits
        typeInfo |= 0x00004000;        // set bit 14
    }

    /** Returns bits 0-7 of time. */
    public long getTimeByte0() {
        // Returns the signed byte, so 0xFF reads as -1; mask with 0xFF to get the unsigned bits.
        return timeByte0;
    }

    /** Sets bits 24-31 of first 32-bit. */
    public void setTimeByte3(long value) {
        timeByte3 = (byte)(value & 0xFF);
    }

    /** Returns bits 8-15 of time. */
    public long getTimeByte1() {
        return timeByte1;
    }

    /** Sets bits 0-7 of second 32-bit. */
    public void setValueLow(long value) {
        valueLow = (byte)(value & 0xFF);
    }

    /** Returns bits 24-31 of time. */
    public long getTimeByte3() {
        return timeByte3;
    }

    /** Sets bits 8-15 of second 32-bit. */
    public void setValueHigh(long value) {
        valueHigh = (byte)(value & 0xFF);
    }

    /** Returns bits 0-7 of value. */
    public long getValueLow() {
        return valueLow;
    }

    /** Returns bits 8-15 of value. */
    public long getValueHigh() {
        return valueHigh;
    }
}
