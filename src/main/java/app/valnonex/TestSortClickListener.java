package app.valnonex;

import android.view.View;
import android.widget.ImageButton;

import java.util.Collections;

import qrs.ecg.ProcessType;
import qrs.ecg.RecordComparator;
import qrs.report.EcgRecord;

class TestSortClickListener 
implements View.OnClickListener
{
  final ActivityLocalTests activity;
  
  TestSortClickListener (ActivityLocalTests containingActivity)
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
      ImageButton date = (ImageButton) activity.findViewById (R.id.iconDate);
      ImageButton id = (ImageButton) activity.findViewById (R.id.iconId);
      imageButton = (ImageButton) activity.findViewById (R.id.iconTest);
      // sortButton remembers this button so a reload reapplies the test sort.
      activity.sortButton = imageButton;

      name.setImageResource (R.drawable.iconname);
      date.setImageResource (R.drawable.icondate);
      id.setImageResource (R.drawable.iconid);
      imageButton.setImageResource (R.drawable.icontestclicklarge);

      // sort the list, then set the test separator field wherever the test
      // type differs from predecessor.
      if (activity.tests != null)
      {
        Collections.sort (activity.tests, new RecordComparator (3));
        // QRSPROC_LAST serves as the starting value, so the first record opens a group unless its
        // type is QRSPROC_LAST.
        ProcessType testType = ProcessType.QRSPROC_LAST;
        for (int i = 0; i < activity.tests.size (); ++i)
        {
          EcgRecord temp = activity.tests.get (i); 
          if (temp.getProcType () != testType)
          {
            testType = temp.getProcType ();
            // The four sort listeners use 1 for name, 2 for date, 3 for id and 4 for test type; 0
            // means no separator.
            temp.listHeader = 4;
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
