/*
 * Shares up to eight channel arrays handed to load and reads samples relative to a stored start
 * offset, but only while active. activate or setValidRange decide whether reads return data or
 * Short.MIN_VALUE.
 */
package app.wave;

public class SampleWindow {
    private short[][] frames = new short[8][];
    private boolean active = false;
    private int bufferBase;
    private int offset;
    private int limit;
    private int start;

    public short sampleAt(int channel, int sample) {
        assert channel < frames.length;

        // Reads at srcOffset + sample and returns Short.MIN_VALUE while inactive.
        return active ? frames[channel][start + sample] : Short.MIN_VALUE;
    }

    public void activate() {
        active = true;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void load(int frameStart, int frameEnd, int channels, short[][] sourceFrames, int srcOffset) {
        assert channels <= frames.length;

        start = srcOffset;
        limit = frameEnd;
        bufferBase = frameStart;
        for (int i = 0; i < channels; i++) {
            frames[i] = sourceFrames[i];
        }
    }

    public void setValidRange(int minBound, int maxBound) {
        // Reads become active only when minBound <= maxOffset() and maxBound <= minOffset(). With
        // bufferBase 0, limit 1000 and offset 2000, these limits are 650 and 880.
        active = (minBound <= maxOffset()) && (maxBound <= minOffset());
    }

    public boolean isActive() {
        return active;
    }

    public int maxOffset() {
        return limit - (bufferBase + 350);
    }

    public int minOffset() {
        return offset - 120 - limit;
    }

}
