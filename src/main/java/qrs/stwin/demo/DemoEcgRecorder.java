/*
 * Builds a synthetic eight-lead ECG with no hardware behind it. The constructor sums five Gaussian
 * waves into one 200-sample beat per lead, connect anchors a clock, and readFrame plays that beat
 * in a loop, sleeping until each sample is due. The stream and disconnect calls do nothing, so
 * connect must come before readFrame: it resets both the clock and the sample counter.
 */
package qrs.stwin.demo;

import app.core.PlatformAdapter;
import qrs.ecg.AbstractReader;

/**
 * Demo recorder: makes an eight-lead resting ECG (I, II, V1 to V6) of 72 beats per minute itself,
 * at 240 samples per second paced in real time, with the beat flag on the sample of each R wave.
 * Samples are in units of 2.44 uV (2440 nV), the resolution the acquisition assumes.
 */
public class DemoEcgRecorder extends AbstractReader {
    static final int RATE = 240;
    /**
     * Samples between beats: 200 at 240 per second is 72 beats per minute.
     */
    static final int BEAT_PERIOD = 200;
    /**
     * Wave centres and widths in seconds from the start of a beat: P, Q, R, S and T.
     */
    static final double[] CENTRES = {0.100, 0.205, 0.220, 0.235, 0.450};
    static final double[] WIDTHS = {0.025, 0.008, 0.010, 0.010, 0.045};
    /**
     * Wave amplitudes in mV per lead (P, Q, R, S, T), in the order I, II, V1 to V6.
     */
    static final double[][] AMPLITUDES = {
            {0.10, -0.05, 0.70, -0.10, 0.20},
            {0.15, -0.05, 1.20, -0.20, 0.30},
            {0.08, 0.00, 0.25, -0.90, -0.10},
            {0.10, 0.00, 0.50, -1.20, 0.40},
            {0.10, -0.03, 0.90, -0.70, 0.45},
            {0.10, -0.05, 1.40, -0.40, 0.45},
            {0.10, -0.07, 1.30, -0.20, 0.35},
            {0.10, -0.07, 1.00, -0.10, 0.25}};
    /**
     * One mV in counts of 2.44 uV: 1000000 / 2440 is about 409.8, so a 1.0 mV wave peaks near 410
     * counts.
     */
    static final double COUNTS_PER_MV = 1000000.0 / 2440.0;

    private final int[][] beat = new int[8][BEAT_PERIOD];
    /**
     * Sample index of the R-wave centre inside a beat: 0.220 s × 240 = 52.8, rounded to 53.
     */
    private final int rPeak = (int) Math.round(CENTRES[2] * RATE);
    private long startTime = 0;
    private long sampleCount = 0;

    public DemoEcgRecorder(PlatformAdapter driver) {
        super(driver);
        for (int lead = 0; lead < 8; lead++) {
            for (int n = 0; n < BEAT_PERIOD; n++) {
                double t = (double) n / RATE;
                double mv = 0;
                for (int w = 0; w < CENTRES.length; w++) {
                    // Distance from the wave centre in widths. The P wave sits 4 widths after the
                    // beat's start, where exp(-8) is about 0.0003 of its amplitude, and the T wave
                    // ends far sooner than the beat does. The beat therefore begins and ends near
                    // zero, and looping it leaves no visible step.
                    double d = (t - CENTRES[w]) / WIDTHS[w];
                    mv += AMPLITUDES[lead][w] * Math.exp(-0.5 * d * d);
                }
                beat[lead][n] = (int) Math.round(mv * COUNTS_PER_MV);
            }
        }
    }

    /**
     * There is nothing to connect to; the signal starts now.
     */
    @Override
    public boolean connect(String address) {
        startTime = System.nanoTime();
        sampleCount = 0;
        return true;
    }

    /**
     * Waits until the next sample is due and gives it.
     */
    @Override
    public boolean readFrame(int[] samples, boolean[] beatFlag, boolean[] pace) {
        // The due time counts from startTime, not from the last return. After a late frame, the
        // following frames come without sleeping until the stream catches up, so drift never
        // builds up.
        long due = startTime + sampleCount * 1000000000L / RATE;
        long wait = due - System.nanoTime();
        if (wait > 0) {
            try {
                // Splits the wait into whole milliseconds and leftover nanoseconds below 1000000,
                // the form Thread.sleep takes.
                Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
            } catch (InterruptedException e) {
                // An interrupt ends the stream without counting the frame.
                return false;
            }
        }
        // Position inside the looped beat; frame 253 plays sample 53, the R wave of the second
        // beat.
        int n = (int) (sampleCount % BEAT_PERIOD);
        for (int lead = 0; lead < 8; lead++) {
            samples[lead] = beat[lead][n];
        }
        beatFlag[0] = n == rPeak;
        pace[0] = false;
        sampleCount++;
        return true;
    }

    @Override
    public boolean startStream() {
        return true;
    }

    @Override
    public boolean stopStream() {
        return true;
    }

    @Override
    public void disconnect() {
    }

    @Override
    public String getSerial() {
        return "DEMO";
    }

    @Override
    public String getModel() {
        return "Demo ECG Recorder";
    }

    @Override
    public int getSampleRate() {
        return RATE;
    }

    /**
     * The demo makes no report of its own, so the record is kept as the licence level allows.
     */
    @Override
    public boolean isComplete() {
        return false;
    }
}
