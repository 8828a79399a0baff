package app.core;

import app.wire.DisabledCheck;

public abstract class RatioScaler {

    protected int scale;
    protected DisabledCheck detector;

    public RatioScaler(int screenResolution) {
        scale = screenResolution;
        try {
            this.detector = new DisabledCheck();
            // detector stays null when unsupported or when its constructor throws; subclasses
            // check for null.
            if (!detector.isSupported()) {
                detector = null;
            }
        }
        catch (Exception e) {
            detector = null;
        }
    }

    /**
     * Scales a value by numerator / denominator and rounds to the
     * nearest integer, all to get (value * n) / d.
     * Throws no exception.
     */
    protected int scaleRound(int value, int numerator, int denominator) {
        // Adding .5 before truncation rounds halves up for positive results: 7 * 2 / 4 = 3.5 gives
        // 4, while -3.5 gives -3.
        return (int) (((double) value * numerator) / denominator + .5);
    }
}
