package app.wire;

/**
 * Stub codec: every operation is a no-op and the codec reports itself
 * as unsupported.
 */
public class NoopCodec {

    /**
     * Always false. Every other method returns 0 for any input.
     */
    public boolean isSupported() {
        return false;
    }

    public int countPeaks(short[] samples, int start, int length) {
        return 0;
    }

    public int countValleys(short[] samples, int start, int length) {
        return 0;
    }

    public long stubLong(byte[] data, long mode, long param) {
        return 0;
    }
}
