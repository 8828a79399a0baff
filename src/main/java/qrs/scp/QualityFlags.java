/*
 * Reads a code byte and a flag byte; both are zero when fewer than two bytes are given.
 */
package qrs.scp;

public class QualityFlags {

   private byte value;
   private byte bits;

   public QualityFlags(byte[] src, int offset, int len) {
      if (len >= 2) {
         value = src[offset];
         bits = src[offset + 1];
      } else {
         value = 0;
         bits = 0;
      }

   }

   public int getCode() {
      return value;
   }

   public boolean isMatched() {
      // For example, value 3 with bits 0x1C matches.
      return (bits & 4) == 4 && ((bits & 0xF8) >> 3) == value;
   }

   public boolean isFlagged() {
      return (bits & 1) == 1;
   }
}
