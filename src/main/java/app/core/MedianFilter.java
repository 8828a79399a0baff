package app.core;

/**
 * Running median over windowSize samples. Each call returns the sample from halfWindow calls
 * earlier minus the current window median, so the median is centred on the sample it is subtracted
 * from.
 */
public class MedianFilter extends RatioScaler
{
   private int windowSize;
   private int history[] = new int[1024];
   private int sorted[] = new int[1024];
   private int output[] = new int[512];
   private int halfWindow;
   private int historyIndex;
   private int historyStart;
   private int historyEnd;
   private int sortedStart;
   private int sortedEnd;
   private int medianIndex;
   private int equivalentIndex;
   private int outputIndex;
   private int outputStart;
   private int outputEnd;
   private int warmupCount;
   private int minValue;
   private int maxValue;

   public MedianFilter(int sampleIntervalMilliseconds,int windowSizeMilliseconds,
                       int outputHalfRangeCounts, int inputHalfRangeCounts, int halfRangeCounts)
   {
      super(outputHalfRangeCounts);
      this.windowSize = scaleRound(sampleIntervalMilliseconds, windowSizeMilliseconds,
                                   1000);
      // history and sorted hold at most 1024 samples, and output needs halfWindow slots (at most
      // 512), which this cap keeps.
      if (this.windowSize > history.length)
      {
         this.windowSize = history.length;
         assert (false);
      }
      this.minValue = inputHalfRangeCounts;
      this.maxValue = halfRangeCounts;
      assert (scale < 0);

      // Example: windowSize 9 gives halfWindow 4, the median at sorted[4] and equivalentIndex 2, a
      // quarter of the way up the sorted window.
      this.halfWindow = this.windowSize / 2;

      this.historyStart = 0;
      this.historyEnd = this.windowSize;

      this.sortedStart = 0;
      this.sortedEnd = this.windowSize;
      this.medianIndex = this.halfWindow;
      this.equivalentIndex = this.halfWindow / 2;

      this.outputStart = 0;
      this.outputEnd = this.halfWindow;
      reset();
   }

   public int filter(int value)
   {
      int frontier;
      int oldest = history[historyIndex];
      int oldValue;
      int removed;
      int result;
      int i;

      //
      // Replace the oldest recorded datum with this new one.
      //
      history[historyIndex] = value;
      historyIndex++;
      if (historyIndex >= historyEnd)
      {
         historyIndex = historyStart;
      }

      //
      // Find out which index the oldest value was recorded at in the list of
      // sorted values so that we can replace it with the new one.
      //
      frontier = sortedStart + halfWindow;
      // sorted always holds the same values as history in ascending order (both start all zero),
      // so oldest is guaranteed to be present. The search starts mid-window with a halving step
      // that stops shrinking at 1, after which it walks one slot at a time.
      i = Math.max(1, halfWindow / 2);
      while (sorted[frontier] != oldest)
      {
         if (sorted[frontier] < oldest)
         {
            frontier += i;
         }
         else
         {
            frontier -= i;
         }
         if (i > 1)
         {
            i /= 2;
         }

      }

      assert (frontier < sortedEnd);

      //
      // Replace the sorted datum corresponding to the oldest value originally
      // recorded with the new value, then slot the new value into the correct
      // part of the sorted datum so the set stays in ascending order.
      //
      if ((frontier > sortedStart) && (value < sorted[frontier - 1]))
      {
         // The single changed slot moves by adjacent swaps until order is restored, at most
         // windowSize steps.
         sorted[frontier] = value;
         while ((frontier > sortedStart) && (sorted[frontier] < sorted[frontier - 1]))
         {
            removed = sorted[frontier];
            sorted[frontier] = sorted[frontier - 1];
            sorted[frontier - 1] = removed;
            frontier--;
         }
      }
      else if ((frontier < sortedEnd - 1) && (value > sorted[frontier + 1]))
      {
         sorted[frontier] = value;
         while ((frontier < sortedEnd - 1) && (sorted[frontier] > sorted[frontier + 1]))
         {
            removed = sorted[frontier];
            sorted[frontier] = sorted[frontier + 1];
            sorted[frontier + 1] = removed;
            frontier++;
         }
      }
      else
      {
         sorted[frontier] = value;
      }

      //
      // Get the oldest delayed input value, replace it with the current input
      //
      oldValue = output[outputIndex];
      // output is a delay line of halfWindow slots, so oldValue is the input from halfWindow calls
      // ago.
      output[outputIndex] = value;
      outputIndex++;
      if (outputIndex >= outputEnd)
      {
         outputIndex = outputStart;
      }

      //
      // Once we're primed, subtract the median from the delayed input;
      // until then the result is the scale value.
      //
      if (warmupCount > 0)
      {
         // The first halfWindow calls return scale while the delay line fills.
         warmupCount--;
         result = scale;
      }
      else if (oldValue == scale)
      {
         // scale is asserted negative and acts as a marker. A delayed sample or lower-quarter
         // value equal to it passes the marker through.
         result = scale;
      }
      else if (sorted[equivalentIndex] == scale)
      {
         result = scale;
      }
      else if (oldValue <= minValue)
      {
         // Delayed samples at or beyond the limits return the limit itself, not a difference.
         result = minValue;
      }
      else if (oldValue >= maxValue)
      {
         result = maxValue;
      }
      else
      {
         result = oldValue - sorted[medianIndex];
      }
      return result;
   }

   /**
    * Zeroes the whole arrays, not only the active window, so history and sorted agree again, then
    * restarts the warm-up.
    */
   public void reset()
   {
      int i;

      warmupCount = halfWindow;
      historyIndex = historyStart;
      for (i = 0; i < history.length; i++)
      {
         history[i] = 0;
      }
      for (i = 0; i < sorted.length; i++)
      {
         sorted[i] = 0;
      }
      outputIndex = outputStart;
      for (i = 0; i < output.length; i++)
      {
         output[i] = 0;
      }
   }
}
