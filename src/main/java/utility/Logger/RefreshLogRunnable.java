/*
 * Runs on the UI thread after LoadLogRunnable finishes. It copies the loaded entries into the list
 * adapter, closes the progress dialog and tells the list to redraw.
 */
package utility.Logger;

/********************************************************************************************
 * This will fill the list with the loaded entries and dismiss the progress dialog.
 ********************************************************************************************/
class RefreshLogRunnable implements Runnable {
	final ActivityLogger logActivity;
	
	RefreshLogRunnable( ActivityLogger ctx ) {
		logActivity = ctx;
	}

	@Override
	public void run() {
		// The adapter is cleared first so a reload never shows stale rows, and a null entry list
		// leaves it empty.
		logActivity.logAdapter.clear();
		if( logActivity.logEntries != null ) {
			for( int i=0; i<logActivity.logEntries.size(); i++ ) {
				logActivity.logAdapter.add( logActivity.logEntries.get(i) );
			}
		}
		logActivity.progressDialog.dismiss();
		logActivity.progressDialog = null;
		logActivity.logAdapter.notifyDataSetChanged();
	}
}
