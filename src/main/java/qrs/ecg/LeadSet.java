/*
 * Holds up to 24 lead channels of one lead type, together with acquisition fields, an EcgRecord
 * header and a HeaderRecord interpretation, and serializes all of it to one byte image. The
 * constructor fixes how many channels hold samples and which leads they are. read and write share
 * one layout: fixed fields, 24 lead headers of 8 bytes, a zero word, the header, the
 * interpretation, then leadCount blocks of sampleCount 16-bit samples. dataSize is both the image
 * length that toBytes allocates and the first word written. Sample lookups by lead go through
 * channel ids rather than slot numbers.
 */
package qrs.ecg;

public class LeadSet {
    
    /**
     * Each table names the channels in table order, starting at slot 0 for every lead type.
     */
    private static final Lead []standardLeads = {
        Lead.LEAD_I, 
        Lead.LEAD_II, 
        Lead.LEAD_III, 
        Lead.LEAD_aVR, 
        Lead.LEAD_aVL, 
        Lead.LEAD_aVF,
        Lead.LEAD_V1, 
        Lead.LEAD_V2, 
        Lead.LEAD_V3, 
        Lead.LEAD_V4, 
        Lead.LEAD_V5, 
        Lead.LEAD_V6
    };

    /**
     * Four entries, so a BIPXYZ set with 3 leads uses X, Y and Z, and one with 4 adds VM.
     */
    private static final Lead []vectorLeads = {
        Lead.LEAD_X, 
        Lead.LEAD_Y, 
        Lead.LEAD_Z, 
        Lead.LEAD_VM
    };

    /**
     * Holter sets take the first leadCount of these, at most three.
     */
    private static final Lead []holterLeads = {
        Lead.LEAD_HC1, 
        Lead.LEAD_HC2, 
        Lead.LEAD_HC3
    };

    protected int leadOffset;
    protected long startTime;
    protected long endTime;
    protected long minValue;
    protected long maxValue;
    protected long calibration;    
    /**
     * Always 24 slots. read and write process the headers of all of them, while only the first
     * leadCount slots hold samples.
     */
    protected LeadChannel []leads = new LeadChannel[24];
    public EcgRecord header = new EcgRecord();
    public HeaderRecord interpretation = new HeaderRecord();
    protected LeadType leadType;
    protected int sampleCount;
    protected int bitsPerSample;
    protected int gain;
    protected int leadCount;
    protected long dataSize;
    protected int qualifier;
    protected int counter;
    protected long intervalBase;
    protected CombineType combineType;

    /**
     * leads matters only for BIPXYZ and HOLTER; a standard set always gets 12. Any failure leaves
     * sampleCount at 0, which the other methods treat as an empty set.
     */
    public LeadSet(LeadType leadType, int leads, int samples, int bitsPerSample, int gain) {

        assert leads > 0;
        assert samples > 0;
        assert bitsPerSample > 0;
        assert gain > 0;

        int i = 0, cnt = 0;

        try {
            for (; i < this.leads.length; i++) {
                this.leads[i] = new LeadChannel();
            }
        } catch (Exception ex) {
            for (; cnt < this.leads.length; cnt++) {
                this.leads[cnt] = null;
            }
        }

        this.leadType = leadType;
        this.sampleCount = samples;
        this.bitsPerSample = bitsPerSample;
        this.gain = gain;
        
        // STANDARD gives 12 leads whatever leads says. BIPXYZ accepts only 3 or 4. HOLTER accepts
        // fewer than 4. Any other type, VECTOR included, becomes UNKNOWN with no leads.
        if (this.leadType == leadType.LEADTYP_STANDARD) {
            this.leadCount = 12;
        } else {
            
            if (this.leadType == leadType.LEADTYP_BIPXYZ) {
                
                if (leads == 3) {
                    this.leadCount = 3;
                } else {
                    if (leads == 4) {
                        this.leadCount = 4;
                    } else {
                        this.leadCount = 0;
                    }
                }
                
            } else {
                
                if (this.leadType == leadType.LEADTYP_HOLTER) {
                    if (leads < 4) {
                        this.leadCount = leads;
                    } else {
                        this.leadCount = 0;
                    }
                } else {
                    this.leadType = leadType.LEADTYP_UNKNOWN;
                    this.leadCount = 0;
                }
            }

        }
        
        this.dataSize = 0;
        this.qualifier = 0;
        this.counter = 0;
        
        if (this.leadCount > 0 && this.sampleCount > 0 && this.bitsPerSample > 0 && this.gain > 0) {
            try {
            
                // Storage goes to the first leadCount slots, and the same slots are given lead
                // ids below.
                for (int j = 0; j < this.leadCount; j++) {
                    this.leads[j].allocate(this.sampleCount);
                }
            
                // Example: 12 leads of 5000 samples at 2 bytes each give 120000 + 3176 = 123176
                // bytes.
                this.dataSize = this.sampleCount * this.leadCount * 2 + 3176;
                this.intervalBase = 5;
                this.combineType = CombineType.CT_AVERAGE;
            
                // reset zeroes the newly allocated samples and the counters before lead ids are
                // assigned.
                reset();
            
                cnt = 0;
                // Slots past the type's leads are marked LEAD_BAD so lookups by lead never
                // match them.
                for (i = 0; i < this.leads.length; i++) {
                    if (this.leadType == leadType.LEADTYP_STANDARD) {
                        if (i >= 0 && i < this.standardLeads.length) {
                            this.leads[i].setLeadId(this.standardLeads[i]);
                            cnt += this.sampleCount;
                        } else {
                            this.leads[i].setLeadId(Lead.LEAD_BAD);
                        }
                    } else {
                        if (this.leadType == leadType.LEADTYP_BIPXYZ) {
                            if (i < this.leadCount) {
                                this.leads[i].setLeadId(this.vectorLeads[i]);
                                cnt += this.sampleCount;
                            } else {
                                this.leads[i].setLeadId(Lead.LEAD_BAD);
                            }
                        } else {
                            // For Holter sets the loop stops once cnt covers all allocated
                            // samples. Later slots keep the LEAD_BAD id that a new channel starts
                            // with.
                            if (this.leadType == leadType.LEADTYP_HOLTER) {
                                if (i < this.leadCount) {
                                    this.leads[i].setLeadId(this.holterLeads[i]);
                                    cnt += this.sampleCount;
                                    if (cnt == this.sampleCount * this.leadCount) {
                                        break;
                                    }
                                } else {
                                    this.leads[i].setLeadId(Lead.LEAD_BAD);
                                }
                            }
                        }
                    }
                }
            
                // cnt adds sampleCount once for each slot given a real lead id, so it must equal
                // the allocated total; a standard set names exactly 12 slots.
                assert cnt == this.sampleCount * this.leadCount;
            
            } catch (Exception ex) {
                this.sampleCount = 0;
            }
        } else {
            this.sampleCount = 0;
        }
    }
    
    /**
     * Computed in double and truncated toward zero, so -250 × 400 / 1000 gives -100.
     */
    private int scaleValue(int sample, int numerator, int denominator) {
        double ratio = sample;
    
        ratio *= numerator;
        ratio /= denominator;
    
        return (int)ratio;
    }
    
    /**
     * Same 16-bit little-endian encoding as LeadChannel uses.
     */
    public int writeUint16(byte []cBuf, int bufIndex, int i) {
    
        assert cBuf != null;
        i = 0xffff & i;
        cBuf[bufIndex++] = (byte)(i % 256);
        
        i /= 256;
        cBuf[bufIndex++] = (byte)(i % 256);
        
        return bufIndex;
    }
    
    /**
     * Writes the low 32 bits of i little-endian in 4 bytes.
     */
    public int writeUint32(byte []cBuf, int bufIndex, long i) {
        
        assert cBuf != null;
        
        cBuf[bufIndex++] = (byte)(i % 256); 

        i >>= 8;
        cBuf[bufIndex++] = (byte)(i % 256);

        i >>= 8;
        cBuf[bufIndex++] = (byte)(i % 256);
        
        i >>= 8;
        cBuf[bufIndex++] = (byte)(i % 256);
        
        return bufIndex;
    }
    
    public void setCounter(int counter) {
        this.counter = counter;
    }
    
    /**
     * The compound subtraction narrows back to short, so results outside the short range wrap. If
     * the lead is not in the set, no sample changes.
     */
    public void offsetLead(Lead lead, int offset) {
        
        assert sampleCount > 0;
        
        short []buf = getLeadSamples(lead);
        if (buf != null) {
            for (int i = 0; i < sampleCount; i++) {
                buf[i] -= offset;
            }
        } else {
            assert false;
        }
    }
    
    public void setCombineType(CombineType combineType) {
        this.combineType = combineType;
    }
    
    /**
     * Reads the image that write produces, field for field, overwriting this set's fields. Sample
     * arrays are not reallocated, so the existing channels must already be large enough;
     * samplesFit checks this.
     */
    public void read(byte []cBuf, int bufIndex) {
        
        int i = 0, j;
        
        if (cBuf != null) {
            
            dataSize = readUint32(cBuf, bufIndex);
            
            // Skips the dataSize word and the 16-bit word that write always fills with zero.
            bufIndex += 4 + 2;
            
            intervalBase = readInt16(cBuf, bufIndex);
            
            bufIndex += 2;

            leadCount = (int)readUint32(cBuf, bufIndex);
            
            bufIndex += 4;
            
            sampleCount = (int)readUint32(cBuf, bufIndex);
            
            bufIndex += 4;
            
            j = (int)readUint32(cBuf, bufIndex);

            bufIndex += 4;

            // Codes 0 to 3 map to STANDARD, BIPXYZ, VECTOR and HOLTER. write stores 4 for any
            // other type, which reads back as UNKNOWN.
            if (j == 0) {
                leadType = LeadType.LEADTYP_STANDARD;
            } else if (j == 1) {
                leadType = LeadType.LEADTYP_BIPXYZ;
            } else if (j == 2) {
                leadType = LeadType.LEADTYP_VECTOR;
            } else if (j == 3) {
                leadType = LeadType.LEADTYP_HOLTER;
            } else {
                leadType = LeadType.LEADTYP_UNKNOWN;
            }

            counter = (int)readUint32(cBuf, bufIndex);
            
            bufIndex += 4;
            j = (int)readUint32(cBuf, bufIndex);
            
            bufIndex += 4;
            // Code 0 is SINGLE and 1 is MEDIAN. Code 2, and any other value, gives AVERAGE,
            // matching what write emits.
            if (j == 0) {
                combineType = CombineType.CT_SINGLE;
            } else if (j == 1) {
                combineType = CombineType.CT_MEDIAN;
            } else {
                combineType = CombineType.CT_AVERAGE;
            }

            bitsPerSample = (int)readUint32(cBuf, bufIndex);
            
            bufIndex += 4;

            gain = (int)readUint32(cBuf, bufIndex);
            
            bufIndex += 4;
            leadOffset = (int)readUint32(cBuf, bufIndex);
            
            bufIndex += 4;
            qualifier = (int)readUint32(cBuf, bufIndex);
            
            bufIndex += 4;
            
            startTime = readUint32(cBuf, bufIndex);
            
            bufIndex += 4;
            endTime = readUint32(cBuf, bufIndex);
            
            bufIndex += 4;
            minValue = readUint32(cBuf, bufIndex);
            
            bufIndex += 4;
            maxValue = readUint32(cBuf, bufIndex);
            
            bufIndex += 4;
            calibration = readUint32(cBuf, bufIndex);
            
            bufIndex += 4;

            // Each channel consumes 8 bytes, so the 24 lead headers take 192 bytes. The ids read
            // here replace the ids the constructor assigned.
            for (i = 0; i < leads.length; i++) {
                if (this.leads[i] != null) {
                    bufIndex = this.leads[i].readLeadId(cBuf, bufIndex);
                } else {
                    assert false;
                }
            }

            // The extra 4 skips the zero word that write puts before the header.
            bufIndex = this.header.load(cBuf, bufIndex + 4);
            bufIndex = this.interpretation.read(cBuf, bufIndex);
            
            // If the samples would run past the buffer, or a channel is too small, no samples are
            // read. The set is then marked empty by zeroing leadCount and sampleCount.
            if (samplesFit(cBuf.length, bufIndex)) {
                for (i = 0; i < leadCount; i++) {
                    bufIndex = leads[i].readSamples(cBuf,  bufIndex, sampleCount);
                    
                }
            } else {
                leadCount = 0;
                sampleCount = 0;
            }
            
        } else {
            assert false;
        }
    }
    
    
    /**
     * Rejects counts read from the buffer that are negative or exceed the 24 slots. Products are
     * taken in long so large counts cannot wrap: 12 leads × 5000 samples starting at index 3176
     * need a buffer of at least 123176 bytes.
     */
    private boolean samplesFit(int bufLength, int bufIndex) {
        if (leadCount < 0 || leadCount > leads.length || sampleCount < 0 || bufIndex < 0) {
            return false;
        }
        if ((long)bufIndex + (long)leadCount * (long)sampleCount * 2L > (long)bufLength) {
            return false;
        }
        for (int k = 0; k < leadCount; k++) {
            short []samples = leads[k] != null ? leads[k].getSamples() : null;
            if (samples == null || samples.length < sampleCount) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Returns false unless bufLength is at least dataSize. Each lead header's offset is
     * sampleCount × slot, the sample index where that slot's block starts, and it is written for
     * all 24 slots; with 5000 samples, slot 2 gets 10000.
     */
    public boolean write(byte []cBuf, long bufLength) {
        boolean result = false;
        int i, cur_buf_length;
        
        if (cBuf != null) {
            
            if (bufLength >= dataSize) {
                cur_buf_length = writeUint32(cBuf, 0, this.dataSize);
                cur_buf_length = writeUint16(cBuf,cur_buf_length,0);
                cur_buf_length = writeUint16(cBuf, cur_buf_length, (int)intervalBase);
                cur_buf_length = writeUint32(cBuf, cur_buf_length, (long)leadCount);
                cur_buf_length = writeUint32(cBuf, cur_buf_length, (long)sampleCount);

                if (this.leadType == leadType.LEADTYP_STANDARD) {
                    cur_buf_length = writeUint32(cBuf, cur_buf_length, (long)0);
                } else if (this.leadType == LeadType.LEADTYP_BIPXYZ) {
                    cur_buf_length = writeUint32(cBuf, cur_buf_length, (long)1);
                } else if (this.leadType == LeadType.LEADTYP_VECTOR) {
                    cur_buf_length = writeUint32(cBuf, cur_buf_length, (long)2);
                } else if (this.leadType == LeadType.LEADTYP_HOLTER) {
                    cur_buf_length = writeUint32(cBuf, cur_buf_length, (long)3);
                } else {
                    cur_buf_length = writeUint32(cBuf,cur_buf_length,(long)4);
                }

                cur_buf_length = writeUint32(cBuf, cur_buf_length, (long)counter);
                if (this.combineType == CombineType.CT_SINGLE) {
                    cur_buf_length = writeUint32(cBuf, cur_buf_length, 0);
                } else if (this.combineType == CombineType.CT_MEDIAN) {
                    cur_buf_length = writeUint32(cBuf, cur_buf_length, (long)1);
                } else {
                    cur_buf_length = writeUint32(cBuf, cur_buf_length, (long)2);
                }
                
                cur_buf_length = writeUint32(cBuf, cur_buf_length, (long)bitsPerSample);
                cur_buf_length = writeUint32(cBuf, cur_buf_length, (long)gain);
                cur_buf_length = writeUint32(cBuf, cur_buf_length, (long)leadOffset);
                cur_buf_length = writeUint32(cBuf, cur_buf_length, (long)qualifier);
                cur_buf_length = writeUint32(cBuf, cur_buf_length, startTime);
                cur_buf_length = writeUint32(cBuf, cur_buf_length, endTime);
                cur_buf_length = writeUint32(cBuf, cur_buf_length, minValue);
                cur_buf_length = writeUint32(cBuf, cur_buf_length, maxValue);
                cur_buf_length = writeUint32(cBuf, cur_buf_length, calibration);
                
                for (i = 0; i < leads.length; i++) {
                    if (leads[i] != null) {
                        cur_buf_length = leads[i].writeHeader(cBuf, cur_buf_length, sampleCount * i);
                    } else {
                        assert false;
                    }
                }
                
                cur_buf_length = this.writeUint32(cBuf,cur_buf_length, (long)0);
                cur_buf_length = header.save(cBuf, cur_buf_length);
                cur_buf_length = interpretation.write(cBuf,cur_buf_length);
                
                // Each lead's 2 × sampleCount bytes must still fit inside dataSize. Otherwise
                // writing stops and false is returned with the buffer partly filled.
                for (i = 0; i < leadCount; i++) {
                    if (sampleCount * 2 + cur_buf_length > (int)dataSize) {
                        assert false;
                        return result;
                    }
                    
                    cur_buf_length = this.leads[i].writeSamples(cBuf, cur_buf_length, this.sampleCount);
                    if (cur_buf_length == -1) {
                        assert false;
                        return result;
                    }
                }
                
            } else {
                assert false;
                return result;
            }
            
            result = true;
            
        } else {
            assert false;
        }
        
        return result;
    }
    
    /**
     * Returns a new buffer of exactly dataSize bytes, or null when dataSize is zero, allocation
     * throws an Exception, or write fails.
     */
    public byte[] toBytes() {
        
        if (dataSize > 0) {
            try {
                byte []buf = new byte[(int)dataSize];
                if (write(buf, dataSize)) {
                    return buf;
                }
            } catch (Exception e) {
                assert false;
            }
        } else {
            assert false;
        }
        
        return null;
    }
    
    /**
     * status[0] receives the first word of the image, which write sets to dataSize; status needs
     * at least one element.
     */
    public byte[] toBytesWithStatus(int []status) {
        
        assert status != null;
        
        byte[] b = toBytes();
        
        if (b != null) {
            status[0] = (int)readUint32(b, 0);
        }
        
        return b;
    }


    /**
     * LEAD_neg_aVR shares the aVR storage, so the returned samples are the aVR values, not
     * negated. The channel's own array is returned, so writing through it changes the set. Returns
     * null for LEAD_BAD or for a lead that no slot carries.
     */
    public short[] getLeadSamples(Lead lead) {
        
        short []samples;
        int index;
    
        samples = null;
    
        if (lead != Lead.LEAD_BAD) {
            
            if (lead == Lead.LEAD_neg_aVR) {
                lead = Lead.LEAD_aVR;
            }
    
            index = indexOfLead(lead);
            
            if (index < leads.length && leads[index] != null) {
                samples = leads[index].getSamples();
            }
        }
    
        return samples;
        
    }


    /**
     * Returns the first slot whose id matches, or 24 (the array length) when none does, so callers
     * must check the result against leads.length.
     */
    protected int indexOfLead(Lead lead) {
        
        int i;

        i = 0;
    
        for (i = 0; i < this.leads.length; i++) {
            if (this.leads[i] != null) {
                if (this.leads[i].hasLeadId(lead)) {
                    break;
                }
            }
        }
    
        return i;
    }
    
    /**
     * Returns 0 both for a real zero sample and for a position past sampleCount or a missing lead.
     */
    public int getSample(Lead lead, int pos) {
        
        short []buf;
        
        assert pos >= 0;
    
        if (pos < sampleCount) {
            
            buf = getLeadSamples(lead);
            if (buf != null) {
                return buf[pos];
            }
            
        }
    
        return 0;
    }
    
    /**
     * Scales by gain / 1000; a sample of 250 with a gain of 400 gives 100.
     */
    public int getLeadValue(Lead leadId, int pos) {
        
        int rSample = getSample(leadId, pos);
    
        int rValue = scaleValue(rSample, gain, 1000);
    
        return rValue;
    }

    public long readUint32(byte []cBuf, int bufIndex) {
        
        assert cBuf != null;
        
        long result = cBuf[bufIndex+3] << 8;
        result = result | (cBuf[bufIndex+2] & 0xFF);
        result = result << 8;
        result = result | (cBuf[bufIndex+1] & 0xFF);
        result = result << 8;
        result = result | (cBuf[bufIndex] & 0xFF);
        
        return result;
    }

    public EcgRecord getHeader() {
        return header;
    }

    public void setLeadOffset(int leadOffset) {
        this.leadOffset = leadOffset;
    }

    public int readInt16(byte []cBuf, int bufIndex) {
        assert cBuf != null;
        
        int lBuf = cBuf[bufIndex+1] << 8;
        
        short sBuf = (short)(lBuf | (cBuf[bufIndex] & 0xFF));
        
        return sBuf;
    }

    public HeaderRecord getInterpretation() {
        return this.interpretation;
    }
    
    /**
     * The qualifier also becomes the header's timestamp.
     */
    public void setQualifier(int qualifier) {
        this.header.timestamp = qualifier;
        this.qualifier = qualifier;
    }
    
    /**
     * Clears only the first leadCount channels, sampleCount values each. It returns false at the
     * first null slot, leaving later channels uncleared.
     */
    public boolean reset() {

        int i;
        boolean result = false;
        
        counter = 0;
        leadOffset = 0;
        header.reset();

        for (i = 0; i < leadCount; i++) {
            if (leads[i] != null) {
                leads[i].clearSamples(sampleCount);
            } else {
                assert false;
                return result;
            }
        }

        result = true;
    
        return result;
    }

    /**
     * Applies the same unit to every entry of header.leads, not only to the leadCount in use.
     */
    public void setChannelUnit(int unit) {
        int i;
    
        for (i = 0; i < header.leads.length; i++) {
            header.leads[i].value = (short)unit;
        }
    }

    public void computeAugmentedLeads() {
        short []srcSamples;
        short []lead_i;
        short []lead_ii;
        short []lead_iii;
        short []lead_avr;
        short []lead_avl;
        short []lead_avf;
        long i;
    
        srcSamples = getLeadSamples(Lead.LEAD_I);
        if (srcSamples == null) {
            assert false;
        } else {
        
            lead_i = srcSamples;
        
            srcSamples = getLeadSamples(Lead.LEAD_II);
            if (srcSamples == null) {
                assert false;
            } else {
            
                lead_ii = srcSamples;

                srcSamples = getLeadSamples(Lead.LEAD_III);
                if (srcSamples == null) {
                    assert false;
                } else {
                
                    lead_iii = srcSamples;

                    srcSamples = getLeadSamples(Lead.LEAD_aVR);
                    if (srcSamples == null) {
                        assert false;
                    } else {
                    
                        lead_avr = srcSamples;

                        srcSamples = getLeadSamples(Lead.LEAD_aVL);
                        if (srcSamples == null) {
                            assert false;
                        } else {
                        
                            lead_avl = srcSamples;

                            srcSamples = getLeadSamples(Lead.LEAD_aVF);
                            if (srcSamples == null) {
                                assert false;
                            } else {
                                
                                lead_avf = srcSamples;
        
                                for (i = 0; i < sampleCount; i++) {
                                    lead_iii[(int)i] = (short)(lead_ii[(int)i] - lead_i[(int)i]);
                                    lead_avr[(int)i] = (short)(0 - ((lead_ii[(int)i] + lead_i[(int)i]) / 2));
                                    lead_avl[(int)i] = (short)(lead_i[(int)i] - (lead_ii[(int)i] / 2));
                                    lead_avf[(int)i] = (short)(lead_ii[(int)i] - (lead_i[(int)i] / 2));
                                }
                            
                            }
                        }
                    }
                }
            }
        }
    
    
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getLeadCount() {
        return leadCount;
    }
    
    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getGain() {
        return gain;
    }

    public int getCounter() {
        return this.counter;
    }

    public int getLeadOffset() {
        return this.leadOffset;
    }

    public LeadType getLeadType() {
        return leadType;
    }

    /**
     * Index 12 is the code that writeHeader uses for LEAD_X, so BIPXYZ sets read the X entry and
     * all other sets read the first entry.
     */
    public long getReferenceValue() {
        
        long result = 0;
    
        if (this.leadType == LeadType.LEADTYP_BIPXYZ) {
            result = this.header.leads[12].value;
        } else {
            result = this.header.leads[0].value;
        }
    
        return result;
    }

    /**
     * CT_SINGLE pins the counter at 1. Other combine types count up and stop at 65000.
     */
    public void incrementCounter() {
        
        if (combineType == CombineType.CT_SINGLE) {
            this.counter = 1;
        } else {
            if (this.counter < 65000) {
                this.counter++;
            }
        }
        
    }

    public int getQualifier() {
        return this.qualifier;
    }

}
