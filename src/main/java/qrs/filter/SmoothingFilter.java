package qrs.filter;

import utility.Logger.CardiologyLogger;

public class SmoothingFilter
{

    public SmoothingFilter(double cutoffFrequency, int sampleRate, int numberOfBits, int minimumCount, CardiologyLogger logger) {
    }

    /**
     * Always reports zero, so adding it to a delay total changes nothing.
     */
    public int getDelay() {
        return 0;
    }

    public void filter(int numberOfChannels, int[] samples) {}
}
