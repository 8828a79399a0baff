/*
 * Ignores every argument: the numeric methods return zero, fillArray leaves the array untouched,
 * pack returns a new empty byte array, and the constructor keeps nothing.
 */
package app.core;

public class DataCodec {

    public DataCodec(byte[] inputBuffer, int bufferSize) {
    }

    public long mix(long l, long r) {
        return 0;
    }

    public long transform(long in) {
        return 0;
    }

    public long next() {
        return 0;
    }

    public void fillArray(long value, long[] values) {
        return;
    }
    public long size() {
        return 0;
    }

    public byte[] pack (int[] in){

        byte c[] = new byte[0];
        return c;
    }
}
