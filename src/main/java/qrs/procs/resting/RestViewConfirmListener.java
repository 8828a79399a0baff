package qrs.procs.resting;

import android.os.Message;
import android.view.View;

/**
 * Provides for confirmation of local changes to data.
 *
 */
class RestViewConfirmListener implements View.OnClickListener {
	final ActivityRestView view;
	
	/**
	 * Creates a resting electrocardiograph view confirm button listener.
	 * 
	 * @param view
	 *            the resting electrocardiograph view activity
	 */
	RestViewConfirmListener(ActivityRestView view) {
		super();
		this.view = view;
	}
	
	/**
	 * Confirms user changes.
	 * 
	 * @param view
	 *            the calling activity view
	 */
	@Override
	public void onClick(View view) {
		Message msg = new Message();
		// This is handled later by RestViewHandler on its own thread, not inside the click
		// callback.
		msg.what = 103;
		this.view.handler.sendMessage(msg);
	}
}
