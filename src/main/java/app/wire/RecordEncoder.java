/*
 * Builds a font record, copied from a source Font or filled with fixed defaults and the fontName
 * face, and serialises it with writeHeader. writeLong32 writes the little-endian 32-bit fields,
 * and setName pads the face name with '\0'. setExtra sets the last header field, so it must be
 * called before writeHeader for its value to appear.
 */
package app.wire;

import app.core.Font;

/**
 * Writes a font record (numeric attributes followed by a 32-character
 * face name) into a byte buffer, multi-byte values in little-endian order.
 */
public class RecordEncoder {

    private static char[] fontName = {
        'A','r','i','a','l','\0'
    };

    Font params;
    int headerLen;
    char[] nameBuf;
    int extra;

    /**
     * A null source gives height 12, weight 500 and the fontName face; otherwise every attribute
     * and the face name come from src.
     */
    public RecordEncoder(Font src) {
        params = new Font();
        if (src != null) {
            params.height = src.height; params.width = src.width;
            params.escapement = src.escapement;
            params.orientation = src.orientation; params.weight = src.weight;
            params.italic = src.italic; params.underline = src.underline;
            params.strikeOut = src.strikeOut; params.charSet = src.charSet;
            params.outPrecision = src.outPrecision;
            params.clipPrecision = src.clipPrecision;
            params.quality = src.quality;
            params.pitchAndFamily = src.pitchAndFamily;
            setName(src.faceName);
        } else {
            params.height = 12; params.width = 0; params.escapement = 0;
            params.orientation = 0; params.weight = 500; params.italic = 0;
            params.underline = 0; params.strikeOut = 0; params.charSet = 0;
            params.outPrecision = 0; params.clipPrecision = 0;
            params.quality = 4; params.pitchAndFamily = 34;
            setName(fontName);
        }
        headerLen = (int) params.height;
        nameBuf = null;
        extra = 0;
    }

    /**
     * Writes five 4-byte values, 8 single bytes, 32 face-name bytes (each char cut to its low
     * byte) and three 4-byte values. That is 72 bytes, so buf needs 72 free bytes from pos, and
     * the method returns pos + 72.
     */
    public int writeHeader(byte[] buf, int pos) {
        pos = writeLong32(buf, pos, params.height);
        pos = writeLong32(buf, pos, params.width);
        pos = writeLong32(buf, pos, params.escapement);
        pos = writeLong32(buf, pos, params.orientation);
        pos = writeLong32(buf, pos, params.weight);
        buf[pos++] = params.italic; buf[pos++] = params.underline;
        buf[pos++] = params.strikeOut; buf[pos++] = params.charSet;
        buf[pos++] = params.outPrecision; buf[pos++] = params.clipPrecision;
        buf[pos++] = params.quality; buf[pos++] = params.pitchAndFamily;
        for (int n = 0; n < 32; n++) {
            buf[pos++] = (byte) params.faceName[n];
        }
        pos = writeLong32(buf, pos, headerLen);
        pos = writeLong32(buf, pos, 0);
        pos = writeLong32(buf, pos, extra);
        return pos;
    }

    /**
     * Writes the low 32 bits, least significant byte first; 300 becomes 44, 1, 0, 0.
     */
    public int writeLong32(byte[] buf, int pos, long val) {
        assert buf != null;
        buf[pos++] = (byte) (val % 256);
        val >>= 8;
        buf[pos++] = (byte) (val % 256);
        val >>= 8;
        buf[pos++] = (byte) (val % 256);
        val >>= 8;
        buf[pos++] = (byte) (val % 256);
        return pos;
    }

    public void setExtra(int val) {
        extra = val;
    }

    /**
     * Copies up to the first '\0' or faceName's length, then clears the rest; name must hold a
     * '\0' or be at least that long.
     */
    public void setName(char[] name) {
        int n;
        for (n = 0; n < params.faceName.length && name[n] != '\0'; ++n) {
            params.faceName[n] = name[n];
        }
        while (n < params.faceName.length) {
            params.faceName[n++] = '\0';
        }
    }
}
