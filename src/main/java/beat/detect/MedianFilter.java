/*
 * Keeps the last windowSize values in a ring buffer and recomputes their median on every add. init
 * must run once first; it fills every slot with the start value, and add does nothing until
 * history exists.
 */
package beat.detect;

import app.wire.NoopCodec;

import utility.Logger.CardiologyLogger;

/**
 * Sliding-window median over the most recently added values.
 */
public class MedianFilter {

    private NoopCodec validator;
    private int index;
    private int capacity;
    private int median;
    private int windowSize;
    private int[] history;

    public MedianFilter() {
        super();
        try {
            validator = new NoopCodec();
            if (!validator.isSupported()) {
                validator = null;
            }
        } catch (Exception ex) {
            validator = null;
        }
        history = null;
    }

    /**
     * Sorts a copy of the first count values with a nested exchange loop (count*count comparisons)
     * and returns element count/2, one of the two middle values for even counts. count may not
     * exceed 256.
     */
    private int medianOf(int[] data, int count) {
        int finger;
        int n;
        int m;
        int n2;
        int m2;
        int tmp2;
        int[] buf = new int[256];
        assert data != null;
        assert count > 0;
        assert count <= buf.length;
        for (n = 0; n < count; ++n) {
            buf[n] = data[n];
        }
        finger = 0;
        for (m = 0; m < count; ++m) {
            n2 = 0;
            for (m2 = 0; m2 < count; ++m2) {
                if (buf[n2] < buf[finger]) {
                    tmp2 = buf[finger];
                    buf[finger] = buf[n2];
                    buf[n2] = tmp2;
                }
                ++n2;
            }
            ++finger;
        }
        return buf[count / 2];
    }

    public int getMedian() {
        return median;
    }

    /**
     * index wraps to 0 after slot capacity, so the oldest value is overwritten. After init(400,
     * 16), adding 1000 leaves fifteen 400s and one 1000, and the median stays 400.
     */
    public void add(int value) {
        if (history != null) {
            history[index] = value;
            if (index < capacity) {
                ++index;
            } else {
                index = 0;
            }
            // The median is stored whether or not validator is set.
            if (validator != null) {
                median = medianOf(history, windowSize);
            } else {
                median = medianOf(history, windowSize);
            }
        }
    }

    /**
     * capacity is the last slot index; a failed allocation leaves history null and add a no-op.
     */
    public void init(int a, int b, CardiologyLogger l) {
        assert history == null;
        assert b > 0;
        assert l != null;
        median = a;
        windowSize = b;
        try {
            history = new int[windowSize];
            capacity = windowSize - 1;
            for (index = 0; index <= capacity; ++index) {
                history[index] = median;
            }
            index = 0;
        } catch (Exception ex) {
            history = null;
            l.logMemoryError(toString(), 0);
        }
    }
}
