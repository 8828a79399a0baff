package app.valnonex;

import android.view.View;
import android.widget.AdapterView;

import qrs.report.EcgRecord;

/**
 * Prints the report of the tapped record. The record is looked up in testList's adapter, so
 * this listener belongs on testList.
 */
class ItemClickListener 
implements AdapterView.OnItemClickListener
{
  final ActivityLocalTests activity;

  ItemClickListener (ActivityLocalTests containingActivity)
  {
    activity = containingActivity;
  }

  /**
   * Handle user selection of a list item by printing its report.
   */
  @Override
  public void onItemClick (
      AdapterView<?> parent, // report list view instance
      View view,    // touched report view instance
      int position,      // touched row index
      long id            // report list item row identifier
  )
  {
    // Get EcgRecord pointer to selected item
    EcgRecord record = (EcgRecord)activity.testList.getAdapter ().getItem (position);

    // pass record instance to the activity
    activity.printTest (record);
  }
}
