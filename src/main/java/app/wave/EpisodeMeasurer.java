/*
 * Measures an averaged beat from a recording and its list of annotated beats. measureEpisode maps
 * the present channels to leads with selectLeads and feeds each beat later than 400 ms to a
 * PitchTracker2. From the second accepted beat on, it shifts the beat by the lag estimated against
 * the running average, drops it if it would fall within 100 ms of a neighbour, and writes the new
 * position back into beats. For the standard eight-channel set it averages again on a
 * baseline-corrected copy from deriveLeads, then the tracker's bytes are read into measures and
 * analysed, and recordSecondary stores per-beat QRS amplitudes.
 */
package app.wave;

import app.core.LoggedComponent;
import app.core.PlatformAdapter;
import qrs.ecg.AnnotationCode;
import qrs.ecg.Channel;
import qrs.ecg.Lead;
import qrs.ecg.LeadBuffer;
import qrs.ecg.LeadSet;
import qrs.ecg.LeadType;
import qrs.ecg.Waveform;

public class EpisodeMeasurer extends LoggedComponent {

    /**
     * Fixed scan order of the fourteen channels; every method walks it and skips absent channels,
     * so lead index q in paw and lt, and the channel order of a derived waveform, follow this
     * order.
     */
    private static final Channel[] CHANNEL_ORDER =
    {
        Channel.CHAN_I, Channel.CHAN_II, Channel.CHAN_V1, Channel.CHAN_V2, Channel.CHAN_V3, Channel.CHAN_V4, Channel.CHAN_V5, Channel.CHAN_V6,
        Channel.CHAN_X, Channel.CHAN_Y, Channel.CHAN_Z,
        Channel.CHAN_HC1, Channel.CHAN_HC2, Channel.CHAN_HC3
    };
    private static final char[] tag =
    {
        'R', 'T', 'M', 'M', 'E', 'A', 'S', 0
    };
    private PlaceholderHelper helper = null;
    
	public EpisodeMeasurer(PlatformAdapter adapt) {
		super(adapt);
		// If creating helper throws, the failure is only logged as a memory error and the object
		// is still built, with helper left null.
		try {
            helper = new PlaceholderHelper();
        } catch (java.lang.Exception ie) {
            logger.logMemoryError(toString(), 0);
        }
	}


    /**
     * Copy of the recorded leads with the baseline taken out for the second averaging pass: the
     * level 60 ms before each beat (in the PR segment) is joined linearly from beat to beat and
     * subtracted. Null when the first pass averaged no beat.
     */
    private Waveform deriveLeads(Waveform cwAcq, PitchTracker2 tracker, LeadBuffer beats) {
        if (tracker.getFrameCount() == 0) {
            return null;
        }
        // Keeps only the channels present in cwAcq, in CHANNEL_ORDER order; n counts them and
        // sizes the copy.
        Channel[] order = new Channel[CHANNEL_ORDER.length];
        int n = 0;
        for (int i = 0; i < CHANNEL_ORDER.length; i++) {
            if (cwAcq.hasChannel(CHANNEL_ORDER[i])) {
                order[n++] = CHANNEL_ORDER[i];
            }
        }
        int length = cwAcq.getSampleCount();
        Waveform cd = new Waveform(n, order, length, cwAcq.getSampleRate(), cwAcq.getGain());
        // 60 ms in samples, e.g. 30 at 500 samples per second; each anchor is taken this far
        // before its beat.
        int iso = scaleValue(60, cwAcq.getSampleRate(), 1000);
        for (int c = 0; c < n; c++) {
            short[] src = cwAcq.getSamples(order[c]);
            short[] dst = cd.getSamples(order[c]);
            int from = 0;
            int level = 0;
            // Runs one step past the last beat so the stretch after the last anchor is handled,
            // with to set to the signal length.
            for (int i = 0; i <= beats.getCount(); i++) {
                int to = (i < beats.getCount()) ? scaleValue((int) beats.getEntryValue(i), cwAcq.getSampleRate(), 1000) - iso : length;
                // Empty or out-of-range stretches and noise beats are passed over without moving
                // from, so the next stretch spans them and the line bridges the skipped beat.
                if (to <= from || to > length || beats.getType(i) == AnnotationCode.CC_NOISE) {
                    continue;
                }
                // There is no sample at the signal end, so the last stretch keeps the previous
                // level and is shifted by a constant.
                int next = (to < length) ? src[to] : level;
                // On the first stretch, which starts at sample 0, the line starts flat at the
                // first anchor level, so samples before the first beat are shifted by that
                // constant.
                if (from == 0) {
                    level = next;
                }
                for (int k = from; k < to; k++) {
                    // Linear join from level at from to next at to, with integer division
                    // truncating toward zero: from 0, to 100, level 10, next 30 gives 20
                    // subtracted at k 50. A difference outside the short range wraps in the cast.
                    dst[k] = (short) (src[k] - (level + (next - level) * (k - from) / (to - from)));
                }
                from = to;
                level = next;
            }
        }
        return cd;
    }

    /**
     * Puts the lead and sample array of each present channel, in CHANNEL_ORDER order, into lt and
     * paw and leaves the count in acnt[0]; with assertions off, channels past limit are not
     * stored. Then classifies the set: X, Y and Z present gives BIPXYZ, all of I, II and V1 to V6
     * gives STANDARD, each logged when the total channel count is not 3 or 8 respectively, and
     * anything else gives HOLTER.
     */
    private LeadType selectLeads(Waveform cwave, short[][] paw, int limit, Lead[] lt, int[] acnt) {
        assert acnt != null;
        acnt[0] = 0;
        int i = 0;
        while (i < CHANNEL_ORDER.length) {
    		if (!cwave.hasChannel(CHANNEL_ORDER[i])) {
    			i++;
    			continue;
    		}
            if (acnt[0] < limit) {
                if (CHANNEL_ORDER[i] == Channel.CHAN_I) {
                    lt[acnt[0]] = Lead.LEAD_I;
                } else if (CHANNEL_ORDER[i] == Channel.CHAN_II) {
                    lt[acnt[0]] = Lead.LEAD_II;
                } else if (CHANNEL_ORDER[i] == Channel.CHAN_V1) {
                    lt[acnt[0]] = Lead.LEAD_V1;
                } else if (CHANNEL_ORDER[i] == Channel.CHAN_V2) {
                    lt[acnt[0]] = Lead.LEAD_V2;
                } else if (CHANNEL_ORDER[i] == Channel.CHAN_V3) {
                    lt[acnt[0]] = Lead.LEAD_V3;
                } else if (CHANNEL_ORDER[i] == Channel.CHAN_V4) {
                    lt[acnt[0]] = Lead.LEAD_V4;
                } else if (CHANNEL_ORDER[i] == Channel.CHAN_V5) {
                    lt[acnt[0]] = Lead.LEAD_V5;
                } else if (CHANNEL_ORDER[i] == Channel.CHAN_V6) {
                    lt[acnt[0]] = Lead.LEAD_V6;
                } else if (CHANNEL_ORDER[i] == Channel.CHAN_X) {
                    lt[acnt[0]] = Lead.LEAD_X;
                } else if (CHANNEL_ORDER[i] == Channel.CHAN_Y) {
                    lt[acnt[0]] = Lead.LEAD_Y;
                } else if (CHANNEL_ORDER[i] == Channel.CHAN_Z) {
                    lt[acnt[0]] = Lead.LEAD_Z;
                } else if (CHANNEL_ORDER[i] == Channel.CHAN_HC1) {
                    lt[acnt[0]] = Lead.LEAD_HC1;
                } else if (CHANNEL_ORDER[i] == Channel.CHAN_HC2) {
                    lt[acnt[0]] = Lead.LEAD_HC2;
                } else if (CHANNEL_ORDER[i] == Channel.CHAN_HC3) {
                    lt[acnt[0]] = Lead.LEAD_HC3;
                } else {
                    assert false;
                }
                paw[acnt[0]] = cwave.getSamples(CHANNEL_ORDER[i]);
                acnt[0] = acnt[0] + 1;
            } else {
                assert false;
            }
            i++;
        }
        // XYZ is tested first, so a recording holding both the XYZ and the standard channels is
        // classed as BIPXYZ.
        if (cwave.hasChannel(Channel.CHAN_X) && cwave.hasChannel(Channel.CHAN_Y) && cwave.hasChannel(Channel.CHAN_Z)) {
            if (cwave.getChannelCount() != 3) {
                logger.logOemError("Measurement", 2, "Invalid Channel Count (XYZ)");
            }
            return LeadType.LEADTYP_BIPXYZ;
        }
        if (cwave.hasChannel(Channel.CHAN_I) && cwave.hasChannel(Channel.CHAN_II) && cwave.hasChannel(Channel.CHAN_V1) && cwave.hasChannel(Channel.CHAN_V2) && cwave.hasChannel(Channel.CHAN_V3) && cwave.hasChannel(Channel.CHAN_V4) && cwave.hasChannel(Channel.CHAN_V5) && cwave.hasChannel(Channel.CHAN_V6)) {
            if (cwave.getChannelCount() != 8) {
                logger.logOemError("Measurement", 3, "Invalid Channel Count (STD)");
            }
            return LeadType.LEADTYP_STANDARD;
        }
        return LeadType.LEADTYP_HOLTER;
    }

    /**
     * Records on every beat of the second pass its QRS amplitude, which LeadBuffer writes with the
     * annotation: the largest peak-to-peak value in uV over the leads of wave from 60 ms before the
     * beat to the QRS duration of the averaged beat (measures) after it. Nothing without wave.
     */
    private void recordSecondary(Waveform wave, LeadSet measures, LeadBuffer beats) {
        if (wave == null) {
            return;
        }
        int beg = scaleValue(60, wave.getSampleRate(), 1000);
        int qrs = scaleValue(measures.getHeader().getQrsDuration(), wave.getSampleRate(), 1000);
        for (int i = 0; i < beats.getCount(); i++) {
            int k = scaleValue((int) beats.getEntryValue(i), wave.getSampleRate(), 1000);
            // Skips noise beats and beats whose window from k minus beg to k plus qrs would leave
            // the sample array.
            if (beats.getType(i) == AnnotationCode.CC_NOISE || k < beg || k + qrs >= wave.getSampleCount()) {
                continue;
            }
            int size = 0;
            for (int c = 0; c < CHANNEL_ORDER.length; c++) {
                if (!wave.hasChannel(CHANNEL_ORDER[c])) {
                    continue;
                }
                short[] p = wave.getSamples(CHANNEL_ORDER[c]);
                int min = p[k];
                int max = p[k];
                for (int t = k - beg; t <= k + qrs; t++) {
                    min = Math.min(min, p[t]);
                    max = Math.max(max, p[t]);
                }
                // size keeps the largest peak-to-peak span over all present leads.
                size = Math.max(size, max - min);
            }
            // Raw units times gain over 1000, capped at Short.MAX_VALUE before the cast: a span of
            // 400 with gain 2500 gives 1000.
            beats.entries[i].setAmplitude((short) Math.min(Short.MAX_VALUE, scaleValue(size, wave.getGain(), 1000)));
        }
    }

    /**
     * num times p0 over p1 in long arithmetic, truncated toward zero. Called as (ms, rate, 1000)
     * to get samples and as (samples, 1000, rate) to get milliseconds: 250 ms at 500 per second is
     * 125 samples, and 125 samples back is 250 ms.
     */
    int scaleValue(int num, int p0, int p1) {
        return (int) ((((long)num) * ((long)p0)) / ((long)p1));
    }

    /**
     * Returns false when acq or beats is null or the averaging passes throw; returns true
     * otherwise, also when the tracker yields no bytes or the boundary analysis throws, which is
     * only logged. measures and beats are changed in place.
     */
    public boolean measureEpisode(Waveform acq, long subr, LeadSet measures, LeadBuffer beats) {
        assert logger != null;
        assert subr > 0;
        try {
            if (acq == null || beats == null) {
                logger.logOemError("Measurement", 4, "acq null");
                return false;
            }
            LeadType mpt;
            // Each lead row takes sub samples, so sub must stay at or below 256, i.e. getSampleRate()
            // up to 1280. Eight leads fit in the sixteen rows.
            long[][] amp = new long[16][256];
            short[][] paw = new short[8][];
            Lead[] lt = new Lead[8];
            // acnt[0] receives the lead count from selectLeads and lag[0] the lag set by
            // estimateLag.
            int[] acnt = new int[2];
            int[] lag = new int[2];
            // paw and lt hold eight slots, so at most eight leads are stored.
            mpt = selectLeads(acq, paw, paw.length, lt, acnt);
            Waveform cd;
            byte[] h;
            try {
                PitchTracker2 tracker = new PitchTracker2(mpt, 12, acq.getSampleRate(), acq.getSampleRate(), acq.getGain(), 0, acnt[0], lt, (int) subr, logger);
                // With getSampleRate() 500 these are 30, 100 and 200 samples.
                int beg = scaleValue(60, acq.getSampleRate(), 1000);
                int sub = scaleValue(200, acq.getSampleRate(), 1000);
                int seg = scaleValue(400, acq.getSampleRate(), 1000);
                tracker.reset2();
                int rcnt = beats.getCount();
                int k = 0;
                int i = 0;
                while (i < rcnt) {
                    // Beats at 400 ms or earlier are skipped; for an unshifted beat this keeps k
                    // at or above seg, so the frame start k minus seg is not negative.
                    if (beats.getEntryValue(i) > 400) {
                        k = scaleValue((int) beats.getEntryValue(i), acq.getSampleRate(), 1000);
                        // The copied window of sub samples starting at k minus beg must end inside
                        // the recording.
                        if (k - beg + sub > acq.getSampleCount()) {
                            i++;
                            continue;
                        }
                        int q = 0;
                        // Copies, for each lead, the 200 ms starting 60 ms before the beat into
                        // row q of amp, the input that estimateLag compares with the average.
                        while (q < acnt[0]) {
                            long[] d = amp[q];
                            int w = 0;
                            short[] p = paw[q];
                            int t = k - beg;
                            while (w < sub) {
                                d[w] = p[t];
                                w++;
                                t++;
                            }
                            q++;
                        }
                        // The first accepted beat keeps its position; later beats are moved onto
                        // the average beat and then checked against their neighbours.
                        if (tracker.getFrameCount() > 0) {
                            if (tracker.estimateLag(amp, beg, sub, lag)) {
                                // The lag is applied only when estimateLag reports success;
                                // otherwise the beat keeps its position.
                                k -= lag[0];
                            }
                            // a beat that would come within 100 ms of a neighbour is left out
                            if ((i > 0 && ((int) beats.getEntryValue(i - 1)) + 100 >= scaleValue(k, 1000, acq.getSampleRate()))
                                    || (i + 1 < rcnt && ((int) beats.getEntryValue(i + 1)) <= scaleValue(k, 1000, acq.getSampleRate()) + 100)) {
                                i++;
                                continue;
                            }
                            // The corrected position goes back into beats in milliseconds, so the
                            // following neighbour checks and the second pass use it.
                            beats.setEntryValue(i, scaleValue(k, 1000, acq.getSampleRate()));
                        }
                        assert k >= seg;
                        // Each frame starts 400 ms before the beat; the flag passed is true only
                        // for CC_NORM beats.
                        tracker.processFrame(paw, k - seg, beats, i, beats.getType(i) == AnnotationCode.CC_NORM, false);
                    }
                    i++;
                }
                // Only the standard lead set gets the baseline-corrected second pass; for other
                // sets cd stays null.
                if (mpt == LeadType.LEADTYP_STANDARD) {
                    cd = deriveLeads(acq, tracker, beats);
                    if (cd != null) {
                        // Reselecting from cd points paw at the corrected samples in the same lead
                        // order, and the tracker is reset so the second average starts empty.
                        mpt = selectLeads(cd, paw, paw.length, lt, acnt);
                        tracker.reset2();
                        rcnt = beats.getCount();
                        i = 0;
                        // The second pass reuses the positions written back by the first and does
                        // no lag, window or neighbour check, so every beat later than 400 ms is
                        // added.
                        while (i < rcnt) {
                            if (beats.getEntryValue(i) > 400) {
                                k = scaleValue((int) beats.getEntryValue(i), cd.getSampleRate(), 1000);
                                assert k >= seg;
                                tracker.processFrame(paw, k - seg, beats, i, beats.getType(i) == AnnotationCode.CC_NORM, false);
                            }
                            i++;
                        }
                    }
                } else {
                    cd = null;
                }
                h = tracker.getBytes();
            } catch (java.lang.Exception ie) {
                logger.logMemoryError(toString(), 0);
                return false;
            }
            // No bytes from the tracker means nothing to measure; this still counts as success and
            // measures is left unchanged.
            if (h == null) {
                return true;
            }
            try {
                WaveBoundariesRunner vf = new WaveBoundariesRunner();
                measures.read(h, 0);
                vf.analyze(measures, logger);
                if (mpt == LeadType.LEADTYP_STANDARD) {
                    // cd is null when deriveLeads found no averaged beat, and recordSecondary then
                    // does nothing.
                    recordSecondary(cd, measures, beats);
                }
                return true;
            } catch (java.lang.Exception ie) {
                logger.logMemoryError(toString(), 0);
                return true;
            }
        } catch (java.lang.Exception ie2) {
            logger.logFailure("QrsraDllServer::MeasureEpisode");
            return false;
        }
    }
}
