/*
 * Finds flat stretches of a lead before the QRS and fits straight lines to them, keeping results
 * in two slots that persist between calls. searchIso and searchIsoWide fill the iso slot from a
 * window ending at segBeg, and searchEpisode fills the prev slot from a window ending 150 ms
 * before sQrs; all three judge flatness on the smoothed trans signal through PeakFinder. Each
 * chosen run goes to fitSegment, which returns the fitted levels at both ends, the residual spread
 * and bounds widened while the data stays near the line. decayAccumulators lowers stored levels
 * and writeResults converts both slots into a WaveMeasure.
 */
package app.wave;

import app.core.PeakFinder;
import app.core.SampleStatistics;
import qrs.ecg.WaveMeasure;

import utility.Logger.CardiologyLogger;

/**
 * Searches flat (isoelectric) runs around the QRS complex and fits baseline lines to them.
 */
public class QrsDetector {
    /**
     * Milliseconds per second; scale(ms, sampleRate, TIME_BASE) turns ms into samples and
     * scale(samples, TIME_BASE, sampleRate) turns samples into ms.
     */
    private static int TIME_BASE = 1000;
    /**
     * Shortest accepted iso run, in ms.
     */
    private static int MIN_WIDTH = 15;
    /**
     * Length in ms of the window searched before segBeg.
     */
    private static int SEARCH_WINDOW = 70;

    private int sampleRate;
    private int gain;
    /**
     * Sum of absolute steps of the smoothed data over the last iso search window; cleared at the
     * start of each iso search and compared with 700 by isNoisy.
     */
    private int noiseLevel;
    private int minFlatLength;
    private int searchWindow;
    private int maxSegments;
    
    /**
     * Iso slot: start and end sample indices of the run and the fitted line value at each end; the
     * slot holds a run only while isoEnd is above isoStart.
     */
    private int isoStart, onsetAcc, isoEnd, endAcc;
    /**
     * Prev slot, laid out the same way and filled by searchEpisode.
     */
    private int prevOnset, prevOnsetAcc, prevEnd, prevEndAcc;
    private int isoDeviation;
    private int prevDeviation;
    
    private CardiologyLogger logger = null;
    
    public QrsDetector(int sRate, int signalGain, CardiologyLogger cs) {
    	assert (cs != null);
        logger = cs;
        sampleRate = sRate;
        gain = signalGain;
        // At 500 samples per second these come to 7, 35 and 50 samples.
        minFlatLength = scale(MIN_WIDTH, sampleRate, TIME_BASE);
        searchWindow = scale(SEARCH_WINDOW, sampleRate, TIME_BASE);
        maxSegments = scale(100, sampleRate, TIME_BASE);
        // minFlatLength would be 0 below 67 samples per second, which this assertion rules out.
        assert (minFlatLength > 0);
        isoStart = 0;
        onsetAcc = 0;
        isoEnd = 0;
        endAcc = 0;
        prevOnset = 0;
        prevOnsetAcc = 0;
        prevEnd = 0;
        prevEndAcc = 0;
        isoDeviation = 0;
        isoDeviation = 0;
    }

    /**
     * Same ratio as EpisodeMeasurer.scaleValue but computed in double and truncated toward zero by
     * the cast.
     */
    private int scale(int scaleFactor, int numerator, int denominator) {
        return (int) ((double) scaleFactor * numerator / denominator);
        
    }

    /**
     * Least-squares line through data[beg..end): returns the line values at both ends, the residual
     * deviation and, for a flat line, how far the fit still holds before and after the segment.
     */
    private void fitSegment(int beg, int end, short[] data, long sub, int[] opos0, int[] opos1, int[] dev, int[] edgeOn, int[] edgeOff) {
    	assert (opos0 != null);
    	assert (opos1 != null);
    	assert (dev != null);
        try {
        	SampleStatistics stats = new SampleStatistics();
            double s = end - beg;
            double sx = 0.0;
            double sx2 = 0.0;
            double sy = 0.0;
            double sy2 = 0.0;
            double sxy = 0.0;
            double delta = 0.0;
            double m = 0.0;
            double cc = 0.0;
            int i = beg;
            while (i < end) {
                double x = (double) i;
                double y = data[i];
                sx += x;
                sx2 += x * x;
                sy += y;
                sy2 += y * y;
                sxy += x * y;
                i++;
            }
            delta = s * sx2 - sx * sx;
            // Slope and intercept from the least-squares normal equations; residuals below are
            // measured against this line.
            m = (s * sxy - sx * sy) / delta;
            cc = sy / s - m * sx / s;
            opos0[0] = (int) ((double) beg * m + cc);
            opos1[0] = (int) ((double) end * m + cc);
            for (i = beg; i < end; i++) {
                int v = data[i] - (int) ((double) i * m + cc);
                stats.addSample(v);
            }
            // Standard deviation of the residuals, truncated to int; it is also the ±band that the
            // edge scans below accept.
            dev[0] = (int) stats.getStdDev();
            // Only a near-flat line, slope under 0.9 units per sample either way, widens the
            // bounds; otherwise edgeOn and edgeOff keep whatever the caller put in them.
            if (m < 0.9 && m > -0.9) {
                if (edgeOff != null) {
                    // Walks forward from end until five residuals in a row leave the band or index
                    // sub is reached; callers pass sampleRate as sub. If end+3 through end+7 are
                    // outside, the loop stops at end+8 and edgeOff becomes end+3.
                    int it = 0;
                    i = end;
                    while (i < (int) sub && it < 5) {
                        double y = data[i] - (int) (m * (double) i + cc);
                        if (y > dev[0] || y < 0 - dev[0]) {
                            it++;
                        } else {
                            it = 0;
                        }
                        i++;
                    }
                    edgeOff[0] = i - it;
                }
                if (edgeOn != null) {
                    int it = 0;
                    // Walks back from beg, stopping after five outside residuals in a row or when
                    // i reaches 0, so sample 0 is never tested. If beg-3 through beg-7 are
                    // outside, the loop breaks at beg-8 and edgeOn becomes beg-3.
                    for (i = beg; i > 0; i--) {
                        if (it >= 5) {
                            break;
                        }
                        double y = data[i] - (int) ((double) i * m + cc);
                        if (y > dev[0] || y < 0 - dev[0]) {
                            it++;
                        } else {
                            it = 0;
                        }
                    }
                    edgeOn[0] = i + it;
                }
            }
        } catch (java.lang.Exception e) {
            logger.logMemoryError(toString(), 0);
        }
    }

    /**
     * Subtracts q times gain over 1000, cast to short, from both fitted levels of each slot that
     * holds a run; empty slots are left alone. With gain 2000 and q 5 each level drops by 10.
     */
    public void decayAccumulators(int q) {
        if (prevEnd > prevOnset) {
            prevOnsetAcc = (prevOnsetAcc - (short) scale(q, gain, 1000));
            prevEndAcc = (prevEndAcc - (short) scale(q, gain, 1000));
        }
        if (isoEnd > isoStart) {
            onsetAcc = (onsetAcc - (short) scale(q, gain, 1000));
            endAcc = (endAcc - (short) scale(q, gain, 1000));
        }
    }

    /**
     * Positions are written in ms (samples times 1000 over sampleRate) and levels and spreads as
     * value times gain over 1000: isoStart 100 at 500 per second becomes 200. The iso slot fills
     * sign, endSample, maxValue, minValue and leftEdge; the prev slot fills slope, width, height,
     * score and rightEdge.
     */
    protected void writeResults(WaveMeasure wm) {
    	assert (wm != null);
        if (isoEnd > isoStart) {
            wm.sign = (short) scale(isoStart, TIME_BASE, sampleRate);
            wm.endSample = (short) scale(onsetAcc, gain, 1000);
            wm.maxValue = (short) scale(isoEnd, TIME_BASE, sampleRate);
            wm.minValue = (short) scale(endAcc, gain, 1000);
            wm.leftEdge = (short) scale(isoDeviation, gain, 1000);
        } else {
            wm.sign = 0;
            wm.maxValue = 0;
            wm.maxValue = 0;
            wm.minValue = 0;
        }
        if (prevEnd > prevOnset) {
            wm.slope = (short) scale(prevOnset, TIME_BASE, sampleRate);
            wm.width = (short) scale(prevOnsetAcc, gain, 1000);
            wm.height = (short) scale(prevEnd, TIME_BASE, sampleRate);
            wm.score = (short) scale(prevEndAcc, gain, 1000);
            wm.rightEdge = (short) scale(prevDeviation, gain, 1000);
        } else {
            wm.slope = 0;
            wm.height = 0;
            wm.height = 0;
            wm.score = 0;
        }
    }

    /**
     * Looks for the longest flat run before the QRS, widening the tolerance until the run is long enough.
     */
    public void searchEpisode(short[] data, short[] trans, int sFlush, int sQrs) {
        int[] ch0 = new int[2];
        int[] ch1 = new int[2];
        int[] flats = new int[2];
        int[] ledge0 = new int[2];
        int[] ledge1 = new int[2];
    	assert (trans != null);
        // sFlush is in ms; below 300 there is no window and the prev slot is left unchanged.
        if (sFlush < 300) {
            return;
        }
        try {
            // The window starts sFlush minus 300 ms before sQrs, or at 0 if that reaches past the
            // start: sFlush 500 at 500 per second is 100 samples, so sQrs 300 gives beg 200.
            int beg = scale(sFlush - 300, sampleRate, TIME_BASE);
            if (beg < sQrs) {
                beg = sQrs - beg;
            } else {
                beg = 0;
            }
            int end = scale(150, sampleRate, TIME_BASE);
            if (sQrs < end) {
                return;
            }
            // The window ends 150 ms before sQrs, at 225 in the example above, and must hold at
            // least 5 samples.
            end = sQrs - end;
            if (end < beg + 5) {
                return;
            }
            PeakFinder peakFinder = new PeakFinder(sampleRate, gain, trans, beg, end - beg);
            int bestStart = 0;
            int bestLen = 0;
            // Tolerance on the smoothed trans grows from 2 to 18 in steps of 2 and stops early
            // once the best run reaches maxSegments (100 ms); the best run carries across
            // tolerances, so a wider band can only lengthen it.
            for (int q = 2; q < 20 && bestLen < maxSegments; q = q + 2) {
                int runStart = 0;
                int ww = 0;
                int k = 2;
                // Scans offsets 2 to end-beg-5 of the PeakFinder window, which begins at beg.
                while (k < end - beg - 4) {
                    if (Math.abs(peakFinder.getSmoothedValue(k)) < q) {
                        if (ww == 0) {
                            runStart = k;
                        }
                        ww++;
                    } else {
                        if (ww > bestLen) {
                            bestLen = ww;
                            bestStart = runStart;
                        }
                        ww = 0;
                    }
                    k++;
                }
                // A run still open at the end of the scan is counted as well.
                if (ww > bestLen) {
                    bestLen = ww;
                    bestStart = runStart;
                }
            }
            // The run must span at least 40 samples, whatever the sample rate.
            if (bestLen >= 40) {
                prevOnset = beg + bestStart;
                prevEnd = beg + bestStart + bestLen;
                // The arrays are preloaded with the old slot values and the run bounds, so any
                // output fitSegment does not write keeps them.
                ch0[0] = prevOnsetAcc;
                ch1[0] = prevEndAcc;
                flats[0] = prevDeviation;
                ledge0[0] = prevOnset;
                ledge1[0] = prevEnd;
                fitSegment(prevOnset, prevEnd, data, sampleRate, ch0, ch1, flats, ledge0, ledge1);
                prevOnsetAcc = ch0[0];
                prevEndAcc = ch1[0];
                prevDeviation = flats[0];
                prevOnset = ledge0[0];
                prevEnd = ledge1[0];
            }
        } catch (java.lang.Exception e) {
            logger.logMemoryError(toString(), 0);
        }
    }

    public boolean isNoisy() {
        return noiseLevel >= 700;
    }

    public boolean searchIso(short[] data, short[] trans, int segBeg, int[] ref) {
        int[] ch0 = new int[2];
        int[] ch1 = new int[2];
        int[] flats = new int[2];
        int[] ledge0 = new int[2];
        int[] ledge1 = new int[2];
    	assert (trans != null);
        // Cleared first, so noiseLevel stays 0 when the search returns early.
        noiseLevel = 0;
        if (searchWindow > 2) {
            if (segBeg >= searchWindow + 2) {
                try {
                    // Both finders cover searchWindow + 4 samples starting searchWindow + 2 before
                    // segBeg; flatness is judged on trans and noise on data.
                    PeakFinder peakFinder = new PeakFinder(sampleRate, gain, trans, segBeg - searchWindow - 2, searchWindow + 4);
                    PeakFinder peakFinder1 = new PeakFinder(sampleRate, gain, data, segBeg - searchWindow - 2, searchWindow + 4);
                    // tt/t: start and length of the current flat run; plateau/tOld: the best accepted run
                    int t = 0, tOld = 0, tt = 0;
                    int plateau = 0;
                    // A sample is flat when the smoothed trans lies strictly within ±15. t counts
                    // samples after a run's first one, so a flat run over offsets 10 to 19 ends
                    // with tt 10 and t 9.
                    for (int k = 2; k < searchWindow + 2; k++) {
                        if (peakFinder.getSmoothedValue(k) < 15 && peakFinder.getSmoothedValue(k) > -15) {
                            if (tt == 0) {
                                t = 0;
                                tt = k;
                            } else {
                                t++;
                            }
                        } else {
                            // When a run closes it becomes the best only if longer than the best
                            // so far and ending past half the window; otherwise tt falls back to
                            // the best run's start.
                            if (tt > 0) {
                                if (t > tOld && tt + t > searchWindow / 2) {
                                    tOld = t;
                                } else {
                                    tt = plateau;
                                }
                                plateau = tt;
                                tt = 0;
                            }
                        }
                    }
                    // A run still open at the end replaces the best when longer, without the
                    // half-window rule; otherwise the best run is restored.
                    if (tt == 0 || t <= tOld) {
                        t = tOld;
                        tt = plateau;
                    }
                    int noise = 0;
                    // Noise is the sum of absolute steps of the smoothed data over the same
                    // offsets.
                    for (int k = 2; k < searchWindow + 2; k++) {
                        noise += Math.abs(peakFinder1.getSmoothedValue(k) - peakFinder1.getSmoothedValue(k - 1));
                    }
                    noiseLevel = noise;
                    // The run must span at least minFlatLength samples (15 ms).
                    if (t >= minFlatLength) {
                        isoStart = segBeg - searchWindow - 2 + tt;
                        isoEnd = isoStart + t;
                        ch0[0] = onsetAcc;
                        ch1[0] = endAcc;
                        flats[0] = isoDeviation;
                        ledge0[0] = isoStart;
                        ledge1[0] = isoEnd;
                        fitSegment(isoStart, isoEnd, data, sampleRate, ch0, ch1, flats, ledge0, ledge1);
                        onsetAcc = ch0[0];
                        endAcc = ch1[0];
                        isoDeviation = flats[0];
                        isoStart = ledge0[0];
                        isoEnd = ledge1[0];
                        // ref gets the midpoint of the widened run, cast through short.
                        ref[0] = (short) ((isoStart + isoEnd) / 2);
                        return true;
                    }
                    // A run shorter than minFlatLength leaves the iso slot unchanged, though
                    // noiseLevel is already set.
                    return false;
                } catch (java.lang.Exception e) {
                    logger.logMemoryError(toString(), 0);
                }
            } else {
                logger.logOemError("IsoAnalysis", 0, "QRS onset too early");
            }
        } else {
            logger.logOemError("IsoAnalysis", 1, "search_seg_smp");
        }
        return false;
    }

    /**
     * Like searchIso, but scans only the second half of the window, allows ±30 and stores the
     * midpoint without the short cast.
     */
    public boolean searchIsoWide(short[] data, short[] trans, int segBeg, int[] ref, int option) {
        int[] ch0 = new int[2];
        int[] ch1 = new int[2];
        int[] flats = new int[2];
        int[] ledge0 = new int[2];
        int[] ledge1 = new int[2];
    	assert (trans != null);
        noiseLevel = 0;
        if (searchWindow > 2) {
            if (segBeg >= searchWindow + 2) {
                try {
                    PeakFinder peakFinder = new PeakFinder(sampleRate, gain, trans, segBeg - searchWindow - 2, searchWindow + 4);
                    PeakFinder peakFinder1 = new PeakFinder(sampleRate, gain, data, segBeg - searchWindow - 2, searchWindow + 4);
                    // tt/t: start and length of the current flat run; plateau/tOld: the best accepted run
                    int t = 0, tOld = 0, tt = 0;
                    int plateau = 0;
                    // Scanning starts at offset searchWindow/2, so only the later half of the
                    // window can yield a run; the noise sum below still covers the whole window.
                    for (int k = (int) (searchWindow / 2); k < searchWindow + 2; k++) {
                        if (peakFinder.getSmoothedValue(k) < 30 && peakFinder.getSmoothedValue(k) > -30) {
                            if (tt == 0) {
                                t = 0;
                                tt = k;
                            } else {
                                t++;
                            }
                        } else {
                            if (tt > 0) {
                                if (t > tOld && tt + t > searchWindow / 2) {
                                    tOld = t;
                                } else {
                                    tt = plateau;
                                }
                                plateau = tt;
                                tt = 0;
                            }
                        }
                    }
                    // Unlike searchIso there is no test for an open run here; the best run is
                    // restored whenever t is not longer than it.
                    if (t <= tOld) {
                        t = tOld;
                        tt = plateau;
                    }
                    int noise = 0;
                    for (int k = 2; k < searchWindow + 2; k++) {
                        noise += Math.abs(peakFinder1.getSmoothedValue(k) - peakFinder1.getSmoothedValue(k - 1));
                    }
                    noiseLevel = noise;
                    if (t >= minFlatLength) {
                        isoStart = segBeg - searchWindow - 2 + tt;
                        isoEnd = isoStart + t;
                        ch0[0] = onsetAcc;
                        ch1[0] = endAcc;
                        flats[0] = isoDeviation;
                        ledge0[0] = isoStart;
                        ledge1[0] = isoEnd;
                        fitSegment(isoStart, isoEnd, data, sampleRate, ch0, ch1, flats, ledge0, ledge1);
                        onsetAcc = ch0[0];
                        endAcc = ch1[0];
                        isoDeviation = flats[0];
                        isoStart = ledge0[0];
                        isoEnd = ledge1[0];
                        ref[0] = (isoStart + isoEnd) / 2;
                        return true;
                    }
                    return false;
                } catch (java.lang.Exception ie) {
                    logger.logMemoryError(toString(), 0);
                }
            } else {
                logger.logOemError("IsoAnalysis", 2, "QRS onset too early");
            }
        } else {
            logger.logOemError("IsoAnalysis", 3, "search_seg_smp");
        }
        return false;
    }

    public int getIsoStart() {
        return isoStart;
    }

    public int getPrevEnd() {
        return prevEnd;
    }

    public boolean isPrevEpisodeValid() {
        return prevEnd > prevOnset;
    }

    public boolean hasIso() {
        return isoEnd > isoStart;
    }
}
