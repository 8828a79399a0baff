/*
 * Parses one 9-byte lead entry: a start and an end sample position as signed 32-bit little-endian
 * integers, then a channel code that maps to a lead.
 */
package qrs.scp;

import qrs.ecg.Channel;

public class LeadRecord {

   long start;
   long end;
   byte channel;

   LeadRecord() {
      start = 0L;
      end = 0L;
      channel = 0;
   }

   LeadRecord(byte[] src, int offset) {
      start = this.readInt32(src, offset);
      offset += 4;
      end = this.readInt32(src, offset);
      offset += 4;
      channel = src[offset];
   }

   private long readInt32(byte[] src, int offset) {
      assert src != null;

      // Builds the int from the high byte down, and the sign is kept, so a top byte of 0x80 or
      // more gives a negative long.
      int value = (src[offset + 3] << 8 | src[offset + 2] & 255) << 8;
      value = (value | src[offset + 1] & 255) << 8 | src[offset] & 255;
      return (long)value;
   }

   Channel getChannel() {
      // Codes 1 to 8 map to I, II and V1 to V6; any other code falls back to CHAN_I.
      return channel == 1 ? Channel.CHAN_I : (channel == 2 ? Channel.CHAN_II : (channel == 3 ? Channel.CHAN_V1 : (channel == 4 ? Channel.CHAN_V2 : (channel == 5 ? Channel.CHAN_V3 : (channel == 6 ? Channel.CHAN_V4 : (channel == 7 ? Channel.CHAN_V5 : (channel == 8 ? Channel.CHAN_V6 : Channel.CHAN_I)))))));
   }

   long getLength() {
      return end - start;
   }
}
