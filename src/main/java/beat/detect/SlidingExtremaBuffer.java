/*
 * Turns a sample array into a window of signed peak swings: a spacing-wide span slides over the
 * samples, the rise or fall between its minimum and maximum is taken, and only the largest swing
 * of each run beyond threshold is kept, every other position being 0. fillWindow writes this into
 * output, whose index 0 stands for global sample baseIndex and which advances by half a window as
 * starts move forward. The min and max lookups then search output in local indexes, with toLocal
 * and toGlobal converting between the two, so fillWindow must run before they return anything
 * useful.
 */
package beat.detect;

import app.wire.NoopCodec;

public class SlidingExtremaBuffer {
   private short[] samples;
   private int windowLength;
   private int halfWindow;
   private int spacing;
   private int threshold;
   /**
    * Global index one past the last filled position; the next fill restarts at most 8 spacings
    * before it.
    */
   private int endIndex;
   /**
    * Global sample index held at output[0].
    */
   private int baseIndex;
   private short[] output;
   /**
    * When null, minIndex and maxIndex use their linear scans.
    */
   private NoopCodec extremaFinder;

   /**
    * index is local to output, not a global sample index.
    */
   public int valueAt(int index) {
      return this.output[index];
   }

   /**
    * Fills output from global start up to limit, capped at the window end, and returns the new
    * endIndex; with a null output nothing is computed and the old endIndex is returned.
    */
   public int fillWindow(int start, int limit) {
      assert start >= 0;

      assert limit >= 0;

      if(this.output != null) {
         // The window advances by halfWindow only once start is more than half a window plus 8
         // spacings past baseIndex; start is reset to the new base and may be moved forward just
         // below.
         if(start > this.baseIndex + this.halfWindow + this.spacing * 8) {
            // move the upper half of the window to the front
            int from = this.halfWindow;
            int to = 0;
            while(to < this.halfWindow) {
               this.output[to] = this.output[from];
               ++to;
               ++from;
            }

            this.baseIndex += this.halfWindow;
            start = this.baseIndex;
         }

         // Only the last 8 spacings before the previous end are recomputed. Example: spacing 10
         // and endIndex 500 turn a start of 300 into 420.
         if(start + this.spacing * 8 < this.endIndex) {
            start = this.endIndex - this.spacing * 8;
         }

         int pos = start - this.baseIndex;
         this.endIndex = this.baseIndex + this.windowLength;
         if(this.endIndex > limit) {
            this.endIndex = limit;
         }

         int end = this.spacing + start;
         int stop = this.endIndex;
         short previous = 0;
         int extremumPos = 0;
         boolean falling = false;
         boolean rising = false;
         while(end < stop) {
            this.output[pos] = 0;
            int minPos = this.minIndex(this.samples, start, end);
            int maxPos = this.maxIndex(this.samples, start, end);
            // signed swing: positive when the minimum comes before the maximum
            short swing;
            if(minPos < maxPos) {
               // The difference is clamped to the short range when it leaves it, as with 30000 -
               // (-30000).
               swing = (short)Math.min(this.samples[maxPos] - this.samples[minPos], Short.MAX_VALUE);
            } else {
               swing = (short)Math.max(this.samples[minPos] - this.samples[maxPos], Short.MIN_VALUE);
            }

            // Swings of at least threshold open or extend a rising run, swings of at most
            // -threshold a falling run, and anything between keeps the run open. previous holds
            // the run's largest swing and extremumPos its position; that value is written when the
            // direction flips or 4 spacings pass with no new extreme. Example, threshold 50: 60,
            // 80, 70, 20, -55 writes 80 at the second position and opens a falling run at the
            // fifth.
            if(swing - this.threshold >= 0) {
               if(falling) {
                  this.output[extremumPos] = previous;
                  falling = false;
               }

               if(!rising) {
                  extremumPos = pos;
                  rising = true;
               } else if(pos - extremumPos > this.spacing * 4) {
                  this.output[extremumPos] = previous;
                  extremumPos = pos;
               } else if(swing > previous) {
                  extremumPos = pos;
               } else {
                  swing = previous;
               }
            } else if(swing + this.threshold <= 0) {
               if(rising) {
                  this.output[extremumPos] = previous;
                  rising = false;
               }

               if(!falling) {
                  extremumPos = pos;
                  falling = true;
               } else if(pos - extremumPos > this.spacing * 4) {
                  this.output[extremumPos] = previous;
                  extremumPos = pos;
               } else if(swing < previous) {
                  extremumPos = pos;
               } else {
                  swing = previous;
               }
            } else {
               swing = previous;
            }

            ++start;
            ++pos;
            ++end;
            previous = swing;
         }

         // A run still open when the loop ends is not written in this pass, and positions past the
         // last full span are zeroed.
         while(pos < this.endIndex - this.baseIndex) {
            this.output[pos] = 0;
            ++pos;
         }
      }

      return this.endIndex;
   }

   /**
    * Returns the earliest index of the smallest value in [from, to), passing over Short.MIN_VALUE
    * after the first element; with extremaFinder present its countValleys result is returned
    * instead.
    */
   public int minIndex(short[] values, int from, int to) {
      assert values != null;

      assert from < to;

      if(this.extremaFinder != null) {
         from = this.extremaFinder.countValleys(values, from, to);
      } else {
         short min = values[from];

         for(int index = from + 1; index < to; ++index) {
            if(values[index] < min && values[index] != Short.MIN_VALUE) {
               min = values[index];
               from = index;
            }
         }
      }

      return from;
   }

   /**
    * Earliest index of the largest value, with no value skipped, or the countPeaks result when
    * extremaFinder is present.
    */
   public int maxIndex(short[] values, int from, int to) {
      assert values != null;

      assert from < to;

      if(this.extremaFinder != null) {
         from = this.extremaFinder.countPeaks(values, from, to);
      } else {
         short max = values[from];

         for(int index = from + 1; index < to; ++index) {
            if(values[index] > max) {
               max = values[index];
               from = index;
            }
         }
      }

      return from;
   }

   /**
    * Returns the array itself, so later fills change what the caller holds.
    */
   public short[] getOutput() {
      return this.output;
   }

   public int toLocal(int index) {
      assert this.output != null;

      assert index >= 0;

      assert this.baseIndex <= index;

      assert index - this.baseIndex <= this.windowLength;

      return index - this.baseIndex;
   }

   public int toGlobal(int index) {
      assert this.output != null;

      return this.baseIndex + index;
   }

   /**
    * center is global; the span runs radius either side, clamped to the window, with an exclusive
    * end, and the result is local. Example: baseIndex 1000, center 1050, radius 20 scans
    * output[30..69] when the window is longer than 70.
    */
   public int findMaxInRange(int center, int radius) {
      assert center >= 0;

      assert radius >= 0;

      assert this.output != null;

      int from;
      if(center > this.baseIndex + radius) {
         from = center - radius - this.baseIndex;
      } else {
         from = 0;
      }

      assert center + radius >= this.baseIndex;

      int to;
      if(center + radius - this.baseIndex < this.windowLength) {
         to = center + radius - this.baseIndex;
      } else {
         to = this.windowLength;
      }

      return this.maxIndex(this.output, from, to);
   }

   public int maxIndexBetween(int from, int to) {
      return this.maxIndex(this.output, from, to);
   }

   /**
    * center is local here and made global before the search.
    */
   public int findMaxAt(int center, int radius) {
      return this.findMaxInRange(this.baseIndex + center, radius);
   }

   public int findMinInRange(int center, int radius) {
      assert center >= 0;

      assert radius >= 0;

      assert this.output != null;

      int from;
      if(center > this.baseIndex + radius) {
         from = center - radius - this.baseIndex;
      } else {
         from = 0;
      }

      assert center + radius >= this.baseIndex;

      int to;
      if(center + radius - this.baseIndex < this.windowLength) {
         to = center + radius - this.baseIndex;
      } else {
         to = this.windowLength;
      }

      return this.minIndex(this.output, from, to);
   }

   public int findMinAt(int center, int radius) {
      return this.findMinInRange(this.baseIndex + center, radius);
   }

   public int minIndexBetween(int from, int to) {
      return this.minIndex(this.output, from, to);
   }

   /**
    * All indexes are local; the span starts no lower than low and ends no later than windowLength.
    */
   public int maxIndexAround(int low, int center, int radius) {
      assert low <= this.windowLength;

      assert center <= this.windowLength;

      int from;
      if(center > low + radius) {
         from = center - radius;
      } else {
         from = low;
      }

      int to;
      if(center + radius < this.windowLength) {
         to = center + radius;
      } else {
         to = this.windowLength;
      }

      return this.maxIndex(this.output, from, to);
   }

   public int minIndexAround(int low, int center, int radius) {
      assert low <= this.windowLength;

      assert center <= this.windowLength;

      int from;
      if(center > low + radius) {
         from = center - radius;
      } else {
         from = low;
      }

      int to;
      if(center + radius < this.windowLength) {
         to = center + radius;
      } else {
         to = this.windowLength;
      }

      return this.minIndex(this.output, from, to);
   }

   /**
    * A failed allocation leaves output null, which turns fillWindow into a no-op; an unsupported
    * finder leaves the linear scans in use.
    */
   public SlidingExtremaBuffer(short[] samples, int spacing, int threshold, int windowLength) {
      this.windowLength = windowLength;
      this.halfWindow = this.windowLength / 2;
      this.samples = samples;
      this.spacing = spacing;
      this.threshold = threshold;
      this.endIndex = 0;
      this.baseIndex = 0;

      try {
         this.output = new short[this.windowLength];
         this.extremaFinder = new NoopCodec();
         if(!this.extremaFinder.isSupported()) {
            this.extremaFinder = null;
         }
      } catch (Exception e) {
         this.output = null;
         this.extremaFinder = null;
      }

   }
}
