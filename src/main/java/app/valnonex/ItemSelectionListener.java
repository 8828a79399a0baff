package app.valnonex;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectionListener 
implements AdapterView.OnItemSelectedListener
{
  final ActivityLocalTests activity;

  ItemSelectionListener (ActivityLocalTests containingActivity)
  {
    activity = containingActivity;
  }

  /**
   * Record the position of the selected list item.
   */
  @Override
  public void onItemSelected (
      AdapterView<?> parent, // report list view instance
      View view,    // touched report view instance
      int position,      // touched row index
      long id            // report list item row identifier
  )
  {
    // The context menu reads this value to pick which record its header and actions refer to.
    activity.selectedPosition = position;
  }

  @Override
  public void onNothingSelected (AdapterView<?> parent) 
  {
    // -1 marks that no row is selected.
    activity.selectedPosition = -1;
  }
}
