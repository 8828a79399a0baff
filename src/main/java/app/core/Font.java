/*
 * Holds font settings as public fields with no behaviour of its own; callers read and write them
 * directly, and each instance gets its own 32-slot face name array.
 */
package app.core;

/**
 * Logical font (LOGFONT layout): five numeric sizes, eight byte attributes and a 32-char face name.
 */
public class Font {
    public long height;
    public long width;
    public long escapement;
    public long orientation;
    public long weight;
    public byte italic;
    public byte underline;
    public byte strikeOut;
    public byte charSet;
    public byte outPrecision;
    public byte clipPrecision;
    public byte quality;
    public byte pitchAndFamily;
    public char[] faceName = new char[32];
}
