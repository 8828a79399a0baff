package qrs.scp;

import qrs.ecg.DateTime;

public class HeaderBlock {

   private byte kind;
   private int size;
   private byte offset;
   private byte startSample;
   private byte endSample;
   private byte lead;
   private byte qualifier;
   private byte status;

   public HeaderBlock() {
      kind = 0;
      size = 0;
      offset = 0;
      startSample = 0;
      endSample = 0;
      lead = 0;
      qualifier = 0;
      status = 0;
   }

   /**
    * Fixed 9-byte layout: kind, a 16-bit little-endian size at bytes 1-2, then six single bytes in
    * field order. writeTo emits the same order and returns offset + 9.
    */
   public HeaderBlock(byte[] src) {
      kind = src[0];
      size = (int)readShort(src, 1);
      offset = src[3];
      startSample = src[4];
      endSample = src[5];
      lead = src[6];
      qualifier = src[7];
      status = src[8];
   }

   /**
    * Little-endian, low byte first: 300 becomes 44, 1. Returns the offset just past the two bytes.
    */
   private int writeShort(byte[] dst, int offset, long value) {
      assert dst != null;

      int idx = offset + 1;
      dst[offset] = (byte)((int)(value % 256L));
      dst[idx] = (byte)((int)(value / 256L % 256L));
      ++idx;
      return idx;
   }

   private long readShort(byte[] src, int offset) {
      // Reads the value unsigned, giving 0 to 65535.
      return (long)(256 * (src[offset + 1] & 255) + (src[offset] & 255));
   }

   private void copyFrom(DateTime sample) {
      // A null sample leaves every field as it was, so the kind setters change only kind. The year
      // is the one date/time value that lands in the 16-bit slot.
      if (sample != null) {
         startSample = sample.date.day;
         offset = sample.date.month;
         size = sample.date.year;
         endSample = sample.time.hour;
         lead = sample.time.minute;
         qualifier = sample.time.second;
      }

   }

   /**
    * Fields are signed bytes, so getters return -128 to 127: a stored 200 reads as -56.
    */
   public int getStatus() {
      return status;
   }

   public int writeTo(byte[] dst, int offset) {
      dst[offset] = kind;
      offset = writeShort(dst, offset + 1, (long)size);
      dst[offset] = this.offset;
      ++offset;
      dst[offset] = startSample;
      ++offset;
      dst[offset] = endSample;
      ++offset;
      dst[offset] = lead;
      ++offset;
      dst[offset] = qualifier;
      ++offset;
      dst[offset] = status;
      ++offset;
      return offset;
   }

   public void setStatus(int status) {
      this.status = (byte)status;
   }

   public void resetFrom(DateTime sample) {
      kind = 0;
      copyFrom(sample);
   }

   public int getSize() {
      return size;
   }

   public void setKindOne(DateTime sample) {
      kind = 1;
      copyFrom(sample);
   }

   public int getOffset() {
      return offset;
   }

   public void setKindTwo(DateTime sample) {
      kind = 2;
      copyFrom(sample);
   }

   public int getStartSample() {
      return startSample;
   }

   public int getEndSample() {
      return endSample;
   }

   public int getLead() {
      return lead;
   }

   public int getQualifier() {
      return qualifier;
   }

   public boolean isKindNone() {
      return kind == 0;
   }

   public boolean isKindTwo() {
      return kind == 2;
   }

   public boolean isKindOne() {
      return kind == 1;
   }
}
