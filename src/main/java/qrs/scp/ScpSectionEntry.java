/*
 * Decodes and encodes one section entry. The buffer constructor reads the number, length and index
 * from a byte array. The setters let a caller change the length and index, and writeTo encodes all
 * three again at a chosen offset. The number-only constructor starts an entry with zero length and
 * index, and matchesNumber lets a caller pick an entry out by its number.
 */
package qrs.scp;

/**
 * Ten-byte little-endian entry: a 2-byte number, a 4-byte length and a 4-byte index.
 */
public class ScpSectionEntry {

    private long number;

    private long length;

    private long index;

    /**
     * Needs ten readable bytes from start; fewer throw ArrayIndexOutOfBoundsException.
     */
    public ScpSectionEntry(int start, byte[] buf) {
        number = readUInt16(start, buf);
        length = readUInt32(start + 2, buf);
        index = readUInt32(start + 6, buf);
        // A positive stored index is held as one less, and 0 stays 0; writeTo writes the held
        // value as is.
        if (index > 0L) {
            index--;
        }
    }

    public ScpSectionEntry(long number) {
        this.number = number;
        length = 0L;
        index = 0L;
    }

    private void writeUInt16(byte[] buf, int offset, long param) {
        assert buf != null;
        // Low byte first: param 4660 (0x1234) writes 0x34 then 0x12, and bits above 16 are
        // dropped.
        buf[offset + 0] = (byte) (param % 256L);
        buf[offset + 1] = (byte) (param / 256L % 256L);
    }

    private void writeUInt32(byte[] b, int offset, long val) {
        assert b != null;
        b[offset + 0] = (byte) (val % 256L);
        val /= 256L;
        b[offset + 1] = (byte) (val % 256L);
        val /= 256L;
        b[offset + 2] = (byte) (val % 256L);
        // The last division and modulo keep only the fourth byte, so bits above 32 are dropped.
        b[offset + 3] = (byte) (val / 256L % 256L);
    }

    public long getLength() {
        return length;
    }

    public void writeTo(int offset, byte[] b) {
        writeUInt16(b, offset, number);
        writeUInt32(b, offset + 2, this.length);
        writeUInt32(b, offset + 6, index);
    }

    public boolean matchesNumber(long value) {
        return value == number;
    }

    public long getIndex() {
        return index;
    }

    public long readUInt16(int offset, byte[] b) {
        // Masking with 0xff reads bytes above 127 as unsigned; bytes 0x34, 0x12 give 4660.
        return (b[offset + 1] & 0xff) * 256 + (b[offset] & 0xff);
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long readUInt32(int offset, byte[] buf) {
        // Builds the value from the highest byte down, multiplying by 256 before adding each lower
        // byte.
        return (((buf[offset + 3] & 0xff) * 256 + (buf[offset + 2] & 0xff)) * 256 + (buf[offset + 1] & 0xff)) * 256 + (buf[offset] & 0xff);
    }

    public void setIndex(long index) {
        this.index = index;
    }
}
