/*
 * Stores one beat shape as the magnitudes of a maximum and a minimum and the sample distance
 * between them, averages later beats into it and tests new pairs against it. Callers pass the
 * maximum index as a and the minimum as b, so rising records whether the maximum came first.
 */
package beat.detect;

public class BeatTemplate {

    private int baseline;
    private int peakOffset;
    private boolean rising;
    private int interval;
    private int count;
    private int tolerance;

    /**
     * Which extreme feeds baseline and which feeds peakOffset depends on rising; both hold
     * magnitudes, with the minimum negated. tolerance is 12*fs/1000 samples, 6 at 500 Hz.
     */
    public BeatTemplate(short[] data, int a, int b, int sampleRate) {
        assert data != null;
        rising = a < b;
        if (rising) {
            baseline = data[a];
            peakOffset = -data[b];
            interval = b - a;
        } else {
            baseline = -data[b];
            peakOffset = data[a];
            interval = a - b;
        }
        tolerance = scale(12, sampleRate, 1000);
        count = 1;
    }

    private int scale(int a, int b, int c) {
        return (int) ((double) a * b / c);
    }

    public int getCount() {
        return count;
    }

    /**
     * Exponential average weighting the old value 7/8: baseline 800 and a new 1000 give
     * (5600+1000)/8 = 825.
     */
    public void update(short[] data, int a, int b) {
        assert data != null;
        if (rising) {
            baseline = (baseline * 7 + data[a]) / 8;
            peakOffset = (peakOffset * 7 - data[b]) / 8;
            interval = (interval * 7 + b - a) / 8;
        } else {
            baseline = (baseline * 7 - data[b]) / 8;
            peakOffset = (peakOffset * 7 + data[a]) / 8;
            interval = (interval * 7 + a - b) / 8;
        }
        count++;
    }

    /**
     * Needs the same order of extremes, an interval within ±tolerance, and each magnitude at
     * 60–160 percent of its stored value (1000 against 800 is 125 and passes). out[0] is 10
     * whatever the outcome.
     */
    public boolean matches(short[] data, int a, int b, int[] out) {
        int wid;
        assert data != null;
        assert out != null;
        out[0] = 10;
        if (rising) {
            if (a >= b) {
                return false;
            }
            wid = interval + a - b;
            if (wid < -tolerance || wid > tolerance) {
                return false;
            }
            wid = scale(100, data[a], baseline);
            if (wid < 60 || wid > 160) {
                return false;
            }
            wid = scale(100, -data[b], peakOffset);
            if (wid < 60 || wid > 160) {
                return false;
            }
        } else {
            if (a < b) {
                return false;
            }
            wid = interval + b - a;
            if (wid < -tolerance || wid > tolerance) {
                return false;
            }
            wid = scale(100, -data[b], baseline);
            if (wid < 60 || wid > 160) {
                return false;
            }
            wid = scale(100, data[a], peakOffset);
            if (wid < 60 || wid > 160) {
                return false;
            }
        }
        return true;
    }
}
