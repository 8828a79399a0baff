/*
 * Collects up to 32 parsed lead entries in insertion order and answers queries over them, such as
 * the channel of entry n or the longest start-to-end span.
 */
package qrs.scp;

import qrs.ecg.Channel;

public class LeadTable {

   private LeadRecord[] leads;
   private boolean extended;
   private int count;

   public LeadTable(boolean extended) {
      leads = new LeadRecord[32];
      this.extended = extended;
      count = 0;
   }

   public int getCount() {
      return count;
   }

   public Channel getLeadChannel(int n) {
      assert n < count;

      return leads[n].getChannel();
   }

   public boolean addLead(byte[] src, int offset) {
      boolean added = false;

      assert src != null;

      // When the table is full, or parsing throws (for example, too few bytes at offset), the
      // method returns false and count is unchanged.
      if (count < leads.length) {
         try {
            leads[count] = new LeadRecord(src, offset);
            ++count;
            added = true;
         } catch (Exception ex) {
         }
      }

      return added;
   }

   public boolean isExtended() {
      return extended;
   }

   public int getMaxLength() {
      int max = 0;

      for(int i = 0; i < count; ++i) {
         if ((int)leads[i].getLength() > max) {
            max = (int)leads[i].getLength();
         }
      }

      return max;
   }
}
