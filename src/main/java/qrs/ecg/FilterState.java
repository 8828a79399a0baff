package qrs.ecg;

/**
 * Five fixed 625-entry tables; parse leaves them unchanged.
 */
public class FilterState {
    public long[] coeffs1 = new long[625];
    public long[] coeffs2 = new long[625];
    public long[] coeffs3 = new long[625];
    public long[] coeffs4 = new long[625];
    public long[] coeffs5 = new long[625];

    FilterState() {
    }

    @SuppressWarnings("unused")
    public void parse(byte[] buf, int len) {

    }
}
