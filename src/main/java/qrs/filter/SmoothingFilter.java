package qrs.filter;

import app.core.MovingAverage;
import utility.Logger.CardiologyLogger;

/**
 * Block smoother for artifact modes S and M: each channel is averaged over one period of the
 * cutoff frequency (28 ms at 35 Hz, 200 ms at 5 Hz). QrsFilter passes the channel count as
 * sampleRate and the sample rate as numberOfBits.
 */
public class SmoothingFilter
{
    private MovingAverage[] stages;
    private boolean primed = false;

    public SmoothingFilter(double cutoffFrequency, int sampleRate, int numberOfBits, int minimumCount, CardiologyLogger logger) {
        stages = new MovingAverage[sampleRate];
        for (int i = 0; i < stages.length; i++)
            stages[i] = new MovingAverage(1000 / numberOfBits, (int) (1000.0 / cutoffFrequency), 32768);
    }

    /**
     * Always reports zero, so adding it to a delay total changes nothing.
     */
    public int getDelay() {
        return 0;
    }

    /**
     * Smooths one frame in place, samples[i] through channel i's average. The first frame fills
     * every window, so the output starts at the signal level instead of rising from zero.
     */
    public void filter(int numberOfChannels, int[] samples) {
        for (int i = 0; i < numberOfChannels; i++) {
            if (!primed)
                stages[i].prime(samples[i]);
            samples[i] = stages[i].addSample(samples[i]);
        }
        primed = true;
    }
}
