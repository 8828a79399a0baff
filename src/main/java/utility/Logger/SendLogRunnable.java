package utility.Logger;

/********************************************************************************************
 * This will send the log and then dismiss the progress dialog on the UI thread.
 ********************************************************************************************/
class SendLogRunnable implements Runnable {
	final ActivityLogger logActivity;
	
	SendLogRunnable( ActivityLogger ctx ) {
		logActivity = ctx;
	}

	@Override
	public void run() {
		// Runs on the worker thread. The dismiss is posted to the UI thread, where dialogs must be
		// touched.
		logActivity.logger.sendLogByEmail(logActivity, "Android 4.07\0".toCharArray() );
		logActivity.runOnUiThread(logActivity.dismissRunnable);
	}
}
