/*
 * Builds an averaged beat for each channel from a ring of SampleWindow frames and writes it into
 * the inherited LeadSet buffers. processFrame is driven by entries of a LeadBuffer. A qualifying
 * entry opens a frame loaded from raw samples, and the next call closes it. Each close derives
 * shared valid ranges from medians over the stored frames, rewrites every lead as the per-sample
 * average, sets the header's RR interval and can run WaveBoundariesRunner on the result.
 * estimateLag correlates a window of the averaged leads with incoming samples to find a shift that
 * enough channels agree on, and reset2 empties the ring while keeping the lead offset.
 */
package app.wave;

import qrs.ecg.AnnotationCode;
import qrs.ecg.CombineType;
import qrs.ecg.Lead;
import qrs.ecg.LeadBuffer;
import qrs.ecg.LeadSet;
import qrs.ecg.LeadType;

import utility.Logger.CardiologyLogger;

public class PitchTracker2 extends LeadSet {
    /**
     * When true, every guarded check below is skipped, so the AssertionError branches run only
     * with assertions enabled.
     */
    static final boolean assertionsDisabled = !PitchTracker2.class.desiredAssertionStatus();
    /**
     * minLevel has three roles: the entry threshold in processFrame, the source of the lead
     * offset, and the centre and upper clamp of the valid range.
     */
    private static int minLevel = 400;
    private static int fullScale = 1000;
    private static int lowMargin = 60;
    private static int highMargin = 200;
    private static int gapMargin = 40;
    private static int tailMargin = 40;
    /**
     * lowSearchSpan is 100 and highSearchSpan 280 units of fullScale; scaled by sampleRate / 1000
     * they become lagRange and windowSize.
     */
    private static int lowSearchSpan = lowMargin + gapMargin;
    private static int highSearchSpan = ((highMargin + gapMargin) + tailMargin);
    /**
     * minCorrelation is the percent score a channel needs in estimateLag, and minCorrelatedPercent
     * is the share of channels that must reach it.
     */
    private static int minCorrelation = 90;
    private static int minCorrelatedPercent = 25;
    /**
     * Holds up to 256 slots, but writes only go to the first historySize, chosen by frameCount
     * modulo historySize and allocated on first use.
     */
    private SampleWindow[] frames;
    private int channelCount;
    private Lead[] channels;
    private int historySize;
    private CardiologyLogger logger;
    private int frameCount;
    private int lagRange;
    private int windowSize;
    private int minCorrelatedChannels;
    /**
     * A non-null value means a frame was opened on the previous call and will be closed on the
     * next one.
     */
    private SampleWindow currentFrame;

    public PitchTracker2(LeadType leadType, int bitsPerSample, int samplesPerChannel, int sampleRate, int gain, int startTime, int channelCount, Lead[] channels, int historySize, CardiologyLogger logger) {
        super(leadType, bitsPerSample, samplesPerChannel, sampleRate, gain);
        this.frames = new SampleWindow[256];
        if (!assertionsDisabled) {
            if (channelCount <= 0) {
                throw new AssertionError();
            } else if (this.frames.length < channelCount) {
                throw new AssertionError();
            } else if (historySize <= 0) {
                throw new AssertionError();
            } else if (channels == null) {
                throw new AssertionError();
            } else if (logger == null) {
                throw new AssertionError();
            }
        }
        this.startTime = startTime;
        this.channelCount = channelCount;
        this.channels = channels;
        this.historySize = historySize;
        this.logger = logger;
        this.frameCount = 0;
        // With sampleRate 500 this gives lagRange 50, windowSize 140 and a lead offset of 200; 8
        // channels give minCorrelatedChannels 2.
        this.lagRange = scaleInt(lowSearchSpan, sampleRate, fullScale);
        this.windowSize = scaleInt(highSearchSpan, sampleRate, fullScale);
        setLeadOffset(scaleInt(minLevel, sampleRate, fullScale));
        this.minCorrelatedChannels = scaleInt(channelCount, minCorrelatedPercent, 100);
        setCombineType(CombineType.CT_AVERAGE);
        this.currentFrame = null;
        for (int i = 0; i < this.frames.length; i++) {
            this.frames[i] = null;
        }
    }

    private int scaleInt(int value, int rate, int max) {
        return (int) ((((double) value) * ((double) rate)) / ((double) max));
    }

    // Sorts a copy of the first n values and returns the middle one.
    private int medianOf(int[] array, int n) {
        int[] a = new int[256];
        int ndx;
        if (assertionsDisabled || array != null) {
            if (assertionsDisabled || n > 0) {
                if (assertionsDisabled || n <= a.length) {
                    for (ndx = 0; ndx < n; ndx++) {
                        a[ndx] = array[ndx];
                    }
                    ndx = 0;
                    // Swapping whenever a[j] is smaller than a[ndx] leaves the copy in descending
                    // order, so {1,2,3,4} becomes {4,3,2,1} and a[2] = 2: an even n yields the
                    // lower middle value.
                    for (int i = 0; i < n; i++) {
                        for (int j = 0; j < n; j++) {
                            if (a[j] < a[ndx]) {
                                int val = a[ndx];
                                a[ndx] = a[j];
                                a[j] = val;
                            }
                        }
                        ndx++;
                    }
                    return a[n / 2];
                }
                throw new AssertionError();
            }
            throw new AssertionError();
        }
        throw new AssertionError();
    }

    // Slides plSignal over plPoints; returns the offset with the highest correlation (in percent, stored in rate[0]).
    int bestCorrelationLag(long[] plPoints, int nPoints1, long[] plSignal, int len, int[] rate) {
        if (assertionsDisabled || plPoints != null) {
            if (assertionsDisabled || plSignal != null) {
                if (assertionsDisabled || rate != null) {
                    if (assertionsDisabled || len > 0) {
                        if (assertionsDisabled || nPoints1 >= len) {
                            int i;
                            // Offsets run from 0 to nPoints1 - len inclusive, and each places
                            // plSignal against a segment of plPoints of the same length.
                            int nOffsets = nPoints1 - len;
                            double sum = 0.0d;
                            int lx = 0;
                            for (i = 0; i < len; i++) {
                                sum += (double) plSignal[lx];
                                lx++;
                            }
                            double dataAvg = sum / ((double) len);
                            lx = 0;
                            sum = 0.0d;
                            for (i = 0; i < len; i++) {
                                double v = ((double) plSignal[lx]) - dataAvg;
                                lx++;
                                sum += v * v;
                            }
                            double dataSum = sum;
                            double bestMu = 0.0d;
                            int bestLag = 0;
                            for (int offset = 0; offset <= nOffsets; offset++) {
                                sum = 0.0d;
                                lx = offset;
                                for (i = 0; i < len; i++) {
                                    sum += (double) plPoints[lx];
                                    lx++;
                                }
                                double segAvg = sum / ((double) len);
                                sum = 0.0d;
                                lx = offset;
                                for (i = 0; i < len; i++) {
                                    double v = ((double) plPoints[lx]) - segAvg;
                                    sum += v * v;
                                    lx++;
                                }
                                double segSum = sum;
                                // Both series are mean-centred; the score is 100 times their
                                // product sum over the square root of the two squared-deviation
                                // sums, i.e. a Pearson correlation in percent.
                                double denom = Math.sqrt(segSum * dataSum);
                                // A flat segment or flat signal gives a zero denominator, and that
                                // offset is skipped.
                                if (denom != 0.0d) {
                                    sum = 0.0d;
                                    lx = offset;
                                    int ly = 0;
                                    for (i = 0; i < len; i++) {
                                        sum += (((double) plSignal[ly]) - dataAvg) * (((double) plPoints[lx]) - segAvg);
                                        lx++;
                                        ly++;
                                    }
                                    double numer = sum;
                                    double mu = (100.0d * numer) / denom;
                                    // Only a score above the running best, which starts at 0,
                                    // replaces it. Ties keep the earliest offset, and if no score
                                    // is positive the result is lag 0 with rate 0.
                                    if (mu > bestMu) {
                                        bestMu = mu;
                                        bestLag = offset;
                                    }
                                }
                            }
                            rate[0] = (int) bestMu;
                            return bestLag;
                        }
                        throw new AssertionError();
                    }
                    throw new AssertionError();
                }
                throw new AssertionError();
            }
            throw new AssertionError();
        }
        throw new AssertionError();
    }

    public void processFrame(short[][] anyECG, int nSamples, LeadBuffer prepFilterBuffer, int ndx, boolean newBeat, boolean runWaveFinder) {
        int i;
        // An entry below minLevel never opens a frame, but a frame left open from the previous
        // call is still closed below.
        if (prepFilterBuffer.getEntryValue(ndx) < minLevel) {
            newBeat = false;
        }
        // The current entry's value ends the open frame, and frameCount advances so the next frame
        // takes the following ring slot.
        boolean closingFrame = this.currentFrame != null;
        if (closingFrame) {
            this.currentFrame.setOffset((int) prepFilterBuffer.getEntryValue(ndx));
            this.frameCount++;
        }
        if (newBeat) {
            int bx = this.frameCount % this.historySize;
            if (this.frames[bx] == null) {
                try {
                    this.frames[bx] = new SampleWindow();
                } catch (Exception e) {
                    this.frames[bx] = null;
                }
            }
            this.currentFrame = this.frames[bx];
            // Only reached if SampleWindow construction threw; the open-frame bookkeeping above
            // has already been done.
            if (this.currentFrame == null) {
                if (!assertionsDisabled) {
                    throw new AssertionError();
                }
                return;
            }
            // Value of the nearest preceding entry that is not noise.
            int prevOffset = 0;
            // Walks backwards past CC_NOISE entries. Because the loop runs while prevOffset is 0,
            // a found value of 0 does not stop it, and the result stays 0 when ndx is 0 or nothing
            // qualifies.
            for (int i2 = ndx - 1; ndx > 0 && i2 >= 0 && prevOffset == 0; i2--) {
                if (prepFilterBuffer.getType(i2) != AnnotationCode.CC_NOISE) {
                    prevOffset = (int) prepFilterBuffer.getEntryValue(i2);
                }
            }
            this.currentFrame.load(prevOffset, (int) prepFilterBuffer.getEntryValue(ndx), this.channelCount, anyECG, nSamples);
            // The inherited counter tracks how many ring slots hold frames and is capped at
            // historySize.
            if (getCounter() < this.historySize) {
                incrementCounter();
            }
            setQualifier((int) prepFilterBuffer.getEntryValue(ndx));
        } else {
            this.currentFrame = null;
        }
        if (closingFrame) {
            int nFrames = getCounter();
            if (!assertionsDisabled) {
                if (nFrames <= 0) {
                    throw new AssertionError();
                } else if (nFrames > this.frames.length) {
                    throw new AssertionError();
                }
            }
            // 600 is the ceiling for the end of the valid range.
            int minOffset = 1000 - minLevel;
            int[] minOffsets = new int[256];
            for (i = 0; i < nFrames; i++) {
                minOffsets[i] = this.frames[i].minOffset();
            }
            int offset1 = medianOf(minOffsets, nFrames);
            // With at least five frames and a low median, the median is retaken over values
            // strictly above it. For example, {100,350,380,390,500} gives 380 and then {500,390}
            // gives 390.
            if (nFrames >= 5 && offset1 < 400) {
                int n = 0;
                int nKept = 0;
                while (n < nFrames) {
                    minOffsets[nKept] = this.frames[n].minOffset();
                    if (minOffsets[nKept] > offset1) {
                        nKept++;
                    }
                    n++;
                }
                // If no value exceeds the first median, that median stands.
                if (nKept > 0) {
                    offset1 = medianOf(minOffsets, nKept);
                }
            }
            // Zero, negative or too-large medians fall back to 600, and the maxOffset median below
            // falls back to 400.
            if (offset1 <= 0 || offset1 >= minOffset) {
                offset1 = minOffset;
            }
            int offset = minLevel;
            int[] maxOffsets = new int[256];
            for (i = 0; i < nFrames; i++) {
                maxOffsets[i] = this.frames[i].maxOffset();
            }
            int minOffset2 = medianOf(maxOffsets, nFrames);
            if (minOffset2 <= 0 || minOffset2 >= offset) {
                minOffset2 = offset;
            }
            // Every frame gets the same range; the 200 floor applied afterwards only moves where
            // averaging starts, not the frames' ranges.
            for (i = 0; i < nFrames; i++) {
                this.frames[i].setValidRange(minOffset2, offset1);
            }
            int n1 = 0;
            while (n1 < nFrames && !this.frames[n1].isActive()) {
                n1++;
            }
            if (minOffset2 < 200) {
                minOffset2 = 200;
            }
            // If the range deactivated every frame, all are reactivated so the average still has
            // input.
            if (n1 == nFrames) {
                for (i = 0; i < nFrames; i++) {
                    this.frames[i].activate();
                }
            }
            if (!assertionsDisabled && (minOffset2 > minLevel || minOffset2 < 0)) {
                throw new AssertionError();
            }
            // With minOffset2 200, offset1 600 and bitsPerSample 500, averaging covers samples 100
            // up to 499.
            int startSample = scaleInt(minLevel - minOffset2, this.bitsPerSample, fullScale);
            int endSample = scaleInt(offset1 + minLevel, this.bitsPerSample, fullScale);
            // Each lead becomes the average of the stored frames, padded with its first and last averaged sample.
            for (int j = 0; j < this.channelCount; j++) {
                short[] srcLeadBuffer = getLeadSamples(this.channels[j]);
                if (srcLeadBuffer != null) {
                    int sampleIndex = 0;
                    int outIndex = 0;
                    // This is read before the loop below overwrites the buffer, so the leading pad
                    // holds the value stored at startSample before this call.
                    short firstSample = srcLeadBuffer[startSample];
                    while (sampleIndex < startSample) {
                        srcLeadBuffer[outIndex] = firstSample;
                        outIndex++;
                        sampleIndex++;
                    }
                    while (sampleIndex < endSample) {
                        int sum = 0;
                        int count = 0;
                        for (i = 0; i < nFrames; i++) {
                            short sample = this.frames[i].sampleAt(j, sampleIndex);
                            // Frames returning Short.MIN_VALUE add nothing; if every frame does,
                            // the output sample is 0.
                            if (sample != Short.MIN_VALUE) {
                                count++;
                                sum += sample;
                            }
                        }
                        if (count > 0) {
                            // Integer division truncates toward zero, e.g. sum -7 over 2 frames
                            // gives -3.
                            srcLeadBuffer[outIndex] = (short) (sum / count);
                        } else {
                            srcLeadBuffer[outIndex] = (short) 0;
                        }
                        outIndex++;
                        sampleIndex++;
                    }
                    int sampleCount = getSampleCount();
                    // The trailing pad repeats the last averaged sample up to getSampleCount().
                    short lastSample = srcLeadBuffer[outIndex - 1];
                    while (sampleIndex < sampleCount) {
                        srcLeadBuffer[outIndex] = lastSample;
                        outIndex++;
                        sampleIndex++;
                    }
                } else {
                    // A lead without a buffer is logged and left as it was, and the other leads
                    // are still averaged.
                    this.logger.logMemoryError(toString(), 0);
                }
            }
            if (getLeadType() == LeadType.LEADTYP_STANDARD) {
                computeAugmentedLeads();
            }
            this.header.reset();
            // With ndx above 4 this is the mean spacing of the last four intervals, e.g. 4000 and
            // 3200 give 200. With ndx 1 to 4 it averages from entry 0, and ndx 0 uses 1000.
            if (ndx == 0) {
                this.header.rrInterval = (short) 1000;
            } else if (ndx > 4) {
                this.header.rrInterval = (short) ((int) ((prepFilterBuffer.getEntryValue(ndx) - prepFilterBuffer.getEntryValue(ndx - 4)) / 4L));
            } else {
                this.header.rrInterval = (short) ((int) ((prepFilterBuffer.getEntryValue(ndx) - prepFilterBuffer.getEntryValue(0)) / ((long) ndx)));
            }
            if (runWaveFinder) {
                try {
                    // The analysis reads this object's freshly averaged leads; with assertions off
                    // its failure is ignored.
                    new WaveBoundariesRunner().analyze(this, this.logger);
                } catch (Exception e2) {
                    if (!assertionsDisabled) {
                        throw new AssertionError();
                    }
                }
            }
        }
    }

    /**
     * For each channel, correlates windowSize averaged samples starting lagRange before leadOffset
     * with nSamples incoming values. nSamples may not exceed windowSize, and at most 8 channels
     * fit array_lag.
     */
    public boolean estimateLag(long[][] anyECG, int nMaxOffset, int nSamples, int[] lagSamples) {
        int[] array_lag = new int[8];
        int[] array_mu = new int[2];
        long[] array_frame = new long[1024];
        if (!assertionsDisabled) {
            if (this.channelCount > array_lag.length) {
                throw new AssertionError();
            } else if (nMaxOffset > this.lagRange) {
                throw new AssertionError();
            } else if (lagSamples == null) {
                throw new AssertionError();
            } else if (this.windowSize > array_frame.length) {
                throw new AssertionError();
            }
        }
        int nSuccess = 0;
        int nChannel = 0;
        int i = 0;
        while (nChannel < this.channelCount) {
            i = 0;
            short[] srcLeadBuffer = getLeadSamples(this.channels[nChannel]);
            int j = (this.leadOffset + 0) - this.lagRange;
            while (i < this.windowSize) {
                array_frame[i] = (long) srcLeadBuffer[j];
                i++;
                j++;
            }
            int lag = bestCorrelationLag(array_frame, this.windowSize, anyECG[nChannel], nSamples, array_mu);
            // Only channels scoring at least 90 contribute a lag.
            if (array_mu[0] >= minCorrelation) {
                array_lag[nSuccess] = lag;
                nSuccess++;
            }
            nChannel++;
        }
        if (nSuccess >= this.minCorrelatedChannels) {
            // The median lag is shifted by lagRange - nMaxOffset, e.g. median 45, lagRange 50 and
            // nMaxOffset 30 give 25.
            lagSamples[0] = medianOf(array_lag, nSuccess) - (this.lagRange - nMaxOffset);
            return true;
        }
        return false;
    }

    /**
     * leadOffset is saved before and restored after the inherited reset(), so it keeps its current
     * value whatever reset() does. Dropping the frames makes later calls allocate new windows.
     */
    public void reset2() {
        setCounter(0);
        this.frameCount = 0;
        int offset = this.leadOffset;
        reset();
        this.leadOffset = offset;
        this.currentFrame = null;
        for (int i = 0; i < this.frames.length; i++) {
            if (this.frames[i] != null) {
                this.frames[i] = null;
            }
        }
    }

    public long getFrameCount() {
        return (long) this.frameCount;
    }

    public byte[] getBytes() {
        return toBytes();
    }
}
