/*
 * Reports a size of zero, ignores fill calls and encodes any channel array to an empty byte array.
 */
package qrs.ecg;

public class EcgCodec {

   public int size() {
      return 0 ;
   }
   public void fill(byte[] buf,int nbuf) {
   }
   public byte[] encode(int[] chans) {
      return new byte[0];
   }
}
