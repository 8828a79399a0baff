/*
 * The constructor ignores its logger, so instances keep no state and each call stands alone.
 */
package app.core;

/**
 * Placeholder codec: every operation returns 0.
 */
public class StubCodec {

    public StubCodec(utility.Logger.CardiologyLogger logger) {}

    /** Always returns 0. */
    public int encode(byte[] out, int count) { return 0; }

    /** Always returns 0. */
    public int decode(byte[] in, int max) { return 0; }
}
