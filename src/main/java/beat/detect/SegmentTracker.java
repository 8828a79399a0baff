/*
 * Records global start and end positions of long runs whose absolute samples exceed ampThreshold.
 * scan adds runs from newly loaded samples, keeping only the latest earlier run, and hasSegmentIn
 * tests a range against them.
 */
package beat.detect;

/** Tracks the global positions of long runs of high-amplitude samples. */
public class SegmentTracker {

    private int[] starts = new int[1024];
    private int[] ends = new int[1024];
    private int minWidth;
    private int ampThreshold;
    private int segCount;
    private int lastEnd;

    public SegmentTracker(int a, int b) {
        minWidth = a;
        ampThreshold = b;
        segCount = 0;
        lastEnd = 0;
    }

    /**
     * Samples before lastEnd are skipped. A run closes after more than 4*minWidth samples below
     * the threshold and is kept only if longer than 32*minWidth; with minWidth 20, that means a
     * gap over 80 and a run over 640.
     */
    public void scan(int global, short[] data, int a, int b) {
        assert data != null;
        assert a < b;
        if (lastEnd > global) {
            a += lastEnd - global;
            global = lastEnd;
        }
        if (segCount > 0) {
            starts[0] = starts[segCount - 1];
            ends[0] = ends[segCount - 1];
            segCount = 1;
        }
        int qs = 0;
        int qe = 0;
        for (int n = a; n < b; ++n) {
            int v = data[n];
            if (v < 0) {
                v = -v;
            }
            if (v > ampThreshold) {
                qs = qs == 0 ? n : qs;
                qe = n;
            } else if (qe > 0 && n - qe > minWidth * 4) {
                if (qe - qs > minWidth * 32) {
                    if (segCount < starts.length) {
                        starts[segCount] = qs + global - a;
                        ends[segCount] = qe + global - a;
                        segCount++;
                    } else {
                        assert false;
                    }
                }
                lastEnd = global + n - a;
                qs = 0;
                qe = 0;
            }
        }
    }

    /**
     * Skips runs ending at or before from and tests whether the first remaining one starts before
     * to, relying on runs being stored in increasing order.
     */
    public boolean hasSegmentIn(int from, int to) {
        boolean r = false;
        int n = 0;
        while (n < segCount) {
            if (ends[n] <= from) {
                ++n;
                continue;
            }
            if (starts[n] < to) {
                r = true;
            }
            break;
        }
        return r;
    }
}
