/*
 * Holds one beat's ECG measurements and converts them to and from a fixed little-endian byte
 * layout. save writes a 4-byte signature, a 4-byte paced flag, eight 2-byte intervals, a 4-byte
 * timestamp, seven 2-byte rhythm values, then 61 shorts for each of 15 lead records; load reads
 * the same fields back in the same order. The measurement fields and the leads array are inherited
 * from BeatRecord. reset zeroes them and restores the signature, and the constructor calls it, so
 * a new record saves as zeros after the signature.
 */
package qrs.ecg;

public class EcgRecord extends BeatRecord {
   /**
    * save writes this as the first field and reset restores it; load asserts that the stored
    * signature equals it, which only takes effect when assertions are enabled.
    */
   private static final int ELOOKVER = 1872;
   private static final Lead[] LEAD_ORDER = { Lead.LEAD_I, Lead.LEAD_II,   Lead.LEAD_III,
                                              Lead.LEAD_aVR,Lead.LEAD_aVL, Lead.LEAD_aVF,
                                              Lead.LEAD_V1, Lead.LEAD_V2,  Lead.LEAD_V3,
                                              Lead.LEAD_V4, Lead.LEAD_V5,  Lead.LEAD_V6 };

   /**
    * The superclass constructor runs before reset, so leads and each lead's arrays must already be
    * allocated there, or reset throws NullPointerException.
    */
   public EcgRecord() 
   { 
      reset();
   }

   /**
    * write one int to buffer at offset
    * @return next writable position in buffer
    */
   private int writeInt(byte[] buf,int nb,int x)
   {
      assert(buf!=null);
      // Stores the least significant byte first; every byte is masked, so the sign kept by the
      // arithmetic shift does no harm: -1 writes FF FF FF FF and 0x12345678 writes 78 56 34 12.
      // The caller must leave four bytes of room from nb.
      buf[nb++] = (byte)(x&0xFF);
      x >>= 8;
      buf[nb++] = (byte)(x&0xFF);
      x >>= 8;
      buf[nb++] = (byte)(x&0xFF);
      x >>= 8;    
      buf[nb++] = (byte)(x&0xFF);
      return nb;
   }
   /**
    * write two bytes to buffer at offset, starting with lsb
    * @return next writable position in buffer
    */
   private int writeShort(byte[] buf,int nb,int x)
   {
      assert(buf!=null);
      // Only the low 16 bits are kept, so 70000 (0x11170) is written as 70 11 and reads back
      // through readShort as 4464.
      buf[nb++] = (byte)(x&0xFF);
      x >>= 8;    
      buf[nb++] = (byte)(x&0xFF);
      return nb;
   }

   private int readInt(byte[] buf,int nb)
   {
      assert(buf != null) ;
      // The top byte is taken signed so that it carries the sign into the result, while the lower
      // three are masked with 0xFF so their sign bits don't spread; bytes 01 00 00 80 give
      // 0x80000001, a negative int.
      int x = buf[nb+3];
      x = (x<<8) | (buf[nb+2]&0xFF);
      x = (x<<8) | (buf[nb+1]&0xFF);
      x = (x<<8) | (buf[nb+0]&0xFF);
      return x;
   }

   private int readShort(byte[] buf,int nb)
   {
      assert(buf != null);
      // The high byte is sign-extended and the result stays within -32768..32767; bytes FF FF give
      // -1 and bytes 00 80 give -32768.
      int x = buf[nb+1] ;
      x = (x<<8) | (buf[nb]&0xFF) ;
      return (short)x;
   }

   /**
    * Reads the fields in exactly the order save writes them, starting with the 4-byte signature,
    * and returns the offset just past the record. One record spans 42 header bytes plus 15 leads
    * of 122 bytes, 1872 bytes in all, so with nbuf 0 the result is 1872. A shorter buffer throws
    * ArrayIndexOutOfBoundsException partway through, after the earlier fields have already been
    * overwritten. Any change to the field list has to be made in load and save in the same order.
    */
   public int load(byte[] buf,int nbuf)
   {
      // read ecg variables

      signature                   = readInt(buf,nbuf); nbuf += 4 ;         assert(signature==ELOOKVER);
      // Any nonzero value sets paced, while save only ever writes 1 or 0.
      paced                       = (readInt(buf,nbuf)!=0);  nbuf += 4 ;
      // Each 2-byte value is sign-extended, so stored values range from -32768 to 32767.
      pDuration  = (short)readShort(buf,nbuf); nbuf += 2 ;
      prInterval = (short)readShort(buf,nbuf); nbuf += 2 ;
      unusedInterval= (short)readShort(buf,nbuf); nbuf += 2 ;
      qtcInterval= (short)readShort(buf,nbuf); nbuf += 2 ;
      qtInterval = (short)readShort(buf,nbuf); nbuf += 2 ;
      unusedAxis = (short)readShort(buf,nbuf); nbuf += 2 ;

      qrsDuration= (short)readShort(buf,nbuf); nbuf += 2 ;
      rrInterval = (short)readShort(buf,nbuf); nbuf += 2 ;
      // Unlike its neighbours, the timestamp takes four bytes and is read as a signed int.
      timestamp=readInt(buf,nbuf);             nbuf += 4 ;

      // read rhythm variables

      pAxis      = (short)readShort(buf,nbuf); nbuf += 2 ;
      qrsAxis    = (short)readShort(buf,nbuf); nbuf += 2 ;
      tOnset     = (short)readShort(buf,nbuf); nbuf += 2 ;
      tOffset    = (short)readShort(buf,nbuf); nbuf += 2 ;
      tAxis      = (short)readShort(buf,nbuf); nbuf += 2 ;
      hrvIndex   = (short)readShort(buf,nbuf); nbuf += 2 ;
      qualityScore=(short)readShort(buf,nbuf); nbuf += 2 ;

      // read all 15 lead measurements

      for(int n=0 ; n<15 ; n++)
      {
         // The loop count is fixed at 15, so leads must hold at least 15 entries, and each entry's
         // histogram, bins, coefficients and codes arrays need at least 3, 3, 6 and 10 elements.
         // Each lead consumes 31 scalars, 3 histogram values, 8 more scalars, 3 bins, 6
         // coefficients and 10 codes, which is 61 shorts or 122 bytes.
         leads[n].onset     = (short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].offset    = (short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].peak      = (short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].duration  = (short)readShort(buf,nbuf); nbuf += 2 ;

         leads[n].area      = (short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].amplitude = (short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].polarity  = (short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].startIndex= (short)readShort(buf,nbuf); nbuf += 2 ;

         leads[n].endIndex  = (short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].peakIndex = (short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].lengthIndex=(short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].shape     = (short)readShort(buf,nbuf); nbuf += 2 ;

         leads[n].energySum = (short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].countSum  = (short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].leftEdge  = (short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].rightEdge = (short)readShort(buf,nbuf); nbuf += 2 ;

         leads[n].meanValue = (short)readShort(buf,nbuf); nbuf += 2 ;                            
         leads[n].flagR     = (short)readShort(buf,nbuf); nbuf += 2 ;                            
         leads[n].flagS     = (short)readShort(buf,nbuf); nbuf += 2 ;                            
         leads[n].timeStart = (short)readShort(buf,nbuf); nbuf += 2 ;                                            

         leads[n].timeEnd   = (short)readShort(buf,nbuf); nbuf += 2 ;                                            
         leads[n].timeCenter= (short)readShort(buf,nbuf); nbuf += 2 ;                                            
         leads[n].ratio     = (short)readShort(buf,nbuf); nbuf += 2 ;                            
         leads[n].variance  = (short)readShort(buf,nbuf); nbuf += 2 ;                            

         leads[n].sign      = (short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].zeroCross = (short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].startSample=(short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].endSample = (short)readShort(buf,nbuf); nbuf += 2 ;

         leads[n].peakSample= (short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].durationSamples = (short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].areaValue = (short)readShort(buf,nbuf); nbuf += 2 ;
         // The comma step advances nbuf after each read, so the three histogram values occupy six
         // consecutive bytes.
         for(int i=0;i<3;i++,nbuf+=2) leads[n].histogram[i] = (short)readShort(buf,nbuf);

         leads[n].maxValue  = (short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].minValue  = (short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].slope     = (short)readShort(buf,nbuf); nbuf += 2 ;
         leads[n].width     = (short)readShort(buf,nbuf); nbuf += 2 ;

         leads[n].height    = (short)readShort(buf,nbuf); nbuf += 2 ;                            
         leads[n].score     = (short)readShort(buf,nbuf); nbuf += 2 ;                            
         leads[n].energy    = (short)readShort(buf,nbuf); nbuf += 2 ;                            
         leads[n].sampleCount = (short)readShort(buf,nbuf); nbuf += 2 ;                                            
         for(int i=0;i<3;i++,nbuf+=2) leads[n].bins[i] = (short)readShort(buf,nbuf);
         for(int i=0;i<6;i++,nbuf+=2) leads[n].coefficients[i] = (short)readShort(buf,nbuf);
         // The ten codes end the lead's block, so the next iteration starts 122 bytes after this
         // lead's onset.
         for(int i=0;i<10;i++,nbuf+=2) leads[n].codes[i] = (short)readShort(buf,nbuf);
      }
      // nbuf now points just past the last lead, where the caller can continue reading.
      return nbuf;
   }

   /**
    * return the WaveMeasure record associated with specific lead number
    */
   public WaveMeasure getLead(int n)
   {
      // Any index at or past leads.length yields null, but a negative index throws
      // ArrayIndexOutOfBoundsException.
      return n<leads.length? leads[n] : null ;
   }

   /**
    * Restores the state a new record starts with: the signature goes back to ELOOKVER, paced to
    * false and every number to zero.
    */
   public void reset() 
   { 
      signature   = ELOOKVER;
      paced       = false;
      pDuration   = 0;
      prInterval  = 0;
      unusedInterval= 0;
      qtcInterval = 0;
      qtInterval  = 0;
      unusedAxis  = 0;

      qrsDuration = 0;
      rrInterval  = 0;
      timestamp   = 0;

      pAxis       = 0;
      qrsAxis     = 0;
      tOnset      = 0;
      tOffset     = 0;
      tAxis       = 0;
      hrvIndex    = 0;
      qualityScore= 0;

      // Unlike load and save, this loop follows leads.length and each array's own length, so it
      // clears every allocated lead and element, even beyond the 15 leads that are serialized.
      for(int n=0 ; n<leads.length ; n++)
      {
         leads[n].onset     = 0 ;                            
         leads[n].offset    = 0 ;                            
         leads[n].peak      = 0 ;                            
         leads[n].duration  = 0 ;
         leads[n].area      = 0 ;                            
         leads[n].amplitude = 0 ;                            
         leads[n].polarity  = 0 ;                            
         leads[n].startIndex= 0 ;                                            
         leads[n].endIndex  = 0 ;                                            
         leads[n].peakIndex = 0 ;                            
         leads[n].lengthIndex = 0 ;                                                                
         leads[n].shape     = 0 ;                            
         leads[n].energySum = 0 ;                            
         leads[n].countSum  = 0 ;                            
         leads[n].leftEdge  = 0 ;                                            
         leads[n].rightEdge = 0 ;                                                                
         leads[n].meanValue = 0 ;                                                                
         leads[n].flagR     = 0;                                                                
         leads[n].flagS     = 0;                                                                
         leads[n].timeStart = 0;                                                                
         leads[n].timeEnd   = 0;                                                                                            
         leads[n].timeCenter= 0;                                                                                            
         leads[n].ratio     = 0 ;                                                                
         leads[n].variance  = 0 ;                                                                
         leads[n].sign      = 0 ;                            
         leads[n].zeroCross = 0 ;                            
         leads[n].startSample=0 ;                                                            
         leads[n].endSample = 0 ;                                                            
         leads[n].peakSample= 0 ;                            
         leads[n].durationSamples = 0 ;                                                                            
         leads[n].areaValue = 0 ;
         for(int i=0;i<leads[n].histogram.length;i++) leads[n].histogram[i] = 0; 
         leads[n].maxValue  = 0 ;                            
         leads[n].minValue  = 0 ;                            
         leads[n].slope     = 0 ;                            
         leads[n].width     = 0 ;                                                                            
         leads[n].height    = 0 ;                                                                                            
         leads[n].score     = 0 ;                            
         leads[n].energy    = 0 ;
         leads[n].sampleCount= 0 ;                                                                                
         for(int i=0;i<leads[n].bins.length;i++) leads[n].bins[i] = 0;
         for(int i=0;i<leads[n].coefficients.length;i++) leads[n].coefficients[i]=0;
         for(int i=0;i<leads[n].codes.length;i++) leads[n].codes[i] = 0;
      }
   }

   public int getHeartRate()
   { 
      // Divides 60000 by rrInterval and rounds half up by adding 0.5 before the cast truncates:
      // rrInterval 700 gives 85.71, plus 0.5, which truncates to 86. A zero rrInterval returns 0
      // rather than letting the double division produce Infinity, which would cast to
      // Integer.MAX_VALUE.
      return rrInterval==0? 0 : (int)(60000.0/(double)rrInterval+0.5) ;
   }

   /**
    * write ecg record to buffer, starting at buffer offset
    * @return offset of next writable byte in buffer
    */
   public int save(byte[] buf,int nb)
   {
      // Writes the same 1872-byte layout that load reads, in the same order, and buf needs that
      // much room from nb. The signature comes from the field, so whatever load stored is written
      // back unchanged.
      nb = writeInt(buf,nb,(int)signature);       // version

      // The paced flag is stored as a full 4-byte int, 1 for true and 0 for false.
      nb = writeInt(buf,nb,paced?1:0);
      // Each writeShort keeps only the low 16 bits of its value, so anything outside the short
      // range wraps around when read back.
      nb = writeShort(buf,nb,pDuration);
      nb = writeShort(buf,nb,prInterval);
      nb = writeShort(buf,nb,unusedInterval);
      nb = writeShort(buf,nb,qtcInterval);
      nb = writeShort(buf,nb,qtInterval);
      nb = writeShort(buf,nb,unusedAxis);

      nb = writeShort(buf,nb,qrsDuration);
      nb = writeShort(buf,nb,rrInterval);
      // The timestamp is written as four bytes, matching the readInt in load.
      nb = writeInt(buf,nb,(int)timestamp);

      nb = writeShort(buf,nb,pAxis);
      nb = writeShort(buf,nb,qrsAxis);
      nb = writeShort(buf,nb,tOnset);
      nb = writeShort(buf,nb,tOffset);
      nb = writeShort(buf,nb,tAxis);
      nb = writeShort(buf,nb,hrvIndex);
      nb = writeShort(buf,nb,qualityScore);

      // Exactly 15 leads are written, with the same fixed array lengths that load uses, so leads
      // needs at least 15 entries here too.
      for(int n=0 ; n<15 ; n++)
      {
         nb = writeShort(buf,nb,leads[n].onset);                            
         nb = writeShort(buf,nb,leads[n].offset);                            
         nb = writeShort(buf,nb,leads[n].peak);                            
         nb = writeShort(buf,nb,leads[n].duration);
         nb = writeShort(buf,nb,leads[n].area);                            
         nb = writeShort(buf,nb,leads[n].amplitude);                            
         nb = writeShort(buf,nb,leads[n].polarity);                            
         nb = writeShort(buf,nb,leads[n].startIndex);                                            
         nb = writeShort(buf,nb,leads[n].endIndex);                                            
         nb = writeShort(buf,nb,leads[n].peakIndex);                            
         nb = writeShort(buf,nb,leads[n].lengthIndex);                                                            
         nb = writeShort(buf,nb,leads[n].shape);                            
         nb = writeShort(buf,nb,leads[n].energySum);                            
         nb = writeShort(buf,nb,leads[n].countSum);                            
         nb = writeShort(buf,nb,leads[n].leftEdge);                                            
         nb = writeShort(buf,nb,leads[n].rightEdge);                                                            
         nb = writeShort(buf,nb,leads[n].meanValue);                                                            
         nb = writeShort(buf,nb,leads[n].flagR);
         nb = writeShort(buf,nb,leads[n].flagS);
         nb = writeShort(buf,nb,leads[n].timeStart);
         nb = writeShort(buf,nb,leads[n].timeEnd);                                                                            
         nb = writeShort(buf,nb,leads[n].timeCenter);                                                                                                      
         nb = writeShort(buf,nb,leads[n].ratio);                                                                            
         nb = writeShort(buf,nb,leads[n].variance);                                                                            
         nb = writeShort(buf,nb,leads[n].sign);                            
         nb = writeShort(buf,nb,leads[n].zeroCross);                            
         nb = writeShort(buf,nb,leads[n].startSample);                                                            
         nb = writeShort(buf,nb,leads[n].endSample);                                                            
         nb = writeShort(buf,nb,leads[n].peakSample);                            
         nb = writeShort(buf,nb,leads[n].durationSamples);                                                                                        
         nb = writeShort(buf,nb,leads[n].areaValue);
         // The histogram values sit between areaValue and maxValue, the same position load reads
         // them from.
         for(int i=0;i<3;i++) {
            nb = writeShort(buf,nb,leads[n].histogram[i]);
         }                  
         nb = writeShort(buf,nb,leads[n].maxValue);                            
         nb = writeShort(buf,nb,leads[n].minValue);                            
         nb = writeShort(buf,nb,leads[n].slope);                            
         nb = writeShort(buf,nb,leads[n].width);                                                                                        
         nb = writeShort(buf,nb,leads[n].height);                                                                                                      
         nb = writeShort(buf,nb,leads[n].score);                            
         nb = writeShort(buf,nb,leads[n].energy);
         nb = writeShort(buf,nb,leads[n].sampleCount);                                                                                                      
         for(int i=0;i<3;i++) {
            nb = writeShort(buf,nb,leads[n].bins[i]);
         }                  
         for(int i=0;i<6;i++) {
            nb = writeShort(buf,nb,leads[n].coefficients[i]);
         }                  
         // The ten codes close each lead's 122-byte block.
         for(int i=0;i<10;i++) {
            nb = writeShort(buf,nb,leads[n].codes[i]);
         }                  
      }
      // nb now equals the starting offset plus 1872.
      return nb;
   }

   /**
    * These getters return the stored values widened to int without conversion; after reset each
    * returns 0.
    */
   public int getQrsDuration()
   {
      return qrsDuration;
   }

   public int getPrInterval()
   {
      return prInterval;
   }

   public int getUnusedInterval()
   {
      return unusedInterval;
   }

   public int getQtcInterval()
   {
      return qtcInterval;
   }

   public int getQtInterval()
   {
      return qtInterval;
   }

   public int getPDuration()
   {
      return pDuration;
   }

   public int getQrsAxis()
   {
      return qrsAxis;
   }

   public int getPAxis()
   {
      return pAxis;
   }

   public int getTAxis()
   {
      return tAxis;
   }
}
