/*
 * Builds the long-press menu for a report list row. The record at activity.selectedPosition titles
 * the menu with its patient name and gets Open, Delete, Print and Cancel items.
 */
package app.valnonex;

import android.view.ContextMenu;
import android.view.View;
import android.widget.ListAdapter;

import qrs.report.EcgRecord;

class RecordContextMenuListener 
implements View.OnCreateContextMenuListener 
{
  final ActivityLocalTests activity;

  RecordContextMenuListener (ActivityLocalTests containingActivity)
  {
    activity = containingActivity;
  }

  @Override
  public void onCreateContextMenu (ContextMenu menu, 
      View v, 
      ContextMenu.ContextMenuInfo menuInfo) 
  {
    ListAdapter adapter = activity.testList.getAdapter ();
    char[] buffer = new char[256];

    EcgRecord record = (EcgRecord) adapter.getItem (activity.selectedPosition);
    if (record != null)
    {
      menu.setHeaderTitle (new String (record.copyPatientName (buffer, buffer.length)));
      // Ids 200 to 203 tell the choices apart when one is picked, and orders 1 to 4 fix their
      // display order.
      menu.add (0, 200, 1, "Open");
      menu.add (0, 201, 2, "Delete");
      menu.add (0, 202, 3, "Print");
      menu.add (0, 203, 4, "Cancel");
    }
  }  
}
