/*
 * Keeps a running sum over the last windowLength samples, so each addSample returns their integer
 * mean; prime fills the window with one value first, and after it the mean equals that value.
 */
package app.core;

public class MovingAverage extends RatioScaler
{
   private int window[] = new int[512];
   private int windowLength;
   private int sum;

   public MovingAverage(int sampleIntervalMilliseconds,
                        int averageWindowMilliseconds,
                        int outputHalfRangeCounts)
   {
      super(outputHalfRangeCounts);
      int i;
      for (i = 0; i < window.length; ++i)
      {
         this.window[i] = 0;
      }
      // Integer division: 10 ms samples over a 105 ms window give 10 slots.
      this.windowLength = averageWindowMilliseconds / sampleIntervalMilliseconds;
      assert (windowLength > 0);
      assert (windowLength < window.length);
      this.sum = 0;
      this.scale = outputHalfRangeCounts;
   }
   public void prime(int seed)
   {
      int i;

      for (i = 0; i < windowLength; i++)
      {
         addSample(seed);
      }
   }
   public int addSample(int value)
   {
      int i;
      // Slot windowLength-1 holds the sample about to fall out, so it leaves the sum before the
      // shift overwrites it.
      sum -= window[windowLength - 1];
      sum += value;
      for (i = windowLength - 1; i > 0; i--)
      {
         window[i] = window[i - 1];
      }
      window[i] = value;
      return sum / windowLength;
   }
}
