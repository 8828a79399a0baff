/*
 * Reads, writes and checks the 16-byte header that opens a section. The buffer constructor decodes
 * the fields and sets valid only when the header fits before size, the six marker bytes match and
 * the stated length ends within size. verifyCrc then compares the stored CRC with one recomputed
 * over a range the caller chooses. The id-and-length constructor builds a header for writing; its
 * valid flag stays false. writeTo lays out the fields and the marker, then writes the CRC over the
 * bytes after the CRC field.
 */
package qrs.scp;

import app.wire.NoopCodec;

/**
 * Fixed 16-byte section header, little-endian: CRC at 0, section id at 2, length at 4, type at 8,
 * version at 9, six marker bytes at 10.
 */
public class ScpSectionHeader {

    private long crc;

    private long sectionId;

    private long length;

    private byte type;

    private byte version;

    private boolean valid;

    /**
     * crc stays 0 here; writeTo puts the computed CRC only into the buffer and never into this
     * field.
     */
    public ScpSectionHeader(int sectionId, long length) {
        crc = 0L;
        this.sectionId = sectionId;
        this.length = length;
        type = (byte) 13;
        version = (byte) 13;
    }

    // 16-bit CRC over count bytes from offset; uses the codec when it is available, else computes it here
    private long computeCrc(byte[] buf, int offset, int count) {
        // Both register bytes start at 0xFF, as in verifyCrc, so a CRC written by the loop below
        // can be checked there over the same range.
        int crcLow = 255;
        try {
            NoopCodec crcCalc = new NoopCodec();
            if (crcCalc.isSupported()) {
                return crcCalc.stubLong(buf, offset, count);
            }
        } catch (Exception crcEx) {
            // A codec failure trips this assertion when assertions are enabled; otherwise control
            // falls through to the loop.
            assert false;
        }
        int crcHigh = 255;
        for (int pos = 0; pos < count; pos++) {
            try {
                // The & 0xff undoes sign extension, so input bytes above 127 mix in as unsigned
                // values.
                int mixed = (crcHigh ^ buf[offset + pos]) & 0xff;
                int folded = (mixed ^ mixed >> 4) & 0xff;
                int swapped = folded >> 4 | (folded << 4 & 0xff);
                // Rotates swapped left by one bit within eight bits; 0x81 becomes 0x03.
                int rotated = (swapped & 128) != 0 ? (swapped << 1 | 1) & 0xff : swapped << 1 & 0xff;
                crcHigh = swapped & 0xf0 ^ (rotated & 31 ^ crcLow);
                crcLow = folded ^ rotated & 224;
            } catch (Exception ex) {
                // Reading past the end of buf ends the loop and returns 0 instead of a CRC.
                return 0L;
            }
        }
        // crcHigh 0x12 and crcLow 0x34 give 0x1234.
        return (crcHigh << 8) + crcLow;
    }

    public ScpSectionHeader(int offset, byte[] buf, int size) {
        valid = true;
        try {
            // Needs offset + 16 below size, so at least 17 bytes from offset; otherwise valid is
            // false and every field keeps its default.
            if (offset + 16 < size) {
                crc = readUInt16(offset, buf);
                sectionId = (long) readUInt16(offset + 2, buf);
                length = (long) readUInt32(offset + 4, buf);
                type = buf[offset + 8];
                version = buf[offset + 9];
                // "SCPECG" marker
                valid = (valid & (((((((buf[offset + 10] == 83) && (buf[offset + 11] == 67)) && (buf[offset + 12] == 80)) && (buf[offset + 13] == 69)) && (buf[offset + 14] == 67)) && (buf[offset + 15] == 71))));
                // The length counts from offset: offset 0 with length 100 needs size of at least
                // 100.
                valid &= (int) length + offset <= size;
            } else {
                valid = false;
            }
        } catch (Exception ex) {
            // An exception, such as buf being shorter than size, marks the header invalid instead
            // of propagating.
            valid = false;
        }
    }

    private void writeUInt16(byte[] buf, int offset, long param) {
        assert buf != null;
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
        b[offset + 3] = (byte) (val / 256L % 256L);
    }

    public long getLength() {
        return length;
    }

    public long readUInt16(int offset, byte[] b) {
        return (b[offset + 1] & 0xff) * 256 + (b[offset] & 0xff);
    }

    /**
     * b must hold length bytes from i, because the CRC reads up to i + length.
     */
    public void writeTo(byte[] b, int i) {
        // The two bytes at i are skipped here and filled last, once every byte the CRC covers is
        // in place.
        writeUInt16(b, i + 2, sectionId);
        writeUInt32(b, i + 4, length);
        b[i + 8] = type;
        b[i + 9] = version;
        // "SCPECG" marker
        b[i + 10] = 83;
        b[i + 11] = 67;
        b[i + 12] = 80;
        b[i + 13] = 69;
        b[i + 14] = 67;
        b[i + 15] = 71;
        // the CRC covers everything after the CRC field itself
        writeUInt16(b, i, computeCrc(b, i + 2, (int) (length - 2L)));
    }

    /**
     * Runs the same register steps as computeCrc's loop over size bytes from offset and compares
     * the result with the crc read by the constructor. A header built for writing holds crc 0, and
     * reading past buf gives false.
     */
    public boolean verifyCrc(int offset, int size, byte[] buf) {
        int crcHigh = 255;
        int crcLow = 255;
        boolean flag = false;
        try {
            for (int pos = 0; pos < size; pos++) {
                int mixed = (crcHigh ^ buf[offset + pos]) & 0xff;
                int folded = (mixed ^ mixed >> 4) & 0xff;
                int swapped = folded >> 4 | (folded << 4 & 0xff);
                int rotated = (swapped & 128) != 0 ? (swapped << 1 | 1) & 0xff : swapped << 1 & 0xff;
                crcHigh = swapped & 0xf0 ^ (rotated & 31 ^ crcLow);
                crcLow = folded ^ rotated & 224;
            }

            flag = crc == (crcHigh << 8) + crcLow;
        } catch (Exception ex) {
            flag = false;
        }
        return flag;
    }

    public boolean matchesSectionId(long value) {
        return value == sectionId;
    }

    public long readUInt32(int offset, byte[] buf) {
        // Same byte order as readUInt16: the highest byte is at offset + 3.
        return (((buf[offset + 3] & 0xff) * 256 + (buf[offset + 2] & 0xff)) * 256 + (buf[offset + 1] & 0xff)) * 256 + (buf[offset] & 0xff);
    }

    public boolean isValid() {
        return valid;
    }
}
