/*
 * Holds a gain, a sample interval and two encoding flag bytes, parsed from or written to the
 * 6-byte layout described at the byte constructor. writeTo returns offset + 6 so the caller can
 * write the next field.
 */
package qrs.scp;

public class SectionInfo {

   private int gain;
   private int sampleInterval;
   private byte differenceEncoding;
   private byte bimodalCompression;

   public SectionInfo(int gain, int sampleInterval, byte differenceEncoding,
         byte bimodalCompression) {
      this.gain = gain;
      this.sampleInterval = sampleInterval;
      this.differenceEncoding = differenceEncoding;
      this.bimodalCompression = bimodalCompression;
   }

   /**
    * A 6-byte layout: gain and sample interval as signed 16-bit little-endian values, then the
    * difference encoding and bimodal compression bytes.
    */
   public SectionInfo(byte[] src) {
      // The short is sign-extended, so bytes 0xF4, 0x01 give 500 and bytes 0x00, 0x80 give -32768.
      gain = (int)this.readShort(src, 0);
      sampleInterval = (int)this.readShort(src, 2);
      differenceEncoding = src[4];
      bimodalCompression = src[5];
   }

   private int writeShort(byte[] dst, int offset, short value) {
      if (dst != null) {
         // For 500, value % 256 is 244 and value / 256 % 256 is 1, which gives bytes 0xF4, 0x01,
         // the layout readShort expects. A null dst writes nothing and returns offset unchanged.
         dst[offset] = (byte)(value % 256);
         ++offset;
         dst[offset] = (byte)(value / 256 % 256);
         ++offset;
      }

      return offset;
   }

   private short readShort(byte[] src, int offset) {
      assert src != null;

      return (short)(src[offset + 1] << 8 | src[offset] & 255);
   }

   public byte getDifferenceEncoding() {
      return differenceEncoding;
   }

   public int writeTo(byte[] dst, int offset) {
      offset = this.writeShort(dst, offset, (short)gain);
      offset = this.writeShort(dst, offset, (short)sampleInterval);
      dst[offset] = differenceEncoding;
      ++offset;
      dst[offset] = bimodalCompression;
      ++offset;
      return offset;
   }

   public byte getBimodalCompression() {
      return bimodalCompression;
   }

   public int getSampleInterval() {
      return sampleInterval;
   }

   public int getGain() {
      return gain;
   }
}
