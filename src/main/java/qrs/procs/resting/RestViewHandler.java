package qrs.procs.resting;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * Processes events that relate to the resting electrocardiograph view process.
 * 
 *
 */
class RestViewHandler extends Handler {
	final ActivityRestView view;
	
	/**
	 * Creates a resting electrocardiograph handler for the indicated activity.
	 * 
	 * @param view
	 *            the activity.
	 */
	RestViewHandler(ActivityRestView view) {
		super();
		this.view = view;
	}
	
	/**
	 * Processes events that relate to the resting electrocardiograph view
	 * process.
	 * 
	 * @param msg
	 *            the message raised
	 */
	@Override
	public void handleMessage(Message msg) {
		// Codes 103, 105 and 106 come from the confirm, decline and discard listeners. They are
		// separate from EcgThread's codes, where 103 is the heart rate.
		if (msg.what == 103) {
			view.onActivityResult(103, Activity.RESULT_CANCELED, null);
		} else if (msg.what == 105) {
			view.onActivityResult(103, Activity.RESULT_CANCELED, null);
		} else if (msg.what == 106) {
			view.finishWithError("Changes discarded.");
		} else {
			// Any other code is logged and otherwise ignored.
			view.logger.logOemError(toString(), 0, "Invalid message");
		}
	}
}
