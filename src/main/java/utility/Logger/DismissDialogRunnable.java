package utility.Logger;

/********************************************************************************************
 * This will dismiss the progress dialog and begin to reload the logs.
 ********************************************************************************************/
class DismissDialogRunnable implements Runnable {
	final ActivityLogger logger;
	
	DismissDialogRunnable( ActivityLogger ctx ) {
		logger = ctx;
	}

	@Override
	public void run() {
		// The null check covers a dialog that is already gone; the reload then opens a new one.
		if( logger.progressDialog != null ) {
			logger.progressDialog.dismiss();
			logger.progressDialog = null;
		}
		logger.reloadLog();
	}
}
