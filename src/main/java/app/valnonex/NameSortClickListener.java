package app.valnonex;

import android.view.View;
import android.widget.ImageButton;

import java.util.Collections;

import qrs.ecg.RecordComparator;
import qrs.report.EcgRecord;

class NameSortClickListener 
implements View.OnClickListener
{
  final ActivityLocalTests activity;
  
  NameSortClickListener (ActivityLocalTests containingActivity)
  {
    this.activity = containingActivity;
  }
  
  @Override
  public void onClick(View v) 
  {
    ImageButton imageButton;

    {
      // Update sort button descriptor images
      imageButton = (ImageButton) activity.findViewById (R.id.iconName);
      // sortButton holds whichever sort button was pressed last. LoadRecordsRunnable clicks it
      // after loading to reapply that sort.
      activity.sortButton = imageButton;
      ImageButton id = (ImageButton) activity.findViewById (R.id.iconDate);
      ImageButton iconId = (ImageButton) activity.findViewById (R.id.iconId);
      ImageButton test = (ImageButton) activity.findViewById (R.id.iconTest);

      imageButton.setImageResource (R.drawable.iconnameclicklarge);
      id.setImageResource (R.drawable.icondate);
      iconId.setImageResource (R.drawable.iconid);
      test.setImageResource (R.drawable.icontest);

      // sort the list, then set the test separator field wherever first name
      // letter differs from predecessor.
      char textBuffer[] = new char[256];
      if (activity.tests != null)
      {
        Collections.sort (activity.tests, new RecordComparator (0));
        char letter = 0;
        for (int i = 0; i < activity.tests.size (); ++i)
        {
          EcgRecord temp = activity.tests.get (i); 
          // Groups are keyed on the first character of copyPatientName, uppercased so case does not
          // split a group.
          temp.copyPatientName (textBuffer, textBuffer.length);
          if (Character.isLowerCase (textBuffer[0]))
          {
            textBuffer[0] = Character.toUpperCase (textBuffer[0]);
          }
          // listHeader 1 marks the first record of each group and 0 marks the rest. With letter
          // starting at 0, the first record opens a group.
          if (textBuffer[0] != letter)
          {
            letter = textBuffer[0];
            temp.listHeader = 1;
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
