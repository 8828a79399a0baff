package qrs.detect;

import app.core.LoggedComponent;
import app.core.PlatformAdapter;
import beat.detect.BeatSegmentDetector;
import qrs.ecg.Annotation;
import qrs.ecg.AnnotationCode;
import qrs.ecg.Channel;
import qrs.ecg.EcgCodec;
import qrs.ecg.EventType;
import qrs.ecg.LeadBuffer;
import qrs.ecg.MeasurementConfig;
import qrs.ecg.RecordBuilder;
import qrs.ecg.RegistryConfig;
import qrs.ecg.Waveform;

public class BeatDetector extends LoggedComponent {

    private static long maxDurationMs = 60000L;
    private static int maxSamples = 1000;
    private static int minRate = 80;
    private static int windowMs = 30000;
    private static int minBeats = 5;
    private static char maxChar = 255;
    private static int minCount = 10;

    public BeatDetector(PlatformAdapter adapter) {
        super(adapter);
    }

    /**
     * Multiplies in double so value * mul cannot overflow int before the division; the result is
     * truncated toward zero.
     */
    private int scaleProduct(int value, int mul, int div) {
        double product = (double) value * mul / (double) div;
        return (int) product;
    }

    /**
     * Returns true only when the segment detector reports a segment; any exception is logged and
     * gives false.
     */
    private boolean runBeatDetection(Waveform waveform, LeadBuffer leadBuffer, MeasurementConfig config, char[] chars, long span) {
        boolean detected = false;
        assert logger != null;
        assert waveform != null;
        assert leadBuffer != null;
        assert config != null;
        try {
            BeatSegmentDetector segmentDetector = new BeatSegmentDetector(this);

            if (segmentDetector.detectSegment(waveform, leadBuffer, config.filterParams, config.outputParams)) {
                detected = true;
            }
        } catch (Exception exc) {
            logger.logExceptionMessage("QrsraDllServer::IdentifyBeats");
        }
        return detected;
    }

    public boolean detectBeats(Waveform waveform, LeadBuffer leadBuffer,
                               EcgCodec codec, MeasurementConfig config,
                               char[] chars, long span) {
        int[] temp = null;
        assert logger != null;
        logger.trace("Start Detect Beats");

        boolean result = false;
        // Any of these null logs an error and returns false without running detection; codec may
        // be null, which only skips the spike buffer.
        if (waveform == null || leadBuffer == null || config == null) {
            logger.reportError("MeasureHolter", 0, "ad, as or cfg null");
        } else {
            if (config.detectorParams.filterEnabled && codec != null
                    && config.detectorParams.useSlope) {
                logger.trace("  Remove Spikes");

                long duration = config.detectorParams.maxValue - config.detectorParams.minValue;
                // Buffer length is duration * period / 1000, times 3, times codec.size(). For
                // example, 10000 ms with period 4 gives 40, then 120, then 240 ints for two codec
                // entries.
                int tmp = scaleProduct((int) duration, waveform.getSampleRate(), maxSamples);
                tmp *= 3;
                tmp *= codec.size();
                try {
                    // A zero or negative size leaves temp null, so the replace step is skipped.
                    if (tmp > 0) {
                        temp = new int[tmp];
                    }
                } catch (Exception e) {
                    logger.reportException(this.toString(), 0);
                    temp = null;
                }
            }

            // The buffer is cleared before every detection run, whether or not spike removal was
            // set up.
            leadBuffer.clear();

            result = runBeatDetection(waveform, leadBuffer , config, chars, span);

            if (temp != null) {
                logger.trace("  Replace Spikes");
            }
        }
        logger.trace("End Detect Beats");
        return result;
    }

    /**
     * Detects the P wave of every normal beat of lead1 on lead II: the largest deflection from
     * 300 ms to 80 ms before the beat, against the level at 80 ms, of at least 0.05 mV. Each one
     * is added to lead2 at its time in ms. A beat more than 20 % earlier than the median RR
     * interval that has a P wave is marked as an atrial premature beat.
     */
    public boolean detectPWaves(Waveform waveform, LeadBuffer lead1, LeadBuffer lead2, MeasurementConfig config) {
        assert logger != null;
        if (waveform == null || lead1 == null || lead2 == null || config == null) {
            logger.reportError("DetectPBeats", 0, "ad, as or cfg null");
            return false;
        }
        short[] samples = waveform.getSamples(Channel.CHAN_II);
        if (samples == null) {
            logger.reportError("DetectPBeats", 1, "lead II missing");
            return false;
        }
        int rate = waveform.getSampleRate();
        int count = lead1.getCount();
        int[] rr = new int[count];
        int n = 0;
        for (int i = 1; i < count; i++) {
            if (lead1.getType(i) == AnnotationCode.CC_NORM && lead1.getType(i - 1) == AnnotationCode.CC_NORM)
                rr[n++] = (int) (lead1.getEntryValue(i) - lead1.getEntryValue(i - 1));
        }
        java.util.Arrays.sort(rr, 0, n);
        int median = (n > 0) ? rr[n / 2] : 0;
        lead2.clear();
        for (int i = 0; i < count; i++) {
            if (lead1.getType(i) != AnnotationCode.CC_NORM)
                continue;
            long beat = lead1.getEntryValue(i);
            int start = scaleProduct((int) beat - 300, rate, maxSamples);
            int end = scaleProduct((int) beat - 80, rate, maxSamples);
            if (start < 0 || end >= samples.length)
                continue;
            int peak = start;
            int size = 0;
            for (int k = start; k < end; k++) {
                if (Math.abs(samples[k] - samples[end]) > size) {
                    size = Math.abs(samples[k] - samples[end]);
                    peak = k;
                }
            }
            if ((long) size * waveform.getGain() >= 50000L) { // gain is nV a count
                Annotation pWave = new Annotation();
                pWave.set(-1, scaleProduct(peak, maxSamples, rate));
                lead2.addEntry(pWave);
                if (i > 0 && (beat - lead1.getEntryValue(i - 1)) * 100 < median * 80L)
                    lead1.entries[i].setType(AnnotationCode.CC_APB);
            }
        }
        return true;
    }

    /**
     * Adds the episodes of the beats of lead1 to builder, with the limits of the interpretation
     * settings: a run of at least minBeats beats whose every RR interval gives a rate above the
     * tachycardia limit (ET_TACHY) or below the bradycardia limit (ET_BRADY), and each RR interval
     * longer than the pause limit (ET_PAUSE). A noise span or a pause ends a run.
     */
    public boolean detectEpisodes(LeadBuffer lead1, EcgCodec codec, RecordBuilder builder, MeasurementConfig config, Object opt, LeadBuffer lead2) {
        assert logger != null;
        if (lead1 == null || builder == null || config == null) {
            logger.reportError("DetectEpisodes", 0, "as, ep or cfg null");
            return false;
        }
        RegistryConfig registry = new RegistryConfig(this);
        long fast = registry.getTachyCardiaLimit() > 0 ? registry.getTachyCardiaLimit() : 100;
        long slow = registry.getBradyCardiaLimit() > 0 ? registry.getBradyCardiaLimit() : 60;
        long pause = registry.getPauseLimit() > 0 ? registry.getPauseLimit() : 1600;
        boolean result = true;
        int first = 0;
        int kind = 0; // of the run from beat first to beat i - 1: 1 fast, -1 slow, 0 none
        for (int i = 1; i <= lead1.getCount(); i++) {
            int next = 0;
            if (i < lead1.getCount() && lead1.getType(i) != AnnotationCode.CC_NOISE && lead1.getType(i - 1) != AnnotationCode.CC_NOISE) {
                long rr = lead1.getEntryValue(i) - lead1.getEntryValue(i - 1);
                if (rr > pause)
                    result &= builder.add(EventType.ET_PAUSE, lead1.getEntryValue(i - 1), lead1.getEntryValue(i));
                else
                    next = (rr * fast < 60000L) ? 1 : (rr * slow > 60000L) ? -1 : 0;
            }
            if (next != kind) {
                if (kind != 0 && i - first >= minBeats)
                    result &= builder.add(kind > 0 ? EventType.ET_TACHY : EventType.ET_BRADY, lead1.getEntryValue(first), lead1.getEntryValue(i - 1));
                kind = next;
                first = i - 1;
            }
        }
        return result;
    }
}
