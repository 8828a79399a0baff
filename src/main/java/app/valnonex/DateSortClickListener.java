package app.valnonex;

import android.view.View;
import android.widget.ImageButton;

import java.util.Collections;

import qrs.ecg.RecordComparator;
import qrs.report.EcgRecord;

class DateSortClickListener 
implements View.OnClickListener
{
  final ActivityLocalTests activity;
  
  DateSortClickListener (ActivityLocalTests containingActivity)
  {
    this.activity = containingActivity;
  }
  
  @Override
  public void onClick(View v) 
  {
    ImageButton imageButton;

    {
      // Update sort button descriptor images
      ImageButton name = (ImageButton) activity.findViewById (R.id.iconName);
      imageButton = (ImageButton) activity.findViewById (R.id.iconDate);
      // sortButton remembers this button so a reload reapplies the date sort.
      activity.sortButton = imageButton;
      ImageButton id = (ImageButton) activity.findViewById (R.id.iconId);
      ImageButton test = (ImageButton) activity.findViewById (R.id.iconTest);

      name.setImageResource (R.drawable.iconname);
      imageButton.setImageResource (R.drawable.icondateclicklarge);
      id.setImageResource (R.drawable.iconid);
      test.setImageResource (R.drawable.icontest);

      // sort the list, then set the test separator field wherever the date
      // differs from predecessor.
      if (activity.tests != null)
      {
        Collections.sort (activity.tests, new RecordComparator (1));
        // Starting at year 0, month 0, day 0 makes the first record open a group.
        short lastYear  = 0;
        byte  lastMonth = 0;
        byte  lastDay   = 0;
        for (int i = 0; i < activity.tests.size (); ++i)
        {
          EcgRecord temp = activity.tests.get (i); 
          // The full date is compared, so the same day in different years forms separate groups. A
          // change in any part sets listHeader 2 on the first record of that group.
          if ((temp.getStartStamp().date.year != lastYear) ||
              (temp.getStartStamp().date.month != lastMonth) ||
              (temp.getStartStamp().date.day != lastDay))
          {
            lastYear  = temp.getStartStamp().date.year;
            lastMonth = temp.getStartStamp().date.month;
            lastDay   = temp.getStartStamp().date.day;
            temp.listHeader = 2;
          }
          else
          {
            temp.listHeader = 0;
          }
        }
        // Signal that data changed to any registered listeners.
        activity.adapter.notifyDataSetChanged (); 
      }
    }    
  }
}
