/*
 * Holds one ECG lead's identity and its 16-bit samples, and converts both to and from
 * little-endian bytes. In a header, a lead is a 4-byte numeric code plus a 4-byte offset.
 * writeHeader and readLeadId share one code table: 0 for LEAD_I through 19 for LEAD_HC3. Any other
 * lead is written as 20, and any unknown code reads back as LEAD_BAD. The sample methods need a
 * successful allocate with at least sampleCount entries.
 */
package qrs.ecg;

public class LeadChannel {

    /**
     * Starts as LEAD_BAD, so a channel that is never given an id matches no real lead in lookups.
     */
    private Lead leadId = Lead.LEAD_BAD;
    private short []samples;

    private int writeUint32(byte []cBuf, int bufIndex, long i) {
        assert cBuf != null;
        
        cBuf[bufIndex++] = (byte)(i % 256L); 

        i /= 256;
        cBuf[bufIndex++] = (byte)(i % 256L);

        i /= 256;
        cBuf[bufIndex++] = (byte)(i % 256L);
        
        i /= 256;
        cBuf[bufIndex++] = (byte)(i % 256L);
        
        return bufIndex;
    }

    /**
     * Combines two bytes little-endian into a signed 16-bit value; bytes 0x34, 0x12 give 4660, and
     * 0xFF, 0xFF give -1.
     */
    private int readInt16(byte []cBuf, int bufIndex) {
        assert cBuf != null;
        
        int lBuf = cBuf[bufIndex+1] << 8;
        
        short sBuf = (short)(lBuf | (cBuf[bufIndex] & 0xFF));
        
        return sBuf;
    }

    /**
     * Assembles four bytes little-endian. Byte 3 is shifted highest, and the three lower bytes are
     * masked with 0xFF before being ORed in.
     */
    private long readUint32(byte []cBuf, int bufIndex) {
        
        assert cBuf != null;
        
        long result = cBuf[bufIndex+3] << 8;
        result = result | (cBuf[bufIndex+2] & 0xFF);
        result = result << 8;
        result = result | (cBuf[bufIndex+1] & 0xFF);
        result = result << 8;
        result = result | (cBuf[bufIndex] & 0xFF);
        
        return result;
    }

    /**
     * Masking to 16 bits first makes -1 write as 0xFF, 0xFF, which readInt16 reads back as -1.
     */
    private int writeUint16(byte []cBuf, int bufIndex, int i) {
    
        assert cBuf != null;
        
        i = 0xffff & i;
        
        cBuf[bufIndex++] = (byte)(i % 256);
        
        i /= 256;
        cBuf[bufIndex++] = (byte)(i % 256);
        
        return bufIndex;
    }
    
    /**
     * Consumes 8 bytes in all: the 4-byte code read here and the 4-byte offset that writeHeader
     * puts after it, which is skipped unread.
     */
    public int readLeadId(byte []cBuf, int bufIndex) {
        int leadId;
        
        leadId = (int)readUint32(cBuf, bufIndex);
        
        bufIndex += 4;
        
        if (leadId == 0) {
            this.leadId = Lead.LEAD_I;
        } else if (leadId == 1) {
            this.leadId = Lead.LEAD_II;
        } else if (leadId == 2) {
            this.leadId = Lead.LEAD_III;
        } else if (leadId == 3) {
            this.leadId = Lead.LEAD_aVR;
        } else if (leadId == 4) {
            this.leadId = Lead.LEAD_aVL;
        } else if (leadId == 5) {
            this.leadId = Lead.LEAD_aVF;
        } else if (leadId == 6) {
            this.leadId = Lead.LEAD_V1;
        } else if (leadId == 7) {
            this.leadId = Lead.LEAD_V2;
        } else if (leadId == 8) {
            this.leadId = Lead.LEAD_V3;
        } else if (leadId == 9) {
            this.leadId = Lead.LEAD_V4; 
        } else if (leadId == 10) {
            this.leadId = Lead.LEAD_V5; 
        } else if (leadId == 11) {
            this.leadId = Lead.LEAD_V6;
        } else if (leadId == 12) {
            this.leadId = Lead.LEAD_X;
        } else if (leadId == 13) {
            this.leadId = Lead.LEAD_Y;
        } else if (leadId == 14) {
            this.leadId = Lead.LEAD_Z;
        } else if (leadId == 15) {
            this.leadId = Lead.LEAD_VM;
        } else if (leadId == 16) {
            this.leadId = Lead.LEAD_neg_aVR;
        } else if (leadId == 17) {
            this.leadId = Lead.LEAD_HC1;
        } else if (leadId == 18) {
            this.leadId = Lead.LEAD_HC2;
        } else if (leadId == 19) {
            this.leadId = Lead.LEAD_HC3;
        } else {
            this.leadId = Lead.LEAD_BAD;
        }
        return bufIndex + 4;
    }

    public int writeSamples(byte []cBuf, int bufIndex, int sampleCount) {
        
        int i;
        
        for (i = 0; i < sampleCount; i++) {
            bufIndex = writeUint16(cBuf, bufIndex, (int)this.samples[i]);
        }
        
        return bufIndex;
    }

    public void setLeadId(Lead leadId) {
        this.leadId = leadId;
    }

    /**
     * Only one allocation per channel, as the assert requires. A negative count raises
     * NegativeArraySizeException, which is caught; the method then returns false and samples stays
     * null.
     */
    public boolean allocate(int sampleCount) {
        
        assert samples == null;
    
        boolean result;
    
        try {
            samples = new short[sampleCount];
            result = true;
        } catch (Exception ex) {
            samples = null;
            result = false;
        }
        
        return result;
    }

    public short[] getSamples() {
        return this.samples;
    }

    /**
     * Reads sampleCount little-endian 16-bit values from bufIndex, 2 bytes each, and returns the
     * index just past them.
     */
    public int readSamples(byte []cBuf, int bufIndex, int sampleCount) {
        
        int i;
    
        for (i = 0; i < sampleCount; i++) {
            this.samples[i] = (short)readInt16(cBuf,bufIndex);
            bufIndex += 2;
        }
    
        return bufIndex;
    }

    public void clearSamples(int sampleCount) {
        
        int i;

        for (i = 0; i < sampleCount; i++) {
            this.samples[i] = 0;
        }
    
    }

    public boolean hasLeadId(Lead lead) {
        return this.leadId == lead;
    }

    /**
     * Writes the lead's numeric code and then offset, 8 bytes per channel. The offset is whatever
     * the caller passes; LeadSet passes the lead's starting sample index.
     */
    public int writeHeader(byte []cBuf, int bufIndex, int offset) {
        bufIndex = this.writeUint32(cBuf, bufIndex, (long)(this.leadId == Lead.LEAD_I ? 0 : (this.leadId == Lead.LEAD_II ? 1 : (this.leadId == Lead.LEAD_III ? 2 : (this.leadId == Lead.LEAD_aVR ? 3 : (this.leadId == Lead.LEAD_aVL ? 4 : (this.leadId == Lead.LEAD_aVF ? 5 : (this.leadId == Lead.LEAD_V1 ? 6 : (this.leadId == Lead.LEAD_V2 ? 7 : (this.leadId == Lead.LEAD_V3 ? 8 : (this.leadId == Lead.LEAD_V4 ? 9 : (this.leadId == Lead.LEAD_V5 ? 10 : (this.leadId == Lead.LEAD_V6 ? 11 : (this.leadId == Lead.LEAD_X ? 12 : (this.leadId == Lead.LEAD_Y ? 13 : (this.leadId == Lead.LEAD_Z ? 14 : (this.leadId == Lead.LEAD_VM ? 15 : (this.leadId == Lead.LEAD_neg_aVR ? 16 : (this.leadId == Lead.LEAD_HC1 ? 17 : (this.leadId == Lead.LEAD_HC2 ? 18 : (this.leadId == Lead.LEAD_HC3 ? 19 : 20)))))))))))))))))))));
        bufIndex = this.writeUint32(cBuf, bufIndex, offset);
    
        return bufIndex;
    }

}
