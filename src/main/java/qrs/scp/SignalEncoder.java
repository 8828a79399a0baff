/*
 * Compresses 16-bit samples into a destination buffer, optionally as second differences and
 * optionally as a variable-length bit code. encodeSamples copies the input into a work array,
 * applies the differencing in place when delta is set, and then passes the result to packBits when
 * packed is set. Both flags are fixed at construction.
 */
package qrs.scp;

public class SignalEncoder {

   private boolean packed;
   private boolean delta;

   SignalEncoder(boolean packed, boolean delta) {
      this.packed = packed;
      this.delta = delta;
   }

   /**
    * Writes bits into dst starting at index dstLen, filling each byte from its high bit down.
    * Returns the number of bytes used from dstLen, or 0 when a new byte would reach index
    * dstLimit.
    */
   private long packBits(byte[] dst, long dstLen, long dstLimit, short[] src, long srcLen) {
      int bitShift = 7;
      int dstIdx = (int)dstLen;
      dst[dstIdx] = 0;

      int len = (int)srcLen;
      for(int i = 0; i < len; ++i) {
         long nbits;
         int val;
         // Values from -8 to 8 get codes of 1 to 10 bits that grow with magnitude. Each code is
         // emitted from the low bit of val up, so value 1 (val 1, 3 bits) is written as 1,0,0.
         if (src[i] == 0) {
            nbits = 1L;
            val = 0;
         } else if (src[i] == 1) {
            nbits = 3L;
            val = 1;
         } else if (src[i] == -1) {
            nbits = 3L;
            val = 5;
         } else if (src[i] == 2) {
            nbits = 4L;
            val = 3;
         } else if (src[i] == -2) {
            nbits = 4L;
            val = 11;
         } else if (src[i] == 3) {
            nbits = 5L;
            val = 7;
         } else if (src[i] == -3) {
            nbits = 5L;
            val = 23;
         } else if (src[i] == 4) {
            nbits = 6L;
            val = 15;
         } else if (src[i] == -4) {
            nbits = 6L;
            val = 47;
         } else if (src[i] == 5) {
            nbits = 7L;
            val = 31;
         } else if (src[i] == -5) {
            nbits = 7L;
            val = 95;
         } else if (src[i] == 6) {
            nbits = 8L;
            val = 63;
         } else if (src[i] == -6) {
            nbits = 8L;
            val = 191;
         } else if (src[i] == 7) {
            nbits = 9L;
            val = 127;
         } else if (src[i] == -7) {
            nbits = 9L;
            val = 383;
         } else if (src[i] == 8) {
            nbits = 10L;
            val = 255;
         } else if (src[i] == -8) {
            nbits = 10L;
            val = 767;
         } else if (src[i] <= 127 && src[i] >= -128) {
            // Values in byte range take 18 bits: nine ones, a 0, the sign bit, then the lower
            // seven bits from high to low.
            nbits = 18L;
            byte truncated = (byte)src[i];
            val = 511;
            if ((128 & truncated) == 128) {
               val = 1535;
            }

            if ((truncated & 0x40) == 0x40) {
               val |= 0x800;
            }

            if ((truncated & 0x20) == 32) {
               val |= 0x1000;
            }

            if ((truncated & 0x10) == 16) {
               val |= 0x2000;
            }

            if ((truncated & 8) == 8) {
               val |= 0x4000;
            }

            if ((truncated & 4) == 4) {
               val |= 0x8000;
            }

            if ((truncated & 2) == 2) {
               val |= 0x10000;
            }

            if ((truncated & 1) == 1) {
               val |= 0x20000;
            }
         } else {
            // Any other value takes 26 bits: ten ones, then all 16 bits of the sample from high to
            // low.
            nbits = 26L;
            val = 1023;
            if ((32768 & src[i]) == 32768) {
               val = 2047;
            }

            if ((src[i] & 0x4000) == 16384) {
               val |= 0x800;
            }

            if ((src[i] & 0x2000) == 8192) {
               val |= 0x1000;
            }

            if ((src[i] & 0x1000) == 4096) {
               val |= 0x2000;
            }

            if ((src[i] & 0x800) == 2048) {
               val |= 0x4000;
            }

            if ((src[i] & 0x400) == 1024) {
               val |= 0x8000;
            }

            if ((src[i] & 0x200) == 512) {
               val |= 0x10000;
            }

            if ((src[i] & 0x100) == 256) {
               val |= 0x20000;
            }

            if ((src[i] & 0x80) == 128) {
               val |= 0x40000;
            }

            if ((src[i] & 0x40) == 64) {
               val |= 0x80000;
            }

            if ((src[i] & 0x20) == 32) {
               val |= 0x100000;
            }

            if ((src[i] & 0x10) == 16) {
               val |= 0x200000;
            }

            if ((src[i] & 8) == 8) {
               val |= 0x400000;
            }

            if ((src[i] & 4) == 4) {
               val |= 0x800000;
            }

            if ((src[i] & 2) == 2) {
               val |= 0x1000000;
            }

            if ((src[i] & 1) == 1) {
               val |= 0x2000000;
            }
         }

         // Each bit is ORed into the low bit, then the byte shifts left unless it has just filled;
         // a full byte makes the next bit start a new zeroed byte.
         while(nbits > 0L) {
            if ((val & 1) == 1) {
               dst[dstIdx] |= 1;
            }

            --bitShift;
            if (bitShift < 0) {
               bitShift = 7;
               ++dstIdx;
               if (dstIdx >= dstLimit) {
                  return 0L;
               }

               dst[dstIdx] = 0;
            } else {
               dst[dstIdx] <<= 1;
            }

            val >>= 1;
            --nbits;
         }
      }

      // Shifts the last partial byte so its bits start at the high bit, so a single 1 bit ends as
      // 0x80. When the bits end exactly on a byte boundary, the fresh zero byte started by the
      // loop is still counted.
      --bitShift;

      while(bitShift >= 0) {
         dst[dstIdx] <<= 1;
         --bitShift;
      }

      return dstIdx + 1 - dstLen;
   }

   long encodeSamples(byte[] dst, long dstLen, long dstLimit, short[] src, long srcLen) {
      long[] histogram = new long[256];
      long bytesUsed = 0L;

      // The output needs room for two bytes per sample, so dstLimit 100 with srcLen 51 returns 0.
      if (dstLimit / 2L < srcLen) {
         return bytesUsed;
      } else {
         short[] work = new short[(int)srcLen];
         if (work == null) {
            return bytesUsed;
         } else {
            for(int i = 0; i < 256; ++i) {
               histogram[i] = 0L;
            }

            int j = 0;

            int count = 0;

            for(int len = (int)srcLen; j < len; ++count) {
               if (src[j] > -127 && src[j] < 127) {
                  ++histogram[src[j] + 127];
               }

               work[count] = src[j];
               ++j;
            }

            // Without packing, the result is two bytes per sample.
            bytesUsed = 2L * srcLen;

            // second-difference encoding
            if (delta) {
               // This reads work[1], so srcLen must be at least 2. Each later entry becomes x[i-2]
               // - 2*x[i-1] + x[i], using the original values kept in prev and next because work
               // is overwritten in place; samples 10, 12, 15 store 1 at index 2.
               int prev = work[0];
               int next = work[1];
               int len = (int)srcLen;

               for(int i = 2; i < len; ++i) {
                  int tmp = work[i];
                  work[i] = (short) (prev + (work[i] - 2 * next));
                  prev = next;
                  next = tmp;
               }
            }

            if (packed) {
               bytesUsed = packBits(dst, dstLen, dstLimit, work, srcLen);
            }

            return bytesUsed;
         }
      }
   }
}
