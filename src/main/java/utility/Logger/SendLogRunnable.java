package utility.Logger;

/********************************************************************************************
 * This will send the log and then dismiss the progress dialog on the UI thread.
 ********************************************************************************************/
class SendLogRunnable implements Runnable {
	final ActivityLogger logger;
	
	SendLogRunnable( ActivityLogger ctx ) {
		logger = ctx;
	}

	@Override
	public void run() {
		// Runs on the worker thread. The dismiss is posted to the UI thread, where dialogs must be
		// touched.
		logger.logger.sendLogByEmail(logger, "Android 4.07\0".toCharArray() );
		logger.runOnUiThread(logger.dismissRunnable);
	}
}
