/*
 * Locates a wave between given sample bounds in filtered data and keeps its limits in two
 * BoundaryState tracks: a primary one and an optional secondary one for a second lobe. While the
 * primary track is not valid, findPitch and findSegment search the data; once it is valid, they
 * report the stored ranges instead. update sets or clears those ranges from outside, refineEnd
 * widens a caller's start/end pair toward the primary track, and fillOutput copies the tracks into
 * a WaveMeasure. Thresholds are static constants that the constructor scales once, by sample rate
 * against 1000 and by 1000 against frameSize. If the tracks cannot be created they stay null, and
 * reset, update, fillOutput, findPitch, findSegment and refineEnd then return early or write
 * zeros.
 */
package app.wave;

import app.core.PeakFinder;

import qrs.ecg.Lead;
import qrs.ecg.LeadSet;
import qrs.ecg.WaveMeasure;

import utility.Logger.CardiologyLogger;

public class PitchTracker {
    /**
     * Shared defaults that the constructor reads into per-instance thresholds, so changing one
     * affects every tracker built afterwards.
     */
    static protected int maxValue = 1000;
    static protected int sampleLimit = 1000;
    static protected int lagMax  = 450;
    static protected int peakWidth = 20;
    static protected int spanMax = 650;
    static protected int peakGap = 20;
    static protected int windowRadius = 30;
    static protected int peakThreshold = 50;

    private int sampleRate;
    private int frameSize;
    private CardiologyLogger logger;
    private int peakSpacing;
    private int searchSpan;
    private int windowSpan;
    private int stepSize;
    private int lagLimit;
    private int lagStep;
    private int slopeMax;
    private int gapMin;
    private int minPeak;
    private int energyGate;

    /**
     * When both tracks are set, the primary end meets the secondary start at the split point.
     */
    private BoundaryState primaryTrack;
    private BoundaryState secondaryTrack;

    public PitchTracker(int rate, int frame, CardiologyLogger errorLog) {
        assert (errorLog != null);

        sampleRate = rate;
        frameSize = frame;
        logger = errorLog;
        // peakSpacing, minPeak and energyGate scale by maxValue/frameSize. searchSpan, windowSpan,
        // stepSize and gapMin scale by sampleRate/sampleLimit, so at rate 500 they are 50, 22, 5
        // and 15 samples.
        peakSpacing = scaled(10, maxValue, frameSize);
        searchSpan = scaled(100, sampleRate, sampleLimit);
        windowSpan = scaled(45, sampleRate, sampleLimit);
        stepSize = scaled(10, sampleRate, sampleLimit);
        // lagLimit and lagStep are used unscaled as the threshold and step given to the PeakFinder
        // crossing searches.
        lagLimit = lagMax;
        lagStep = peakWidth;
        slopeMax = spanMax;
        gapMin = scaled(windowRadius, sampleRate, sampleLimit);
        minPeak = scaled(peakGap, maxValue, frameSize);
        energyGate = scaled(peakThreshold, maxValue, frameSize);
        // A failed allocation leaves both tracks null, which every later method treats as a
        // disabled tracker.
        try {
            primaryTrack = new BoundaryState();
            secondaryTrack = new BoundaryState();
        } catch (Exception ex) {
            primaryTrack = null;
            secondaryTrack = null;
            logger.logMemoryError(toString(), 0);
        }
    }

    /**
     * Computes base*factor1/factor2 in double and truncates toward zero, so windowSpan at rate 500
     * is 45*500/1000 = 22.5, stored as 22.
     */
    private int scaled(int base, int factor1, int factor2){
        return (int)((double)base * factor1 / factor2);
    }

    // Returns the index of the larger positive or negative excursion in the original data,
    // searched around the extremes of the filtered data.
    private int refinePeak(short[] filteredData, short[] originalData, int len, int start, int end) {
        int max = 0;
        int maxo = 0;
        int min = 0;
        int mino = 0;
        int maxBegin = 0;
        int maxEnd = 0;
        int minBegin = 0;
        int minEnd = 0;

        // The extremes of the filtered data in [start, end) pick the centers. Each center is then
        // moved to the raw extreme within five samples, clamped to the array start and to len - 1.
        max = maxIndex(filteredData, start, end);
        maxBegin = (max - 5 >= 0) ? max - 5 : 0;
        maxEnd = (max + 5 <= len) ? max + 5 : len - 1;
        maxo = maxIndex(originalData, maxBegin, maxEnd);
        min = minIndex(filteredData, start, end);
        minBegin = (min - 5 >= 0) ? min - 5 : 0;
        minEnd = (min + 5 <= len) ? min + 5 : len - 1;
        mino = minIndex(originalData, minBegin, minEnd);
        // Ties favour the maximum: a raw max of 120 against a raw min of -150 returns the
        // minimum's index because 150 > 120, while -120 against 120 returns the maximum's.
        return -originalData[mino] > originalData[maxo] ? mino : maxo;
    }

    /**
     * Returns the first index of the largest value in [start, end), since later equal values do
     * not replace it. A range with end <= start + 1 returns start unchanged.
     */
    protected int maxIndex(short[] data, int start, int end) {
        assert data != null;

        int i;
        for (i = start + 1; i < end; i++) {
            if (data[i] > data[start])
                start = i;
        }
        return start;
    }

    public void reset() {
        if (primaryTrack == null || secondaryTrack == null) {
            return;
        }

        primaryTrack.clear();
        secondaryTrack.clear();
    }

    protected void fillOutput(LeadSet ch, WaveMeasure wv, Lead mdt) {
        assert wv != null;

        // Without tracks, onset, offset and all three bins are zeroed, and energy is left
        // untouched.
        if ((primaryTrack == null) || (secondaryTrack == null)) {
            wv.onset = 0;
            wv.offset = 0;
            wv.bins[0] = 0;
            wv.bins[1] = 0;
            wv.bins[2] = 0;
            return;
        }
        // The non-short-circuit | calls isValid on both tracks. If either is valid, the low three
        // bits of energy are set; otherwise -8, which has every bit but the low three set, clears
        // them.
        if (primaryTrack.isValid() | secondaryTrack.isValid()) {
            wv.energy |= 7;
        } else {
            wv.energy &= -8;
        }
        if (primaryTrack.isActive()) {
            // Boundaries are converted from samples with sampleLimit/sampleRate, the inverse of
            // the constructor's scaling: at rate 500, a start at sample 100 is stored as 200.
            wv.bins[0] = (short)scaled(primaryTrack.getStart(), sampleLimit, sampleRate);
            wv.onset = (short)primaryTrack.measure(mdt, ch);
            // With a second lobe, the bins hold primary start, primary end and secondary end. With
            // only one lobe, the middle bin is 0 and the last bin holds the primary end.
            if (secondaryTrack.isActive()) {
                wv.offset = (short)secondaryTrack.measure(mdt, ch);
                wv.bins[1] = (short)scaled(primaryTrack.getEnd(), sampleLimit, sampleRate);
                wv.bins[2] = (short)scaled(secondaryTrack.getEnd(), sampleLimit, sampleRate);
            } else {
                wv.offset = 0;
                wv.bins[1] = 0;
                wv.bins[2] = (short)scaled(primaryTrack.getEnd(), sampleLimit, sampleRate);
            }
            assert wv.bins[2] - wv.bins[0] < 500;
        } else {
            wv.onset = 0;
            wv.offset = 0;
            wv.bins[0] = 0;
            wv.bins[1] = 0;
            wv.bins[2] = 0;
        }
    }

    /**
     * A nonzero someBound splits the range into primary [boundMin, someBound] and secondary
     * [someBound, boundMax]. Zero gives the primary the whole range and invalidates the secondary,
     * and hasWave false clears both.
     */
    public void update(boolean hasWave, int boundMin, int someBound, int boundMax) {
        if ((primaryTrack != null) && (secondaryTrack != null)) {
            if (hasWave) {
                if (someBound != 0) {
                    primaryTrack.setRange(boundMin, someBound);
                    secondaryTrack.setRange(someBound, boundMax);
                } else {
                    primaryTrack.setRange(boundMin, boundMax);
                    secondaryTrack.invalidate();
                }
            } else {
                primaryTrack.clear();
                secondaryTrack.clear();
            }
        }
    }

    /**
     * Returns true and writes outStart[0] and outEnd[0] when a wave is found or already stored.
     * With no valid primary track it searches filteredData; otherwise it only recomputes centers
     * inside the stored ranges.
     */
    public boolean findPitch(int minBound, int maxBound, int minRange, int maxRange, QrsDetector qrsFinder, short[] rawData, short[] filteredData, int[] outStart, int[] outEnd) {
        long[] arrMin = new long[2];
        long[] arrMax = new long[2];
        long[] arrMaxS = new long[2];
        long[] arrMinS = new long[2];

        assert qrsFinder != null;
        if (primaryTrack == null) {
            return false;
        }
        if (secondaryTrack == null) {
            return false;
        }
        if (rawData == null) {
            return false;
        }
        if (maxBound <= minBound)
            return false;
        if (!primaryTrack.isValid()) {
            assert !secondaryTrack.isValid();
            // A previous episode ending past sample 2 moves minBound to two samples before its
            // end, and getIsoStart caps maxBound. The search range is then clamped inside these
            // bounds.
            if ((qrsFinder.isPrevEpisodeValid()) && (qrsFinder.getPrevEnd() > 2))
                minBound = qrsFinder.getPrevEnd() - 2;
            if ((qrsFinder.hasIso()) && (maxBound > qrsFinder.getIsoStart()))
                maxBound = qrsFinder.getIsoStart();
            if (minRange < minBound)
                minRange = minBound;
            if (maxRange > maxBound)
                maxRange = maxBound;
            // Each of the three spans must be at least 5 samples wide, so bounds 100 and 104 give
            // up.
            if (maxBound - minBound < 5)
                return false;
            if (maxRange - minBound < 5)
                return false;
            if (maxRange - minRange < 5)
                return false;
            try {
                // PeakFinder covers maxBound - minBound + 5 samples starting at minBound.
                // Positions it takes or returns, including arrMax[0] and arrMin[0], are relative
                // and get minBound added before use.
                PeakFinder pk = new PeakFinder(sampleRate, frameSize, filteredData, minBound, maxBound - minBound + 5);
                int max;
                int min;
                // After a valid previous episode, the extremes are sought across the whole window;
                // otherwise only within minRange..maxRange. min is negated so that a negative
                // minimum becomes a positive magnitude.
                if (qrsFinder.isPrevEpisodeValid()) {
                    max = pk.findMaxInRange(arrMax, 0, maxBound - minBound);
                } else {
                    max = pk.findMaxInRange(arrMax, minRange - minBound, maxRange - minBound);
                }
                if (qrsFinder.isPrevEpisodeValid()) {
                    min = -pk.findMinInRange(arrMin, 0, maxBound - minBound);
                } else {
                    min = -pk.findMinInRange(arrMin, minRange - minBound, maxRange - minBound);
                }
                int defl = 0;
                // A position of 0 for either extreme, or both at one position, clears the primary
                // track. defl then stays 0, so the checks below zero the amplitude and, with a
                // positive minPeak, the call returns false.
                if ((arrMin[0] == 0L) || (arrMax[0] == 0L) || (arrMax[0] == arrMin[0])) {
                    primaryTrack.clear();
                } else if (arrMin[0] > arrMax[0]) {
                    // defl is the combined excursion per sample between the extremes. Max 300 and
                    // min magnitude 200 at positions 10 and 20 give 500 / 10 = 50, which passes
                    // the later defl < 40 test; 15 samples apart they give 33, which fails it.
                    defl = (int)((min + max) / (arrMin[0] - arrMax[0]));
                    // Maximum before minimum: the wave starts at the upward crossing before the
                    // maximum and ends at the nearest downward crossing after the minimum.
                    int minLimit = minBound + pk.findPrevCrossingUp((int)arrMax[0], lagStep, lagLimit);
                    int maxLimit = minBound + pk.findNearestCrossingDown((int)arrMin[0], lagStep, -lagLimit);
                    // Samples before the onset are checked for activity. Their larger excursion,
                    // doubled and capped at max/4, becomes the crossing threshold if it exceeds
                    // lagLimit. Excursions of 300 and -250 give 600; with max 2000 the cap of 500
                    // exceeds 450, so the onset search reruns with threshold 500 and step 0.
                    if (minLimit > minBound + 2) {
                        int p = 2 * pk.findMaxInRange(arrMaxS, 0, minLimit - minBound);
                        int q = -2 * pk.findMinInRange(arrMinS, 0, minLimit - minBound);
                        if (q > p)
                            p = q;
                        if (p > max / 4)
                            p = max / 4;
                        if (p > lagLimit )
                            minLimit = minBound + pk.findPrevCrossingUp((int)arrMax[0], 0, p);
                    }
                    // The same check after the end uses undoubled excursions capped at max/2. A
                    // larger trailing deflection redefines the end as a downward crossing at that
                    // threshold.
                    if (maxLimit + 2 < maxBound) {
                        int p = pk.findMaxInRange(arrMaxS, maxLimit - minBound, maxBound - minBound);
                        int q = -pk.findMinInRange(arrMinS, maxLimit - minBound, maxBound - minBound);
                        if (q > p)
                            p = q;
                        if (p > max / 2)
                            p = max / 2;
                        if (p > lagLimit)
                            maxLimit = minBound + pk.findNearestCrossingDown((int)arrMin[0], 0, -p);
                        // This needs getIsoStart, at least 20 samples left, and a filtered value
                        // above 10 at maxLimit. Then a later trough whose doubled depth exceeds
                        // p/4 moves the end to the downward crossing nearest that trough.
                        if ((qrsFinder.hasIso()) && (maxLimit + 20 < maxBound) && (filteredData[maxLimit] > 10)) {
                            q = -2 * pk.findMinInRange(arrMinS, maxLimit - minBound, maxBound - minBound);
                            if (q > p / 4)
                                maxLimit = minBound + pk.findNearestCrossingDown((int)arrMinS[0], 0, -q);
                        }
                    }
                    // The center is the raw-data extreme inside the limits, but the stored
                    // amplitude is the filtered value at that index.
                    int peak = refinePeak(filteredData, rawData, maxBound, minLimit, maxLimit);
                    primaryTrack.setStart(minLimit);
                    primaryTrack.setEnd(maxLimit);
                    primaryTrack.setCenterAndAmplitude(peak, (int)filteredData[peak]);
                } else {
                    defl = (int)((max + min) / (arrMax[0] - arrMin[0]));
                    // Minimum before maximum: the searches are mirrored, with the onset check but
                    // no trailing one.
                    int minLimit = minBound + pk.findPrevCrossingDown((int)arrMin[0], lagStep, -lagLimit);
                    int maxLimit = minBound + pk.findNearestCrossingUp((int)arrMax[0], lagStep, lagLimit);
                    if (minLimit > minBound + 2) {
                        int p = 2 * pk.findMaxInRange(arrMaxS, 0, minLimit - minBound);
                        int q = -2 * pk.findMinInRange(arrMinS, 0, minLimit - minBound);
                        if (q > p)
                            p = q;
                        if (p > max / 4)
                            p = max / 4;
                        if (p > lagLimit)
                            minLimit = minBound + pk.findPrevCrossingDown((int)arrMin[0], 0, -p);
                    }
                    int peak = refinePeak(filteredData, rawData, maxBound, minLimit, maxLimit);
                    primaryTrack.setStart(minLimit);
                    primaryTrack.setEnd(maxLimit);
                    primaryTrack.setCenterAndAmplitude(peak, (int)filteredData[peak]);
                    // This handles an earlier lobe. If the onset lies more than 25 samples past
                    // minRange, the filtered data before it peaks above slopeMax, and a raw peak
                    // above minPeak sits between that peak and two samples before the onset, the
                    // current wave moves to the secondary track. The primary then becomes the
                    // earlier lobe, running from that peak's position to the secondary start.
                    if (primaryTrack.getStart() > minRange + 25) {
                        if (pk.findMaxInRange(arrMax, 0, primaryTrack.getStart() - minBound) > slopeMax) {
                            peak = refinePeak(filteredData, rawData, maxBound, minBound + (int)arrMax[0], primaryTrack.getStart() - 2);
                            if (rawData[peak] > minPeak) {
                                secondaryTrack.setStart(primaryTrack.getStart());
                                secondaryTrack.setCenter(primaryTrack.getCenter());
                                secondaryTrack.setAmplitude(primaryTrack.getAmplitude());
                                secondaryTrack.setEnd(primaryTrack.getEnd());
                                primaryTrack.setStart(minBound + (int)arrMax[0]);
                                primaryTrack.setEnd(secondaryTrack.getStart());
                                primaryTrack.setCenter(peak);
                                primaryTrack.setAmplitude(filteredData[primaryTrack.getCenter()]);
                            }
                        }
                    }
                }
                // The amplitude is zeroed if the center lies before minBound, if start is not
                // before end, or if defl is under 40. Only a remaining magnitude of at least
                // minPeak counts as found, and outEnd gets the primary end even after a split.
                if ((primaryTrack.getCenter() < minBound) || (primaryTrack.getStart() >= primaryTrack.getEnd())) {
                    primaryTrack.setAmplitude(0);
                } else {
                    if (defl < 40)
                        primaryTrack.setAmplitude(0);
                }
                if ((primaryTrack.getAmplitude() >= minPeak) || (primaryTrack.getAmplitude() <= -minPeak)) {
                    outStart[0] = primaryTrack.getStart();
                    outEnd[0] = primaryTrack.getEnd();
                    return true;
                }
                // On rejection the center and amplitude are zeroed, but start and end keep the
                // searched limits.
                primaryTrack.setCenter(0);
                primaryTrack.setAmplitude(0);
                return false;
            } catch (Exception ex) {
                // Any exception is logged as a memory error and the call falls through to return
                // false.
                logger.logMemoryError(toString(), 0);
            }
        }
        else if (primaryTrack.isValid()) {
                assert secondaryTrack.isValid();
                // A positive start marks a stored range as set. Centers are recomputed with
                // refinePeak, and amplitudes come from rawData, unlike the search path. outEnd
                // reaches the secondary end only when the secondary has a nonzero center.
                if (primaryTrack.getStart() > 0) {
                    assert primaryTrack.getEnd() > 0;
                    int j = refinePeak(filteredData, rawData, maxBound, primaryTrack.getStart(), primaryTrack.getEnd());
                    primaryTrack.setCenter(j);
                    primaryTrack.setAmplitude(rawData[j]);
                    if (secondaryTrack.getStart() > 0) {
                        assert secondaryTrack.getEnd() > 0;
                        j = refinePeak(filteredData, rawData, maxBound, secondaryTrack.getStart(), secondaryTrack.getEnd());
                        secondaryTrack.setCenter(j);
                        secondaryTrack.setAmplitude(rawData[j]);
                    } else {
                        assert secondaryTrack.getCenter() == 0;
                    }
                    outStart[0] = primaryTrack.getStart();
                    if (secondaryTrack.getCenter() != 0) {
                        outEnd[0] = secondaryTrack.getEnd();
                    } else {
                        outEnd[0] = primaryTrack.getEnd();
                    }
                    return true;
                } else {
                    assert primaryTrack.getCenter() == 0;
                    assert secondaryTrack.getCenter() == 0;
                }
        }
        return false;
    }

    public boolean findSegment(int minBound, int maxBound, short[] filteredData, int[] outStart, int[] outEnd, int gain) {
        int mini;
        int maxi;

        maxi = 0;
        mini = 0;
        assert maxBound != 0;
        if (primaryTrack == null) {
            return false;
        }
        if (secondaryTrack == null) {
            return false;
        }
        if (filteredData == null) {
            return false;
        }
        if (maxBound < minBound)
            return false;
        if (!primaryTrack.isValid()) {
            assert !secondaryTrack.isValid();
            // Windows of windowSpan samples are tried from the end backward, stepping by stepSize
            // while the window start stays above minBound. At rate 500 and maxBound 400, the
            // starts are 378, 373, 368 and so on.
            for (int i = maxBound - windowSpan; i > minBound; i -= stepSize) {
                maxi = maxIndex(filteredData, i, i + windowSpan);
                mini = minIndex(filteredData, i, i + windowSpan);
                int thresh = gain * peakSpacing;
                // Once a window's range exceeds gain * peakSpacing, a span centered on the maximum
                // grows one sample on each side until both edges lie more than that amount below
                // it. If this fails within the bounds and before the width reaches searchSpan, the
                // minimum is tried the same way, and otherwise the scan moves on.
                if (filteredData[maxi] - filteredData[mini] > thresh) {
                    int rightd = maxi;
                    int leftd = maxi;
                    while ((leftd >= minBound) && (rightd <= maxBound) && (rightd - leftd < searchSpan)) {
                        if ((filteredData[maxi] - filteredData[leftd] > thresh) && (filteredData[maxi] - filteredData[rightd] > thresh)) {
                            outStart[0] = leftd;
                            outEnd[0] = rightd;
                            return true;
                        }
                        leftd--; rightd++;
                    }
                    leftd = mini;
                    rightd = mini;
                    while ((leftd >= minBound) && (rightd <= maxBound) && (rightd - leftd < searchSpan)) {
                        if ((filteredData[leftd] - filteredData[mini] > thresh) && (filteredData[rightd] - filteredData[mini] > thresh)) {
                            outStart[0] = leftd;
                            outEnd[0] = rightd;
                            return true;
                        }
                        leftd--;
                        rightd++;
                    }
                }
            }
        } else {
            assert secondaryTrack.isValid();
            // With stored tracks, a range is reported only while the primary is active, ending at
            // the secondary end if the secondary is active too.
            if (primaryTrack.isActive()) {
                outStart[0] = primaryTrack.getStart();
                if (secondaryTrack.isActive()) {
                    outEnd[0] = secondaryTrack.getEnd();
                } else {
                    outEnd[0] = primaryTrack.getEnd();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Widens the caller's start[0] and end[0] toward the primary track and returns true if either
     * changed.
     */
    public boolean refineEnd(long sum, long avg, short[] data, short[] lowpassdata, int[] start, int[] end) {
        boolean result = false;
        if (primaryTrack != null) {
            if (secondaryTrack == null) {
                return false;
            }
            if (!primaryTrack.isValid()) {
                assert !secondaryTrack.isValid();
                // A positive wave above energyGate may move its start earlier. PeakFinder scans
                // lowpassdata from the primary start, and the upward crossing before the midpoint
                // of start and center, at threshold slopeMax, is taken if it lies in [primary
                // start, start[0]). With start 100 and center 140, the search begins at relative
                // 20, sample 120.
                if (primaryTrack.getAmplitude() > energyGate) {
                    if ((start[0] > primaryTrack.getStart()) && (primaryTrack.getCenter() > primaryTrack.getStart() + 5)) {
                        try {
                            PeakFinder prk = new PeakFinder(sampleRate, frameSize, lowpassdata, primaryTrack.getStart(), primaryTrack.getCenter() - primaryTrack.getStart() + 5);
                            int minLimit = primaryTrack.getStart() + prk.findPrevCrossingUp((primaryTrack.getCenter() - primaryTrack.getStart()) / 2, lagStep, slopeMax);
                            if ( (minLimit >= primaryTrack.getStart()) && (minLimit < start[0]) ) {
                                primaryTrack.setStart(minLimit);
                                start[0] = primaryTrack.getStart();
                                result = true;
                            }
                        }
                        catch (Exception ex) {
                            logger.logMemoryError(toString(), 0);
                        }
                    }
                    // end[0] is raised to the primary end, never lowered.
                    if (end[0] < primaryTrack.getEnd()) {
                        end[0] = primaryTrack.getEnd();
                        result = true;
                    }
                }
                else if (primaryTrack.getAmplitude() < -energyGate) {
                    if ((start[0] > primaryTrack.getStart()) && (primaryTrack.getCenter() > primaryTrack.getStart() + 5) &&
                            (start[0] - primaryTrack.getStart() > 4)) {
                        try {
                            PeakFinder prk = new PeakFinder(sampleRate, frameSize, lowpassdata, primaryTrack.getStart(), primaryTrack.getCenter() - primaryTrack.getStart());
                            int minLimit = primaryTrack.getStart() + prk.findPrevCrossingDown((primaryTrack.getCenter() - primaryTrack.getStart()) / 2, lagStep, -slopeMax);
                            if ( (minLimit >= primaryTrack.getStart()) && (minLimit < start[0]) ) {
                                primaryTrack.setStart(minLimit);
                                start[0] = primaryTrack.getStart();
                                result = true;
                            }
                        }
                        catch (Exception ex) {
                            logger.logMemoryError(toString(), 0);
                        }
                    }
                    if (end[0] < primaryTrack.getEnd()) {
                        end[0] = primaryTrack.getEnd();
                        result = true;
                    }
                }
            } else if (primaryTrack.isValid()) {
                // With stored tracks, start[0] and end[0] are widened to the primary range without
                // searching.
                if (start[0] > primaryTrack.getStart()) {
                    start[0] = primaryTrack.getStart();
                    result = true;
                }
                if (end[0] < primaryTrack.getEnd()) {
                    end[0] = primaryTrack.getEnd();
                    result =  true;
                }
            }
        }
        return result;
    }

    /**
     * Mirror of maxIndex: returns the first index of the smallest value in [start, end), or start
     * when the range holds at most one sample.
     */
    protected int minIndex(short[] data, int start, int end) {
        assert data != null;

        int i;
        for (i = start + 1; i < end; i++) {
            if (data[i] < data[start])
                start = i;
        }
        return start;
    }

}
