package qrs.ecg;

import app.core.CharString;
import app.core.InitializationFile;

/**
 * A text style: name characters, each with a font level, space before and after, and tab stops
 * kept in extension.
 */
public class ReportStyle {
   /**
    * The trailing '\0' ends each tag, matching the '\0'-terminated char arrays used throughout
    * this class.
    */
   private static final char[] sectionTag   ="Section\0".toCharArray() ;
   private static final char[] groupTag     ="Group\0".toCharArray();
   private static final char[] cellTag      ="Cell\0".toCharArray();
   private static final char[] paragraphTag ="Paragraph\0".toCharArray();
   private static final char[] fontTag      ="Font\0".toCharArray();
   private static final char[] stringTag    ="String\0".toCharArray();
   private static final char[] tabStopTag   ="TabStop\0".toCharArray();
   private static final char[] spaceAfterTag="SpaceAfter\0".toCharArray(); 
   private static final char[] spaceBeforeTag="SpaceBefore\0".toCharArray(); 

   protected long  checksum ; 
   protected char[]name ;                 /** style text */
   protected int[] levels ;               /** font level of each character of name */
   protected long  spaceBefore ;          /** space before text */
   protected long  spaceAfter ;           /** space after text */
   protected RangeChain extension ;

   public ReportStyle() {
      checksum   = 0;
      name       = null ;
      levels     = null ;
      spaceBefore= 0 ;
      spaceAfter = 0 ;
      extension  = null ;
   }

   /** 
    * load a style from a template. The properties of the style element are
    * read through an InitializationFile under a fully qualified section label.
    */
   public ReportStyle(char[] src,long sec,long group,long cell,long para,utility.Logger.CardiologyLogger diag) {

      // style element maximal size is defined with respect to a hierarchy of identifiers:
      // Section[N]:Group[N]:Cell[N]:Paragraph[N]. This is a "fully qualified" name
      // for the properties. We can define default properties at any of these locations
      // but this function as written will only support loading a fully qualified name
      // and not any default values.

      final int maxChars = 512 ;
      final int maxSize  = 2048 ;
      char[] label = new char[maxSize];
      char[] data  = new char[maxChars];
      int[]  ranges= new int[16];
      // This local shadows the field, so the field is reached only as this.levels. At most 16
      // range,level pairs are kept.
      int[]  levels= new int[16];

      assert(diag!=null);
      assert(src!=null);

      try {
         CharString sn = new CharString();

         // concatenate a qualified name to use as section label,
         // made of the section, group, cell and paragraph tags and numbers

         sn.appendChars(sectionTag) ;
         sn.setLong(sec);
         sn.appendChars(groupTag) ;
         sn.setLong(group);
         sn.appendChars(cellTag);
         sn.setLong(cell);
         sn.appendChars(paragraphTag);
         sn.setLong(para);

         char[] nm = sn.toCharArray2();
         if (nm != null) {
            this.checksum = 0 ;
            name = null ;        // default, no name
            this.levels = null ; // default, no levels

            this.spaceBefore = 0 ;
            this.spaceAfter  = 0 ;
            extension = null ;

            @SuppressWarnings("resource")
            InitializationFile style = new InitializationFile(src,nm,diag);

            // to store 1 or 2 levels we use a comma separated list of range:level pairs
            // separated by semi-colons. E.G. if we want ranges 0 through 29 to be Bold,
            // and 30 .. 100 to be Regular, this becomes 0,1;30,0;

            // retrieve font levels as a string of range,level pairs separated by ";"
            style.getString(fontTag,null,data,data.length);
            int nb = 0, np = 0 ;

            // Parses "range,level;" pairs. "0,1;30,0;" gives ranges {0,30}, levels {1,0} and np 2.
            // A missing comma logs and stops, keeping the pairs already parsed.
            while (np<levels.length && data[nb] != '\0') {
               int no = 0 ;
               while (data[nb]>='0' && data[nb]<='9') no = no*10 + (data[nb++]-'0') ;
               ranges[np] = no ;
               if (data[nb++] != ',') { 
                  diag.logSystemError(nm);
                  diag.logSystemError(data);
                  break ;
               }
               no = 0 ;
               while (data[nb]>='0' && data[nb]<='9') no = no*10 + (data[nb++]-'0') ;
               levels[np] = no  ;

               // Ranges must strictly increase. The offending pair is dropped because np is not
               // incremented.
               if (np>0 && ranges[np] <= ranges[np-1]) {
                  diag.logSystemError(nm);
                  diag.logSystemError(data);
                  break ;
               }
               if(data[nb] == ';') nb++ ;
               np++ ;
            }

            // now extract style's textual content. This can span multiple lines
            // and contain font size and style specifications. A line of content that
            // begins "<" is interpreted as a recursive font specification, e.g.
            // "<16,0;32,2>". These lines should follow the word-wrapped formatting
            // of normal text body without causing the line count to increment. 

            nb = 0 ;
            style.getString(stringTag,null,label,label.length);
            // Only content starting with '<' is loaded; otherwise name stays null. The text up to
            // '>' is cut into segments of ranges[nf]-ranges[nf-1] characters. With ranges {0,30},
            // the first 30 characters take levels[0] and the rest take levels[1].
            if (label[nb]=='<') {  
               while (label[nb] != '\0' && label[nb] != '>') nb++ ;
               if (label[nb] == '>') {
                  label[nb] = '\0' ;
                  int nr=1 ;
                  int nf ;
                  for(nf=1;nf<np;nf++) {
                     // Each segment must fit in data (512 chars) with its terminator.
                     assert(ranges[nf] - ranges[nf-1]<256);
                     for(nb=0;nb<ranges[nf] - ranges[nf-1];nb++) {
                        data[nb] = label[nr++];
                     }
                     data[nb] = '\0';
                     appendName(data,levels[nf-1]);
                  }
                  for(nb=0;nb<data.length && label[nr]!='\0' ;nb++ ) {
                     data[nb] = label[nr++] ;
                  }
                  assert(nb<data.length);
                  data[nb] = '\0';
                  // After the loop nf equals np, or 1 when np is 0, so the tail takes
                  // levels[np-1]. With no parsed pair that is levels[0], which is 0.
                  appendName(data,levels[nf-1]);
               } 
            }

            // retrieve the tab settings as "value,stop" pairs separated by ";",
            // then scan across extracting the numbers.

            style.getString(tabStopTag,null,label,label.length);
            nb = 0 ;
            // Starting at -1 lets the first stop be 0. Stops must then strictly increase, or
            // parsing logs and stops.
            int nr = -1 ;
            while(label[nb] != '\0') {
               assert(label[nb]>='0' && label[nb]<='9');
               int no = 0 ;
               while (label[nb]>='0' && label[nb]<='9') no = no*10 + (label[nb++]-'0') ;
               if (label[nb++] != ',') { 
                  diag.logSystemError(nm);
                  diag.logSystemError(label);
                  break ;
               }
               long nv = 0 ;
               while (label[nb]>='0' && label[nb]<='9') nv = nv*10 + (label[nb++]-'0') ;

               if (label[nb]==';') nb++ ;
               if (nr>=no) { 
                  diag.logSystemError(nm);
                  diag.logSystemError(label);
                  break ;
               }
               setExtension(no,nv);
               nr = no ;
            }

            this.spaceBefore=style.getInt(spaceBeforeTag,0);
            this.spaceAfter =style.getInt(spaceAfterTag,0);
            // On success it returns here. Every failure path falls through to the defaults below,
            // the same state the no-argument constructor sets.
            return ;
         } 
         else {
            diag.logMemoryError(this.toString(),0);
         }
      }
      catch(Exception e) {
         diag.logMemoryError(this.toString(),0);
      }
      this.checksum = 0 ;
      name = null ;        // default, no name
      this.levels = null ; // default, no levels

      this.spaceBefore = 0 ;
      this.spaceAfter  = 0 ;
      extension = null ;
   }
   /**
    * Little-endian for n from 0 to 2^32-1. 300 writes 2C 01 00 00.
    */
   private int writeLong(byte[] dst,int nd,long n) {
      assert(dst!=null);
      dst[nd++] = (byte)(n % 256);
      n /= 256 ;
      dst[nd++] = (byte)(n % 256);
      n /= 256 ;
      dst[nd++] = (byte)(n % 256);
      n /= 256 ;
      dst[nd++] = (byte)(n % 256) ;
      return nd ;
   }  
   /**
    * Sums the bytes in [ns, ne) as signed values, so 0xFF adds -1.
    */
   private long sumBytes(byte[] src,int ns,int ne) {
      int sum = 0 ;
      while(ns<ne) sum += src[ns++] ;
      return sum ;
   }
   /**
    * The header is 24 bytes (six 4-byte longs). A name adds a 4-byte count, one byte per character
    * including the terminator, and 4 bytes per level. For "Ab", nb is 3, so 3 + 12 + 24 + 4 = 43.
    */
   public int getSize() {
      int sz = 24 ;
      if (name != null && levels != null) {
         int nb = 0 ;
         while (name[nb] != '\0') nb++ ;
         nb++ ;
         sz = 1*nb + 4*nb + 24 + 4 ;
         if (extension != null) {
            sz += extension.size() ;
         }
      }
      return sz ;
   }
   public int write(byte[] buf,int nbuf) {

      // using "%" version of write...

      assert(buf!=null);
      // The first three longs are always zero. The fourth is a checksum slot, filled after the
      // spacing values are written.
      int nb = writeLong(buf,nbuf,0) ;
      nb = writeLong(buf,nb,0) ;
      nb = writeLong(buf,nb,0) ;
      int nd = writeLong(buf,nb,0) ;      // checksum long, filled in below

      int nw = writeLong(buf,nd,spaceBefore);
      nw = writeLong(buf,nw,spaceAfter);

      // The checksum covers only the 8 bytes of spaceBefore and spaceAfter.
      checksum = sumBytes(buf,nd,nw);
      writeLong(buf,nb,checksum);

      if (name != null && levels != null) {
         // Reserves the count slot; it is filled once the characters have been counted.
         int ns = writeLong(buf,nw,0);       // number levels long (int)
         int ne = 0 ;
         while (name[ne] != '\0') {          // style characters
            buf[ns] = (byte)name[ne++];
            ns++ ;
         }
         buf[ns] = (byte)'\0';
         // The count includes the terminator, matching levels.length as built by appendName.
         int count = ne+1 ;

         // number of 4 byte levels values follows, linked to names[]...

         writeLong(buf,nw,count);
         nw = ns+1 ;

         int nl = 0 ;
         while(nl<count) nw = writeLong(buf,nw,levels[nl++]);

         if(extension != null) {
            nw = extension.write(buf,nw);
         }
      }
      return nw ;
   }
   /**
    * Allocates extension on first use and returns whatever add() reports.
    */
   public boolean setExtension(long nfrom,long nto) {
      if (extension == null) {
         try {
            extension = new RangeChain();
         } 
         catch(Exception ignore) {
            extension = null ;
            return false ;
         }
      }
      return extension.add(nfrom,nto);
   }
   /**
    * Appends '\0'-terminated n to the current name, giving each new character level lev. name and
    * levels are rebuilt with one shared length, so levels[i] belongs to name[i]. If allocation
    * fails, the old arrays are restored and false is returned.
    */
   public boolean appendName(char[] n,int lev) {
      char[] sn = null ;
      int[]  sl = null ; 
      boolean  b=false ;
      assert(n!=null);

      // we don't check validity of the font name. Just append at
      // end of existing font name (if any), recreating on-the-fly.

      int nb = 0 ;
      while(n[nb] != '\0') nb++ ;
      if (name != null) {
         assert(levels != null);
         int ns = 0 ;
         while(name[ns]!='\0') {
            ns++ ;
            nb++ ;
         }
         sn = name ;
         sl = levels ;
      }
      else {
         assert(levels==null);
      }
      // Adds room for the terminator. The last character copied from n is its '\0', so name stays
      // terminated.
      nb++ ;
      try {
         name   = new char[nb];
         levels = new int[nb];
         int ns=0 ;
         while(ns<nb && sn!=null && sn[ns]!='\0') {
            name[ns] = sn[ns];
            levels[ns] = sl[ns] ;
            ns++ ;
         }
         int nc = 0 ;
         while(ns<nb) {
            name[ns] = n[nc++];
            levels[ns] = lev ;
            ns++ ;
         }
         b = true ;
      }
      catch(Exception ignore) {
         name   = sn ;
         levels = sl ;
      }
      return b ;
   }
}
