/*
 * Locates up to two consecutive waves in a sampled signal and keeps them in two BoundaryState
 * tracks: leftTrack for the first wave and rightTrack for the second. findBoundaries and
 * findBoundary search with PeakFinder only while the tracks are not valid. Only update() makes
 * them valid, so after an update call both methods just report the stored ends. A candidate wave
 * counts only when the extremum between its two crossings reaches minPeak. writeOutput copies the
 * tracks into a WaveMeasure, and reset() or update(false, ...) clears both tracks so the next call
 * searches again.
 */
package app.wave;

import app.core.PeakFinder;

import qrs.ecg.Lead;
import qrs.ecg.LeadSet;
import qrs.ecg.WaveMeasure;

public class BoundaryFinder {
    /**
     * referenceWidth is the numerator when minRatioBase is turned into minPeak; scaleBase is the
     * multiplier writeOutput applies before dividing positions by sampleRate.
     */
    protected static int referenceWidth = 1000;
    protected static int scaleBase = 1000;
    private static int defaultWidth = 1000;
    private static int defaultSpan = 40;
    private static int defaultLag = 1400;
    private static int defaultLagStep = 20;
    private static int minRatioBase = 25;
    private static int initialWidth = 20;
    private static int initialSpan = 80;
    private int sampleRate;
    private int frameSize;
    /**
     * Percentages of the search range: startRatio (20) gives the first limit passed to
     * findMaxInRange/findMinInRange, and endRatio (80) gives the second limit in findBoundary.
     */
    private int startRatio;
    private int endRatio;
    private int searchWidth;
    private int searchSpan;
    /**
     * maxLag and lagResolution feed the crossing searches in findBoundaries, and searchWidth and
     * searchSpan feed those in findBoundary; the lag is negated for downward crossings.
     */
    private int maxLag;
    private int lagResolution;
    private int minPeak;
    /**
     * leftTrack holds the first wave and rightTrack the second; both are null only if their
     * construction threw.
     */
    private BoundaryState leftTrack;
    private BoundaryState rightTrack;

    public BoundaryFinder(int sampleRate, int frameSize) {
        this.sampleRate = sampleRate;
        this.frameSize = frameSize;
        this.startRatio = initialWidth;
        this.endRatio = initialSpan;
        this.searchWidth = defaultWidth;
        this.searchSpan = defaultSpan;
        this.maxLag = defaultLag;
        this.lagResolution = defaultLagStep;
        // Equals 25 * 1000 / frameSize, so a frameSize of 500 gives a threshold of 50 and larger
        // frames give a lower one.
        this.minPeak = scale(minRatioBase, referenceWidth, this.frameSize);
        // If either allocation fails, both tracks stay null and every public method then does
        // nothing, returns false or writes zeros.
        try {
            this.leftTrack = new BoundaryState();
            this.rightTrack = new BoundaryState();
        } catch (Exception e) {
            this.leftTrack = null;
            this.rightTrack = null;
        }
        reset();
    }

    /**
     * The product is formed in double to avoid int overflow and then truncated toward zero, e.g.
     * scale(50, 20, 100) = 10.
     */
    private int scale(int value, int baseRate, int targetRate) {
        return (int) ((((double) value) * ((double) baseRate)) / ((double) targetRate));
    }

    /**
     * Scans indices nMax+1 up to nLow-1; the strict comparison keeps the first of equal maxima,
     * and an empty range returns nMax unchanged.
     */
    private int argMax(short[] plBuffer, int nMax, int nLow) {
        assert plBuffer != null;
        for (int n = nMax + 1; n < nLow; n++) {
            if (plBuffer[n] > plBuffer[nMax]) {
                nMax = n;
            }
        }
        return nMax;
    }

    /**
     * Same scan as argMax, keeping the first of equal minima.
     */
    private int argMin(short[] plBuffer, int nMin, int nHigh) {
        assert plBuffer != null;
        for (int n = nMin + 1; n < nHigh; n++) {
            if (plBuffer[n] < plBuffer[nMin]) {
                nMin = n;
            }
        }
        return nMin;
    }

    public void reset() {
        if (this.leftTrack != null && this.rightTrack != null) {
            this.leftTrack.clear();
            this.rightTrack.clear();
        }
    }

    protected void writeOutput(LeadSet cd, WaveMeasure out, Lead lead) {
        assert out != null;
        // Missing tracks give an all-zero measure without touching energy.
        if (this.leftTrack == null || this.rightTrack == null) {
            out.startIndex = 0;
            out.endIndex = 0;
            out.histogram[0] = 0;
            out.histogram[1] = 0;
            out.histogram[2] = 0;
            return;
        }
        // 3584 is 0xE00, so this sets those three bits when either track is valid, and -3585 is
        // its complement, clearing exactly those bits otherwise.
        if (this.leftTrack.isValid() | this.rightTrack.isValid()) {
            out.energy |= 3584;
        } else {
            out.energy &= -3585;
        }
        // histogram[0] holds the left start, [1] the left end only when a right wave exists, and
        // [2] the last end; each is scaled as position * 1000 / sampleRate, so 250 at rate 500
        // gives 500.
        if (this.leftTrack.isActive()) {
            out.histogram[0] = (short) scale(this.leftTrack.getStart(), scaleBase, this.sampleRate);
            out.startIndex = (short) this.leftTrack.measure(lead, cd);
            if (this.rightTrack.isActive()) {
                out.endIndex = (short) this.rightTrack.measure(lead, cd);
                out.histogram[1] = (short) scale(this.leftTrack.getEnd(), scaleBase, this.sampleRate);
                out.histogram[2] = (short) scale(this.rightTrack.getEnd(), scaleBase, this.sampleRate);
                return;
            }
            // With only the left wave, endIndex and histogram[1] are zero and histogram[2] carries
            // the left end.
            out.endIndex = (short) 0;
            out.histogram[1] = (short) 0;
            out.histogram[2] = (short) scale(this.leftTrack.getEnd(), scaleBase, this.sampleRate);
            return;
        }
        // An inactive left track, including one invalidated by update, zeroes everything, whatever
        // the right track holds.
        out.startIndex = (short) 0;
        out.endIndex = (short) 0;
        out.histogram[0] = (short) 0;
        out.histogram[1] = (short) 0;
        out.histogram[2] = (short) 0;
    }

    /**
     * Presets the tracks from external marks, which also sets their valid flag. A zero nOffset
     * means a single wave from nOnset to nEnd, and the right track is then invalidated (valid but
     * inactive). A range with start >= end invalidates that track too.
     */
    public void update(boolean foundTwo, int nOnset, int nOffset, int nEnd) {
        if (this.leftTrack != null && this.rightTrack != null) {
            if (!foundTwo) {
                this.leftTrack.clear();
                this.rightTrack.clear();
            } else if (nOffset != 0) {
                this.leftTrack.setRange(nOnset, nOffset);
                this.rightTrack.setRange(nOffset, nEnd);
            } else {
                this.leftTrack.setRange(nOnset, nEnd);
                this.rightTrack.invalidate();
            }
        }
    }

    /**
     * Searches the first wave within nStart..nBoundary of plEcg, then a second wave after it, and
     * raises plPeak[0] to the latest accepted end. Returns true once the first wave is accepted,
     * even if no second wave is found.
     */
    public boolean findBoundaries(int nStart, int nExpectedPeak, int nBoundary, short[] plFilter1, short[] plEcg, int[] plPeak) {
        long[] amMax = new long[2];
        long[] amMin = new long[2];
        assert nStart != 0;
        assert plPeak != null;
        if (this.leftTrack != null && this.rightTrack != null && plFilter1 != null && plEcg != null) {
            int width;
            if (!this.leftTrack.isValid()) {
                assert !this.rightTrack.isValid();
                // The search begins 20% into the range, e.g. nStart 100 and nBoundary 150 give
                // width 10 with span 50; the width is floored at 2.
                width = scale(nBoundary - nStart, this.startRatio, 100);
                if (width < 2) {
                    width = 2;
                }
                int span = nBoundary - nStart;
                // The range must exceed width + 2 samples, otherwise there is nothing to search.
                if (width + 2 >= span) {
                    return false;
                }
                int nLast;
                int i;
                int nLastPeak;
                int leftMaxPeak;
                PeakFinder finder1;
                try {
                    finder1 = new PeakFinder(this.sampleRate, this.frameSize, plEcg, nStart, nExpectedPeak - nStart);
                    finder1.findMaxInRange(amMax, width, span);
                    finder1.findMinInRange(amMin, width, span);
                    // The larger of the two values from findMaxInRange and findMinInRange picks
                    // the polarity. The two crossings bound the wave, and the extremum between
                    // them becomes its centre.
                    if (amMax[0] > amMin[0]) {
                        nLast = nStart + finder1.findNearestCrossingUp((int) amMax[0], this.lagResolution, this.maxLag);
                        i = nStart + finder1.findPrevCrossingDown((int) amMin[0], this.lagResolution, 0 - this.maxLag);
                        nLastPeak = argMin(plEcg, i, nLast);
                        // Negating the minimum puts downward waves on the same positive scale as
                        // upward ones when compared with minPeak.
                        leftMaxPeak = 0 - plEcg[nLastPeak];
                    } else {
                        nLast = nStart + finder1.findNearestCrossingDown((int) amMin[0], this.lagResolution, 0 - this.maxLag);
                        i = nStart + finder1.findPrevCrossingUp((int) amMax[0], this.lagResolution, this.maxLag);
                        nLastPeak = argMax(plEcg, i, nLast);
                        leftMaxPeak = plEcg[nLastPeak];
                    }
                    // A left wave below minPeak leaves the tracks untouched and ends in return
                    // false.
                    if (leftMaxPeak >= this.minPeak) {
                        this.leftTrack.setEnd(nLast);
                        this.leftTrack.setStart(i);
                        this.leftTrack.setCenterAndAmplitude(nLastPeak, leftMaxPeak);
                        // plPeak[0] only ever grows, so it keeps the largest of its input and the
                        // accepted ends.
                        if (this.leftTrack.getEnd() > plPeak[0]) {
                            plPeak[0] = this.leftTrack.getEnd();
                        }
                        // Look for a second wave after the first one.
                        if (nLast + 10 < nBoundary) {
                            // The second search covers nLast..nBoundary and is only tried when
                            // more than 10 samples remain.
                            width = scale(nBoundary - nLast, this.startRatio, 100);
                            span = nBoundary - nLast;
                            try {
                                PeakFinder finder2 = new PeakFinder(this.sampleRate, this.frameSize, plEcg, nLast, nExpectedPeak - nLast);
                                finder2.findMaxInRange(amMax, width, span);
                                finder2.findMinInRange(amMin, width, span);
                                int nRightStart;
                                int nRightEnd;
                                int nRightFirstPeak;
                                int rightLastPeak;
                                if (amMax[0] > amMin[0]) {
                                    nRightStart = nLast + finder2.findPrevCrossingDown((int) amMin[0], this.lagResolution, 0 - this.maxLag);
                                    nRightEnd = nLast + finder2.findNearestCrossingUp((int) amMax[0], this.lagResolution, this.maxLag);
                                    nRightFirstPeak = argMin(plEcg, nRightStart, nRightEnd);
                                    rightLastPeak = 0 - plEcg[nRightFirstPeak];
                                } else {
                                    nRightStart = nLast + finder2.findPrevCrossingUp((int) amMax[0], this.lagResolution, this.maxLag);
                                    nRightEnd = nLast + finder2.findNearestCrossingDown((int) amMin[0], this.lagResolution, 0 - this.maxLag);
                                    nRightFirstPeak = argMax(plEcg, nRightStart, nRightEnd);
                                    rightLastPeak = plEcg[nRightFirstPeak];
                                }
                                // A weak second wave is dropped silently, and the first wave is
                                // still reported.
                                if (rightLastPeak >= this.minPeak) {
                                    this.rightTrack.setEnd(nRightEnd);
                                    this.rightTrack.setStart(nRightStart);
                                    this.rightTrack.setCenterAndAmplitude(nRightFirstPeak, rightLastPeak);
                                    if (this.rightTrack.getEnd() > plPeak[0]) {
                                        plPeak[0] = this.rightTrack.getEnd();
                                    }
                                }
                            } catch (Exception e) {
                                // With assertions off, a failure in the second search leaves the
                                // accepted left wave in place.
                                assert false;
                            }
                        }
                        return true;
                    }
                } catch (Exception e2) {
                    // With assertions off, a failure here falls through to return false.
                    assert false;
                }
            } else {
                // The tracks were preset by update(), so the stored ends are reported without
                // searching; an invalidated left track yields false.
                assert this.rightTrack.isValid();
                if (this.leftTrack.isActive()) {
                    if (this.leftTrack.getEnd() > plPeak[0]) {
                        plPeak[0] = this.leftTrack.getEnd();
                    }
                    if (this.rightTrack.isActive() && this.rightTrack.getEnd() > plPeak[0]) {
                        plPeak[0] = this.rightTrack.getEnd();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds a single wave in plFilter1 between nStart and nExpectedWidth and writes the index of
     * its nearest crossing, not of its peak, to plWidth[0].
     */
    public boolean findBoundary(int nStart, int nExpectedWidth, short[] plFilter1, int[] plWidth) {
        long[] amMax = new long[2];
        long[] amMin = new long[2];
        assert nExpectedWidth != 0;
        // At least five samples must separate nStart from nExpectedWidth.
        if (this.leftTrack == null || this.rightTrack == null || plFilter1 == null || nExpectedWidth < nStart + 5) {
            return false;
        }
        // Preset tracks are reported instead of searched: the right end if a right wave exists,
        // otherwise the left end.
        if (this.leftTrack.isValid()) {
            assert this.rightTrack.isValid();
            if (this.leftTrack.isActive()) {
                if (this.rightTrack.isActive()) {
                    plWidth[0] = this.rightTrack.getEnd();
                } else {
                    plWidth[0] = this.leftTrack.getEnd();
                }
                return true;
            }
        } else {
            int nFirstPeakIndex;
            int nLastPeakIndex;
            int nPeakAmp;
            int nBefore;
            assert !this.rightTrack.isValid();
            // The limits are 20% and 80% of the range, e.g. nStart 100 and nExpectedWidth 200 give
            // 20 and 80.
            int nStartSamples = scale(nExpectedWidth - nStart, this.startRatio, 100);
            int nEndSamples = scale(nExpectedWidth - nStart, this.endRatio, 100);
            try {
                PeakFinder finder = new PeakFinder(this.sampleRate, this.frameSize, plFilter1, nStart, nExpectedWidth - nStart);
                finder.findMaxInRange(amMax, nStartSamples, nEndSamples);
                finder.findMinInRange(amMin, nStartSamples, nEndSamples);
                if (amMax[0] > amMin[0]) {
                    nFirstPeakIndex = nStart + finder.findNearestCrossingUp((int) amMax[0], this.searchSpan, this.searchWidth);
                    nBefore = nStart + finder.findPrevCrossingDown((int) amMin[0], this.searchSpan, 0 - this.searchWidth);
                    nLastPeakIndex = argMin(plFilter1, nBefore, nFirstPeakIndex);
                    nPeakAmp = 0 - plFilter1[nLastPeakIndex];
                } else {
                    nFirstPeakIndex = nStart + finder.findNearestCrossingDown((int) amMin[0], this.searchSpan, 0 - this.searchWidth);
                    nBefore = nStart + finder.findPrevCrossingUp((int) amMax[0], this.searchSpan, this.searchWidth);
                    nLastPeakIndex = argMax(plFilter1, nBefore, nFirstPeakIndex);
                    nPeakAmp = plFilter1[nLastPeakIndex];
                }
                // The amplitude uses the same sign rule as findBoundaries, so a downward wave is
                // measured by its negated minimum.
                if (nPeakAmp >= this.minPeak) {
                    plWidth[0] = nFirstPeakIndex;
                    return true;
                }
            } catch (Exception e) {
                assert false;
            }
        }
        return false;
    }
}
