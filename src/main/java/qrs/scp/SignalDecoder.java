/*
 * Turns a packed bit stream back into 16-bit samples and undoes second-difference encoding.
 * undoSecondDifference first unpacks src into buf through unpackSamples when the decoder was built
 * with verify set. Then, if apply is set, it rebuilds each sample from the two before it.
 */
package qrs.scp;

import app.wire.NoopCodec;

public class SignalDecoder {

   private boolean verifyOutput;
   private boolean decoderAvailable;

   public SignalDecoder(boolean verify) {
      verifyOutput = verify;

      try {
         NoopCodec codec = new NoopCodec();
         decoderAvailable = codec.isSupported();
      } catch (Exception ex) {
         decoderAvailable = false;
      }

   }

   public void copySamples(short[] dst, int dstOffset, short[] src, long srcPos, int srcOffset, int len) {
   }

   long undoSecondDifference(short[] buf, long len, byte[] src, int srcOffset, long srcLen, boolean apply) {
      long decodedLen = len;
      if (verifyOutput) {
         if (!unpackSamples(buf, len, src, srcOffset, srcLen)) {
            decodedLen = 0L;
         }
      }

      if (apply) {
         int prevPrev = buf[0];
         int prev = buf[1];

         for (int i = 2; i < len; ++i) {
            // Each sample is 2 * previous - the one before + the stored difference, so samples 10,
            // 12 followed by a stored 1 give 24 - 10 + 1 = 15. The first two entries stay as they
            // are, and buf needs at least two of them.
            int sum = prev * 2 - prevPrev + buf[i];
            buf[i] = (short) sum;
            prevPrev = prev;
            prev = sum;
         }
      }

      return decodedLen;
   }

   // Decodes run-length prefixed bit codes into samples.
   boolean unpackSamples(short[] buf, long len, byte[] src, int srcOffset, long srcLen) {
      // Bits are read from the high bit of each byte down. run counts the bits of the current
      // code: each 1 bit adds one, and the first 0 bit ends the prefix. A lone 0 gives 0. After k
      // ones, with k from 1 to 8, one more bit follows and gives k, or -k when that bit is 1, so
      // 1,0,0 gives 1 and 1,0,1 gives -1.
      int outIdx = 0;
      int bits = src[srcOffset] & 255;
      int limit = srcOffset + (int)srcLen;
      int bitMask = 128;
      int run = 1;

      while (true) {
         if ((bits & bitMask) == 0) {
            if (run == 1) {
               buf[outIdx] = 0;
            } else if (run < 10) {
               if (bitMask != 1) {
                  bitMask >>= 1;
               } else {
                  // Running out of input at any point ends decoding with true and leaves the rest
                  // of buf as it was.
                  if (++srcOffset >= limit) {
                     return true;
                  }

                  bits = src[srcOffset] & 255;
                  bitMask = 128;
               }

               if ((bits & bitMask) != 0) {
                  buf[outIdx] = (short) (1 - run);
               } else {
                  --run;
                  buf[outIdx] = (short) run;
               }
            } else {
               // After nine ones, a 0 bit brings an 8-bit value, read high bit first and
               // sign-extended through the byte cast.
               int val = 0;

               for(int i = 0; i < 8; ++i) {
                  if (bitMask != 1) {
                     bitMask >>= 1;
                  } else {
                     if (++srcOffset >= limit) {
                        return true;
                     }

                     bits = src[srcOffset] & 255;
                     bitMask = 128;
                  }

                  val <<= 1;
                  if ((bits & bitMask) != 0) {
                     ++val;
                  }
               }

               buf[outIdx] = (short) ((byte) val);
            }

            ++outIdx;
            if (outIdx >= len) {
               return true;
            }

            run = 0;
         } else if (run >= 10) {
            // After ten ones, a 16-bit value follows, read high bit first.
            if (srcOffset + 2 > limit) {
               return true;
            }

            short val = 0;

            for(int i = 0; i < 16; ++i) {
               if (bitMask != 1) {
                  bitMask >>= 1;
               } else {
                  if (++srcOffset >= limit) {
                     return true;
                  }

                  bits = src[srcOffset] & 255;
                  bitMask = 128;
               }

               val <<= 1;
               if ((bits & bitMask) != 0) {
                  val |= 1;
               }
            }

            buf[outIdx] = val;
            ++outIdx;
            if (outIdx >= len) {
               return true;
            }

            run = 0;
         }

         if (bitMask != 1) {
            bitMask >>= 1;
         } else {
            if (++srcOffset >= limit) {
               return true;
            }

            bits = src[srcOffset] & 255;
            bitMask = 128;
         }

         ++run;
      }
   }
}
