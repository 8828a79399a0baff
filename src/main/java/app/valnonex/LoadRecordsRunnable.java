package app.valnonex;

import app.core.PlatformAdapter;
import qrs.database.QrsDatabase;
import qrs.report.EcgRecord;

/**
 * Loads stored test records from the database into the activity list.
 */
class LoadRecordsRunnable 
implements Runnable
{
  final ActivityLocalTests activity;
  
  LoadRecordsRunnable (ActivityLocalTests containingActivity)
  {
    this.activity = containingActivity;
  }
  
  @Override
  public void run ()
  {
    // Read test case records from the database
    QrsDatabase database = new QrsDatabase (new PlatformAdapter (activity.getBaseContext ()));

    // Create temporary store for all test case records found in database
    EcgRecord[] tempRecords = new EcgRecord[500];
    // At most 500 records are read, and any beyond that are not loaded.
    int resultCount = (int) database.listTests (null, null, tempRecords, 500, false);

    // copy records to instance vector
    for (int i = 0; i < resultCount; ++i)
    {
      // Records are appended, so entries already in tests are kept.
      activity.tests.add (tempRecords[i]);
    }

    // Initialize presentation
    if (activity.sortButton != null)
    {
      // The click reapplies the last chosen sort and notifies the adapter itself.
      activity.sortButton.performClick ();
    }
    else
    {
      activity.adapter.notifyDataSetChanged ();
    }
    
    // Finished with progress dialog, dispose.
    if (activity.progressDialog != null)
    {
      activity.progressDialog.dismiss ();
      // Clearing the reference keeps the dialog from being dismissed twice.
      activity.progressDialog = null;
    }
  }
}
