/*
 * Finds R peaks in one channel. fillWindow loads samples into a SlidingExtremaBuffer and lets a
 * SegmentTracker mark long high-amplitude runs. findBeat and findBeatStrict search a global range
 * for the strongest max/min pair, and detect scores the pair around one position. Scores combine a
 * signal-to-noise ratio, ±threshold checks, running medians of past extremes and up to five cached
 * templates. update() must follow detect(), since it consumes the maxIdx, minIdx and state that
 * detect leaves behind.
 */
package beat.detect;

import qrs.ecg.Channel;
import qrs.ecg.Lead;

import utility.Logger.CardiologyLogger;

/**
 * Per-channel R-peak detector using a sliding-extremum window and
 * adaptive amplitude thresholds.
 */
public class BeatDetector {

    /** Maximum number of cached beat morphology templates. */
    private static final int MAX_TEMPLATES = 5;

    private Lead lead;
    private BeatTemplate[] templates = new BeatTemplate[MAX_TEMPLATES];
    private int sampleRate;
    private int shortWin;
    private int midWin;
    private int longWin;
    private int threshold;
    private int level;
    private int peakWin;
    private int noiseWin;
    private MedianFilter maxMedian;
    private MedianFilter minMedian;
    private SegmentTracker dropout;
    private SlidingExtremaBuffer signal;
    private int maxIdx;
    private int minIdx;
    private int templateCount;
    private int state;
    private boolean skipped;
    private CardiologyLogger logger;

    /**
     * At fs 500 the windows are 50, 60 and 170 samples, peakWin 20 and noiseWin 97, and thresh and
     * amp are rescaled by 1000/base. If a helper allocation throws, all four helpers are nulled,
     * and the methods that check signal report no beat or a quiet range.
     */
    public BeatDetector(int fs, int base, short[] data, Channel ch,
                        int thresh, int amp, CardiologyLogger l) {
        assert data != null;
        assert l != null;

        sampleRate = fs;
        logger = l;

        // Any channel without a case here yields LEAD_BAD.
        if (ch == Channel.CHAN_HC1) {
            lead = Lead.LEAD_HC1;
        } else if (ch == Channel.CHAN_HC2) {
            lead = Lead.LEAD_HC2;
        } else if (ch == Channel.CHAN_HC3) {
            lead = Lead.LEAD_HC3;
        } else if (ch == Channel.CHAN_I) {
            lead = Lead.LEAD_I;
        } else if (ch == Channel.CHAN_II) {
            lead = Lead.LEAD_II;
        } else if (ch == Channel.CHAN_V1) {
            lead = Lead.LEAD_V1;
        } else if (ch == Channel.CHAN_V2) {
            lead = Lead.LEAD_V2;
        } else if (ch == Channel.CHAN_V3) {
            lead = Lead.LEAD_V3;
        } else if (ch == Channel.CHAN_V4) {
            lead = Lead.LEAD_V4;
        } else if (ch == Channel.CHAN_V5) {
            lead = Lead.LEAD_V5;
        } else if (ch == Channel.CHAN_V6) {
            lead = Lead.LEAD_V6;
        } else if (ch == Channel.CHAN_X) {
            lead = Lead.LEAD_X;
        } else if (ch == Channel.CHAN_Y) {
            lead = Lead.LEAD_Y;
        } else if (ch == Channel.CHAN_Z) {
            lead = Lead.LEAD_Z;
        } else {
            lead = Lead.LEAD_BAD;
            assert false;
        }

        shortWin = scale(100, sampleRate, 1000);
        midWin = scale(120, sampleRate, 1000);
        longWin = scale(340, sampleRate, 1000);

        threshold = scale(thresh, 1000, base);
        int ampThr = scale(amp, 1000, base);

        // level weights scores by level/14; update() keeps it between 1 and 14.
        level = 14;
        peakWin = scale(40, sampleRate, 1000);
        noiseWin = scale(195, sampleRate, 1000);
        try {
            maxMedian = new MedianFilter();
            minMedian = new MedianFilter();
            // Both medians start at four times the threshold over 16 values, negated for minima,
            // so early beats are judged against that starting guess.
            maxMedian.init(threshold * 4, 16, logger);
            minMedian.init(-threshold * 4, 16, logger);
            dropout = new SegmentTracker(peakWin, ampThr);
            signal = new SlidingExtremaBuffer(data, peakWin,
                    scale(20, 1000, base),
                    scale(300000, sampleRate, 1000));
        } catch (Exception ex) {
            maxMedian = null;
            minMedian = null;
            dropout = null;
            signal = null;
            logger.logMemoryError(toString(), 0);
        }
        maxIdx = -1;
        minIdx = -1;
        templateCount = 0;
        // state is the template slot chosen by the last detect(); MAX_TEMPLATES means none.
        state = MAX_TEMPLATES;
        skipped = false;
    }

    /**
     * a is the minimum index and b the maximum. Below SNR 150 the score is 0. From 450 the cached
     * templates are tried first, and a match returns the 10 that matches() leaves in amp. With no
     * match, state[0] gets templateCount as the slot for a new template. Otherwise both extremes
     * must pass ±threshold.
     */
    private int estimatePeak(int a, int b, long[] state) {
        int[] amp = new int[2];
        int r;
        if (state != null) {
            state[0] = MAX_TEMPLATES;
        }
        int res = signalToNoise(a, b);
        if (res >= 150) {
            if (res >= 450) {
                for (int i = 0; i < templateCount; ++i) {
                    if (templates[i].matches(signal.getOutput(), b, a, amp)) {
                        if (state != null) {
                            state[0] = i;
                        }
                        r = amp[0];
                        return r;
                    }
                }
                if (state != null) {
                    state[0] = templateCount;
                }
            }
            if (signal.valueAt(b) >= threshold &&
                    signal.valueAt(a) <= -threshold) {
                // Each extreme becomes a percentage of its median (capped at 100); the two are
                // averaged, weighted by level/14 and rounded to tenths. The result drops by 2
                // below SNR 200 or by 1 below 250 and is capped at 6: percentages 80 and 60 at SNR
                // 220 give (5+70)/10 - 1 = 6.
                int v1 = scale(100, signal.valueAt(b),
                        maxMedian.getMedian());
                if (v1 > 100) {
                    v1 = 100;
                }
                int v2 = scale(100, signal.valueAt(a),
                        minMedian.getMedian());
                if (v2 > 100) {
                    v2 = 100;
                }
                amp[0] = (v1 + v2) / 2;
                if (level < 14) {
                    amp[0] = scale(amp[0], level, 14);
                }
                amp[0] = (5 + amp[0]) / 10;
                if (res < 200) {
                    if (amp[0] < 2) {
                        amp[0] = 0;
                    } else {
                        amp[0] -= 2;
                    }
                } else if (res < 250) {
                    if (amp[0] < 1) {
                        amp[0] = 0;
                    } else {
                        amp[0] -= 1;
                    }
                }
                if (amp[0] > 6) {
                    amp[0] = 6;
                }
                return amp[0];
            }
            return 0;
        }
        return 0;
    }

    /**
     * Sums absolute values over the span of both peaks widened by noiseWin per side, excluding the
     * peaks, and returns 100*peakDiff*(width-2)/(2*noise) with width in peakWin units. For a=1000,
     * b=1020, noiseWin 97 and peakWin 20 the span is 214 samples and width is 10, so peakDiff 2000
     * over noise 16000 gives 50. Zero noise gives 10000, and an exception gives 0.
     */
    private int signalToNoise(int a, int b) {
        int res;
        try {
            int qs;
            int qe;
            if (a < b) {
                qs = a - noiseWin;
                qe = b + noiseWin;
            } else {
                qs = b - noiseWin;
                qe = a + noiseWin;
            }
            int width = scale(1, qe - qs, peakWin);
            int noise = 0;
            while (qs < qe) {
                if (qs != a && qs != b) {
                    if (signal.valueAt(qs) > 0) {
                        noise += signal.valueAt(qs);
                    }
                    if (signal.valueAt(qs) < 0) {
                        noise -= signal.valueAt(qs);
                    }
                }
                qs++;
            }
            assert noise >= 0;
            if (noise > 0) {
                int peakDiff = signal.valueAt(b) - signal.valueAt(a);
                res = scale(100, peakDiff * (width - 2),
                        noise * 2);
            } else {
                res = 10000;
            }
        } catch (Exception ex) {
            logger.logExceptionMessage("BeatDetectorChannel::SignalToNoise");
            res = 0;
        }
        return res;
    }

    /**
     * Searches shortWin around pos, then re-searches the weaker extreme within midWin of the
     * dominant one. A positive score keeps the indices and slot for update(); otherwise they are
     * cleared so update() lowers level. skipped, set by findBeat, forces 0.
     */
    public int detect(int pos) {
        long[] state = new long[2];
        int res;
        if (skipped || signal == null) {
            maxIdx = -1;
            minIdx = -1;
            this.state = MAX_TEMPLATES;
            res = 0;
        } else {
            maxIdx = signal.findMaxInRange(pos, shortWin);
            minIdx = signal.findMinInRange(pos, shortWin);
            if (signal.valueAt(maxIdx) + signal.valueAt(minIdx) >= 0) {
                minIdx = signal.findMinAt(maxIdx, midWin);
            } else {
                maxIdx = signal.findMaxAt(minIdx, midWin);
            }
            res = estimatePeak(minIdx, maxIdx, state);
            if (res > 0) {
                this.state = (int) state[0];
            } else {
                maxIdx = -1;
                minIdx = -1;
                this.state = MAX_TEMPLATES;
            }
        }
        return res;
    }

    /**
     * Multiplies in long, so a*b may exceed int before the truncating division.
     */
    int scale(int a, int b, int c) {
        return (int) ((long) a * b / c);
    }

    public Lead getLead() {
        return lead;
    }

    /**
     * Takes the mean absolute value over the range, kept in thousandths until the last division;
     * the range is quiet if that mean is below threshold/4, i.e. under 50 for threshold 200. With
     * no buffer, every range is quiet.
     */
    public boolean isQuiet(int beg, int end) {
        assert end > beg;
        boolean r;
        if (signal != null) {
            int n = signal.toLocal(beg);
            int last = signal.toLocal(end);
            int sum = 0;
            for (; n < last; n++) {
                if (signal.valueAt(n) > 0) {
                    sum += signal.valueAt(n);
                }
                if (signal.valueAt(n) < 0) {
                    sum -= signal.valueAt(n);
                }
            }
            int rms = scale(1000, sum, end - beg);
            r = scale(rms, 1, 1000) < threshold / 4;
        } else {
            r = true;
        }
        return r;
    }

    /**
     * Uses no templates, recursion or level. A tracked run in the range, SNR below 250 or an
     * extreme inside ±threshold gives 0. Otherwise it returns the earlier extreme as a global
     * position and sets out[0] to the mean of both median ratios in tenths, capped at 10.
     */
    public int findBeatStrict(int beg, int end, int[] out) {
        int pos;
        assert out != null;
        assert beg < end;
        if (dropout != null && dropout.hasSegmentIn(beg, end)) {
            out[0] = 0;
            return 0;
        }
        if (signal != null) {
            int s = signal.toLocal(beg);
            int e = signal.toLocal(end);
            int xmax = signal.maxIndexBetween(s, e);
            int xmin = signal.minIndexBetween(s, e);
            if (signal.valueAt(xmax) + signal.valueAt(xmin) >= 0) {
                xmin = signal.minIndexAround(s, xmax, midWin);
            } else {
                xmax = signal.maxIndexAround(s, xmin, midWin);
            }
            if (signalToNoise(xmin, xmax) < 250) {
                out[0] = 0;
                return 0;
            }
            if (signal.valueAt(xmax) < threshold ||
                    signal.valueAt(xmin) > -threshold) {
                out[0] = 0;
                return 0;
            }
            if (xmin < xmax) {
                pos = signal.toGlobal(xmin);
            } else {
                pos = signal.toGlobal(xmax);
            }
            int v1 = scale(10, signal.valueAt(xmax),
                    maxMedian.getMedian());
            if (v1 > 10) {
                v1 = 10;
            }
            int v2 = scale(10, signal.valueAt(xmin),
                    minMedian.getMedian());
            if (v2 > 10) {
                v2 = 10;
            }
            out[0] = (v1 + v2) / 2;
        } else {
            out[0] = 0;
            pos = 0;
        }
        return pos;
    }

    /**
     * Only after a positive detect() are the medians fed and level raised. state then picks one of
     * three actions: refine a cached template, append one at slot templateCount, or, at
     * MAX_TEMPLATES, rebuild every template seen only once.
     */
    public void update() {
        int i;
        assert maxMedian != null;
        assert minMedian != null;
        if (maxIdx != -1 && minIdx != -1) {
            maxMedian.add(signal.valueAt(maxIdx));
            minMedian.add(signal.valueAt(minIdx));
            if (level < 14) {
                level++;
            }
            if (state < templateCount) {
                templates[state].update(signal.getOutput(), maxIdx,
                        minIdx);
            } else if (state < MAX_TEMPLATES) {
                assert state == templateCount;
                try {
                    templates[state] = new BeatTemplate(signal.getOutput(),
                            maxIdx, minIdx, sampleRate);
                    templateCount++;
                } catch (Exception ex) {
                    templates[state] = null;
                    logger.logMemoryError(toString(), 0);
                }
            } else {
                for (i = 0; i < templateCount; ++i) {
                    if (templates[i].getCount() == 1) {
                        try {
                            templates[i] = new BeatTemplate(
                                    signal.getOutput(), maxIdx,
                                    minIdx, sampleRate);
                        } catch (Exception ex) {
                            logger.logMemoryError(toString(), 0);
                        }
                    }
                }
            }
        } else if (level > 1) {
            level--;
        }
    }

    /**
     * Scans only the newly loaded local range, passing from as the global position of its first
     * sample.
     */
    public void fillWindow(int from, int until) {
        if (signal != null) {
            int last = signal.fillWindow(from, until);
            dropout.scan(from, signal.getOutput(),
                    signal.toLocal(from),
                    signal.toLocal(last));
        }
    }

    /**
     * Stores in skipped whether the range touches a tracked run, which detect() later honours. If
     * the scored beat lies more than longWin after beg, it searches again from beg up to midWin
     * before the beat; an earlier beat scoring at least as high wins. At fs 500, with beg 0 and a
     * beat at 400, the second search covers 0 to 340.
     */
    public int findBeat(int beg, int end, int[] out) {
        int best;
        int[] part = new int[2];
        assert out != null;
        assert beg < end;
        if (dropout != null) {
            skipped = dropout.hasSegmentIn(beg, end);
            if (skipped) {
                out[0] = 0;
                return 0;
            }
        }
        if (signal != null) {
            int s = signal.toLocal(beg);
            int e = signal.toLocal(end);
            int xmax = signal.maxIndexBetween(s, e);
            assert xmax >= s && xmax <= e;
            int xmin = signal.minIndexBetween(s, e);
            assert xmin >= s && xmin <= e;
            if (signal.valueAt(xmax) + signal.valueAt(xmin) >= 0) {
                xmin = signal.minIndexAround(s, xmax, midWin);
            } else {
                xmax = signal.maxIndexAround(s, xmin, midWin);
            }
            out[0] = estimatePeak(xmin, xmax, null);
            if (out[0] > 0) {
                if (xmin < xmax) {
                    best = signal.toGlobal(xmin);
                } else {
                    best = signal.toGlobal(xmax);
                }
                if (best > longWin + beg) {
                    assert best > midWin;
                    int r = findBeat(beg, best - midWin, part);
                    if (part[0] >= out[0]) {
                        out[0] = part[0];
                        assert r >= beg && r <= end;
                        return r;
                    }
                }
                assert best >= beg && best <= end;
            } else {
                best = 0;
            }
        } else {
            best = 0;
        }
        return best;
    }
}
