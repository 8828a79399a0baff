package app.valnonex;

import android.view.View;
import android.widget.ImageButton;

import java.util.Collections;

import qrs.ecg.RecordComparator;
import qrs.report.EcgRecord;

class IdSortClickListener 
implements View.OnClickListener
{
  final ActivityLocalTests activity;
  
  IdSortClickListener (ActivityLocalTests containingActivity)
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
      imageButton = (ImageButton) activity.findViewById (R.id.iconId);
      // sortButton remembers this button so a reload reapplies the id sort.
      activity.sortButton = imageButton;
      ImageButton test = (ImageButton) activity.findViewById (R.id.iconTest);

      name.setImageResource (R.drawable.iconname);
      date.setImageResource (R.drawable.icondate);
      imageButton.setImageResource (R.drawable.iconidclicklarge);
      test.setImageResource (R.drawable.icontest);

      // sort the list, then set the test separator field wherever first id
      // character differs from predecessor.
      if (activity.tests != null)
      {
        Collections.sort (activity.tests, new RecordComparator (2));
        char letter = 0;
        for (int i = 0; i < activity.tests.size (); ++i)
        {
          EcgRecord temp = activity.tests.get (i); 
          // buffer[0] is read unchecked, so every record needs a serial with at least one
          // character.
          char[] buffer = temp.getPatientId ();
          if (Character.isLowerCase (buffer[0]))
          {
            buffer[0] = Character.toUpperCase (buffer[0]);
          }
          // The uppercased first character keys the group. listHeader 3 marks the group's first
          // record and 0 the rest.
          if (buffer[0] != letter)
          {
            letter = buffer[0];
            temp.listHeader = 3;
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
