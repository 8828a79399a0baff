package utility.Logger;

/********************************************************************************************
 * This will dismiss the progress dialog and begin to reload the logs.
 ********************************************************************************************/
class DismissDialogRunnable implements Runnable {
	final ActivityLogger logActivity;
	
	DismissDialogRunnable( ActivityLogger ctx ) {
		logActivity = ctx;
	}

	@Override
	public void run() {
		// The null check covers a dialog that is already gone; the reload then opens a new one.
		if( logActivity.progressDialog != null ) {
			logActivity.progressDialog.dismiss();
			logActivity.progressDialog = null;
		}
		logActivity.reloadLog();
	}
}
