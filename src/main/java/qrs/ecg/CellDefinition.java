/*
 * Reads one cell's offsets, size and paragraph count from an initialization file section chosen by
 * section, group and cell numbers, and builds a ReportStyle for each paragraph. write lays out a
 * fixed 1052-byte block followed by each paragraph's own bytes. getSize reports the same total, so
 * a caller can size a buffer with getSize before calling write. Construction does not let an
 * exception escape: on any exception every field falls back to zero.
 */
package qrs.ecg;

import app.core.CharString;
import app.core.InitializationFile;
import utility.Logger.CardiologyLogger;

public class CellDefinition {

    private static final char []SECTION_NAME = "Section".toCharArray();
    private static final char []GROUP_NAME = "Group".toCharArray();
    private static final char []CELL_NAME = "Cell".toCharArray();
    private static final char []WIDTH_KEY = "Width\0".toCharArray();
    private static final char []LENGTH_KEY = "Length\0".toCharArray();
    private static final char []XOFFSET_KEY = "XOffset\0".toCharArray();
    private static final char []YOFFSET_KEY = "YOffset\0".toCharArray();
    private static final char []PARAGRAPHS_KEY = "NumberOfParagraphs\0".toCharArray();

    protected long blockLength;
    /**
     * Fixed at 256 entries. paragraphCount limits how many are filled, but write always emits one
     * zero slot per entry.
     */
    protected ReportStyle []paragraphs = new ReportStyle[256];
    protected CardiologyLogger logger;
    protected long xOffset;
    protected long yOffset;
    protected long width;
    protected long length;
    protected int paragraphCount;

    public CellDefinition(char []fileName, long sectionNumber, long groupNumber, long cellNumber, CardiologyLogger logger) {
        int i;

        assert logger != null;
        assert fileName != null;

        this.logger = logger;

        try {

            CharString cString = new CharString();
            InitializationFile initFile;
            char []path;
            
            // The section path combines the three names with the section, group and cell numbers.
            // A null path skips every read and leaves all fields at zero.
            cString.appendChars(SECTION_NAME);
            cString.setLong(sectionNumber);
            cString.appendChars(GROUP_NAME);
            cString.setLong(groupNumber);
            cString.appendChars(CELL_NAME);
            cString.setLong(cellNumber);
            path = cString.toCharArray2();
            
            if (path != null) {

                initFile = new InitializationFile(fileName, path, this.logger);

                // Missing keys fall back to offsets of 0, a width of 300 and a length of 500.
                xOffset = initFile.getLong(XOFFSET_KEY, 0);
                yOffset = initFile.getLong(YOFFSET_KEY, 0);
                width = initFile.getLong(WIDTH_KEY, 300);
                length = initFile.getLong(LENGTH_KEY, 500);

                // Sizes above 22000 are logged against the path but kept as read.
                if (length > 22000) {
                    this.logger.logSystemError(path);
                }

                if (width > 22000) {
                    this.logger.logSystemError(path);
                }

                paragraphCount = (int)initFile.getInt(PARAGRAPHS_KEY, 0);

                if (paragraphCount > paragraphs.length) {
                    paragraphCount = paragraphs.length;
                    this.logger.logOemError("CellDefinition", 0, "too many paras");
                }
                
                // A failed ReportStyle sets paragraphCount to i, which also ends the loop. Only
                // the paragraphs built before the failing index are kept and later written.
                for (i = 0; i < paragraphCount; i++) {
                    try {
                        paragraphs[i] = new ReportStyle(fileName, sectionNumber, groupNumber, cellNumber, i, this.logger);
                    } catch (Exception e) {
                        paragraphCount = i;
                        this.logger.logMemoryError(toString(), 0);
                    }
                }
                
            } else {
                this.logger.logMemoryError(toString(), 0);
            }

        } catch (Exception e) {
            
            this.logger.logMemoryError(toString(), 0);
            xOffset = 0;
            yOffset = 0;
            width = 0;
            length = 0;
            paragraphCount = 0;
            
        }
       
    }
    
    /**
     * Writes the low 32 bits of i little-endian and returns the index just past them; 258 becomes
     * the bytes 2, 1, 0, 0.
     */
    private  int writeUint32(byte []cBuf, int bufIndex, long i) {
        assert cBuf != null;
        
        cBuf[bufIndex++] = (byte)(i % 256L);
        
        i >>= 8;
        cBuf[bufIndex++] = (byte)(i % 256L);
        
        i >>= 8;
        cBuf[bufIndex++] = (byte)(i % 256L);
        
        i >>= 8;
        cBuf[bufIndex++] = (byte)(i % 256L);
        
        return bufIndex;
    }
    
    /**
     * Sums bytes from bufIndex up to, but not including, cnt; cnt is an end index, not a length.
     * Java bytes are signed, so values 0x80 to 0xFF add negatively.
     */
    private long sumBytes(byte []cBuf, int bufIndex, int cnt) {
        int i;
        long result = 0;
        
        for (i = bufIndex; i < cnt; i++) {
            result += (long)cBuf[i];
        }
    
        return result;
    }
    
    /**
     * Layout: 256 zero words (1024 bytes), two 4-byte slots, then five 4-byte fields, 1052 bytes
     * in all, followed by each paragraph's bytes. cBuf needs at least getSize bytes from bufIndex.
     */
    public int write(byte []cBuf, int bufIndex) {
    
        int sumIndex, index2;
        
        assert cBuf != null;
        
        // one empty slot per paragraph
        for (long i = 0; i < paragraphs.length; i++) {
            bufIndex = writeUint32(cBuf, bufIndex, (long)0);
        }
    
        // sumIndex is the start of the second slot, just past the first zero word. Both slots are
        // written as zero first so the sum can be patched in afterwards.
        sumIndex = writeUint32(cBuf, bufIndex, 0);
        bufIndex = writeUint32(cBuf, sumIndex, 0);
    
        index2 = bufIndex;
    
        bufIndex = writeUint32(cBuf, bufIndex, this.xOffset);
        bufIndex = writeUint32(cBuf, bufIndex, this.yOffset);
        bufIndex = writeUint32(cBuf, bufIndex, this.width);
        bufIndex = writeUint32(cBuf, bufIndex, this.length);
        bufIndex = writeUint32(cBuf, bufIndex, this.paragraphCount);
    
        // byte sum of the fields above goes into the second slot before them
        this.blockLength = sumBytes(cBuf, index2, bufIndex);
        // This overwrites an already-written slot, so its returned index is discarded.
        writeUint32(cBuf, sumIndex, this.blockLength);
                
        for (int i = 0; i < this.paragraphCount; i++) {
            bufIndex = paragraphs[i].write(cBuf, bufIndex);
        }
    
        return bufIndex;
    }
    
    /**
     * 1052 matches the fixed part of write: 256 × 4 + 2 × 4 + 5 × 4.
     */
    public long getSize() {
        int i;
        long result = 1052;
    
        for (i = 0; i < this.paragraphCount; i++) {
            result += (long)paragraphs[i].getSize();
        }
    
        return result;
    }

}
