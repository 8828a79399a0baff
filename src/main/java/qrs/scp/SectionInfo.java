package qrs.scp;

public class SectionInfo {

   private int width;
   private int height;
   private byte tag;
   private byte code;

   public SectionInfo(int width, int height, byte tag, byte code) {
      this.width = width;
      this.height = height;
      this.tag = tag;
      this.code = code;
   }

   /**
    * A 6-byte layout: width and height as signed 16-bit little-endian values, then tag and code.
    */
   public SectionInfo(byte[] src) {
      width = (int)this.readShort(src, 0);
      height = (int)this.readShort(src, 2);
      tag = src[4];
      code = src[5];
   }

   private int writeShort(byte[] dst, int offset, short value) {
      if (dst != null) {
         // Little-endian: 300 becomes 44, 1. A null dst writes nothing and returns offset
         // unchanged.
         dst[offset] = (byte)(value % 256);
         ++offset;
         dst[offset] = (byte)(value / 256 % 256);
         ++offset;
      }

      return offset;
   }

   private short readShort(byte[] src, int offset) {
      assert src != null;

      // Sign-extends, so stored widths or heights above 32767 read back negative.
      return (short)(src[offset + 1] << 8 | src[offset] & 255);
   }

   public byte getTag() {
      return tag;
   }

   public int writeTo(byte[] dst, int offset) {
      offset = this.writeShort(dst, offset, (short)width);
      offset = this.writeShort(dst, offset, (short)height);
      dst[offset] = tag;
      ++offset;
      dst[offset] = code;
      ++offset;
      return offset;
   }

   public byte getCode() {
      return code;
   }

   public int getHeight() {
      return height;
   }

   public int getWidth() {
      return width;
   }
}
