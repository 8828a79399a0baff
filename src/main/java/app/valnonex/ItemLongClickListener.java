package app.valnonex;

import android.view.View;
import android.widget.AdapterView;

class ItemLongClickListener 
implements AdapterView.OnItemLongClickListener
{
  final ActivityLocalTests activity;

  ItemLongClickListener (ActivityLocalTests containingActivity)
  {
    activity = containingActivity;
  }

  /**
   * Handle user long-press of a resting ECG test case report list item.
   */
  @Override
  public boolean onItemLongClick (
      AdapterView<?> parent, // report list view instance
      View view,    // touched report view instance
      int position,      // touched row index
      long id            // report list item row identifier
  )
  {
    // Stored before the menu opens because onCreateContextMenu reads selectedPosition to find its
    // record.
    activity.selectedPosition = position;
    activity.testList.showContextMenu ();
    // Returning true consumes the long press so no click follows.
    return true;
  }
}
