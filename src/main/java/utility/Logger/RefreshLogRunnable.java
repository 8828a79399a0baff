package utility.Logger;

/********************************************************************************************
 * This will fill the list with the loaded entries and dismiss the progress dialog.
 ********************************************************************************************/
class RefreshLogRunnable implements Runnable {
	final ActivityLogger logger;
	
	RefreshLogRunnable( ActivityLogger ctx ) {
		logger = ctx;
	}

	@Override
	public void run() {
		// Runs on the UI thread. It copies the worker's list into the adapter, then dismisses the
		// dialog and refreshes the view.
		logger.logAdapter.clear();
		if( logger.logEntries != null ) {
			for( int i=0; i<logger.logEntries.size(); i++ ) {
				logger.logAdapter.add( logger.logEntries.get(i) );
			}
		}
		logger.progressDialog.dismiss();
		logger.progressDialog = null;
		logger.logAdapter.notifyDataSetChanged();
	}
}
