package app.core;

/**
 * Peaks are kept in Rect2 fields: left and top are the inclusive edge indexes, right the index of
 * the extreme and bottom its signed amplitude, scaled only at the end of detectPeaks.
 */
public class PeakFinder {

    int scaleX;
    int scaleY;

    /**
     * Smoothed derivative of the input samples
     */
    int[] smoothed;

    /**
     * Results of peak detection
     */
    Rect2[] peaks;
    int peakCount;          // Number of peaks detected
    int maxPeak;            // Scaled amplitude of max peak
    int  minPeak;           // Scaled amplitude of max negative peak
    int length;             // # samples in data

    /**
     * Pre-conditions
     *   :1: yScaling and xScaling are > 0.
     *   :2: data is not null.
     *   :3: length is > 4.
     *
     * Post-conditions
     *   :1: PeakFinder object without any peaks allocated.
     */
    public PeakFinder(int yScaling,
                      int xScaling,
                      short[] data,
                      int length)
    {
        int i;

        assert yScaling > 0;
        assert xScaling > 0;
        assert data != null;
        assert length > 4;

        scaleX = xScaling;
        scaleY = yScaling;
        peaks = null;
        peakCount =  0;
        maxPeak = 0;
        minPeak = 0;
        this.length = length;

        // Create smoothed signal
        try {
            smoothed = new int[this.length];
            for (i = 2; i < this.length - 2; i++) {
                // Five-point derivative. For samples 0, 1, 2, 3, 4 around i = 2: 2 * (4 - 0) + (3
                // - 1) = 10, ten times the slope of 1 per sample.
                smoothed[i] = (data[i + 2] - data[i- 2]) * 2 + data[i + 1] - data[i - 1];
            }
            // The loop leaves i at length - 2; the last two and the first two entries copy their
            // nearest computed neighbour. length > 4 ensures index 2 is computed.
            smoothed[i] = smoothed[i - 1];
            i++;
            smoothed[i] = smoothed[i - 1];
            smoothed[0] = smoothed[2];
            smoothed[1] = smoothed[2];
        }
        catch (Exception e) {
            // With assertions disabled the exception is swallowed and smoothed may be partly
            // filled.
            assert false;
        }
    }

    /**
     * Pre-conditions
     *   :1: yScaling and xScaling are > 0.
     *   :2: offset + length do not exceed size of array pointed to by data.
     *   :3: length is > 4.
     *
     * Post-conditions
     *   :1: PeakFinder object without any peaks allocated.
     */
    public PeakFinder(int yScaling,
                      int xScaling,
                      short[] data,
                      int offset,
                      int length)
    {
        int i;

        assert yScaling > 0;
        assert xScaling > 0;
        assert data != null;
        assert length > 4;

        scaleX = xScaling;
        scaleY = yScaling;
        peaks = null;
        peakCount =  0;
        maxPeak = 0;
        minPeak = 0;
        this.length = length;

        // Create smoothed signal
        try {
            smoothed = new int[this.length];
            for (i = 2; i < this.length - 2; i++) {
                // Reads data[offset] through data[offset + length - 1].
                smoothed[i] = (data[offset + i + 2] - data[offset + i- 2]) * 2 +
                              data[offset + i + 1] - data[offset + i - 1];
            }
            smoothed[i] = smoothed[i - 1];
            i++;
            smoothed[i] = smoothed[i - 1];
            smoothed[0] = smoothed[2];
            smoothed[1] = smoothed[2];
        }
        catch (Exception e) {
            assert false;
        }
    }

    /**
     * Pre-conditions
     *   :1: peaks points to a valid array of structures.
     *   :2: count is the number of elements of peaks to sort.
     *
     * Post-conditions
     *   :1: The array peaks is sorted in increasing order by the "right" member.
     */
    private void sortPeaks(Rect2[] peaks,
                           int count)
    {
        int i = 0;

        // Restarts from the beginning after each swap; only strictly greater values swap, so equal
        // positions keep their order.
        for (i = 1; i < count; i++) {
            if ((peaks[i - 1]).right > (peaks[i]).right) {
                // Swap the two elements
                Rect2 swap = peaks[i];
                peaks[i] = peaks[i - 1];
                peaks[i - 1] = swap;
                // Restart the scan from the beginning
                i = 0;
            }
        }
    }

    /**
     * Returns (a * b) / c, truncated. No pre-conditions.
     */
    private int scaleRatio(int a, int b, int c) {
        // The double product avoids int overflow: 50000 * 50000 exceeds int but not double. The
        // cast truncates toward zero.
        return ((int) (((double) a) * b / c));
    }

    public int getPeakCount() {
        return peakCount;
    }

    public int getSmoothedValue(int i) {
        assert i < length;
        // i must also be non-negative; the assertion checks only the upper bound.
        return smoothed != null ? smoothed[i] : 0;
    }

    /**
     * Scans the smoothed signal forward from x for the nearest position where it
     * falls below the larger of the scaled yRef and percent of the value at x.
     *
     * Pre-conditions
     *   :1: smoothed is not null.
     *   :2: percent and yRef are >= 0.
     *   :3: 2 <= x < length - 2.
     */
    public int findNearestCrossingUp(int x,
                                     int percent,
                                     int yRef)
    {
        assert percent >= 0;
        assert yRef >= 0;
        assert x >= 2;
        assert x < length - 2;

        int y;

        // Example with scaleX * scaleY = 100: yRef 50 becomes 5000; percent 30 of 20000 is 6000,
        // which is larger and becomes the threshold.
        y = scaleWithDefault(yRef);
        int y2 = scaleRatio(smoothed[x], percent, 100);
        if (y2 >= y)
            y = y2;
        while (x < (length - 2) && smoothed[x] >= y) x++;
        // Returns whichever of the last point at or above and the first point below lies closer to
        // the threshold. Without a crossing, x stops at length - 2.
        return Math.abs(smoothed[x - 1] - y) < Math.abs(smoothed[x] - y) ? x - 1 : x;
    }

    /**
     * Finds the highest point of the smoothed signal between start and end
     * and returns it scaled, optionally storing its index in max[0]. A start
     * below 2 is clipped to 2 and an end beyond length - 2 to length - 2.
     *
     * Pre-conditions
     *   :1: smoothed is not null.
     *   :2: start < end
     */
    public int findMaxInRange(long[] max,
                              int start,
                              int end)
    {
        int i, iMax;
        int y, yMax;

        // Find the maximum in a region of the smoothed signal
        yMax = -Integer.MAX_VALUE;
        // Clipping happens before the assertion, so a range may become empty; with assertions off
        // the result is then scaleValue(-Integer.MAX_VALUE) at index start.
        if (start < 2) start = 2;
        if (end > length - 2) end = length - 2;
        iMax = start;

        assert start < end;

        for (i = start; i < end; i++) {
            if ((y = smoothed[i]) > yMax) {
                yMax = y;
                iMax = i;
            }
        }
        if (max != null) max[0] = iMax;
        return scaleValue(yMax);
    }

    /**
     * Returns the maximum peak or the negated minimum peak, whichever is greater.
     */
    public int getPeakMagnitude() {

        // Return the greatest height, positive or negative
        return maxPeak > 0 - minPeak ? maxPeak : 0 - minPeak;
    }

    /**
     * Scans the smoothed signal forward from x for the nearest position where it
     * rises above the smaller of the scaled yRef and percent of the value at x.
     *
     * Pre-conditions
     *   :1: smoothed is not null.
     *   :2: percent >= 0 and yRef <= 0.
     *   :3: 2 <= x < length - 2.
     */
    public int findNearestCrossingDown(int x,
                                       int percent,
                                       int yRef)
    {
        assert percent >= 0;
        assert yRef <= 0;
        assert x >= 2;
        assert x < length - 2;

        int y;

        y = scaleWithDefault(yRef);
        int y2 = scaleRatio(smoothed[x], percent, 100);
        if (y2 <= y)
            y = y2;
        while (x < (length - 2) && smoothed[x] <= y) x++;
        return Math.abs(smoothed[x - 1] - y) < Math.abs(smoothed[x] - y) ? x - 1 : x;
    }

    /**
     * Finds the lowest point of the smoothed signal between start and end
     * and returns it scaled, optionally storing its index in min[0]. A start
     * below 2 is clipped to 2 and an end beyond length - 2 to length - 2.
     *
     * Pre-conditions
     *   :1: smoothed is not null.
     *   :2: start < end
     */
    public int findMinInRange(long[] min,
                              int start,
                              int end)
    {
        int i, iMin;
        int y, yMin;

        // Find the minimum in a region of the smoothed signal
        yMin = Integer.MAX_VALUE;
        if (start < 2) start = 2;
        if (end > length - 2) end = length - 2;
        iMin = start;

        assert start < end;

        for (i = start; i < end; i++) {
            if ((y = smoothed[i]) < yMin) {
                yMin = y;
                iMin = i;
            }
        }
        if (min != null) min[0] = iMin;
        return scaleValue(yMin);
    }

    /**
     * Finds up to count peaks of the smoothed signal, largest first. Each
     * peak extends left and right while the signal keeps its sign and falls
     * away from the peak. The peaks are then sorted by position, overlapping
     * peaks are resolved and the amplitudes are scaled.
     *
     * @return false if detection failed
     */
    public boolean detectPeaks(int count) {

        boolean result = false;

        int i,j, k, lastJ;  // Indexes for various things
        int y;              // Signed sample value at the greatest amplitude
        int yMax;           // Greatest amplitude found in region
        int iMax;           // Position in the smoothed signal where yMax found
        int mPeakCount;     // Number of peaks found so far

        // Runs once per object: peaks must still be null and the extremes zero.
        assert maxPeak == 0;
        assert minPeak == 0;
        assert count > 0;
        assert length >= 2;
        assert peaks == null;

        try {
            peaks = new Rect2[count];
            for (i = 0; i < count; i++) {
                peaks[i] = new Rect2();
            }

            //
            // Find the peaks, largest first
            //
            lastJ =  length - 2;
            for (mPeakCount = 0; mPeakCount < count; mPeakCount++) {
                yMax = 0;
                iMax = 2;
                y = 0;
                for (i =  2; i < lastJ; i++) {
                    j = i;
                    // If this point is inside an existing peak, move j
                    // to the right edge of that peak.
                    for (k = 0; k < mPeakCount; k++) {
                        // The peak span is inclusive; j moves to its right edge, and after i = j
                        // the loop's i++ continues past it.
                        if ((j >= peaks[k].left) && (j <= peaks[k].top)) {
                            j = peaks[k].top;
                       }
                    }
                    // Keep the greatest amplitude outside the detected peaks
                    if (j == i) {
                        int value = getSmoothedValue(i);
                        if (Math.abs(value) > yMax) {
                            yMax = Math.abs(value);
                            iMax = i;
                            y = value;
                        }
                    }
                    else
                        i = j;  // skip to the other side of the other peak
                }
                // A yMax of 0 means no nonzero value remains outside the found peaks, so fewer
                // than count peaks are kept.
                if (yMax > 0) {
                    peaks[mPeakCount].bottom = y;
                    peaks[mPeakCount].right = iMax;
                    if (y > 0) {
                        //
                        // Positive peak
                        //
                        // Find the left limit of the peak
                        for (j = iMax - 1; j > 0; j--) {
                            if ((getSmoothedValue(j + 1) > getSmoothedValue(j)) &&
                                (getSmoothedValue(j) > 0))
                            {
                                continue;
                            }
                            break;
                        }
                        assert j >= 0;
                        peaks[mPeakCount].left = j;
                        // Find the right limit of the peak
                        for (j = iMax + 1; j < lastJ; j++) {
                            if ((getSmoothedValue(j - 1) > getSmoothedValue(j)) &&
                                (getSmoothedValue(j) > 0))
                            {
                                continue;
                            }
                            break;
                        }
                        peaks[mPeakCount].top = j;
                    }
                    else {
                        //
                        // Negative peak
                        //
                        // Find the left limit of the peak
                        for (j = iMax - 1; j > 0; j--) {
                            if ((getSmoothedValue(j + 1) < getSmoothedValue(j)) &&
                                (getSmoothedValue(j) < 0))
                            {
                                continue;
                            }
                            break;
                        }
                        assert j >= 0;
                        peaks[mPeakCount].left = j;
                        // Find the right limit of the peak
                        for (j = iMax + 1; j < lastJ; j++) {
                            if ((getSmoothedValue(j - 1) < getSmoothedValue(j)) &&
                                (getSmoothedValue(j) < 0))
                            {
                                continue;
                            }
                            break;
                        }
                        peaks[mPeakCount].top = j;
                    }
                }
                else {
                    // No amplitude left outside the detected peaks
                    break;
                }
            }
            peakCount = mPeakCount;
            // Sorting by peak position means overlaps can occur only between neighbours.
            sortPeaks(peaks,peakCount);

            // Resolve the cases where peaks overlap
            i = 0;
            while ((i + 1) < peakCount) {
                // Establish if the peaks need to be resolved
                if (peaks[i].top >= peaks[i + 1].left) {
                    // The peaks overlap. If both have the same sign,
                    // drop one of them or merge them.
                    if (((peaks[i].bottom > 0) && (peaks[i + 1].bottom > 0)) ||
                        ((peaks[i].bottom < 0) && (peaks[i + 1].bottom < 0)))
                    {
                        // Same-sign amplitudes give a positive ratio. Example: 500 against 40
                        // gives 12.5, over 10, so the next peak is dropped; 40 against 500 gives
                        // 0.08 and the current one is dropped; in between, the two merge.
                        double ratio = (double)(peaks[i].bottom) / peaks[i + 1].bottom;
                        Rect2 swap;
                        if (ratio > 10.0) {
                            // Move the much smaller next peak behind the counted peaks
                            peakCount--;
                                swap = peaks[i + 1];
                            for (j = i + 1; j < peakCount; j++) {
                                peaks[j] = peaks[j + 1];
                            }
                            peaks[peakCount] = swap;
                            i--;  // Back up because peaks will slide before there is a retest
                        }
                        else if (ratio < .1) {
                            // Move the much smaller current peak behind the counted peaks
                            peakCount--;
                            swap = peaks[i];
                            for (j = i; j < peakCount; j++) {
                                peaks[j] = peaks[j + 1];
                            }
                            peaks[peakCount] = swap;
                            i--;  // Back up because peaks will slide before there is a retest
                        }
                        else {
                            // The merged span runs from the current left edge to the next right
                            // edge.
                            peaks[i].top = peaks[i + 1].top;
                            // Keep highest peak
                            if (Math.abs(peaks[i].bottom) < Math.abs(peaks[i + 1].bottom)) {
                                peaks[i].bottom = peaks[i + 1].bottom;
                                peaks[i].right = peaks[i + 1].right;
                            }
                            peakCount--;
                            // Move the now canceled peak after the other peaks
                            swap = peaks[i + 1];
                            for (j = i + 1; j < peakCount; j++) {
                                peaks[j] = peaks[j + 1];
                            }
                            peaks[peakCount] = swap;
                            i--;  // Back up because peaks will slide before there is a retest
                        }
                    }
                    // Peaks of opposite sign overlap: split them at the
                    // smallest amplitude in the overlap
                    else {
                        // Ties favour the later index because of <=, and pos stays within the
                        // overlap.
                        int pos = 0;
                        y = Integer.MAX_VALUE;
                        for (j = peaks[i + 1].left; j <= peaks[i].top; j++) {
                            if (Math.abs(getSmoothedValue(j)) <= y) {
                                pos = j;
                                y = Math.abs(getSmoothedValue(j));
                            }
                        }
                        assert pos >= 0;
                        peaks[i + 1].left = pos;
                        peaks[i].top = pos;
                    }
                }
                // Skip to next peak
                i++;
            }
            // Scale the peak amplitudes and find the largest and smallest
            for (i = 0; i < peakCount; i++) {
                // Amplitudes are scaled here, so maxPeak and minPeak are in scaled units; both
                // start at 0, so maxPeak is never negative and minPeak never positive.
                peaks[i].bottom = scaleValue(peaks[i].bottom);
                if (peaks[i].bottom > maxPeak) {
                    maxPeak = peaks[i].bottom;
                }
                if (peaks[i].bottom < minPeak) {
                    minPeak = peaks[i].bottom;
                }
            }
            result = true;

        }
        catch (Exception e) {
            // With assertions off the result is false and peaks stays allocated, so a second call
            // trips the null assertion.
            assert false;
        }

        return result;
    }

    /**
     * Scans the smoothed signal backward from x for the nearest position where it
     * falls below the larger of the scaled yRef and percent of the value at x.
     *
     * Pre-conditions
     *   :1: smoothed is not null.
     *   :2: percent and yRef are >= 0.
     *   :3: 2 <= x < length - 2.
     */
    public int findPrevCrossingUp(int x,
                                  int percent,
                                  int yRef)
    {
        assert percent >= 0;
        assert yRef >= 0;
        assert x >= 2;
        assert x < length - 2;

        int y;

        y = scaleWithDefault(yRef);
        int y2 = scaleRatio(smoothed[x], percent, 100);
        if (y2 >= y)
            y = y2;
        while (x >= 2&& smoothed[x] >= y) x--;
        // The backward scan can stop at x = 1, so the result may be 1 or 2 even though x started
        // at 2 or more.
        return Math.abs(smoothed[x + 1] - y) < Math.abs(smoothed[x] - y) ? x + 1 : x;
    }

    /**
     * Return the peak requested.
     *
     * Pre-conditions
     *   :1: i indexes a detected peak.
     *
     * Post-conditions
     *   :1: Returns a reference to the Rect2 peak requested.
     */
    public Rect2 getPeak(int i) {

        assert i < peakCount;
        assert peaks != null;

        return peaks[i];
    }

    /**
     * Returns (a * scaleX * scaleY) / 10000, truncated. No pre-conditions.
     */
    public int scaleValue(int a) {
        // scaleX * scaleY is an int product; with 100 and 100 it is 10000 and scaleValue returns a
        // unchanged.
        return scaleRatio(a, scaleX * scaleY, 10000);
    }

    /**
     * Scans the smoothed signal backward from x for the nearest position where it
     * rises above the smaller of the scaled yRef and percent of the value at x.
     *
     * Pre-conditions
     *   :1: smoothed is not null.
     *   :2: percent >= 0 and yRef <= 0.
     *   :3: 2 <= x < length - 2.
     */
    public int findPrevCrossingDown(int x,
                                    int percent,
                                    int yRef)
    {
        assert percent >= 0;
        assert yRef <= 0;
        assert x >= 2;
        assert x < length - 2;

        int y;

        y = scaleWithDefault(yRef);
        int y2 = scaleRatio(smoothed[x], percent, 100);
        if (y2 <= y)
            y = y2;
        while (x >= 2 && smoothed[x] <= y) x--;
        return Math.abs(smoothed[x + 1] - y) < Math.abs(smoothed[x] - y) ? x + 1 : x;
    }

    /**
     * Returns (a * 10000) / (scaleX * scaleY), truncated. No pre-conditions.
     */
    int scaleWithDefault(int a) {
        // Inverse of scaleValue up to truncation: with scales 10 and 20, 5 becomes 5 * 10000 / 200
        // = 250, and scaleValue(250) gives 5 back.
        return scaleRatio(a, 10000, scaleX * scaleY);
    }
}
