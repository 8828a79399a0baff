/*
 * Holds a confirmation code, a date and time, and a statement count for a record header, and
 * converts them to and from a fixed 9-byte array. A header starts out empty or is parsed from
 * bytes. setOriginal, setConfirmed and setOverread set the code to 0, 1 or 2 and copy a DateTime
 * into the date and time fields. writeTo writes the fields back in the same order the byte
 * constructor reads them.
 */
package qrs.scp;

import qrs.ecg.DateTime;

public class HeaderBlock {

   private byte confirmation;
   private int year;
   private byte month;
   private byte day;
   private byte hour;
   private byte minute;
   private byte second;
   private byte statementCount;

   public HeaderBlock() {
      confirmation = 0;
      year = 0;
      month = 0;
      day = 0;
      hour = 0;
      minute = 0;
      second = 0;
      statementCount = 0;
   }

   /**
    * Fixed 9-byte layout: confirmation, a 16-bit little-endian year at bytes 1-2, then six single
    * bytes in field order. writeTo emits the same order and returns offset + 9.
    */
   public HeaderBlock(byte[] src) {
      confirmation = src[0];
      // The year is read as an unsigned 16-bit value, so bytes 0x34, 0x12 give 0x1234 and the year
      // is never negative.
      year = (int)readShort(src, 1);
      month = src[3];
      day = src[4];
      hour = src[5];
      minute = src[6];
      second = src[7];
      statementCount = src[8];
   }

   /**
    * Writes the low 16 bits of value, low byte first, and returns the offset just past them, which
    * is offset + 2.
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
      return (long)(256 * (src[offset + 1] & 255) + (src[offset] & 255));
   }

   private void copyFrom(DateTime sample) {
      // A null sample leaves every field as it was, so the confirmation setters change only
      // confirmation. The year is the one date/time value that lands in the 16-bit slot.
      if (sample != null) {
         day = sample.date.day;
         month = sample.date.month;
         year = sample.date.year;
         hour = sample.time.hour;
         minute = sample.time.minute;
         second = sample.time.second;
      }

   }

   public int getStatementCount() {
      return statementCount;
   }

   public int writeTo(byte[] dst, int offset) {
      // dst needs 9 bytes from offset; the returned offset lets the caller append the next block
      // straight after this one.
      dst[offset] = confirmation;
      offset = writeShort(dst, offset + 1, (long)year);
      dst[offset] = this.month;
      ++offset;
      dst[offset] = day;
      ++offset;
      dst[offset] = hour;
      ++offset;
      dst[offset] = minute;
      ++offset;
      dst[offset] = second;
      ++offset;
      dst[offset] = statementCount;
      ++offset;
      return offset;
   }

   /**
    * Only the low 8 bits are kept, so 200 is stored as -56, and getStatementCount then returns
    * -56.
    */
   public void setStatementCount(int count) {
      this.statementCount = (byte)count;
   }

   public void setOriginal(DateTime sample) {
      confirmation = 0;
      copyFrom(sample);
   }

   public int getYear() {
      return year;
   }

   public void setConfirmed(DateTime sample) {
      confirmation = 1;
      copyFrom(sample);
   }

   public int getMonth() {
      return month;
   }

   public void setOverread(DateTime sample) {
      confirmation = 2;
      copyFrom(sample);
   }

   public int getDay() {
      return day;
   }

   public int getHour() {
      return hour;
   }

   public int getMinute() {
      return minute;
   }

   public int getSecond() {
      return second;
   }

   public boolean isOriginal() {
      return confirmation == 0;
   }

   public boolean isOverread() {
      return confirmation == 2;
   }

   public boolean isConfirmed() {
      return confirmation == 1;
   }
}
