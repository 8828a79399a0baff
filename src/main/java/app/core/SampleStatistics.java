package app.core;

/**
 * Collects samples and computes mean, minimum, maximum and
 * standard deviation over all of them.
 * Buffer is expanded whenever it fills.
 */
public class SampleStatistics {
  /**
   * Multiplies a scale by the ratio of two integers.
   * Used to calculate the mean from the sum of samples and their count.
   * @param scale The factor applied to the ratio.
   * @param numerator The numerator of the ratio.
   * @param denominator The denominator of the ratio.
   * @return The scaled ratio, truncated to an integer.
   */
  private int scaleRatio(int scale, int numerator, int denominator) {
    // Multiplies in double so scale times numerator cannot overflow int. The cast truncates toward
    // zero: scale 1, numerator -7, denominator 2 gives -3.
    return (int)((double)scale * numerator / denominator);
  }

  /**
   * Calculates statistical parameters, standard deviation, mean,
   * minimum, and maximum.
   * Recalculation occurs only if flag is set, which happens when a new
   * sample is added.
   * Used and assumes that standard deviation calculation includes
   * entire sample set.
   */
  private void recomputeStats() {
    // Statistics are recomputed lazily, only after a sample was added. Once the buffer has been
    // dropped, the last computed values are kept.
    if (dirty && samples != null) {
      if (count > 0) {
        // The running sum is an int, so the total of all samples must stay within int range.
        int sum = 0;

        for (int n = 0; n < count; n++) {
          sum += samples[n];
        }

        // Integer mean, truncated: samples 1, 2 and 2 give 5 / 3 = 1.
        mean = scaleRatio(1, sum, count);

        min = Integer.MAX_VALUE;
        // Each extreme starts at the opposite end of the range so the first sample replaces both.
        // -Integer.MAX_VALUE is one above Integer.MIN_VALUE.
        max = -min;

        double totalDeviation = 0;

        for (int n = 0; n < count; n++) {
          max = samples[n] > max ? samples[n] : max;
          min = samples[n] < min ? samples[n] : min;
          // Deviations are taken from the truncated integer mean, not the exact one.
          double instantDeviation = (samples[n] - mean);
          totalDeviation += (instantDeviation * instantDeviation);
        }

        // Sample standard deviation divides by count - 1. A single sample gives 0 rather than
        // dividing by zero.
        if (count > 1) {
          stdDev = Math.sqrt(totalDeviation / (count - 1));
        } else {
          stdDev = 0.0;
        }
      } else {
        // With no samples, mean and stdDev are zero and min and max keep their earlier values.
        mean = 0;
        stdDev = 0.0;
      }

      dirty = false;
    }
  }

  /**
   * Returns the standard deviation.
   * @return The standard deviation.
   */
  public double getStdDev() {
    recomputeStats();
    return stdDev;
  }

  /**
   * Adds a sample.
   * Uses a buffer in which samples are collected.
   * Buffer is increased by 10000 samples each time it fills.
   * @param sample The sample to add.
   */
  public void addSample(int sample) {
    if (samples != null) {
      assert count < capacity;
      dirty = true;
      samples[count] = sample;
      count++;

      // Grows as soon as the last slot fills, so the next add always has room. For example,
      // capacity 10000 becomes 20000 and the 10000 samples are copied across.
      if (count >= capacity) {
        capacity += 10000;
        try {
          int[] expandSamples = new int[capacity];

          for (int n = 0; n < count; n++) {
            expandSamples[n] = samples[n];
          }

          samples = expandSamples;
        } catch (Exception e) {
          assert (false);
          samples = null;
        }
      }
    } else {
      assert (false);
    }
  }

  int mean,   /**< Mean value of all samples in current set. */
      min,    /**< Minimum value of all samples in current set. */
      max;    /**< Maximum value of all samples in current set. */
  double stdDev;   /**< Standard deviation of all samples in current set. */
  int count,  /**< Current buffered sample count. */
      capacity;     /**< Total number of samples buffer can hold. */
  int[] samples;  /**< Buffer holding all samples. */
  boolean dirty; /**< Flag indicating whether buffer has changed since
     last calculation of statistics. */

  /**
   * Constructor.
   * Initializes all members and allocates an initial sample buffer
   * of 10000 samples.
   */
  public SampleStatistics() {
    count = 0;
    // Initial capacity of 10000 samples.
    capacity = 5 * 2000;
    samples = new int[capacity];
    min = 0;
    max = 0;
    // Starts dirty so the first getStdDev call computes the empty-set values.
    dirty = true;
  }
}
