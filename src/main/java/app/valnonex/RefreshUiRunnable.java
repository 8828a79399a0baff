/*
 * Hands the activity's loadRecordsTask to the UI thread, so a reload can be triggered from any
 * thread.
 */
package app.valnonex;

class RefreshUiRunnable
implements Runnable
{
  final ActivityLocalTests activity;
  
  RefreshUiRunnable (ActivityLocalTests containingActivity)
  {
    this.activity = containingActivity;
  }
  
  @Override
  public void run ()
  {
    activity.runOnUiThread (activity.loadRecordsTask);
  }
}
