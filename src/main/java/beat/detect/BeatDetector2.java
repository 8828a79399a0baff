/*
 * Finds heartbeats in a multichannel waveform by running one BeatDetector per configured channel
 * and combining their scores, then records each accepted beat with its contributing leads through
 * LeadBuffer.applyLeadMask. The constructor builds the per-channel detectors and a MedianFilter of
 * beat intervals. evaluate can be called again with a larger limit and resumes from lastBeat,
 * which persists between calls. Inside evaluate, evaluateBeat picks and confirms a candidate,
 * while findBestIndex and allChannelsQuiet look back into unusually long intervals for missed
 * beats. Channel windows are refilled through resetChannels before searching and after every
 * accepted beat.
 */
package beat.detect;

import qrs.ecg.Bounds;
import qrs.ecg.Channel;
import qrs.ecg.Lead;
import qrs.ecg.LeadBuffer;
import qrs.ecg.Segment2;
import qrs.ecg.Waveform;
import utility.Logger.CardiologyLogger;

/**
 * Combines up to 8 per-channel detectors. Positions are sample indexes, converted to milliseconds
 * through getSampleRate() before being written to the LeadBuffer.
 */
public class BeatDetector2 {
   private CardiologyLogger logger;
   private Waveform signalSource;
   private int channelCount;
   /**
    * Only the first channelCount slots are filled; the constructor stops at the first channel it
    * cannot build, so every later channel is dropped.
    */
   private BeatDetector[] channelDetectors;
   /**
    * Median of recent beat-to-beat intervals in samples; it sizes each search window, and when it
    * could not be created evaluate returns false.
    */
   private MedianFilter tempoTracker;
   private int minSpacing;
   /**
    * config.count milliseconds in samples; searching resumes this far after a beat, and it trims
    * both ends of the gap searches.
    */
   private int maxGap;
   private int searchStart;
   /**
    * Sample index of the previous accepted beat; 0 means there is none to measure from, so the
    * next interval is not fed to tempoTracker.
    */
   private int lastBeat;

   /**
    * Keeps the highest strict candidate in [from, to) across channels; its score must exceed
    * minScore, the bar then rises to each winner's score, and ties go to the earlier index.
    * Returns 0 when no channel beats the initial minScore, which callers read as nothing found.
    */
   private int findBestIndex(int from, int to, int minScore) {
      int[] score = new int[2];

      assert from < to;

      int best = 0;
      for(int channel = 0; channel < this.channelCount; ++channel) {
         int candidate = this.channelDetectors[channel].findBeatStrict(from, to, score);
         if(score[0] > minScore || score[0] == minScore && candidate < best) {
            minScore = score[0];
            best = candidate;
         }
      }

      return best;
   }

   /**
    * The first channel that is not quiet over the span ends the scan with false.
    */
   private boolean allChannelsQuiet(int from, int to) {
      boolean accepted = false;

      assert from < to;

      for(int channel = 0; channel < this.channelCount; ++channel) {
         if(!this.channelDetectors[channel].isQuiet(from, to)) {
            return accepted;
         }
      }

      accepted = true;
      return accepted;
   }

   /**
    * Picks the best candidate across channels, ties going to the earlier index, then re-scores
    * that single position on every channel with detect. Results return through index 0 of beatPos,
    * leadCount and totalScore, with the contributing leads packed at the front of leads.
    */
   private boolean evaluateBeat(int from, int to, int[] beatPos, int[] leadCount, Lead[] leads, int[] totalScore) {
      boolean accepted = false;
      int[] score = new int[2];

      assert beatPos != null;

      beatPos[0] = 0;
      int bestScore = 0;

      for(int channel = 0; channel < this.channelCount; ++channel) {
         int candidate = this.channelDetectors[channel].findBeat(from, to, score);
         if(score[0] > bestScore || score[0] == bestScore && candidate < beatPos[0]) {
            beatPos[0] = candidate;
            bestScore = score[0];
         }
      }

      // A best score of 0 means no channel found anything, so the beat is rejected without calling
      // detect.
      if(bestScore > 0) {
         totalScore[0] = 0;
         leadCount[0] = 0;

         for(int channel = 0; channel < this.channelCount; ++channel) {
            score[0] = this.channelDetectors[channel].detect(beatPos[0]);
            if(score[0] > 0) {
               leads[leadCount[0]] = this.channelDetectors[channel].getLead();
               ++leadCount[0];
               totalScore[0] += score[0];
            }
         }

         // a beat is accepted once the channels together score at least 6
         if(totalScore[0] >= 6) {
            // Example: three channels scoring 2 each give 6 and every detector, even one that
            // scored 0, is updated; scores of 3 and 2 give 5 and nothing is updated.
            for(int channel = 0; channel < this.channelCount; ++channel) {
               this.channelDetectors[channel].update();
            }

            accepted = true;
         }
      }

      return accepted;
   }

   /**
    * The result truncates toward zero. With getSampleRate() 500, scaleValue(250, 500, 1000) is 125
    * samples and scaleValue(125, 1000, 500) is 250 ms. A zero divisor does not throw; the cast
    * yields 0, Integer.MAX_VALUE or Integer.MIN_VALUE.
    */
   private int scaleValue(int value, int multiplier, int divisor) {
      return (int)((double)value * (double)multiplier / (double)divisor);
   }

   private void resetChannels(int from, int to) {
      for(int channel = 0; channel < this.channelCount; ++channel) {
         this.channelDetectors[channel].fillWindow(from, to);
      }

   }

   /**
    * Searches samples up to limit and writes beats to buffer in milliseconds. Without flush, a
    * window reaching past limit stops the scan so a later call can resume; with flush the last
    * window is cut at limit. Returns false when no channel or tracker exists or an exception
    * occurs, otherwise true, including after a logged buffer or gap error.
    */
   public boolean evaluate(LeadBuffer buffer, int limit, boolean flush) {
      int[] leadCount = new int[2];
      Lead[] leads = new Lead[8];
      int[] totalScore = new int[2];
      int[] beatPos = new int[2];

      assert this.signalSource != null;

      if(this.channelCount != 0 && this.tempoTracker != null) {
         try {
            int start;
            if(this.lastBeat == 0) {
               start = this.searchStart;
            } else {
               start = this.lastBeat + this.maxGap;
            }

            int end = start + this.tempoTracker.getMedian();
            this.resetChannels(this.lastBeat, limit);

            while(start < limit) {
               if(end > limit) {
                  if(!flush) {
                     return true;
                  }

                  end = limit;
               }

               if(this.evaluateBeat(start, end, beatPos, leadCount, leads, totalScore)) {
                  if(this.lastBeat > 0) {
                     int interval = beatPos[0] - this.lastBeat;
                     // Intervals of 2 s or more, 1000 samples at 500 Hz, are treated as a pause
                     // rather than one missed beat.
                     if(interval >= this.scaleValue(2000, this.signalSource.getSampleRate(), 1000)) {
                        // long pause: search it for beats that were missed
                        if(!this.allChannelsQuiet(this.lastBeat + this.maxGap, beatPos[0] - this.maxGap)) {
                           int median = this.tempoTracker.getMedian();
                           this.lastBeat += this.maxGap;

                           // Walks the pause one median interval at a time until the next step
                           // plus maxGap would reach the new beat; each recovered beat is written
                           // with score 2 and the walk resumes maxGap after it.
                           while(this.lastBeat + median + this.maxGap < beatPos[0]) {
                              int found = this.findBestIndex(this.lastBeat, this.lastBeat + median, 1);
                              if(found <= 0) {
                                 // When a step finds nothing, the rest of the pause, trimmed by
                                 // 100 ms at each end, is marked as noise and the walk ends.
                                 if(!buffer.addNoiseSpan((long)(this.scaleValue(this.lastBeat, 1000, this.signalSource.getSampleRate()) + 100), (long)(this.scaleValue(beatPos[0], 1000, this.signalSource.getSampleRate()) - 100))) {
                                    this.logger.logOemError("_BeatDetector", 3, "as too small (n)");
                                    return true;
                                 }

                                 break;
                              }

                              if(!buffer.applyLeadMask(-1L, 2, this.scaleValue(found, 1000, this.signalSource.getSampleRate()), leadCount[0], leads)) {
                                 this.logger.logOemError("_BeatDetector", 2, "as too small");
                                 return true;
                              }

                              this.lastBeat = found + this.maxGap;
                           }
                        }

                        // Clearing lastBeat skips the tempo update below, so the pause never
                        // enters the median.
                        this.lastBeat = 0;
                     } else if(interval > this.maxGap * 2 && this.scaleValue(100, interval, this.tempoTracker.getMedian()) > 150) {
                        int found = this.findBestIndex(this.lastBeat + this.maxGap, beatPos[0] - this.maxGap, 4);
                        if(found > 0) {
                           if(!buffer.applyLeadMask(-1L, 2, this.scaleValue(found, 1000, this.signalSource.getSampleRate()), leadCount[0], leads)) {
                              this.logger.logOemError("_BeatDetector", 4, "as too small");
                              return true;
                           }

                           // The interval now spans an inserted beat, so clearing lastBeat keeps
                           // it out of the median.
                           this.lastBeat = 0;
                        }
                     }
                  }

                  if(!buffer.applyLeadMask(-1L, totalScore[0], this.scaleValue(beatPos[0], 1000, this.signalSource.getSampleRate()), leadCount[0], leads)) {
                     this.logger.logOemError("_BeatDetector", 5, "as too small");
                     return true;
                  }

                  if(this.lastBeat > 0) {
                     this.tempoTracker.add(beatPos[0] - this.lastBeat);
                  }

                  this.lastBeat = beatPos[0];
                  start = this.lastBeat + this.maxGap;
                  end = start + this.tempoTracker.getMedian();
                  this.resetChannels(this.lastBeat, limit);
               } else {
                  // No beat: slide the window 250 ms forward, 125 samples at 500 Hz.
                  start += this.minSpacing;
                  end += this.minSpacing;
                  // Gives up once the window end is over 150 s past lastBeat, 75000 samples at 500
                  // Hz; with lastBeat 0 this counts from the first sample.
                  if(end > this.lastBeat + this.scaleValue(300000, this.signalSource.getSampleRate(), 1000) / 2) {
                     this.logger.logOemError("_BeatDetector", 6, "large gap - detction aborted");
                     return true;
                  }
               }
            }

            return true;
         } catch (Exception e) {
            this.logger.logExceptionMessage("_BeatDetector::Evaluate");
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * channelCount ends as the number of detectors actually built, at most 8.
    */
   public BeatDetector2(Waveform waveform, Segment2 config, Bounds bounds, CardiologyLogger logger) {
      this.channelDetectors = new BeatDetector[8];

      assert waveform != null;

      assert config != null;

      assert config.end <= 8L;

      assert config.end <= (long)config.items.length;

      assert bounds != null;

      assert logger != null;

      this.signalSource = waveform;
      this.logger = logger;
      int sensitivity;
      // bounds.left from 1 to 100 scales sensitivity by (120 - left)/100: left 20 keeps 950, left
      // 100 gives 190 and left 1 gives 1130.
      if(bounds.left > 0L && bounds.left <= 100L) {
         sensitivity = this.scaleValue(950, (int)(120L - bounds.left), 100);
      } else {
         sensitivity = 950;
      }

      for(this.channelCount = 0; this.channelCount < (int)config.end; ++this.channelCount) {
         if(this.channelCount < this.channelDetectors.length) {
            Channel channel = config.items[this.channelCount].source;
            if(this.signalSource.getSamples(channel) == null) {
               this.logger.logOemError("_BeatDetector", 0, "channel not present");
               break;
            }

            try {
               this.channelDetectors[this.channelCount] = new BeatDetector(this.signalSource.getSampleRate(), this.signalSource.getGain(), this.signalSource.getSamples(channel), config.items[this.channelCount].source, config.items[this.channelCount].index, sensitivity, this.logger);
            } catch (Exception e) {
               this.logger.logMemoryError(this.toString(), 0);
               break;
            }
         } else {
            this.logger.logOemError("_BeatDetector", 1, "too many channels in configuration");
            break;
         }
      }

      try {
         this.tempoTracker = new MedianFilter();
         // Seeded with 700 ms in samples, 350 at 500 Hz, and 10; if this throws, tempoTracker
         // stays null.
         this.tempoTracker.init(this.scaleValue(700, this.signalSource.getSampleRate(), 1000), 10, this.logger);
      } catch (Exception e) {
         this.tempoTracker = null;
      }

      this.minSpacing = this.scaleValue(250, this.signalSource.getSampleRate(), 1000);
      this.maxGap = this.scaleValue(config.count, this.signalSource.getSampleRate(), 1000);
      this.searchStart = this.scaleValue(200, this.signalSource.getSampleRate(), 1000);
      this.lastBeat = 0;
   }
}
