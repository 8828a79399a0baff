package qrs.procs.resting;

import android.os.Message;
import android.view.View;

/**
 * Provides for rejection of local changes to data.
 *
 */
class RestViewDeclineListener implements View.OnClickListener {
	final ActivityRestView view;

	/**
	 * Creates a resting electrocardiograph view decline button listener.
	 * 
	 * @param view
	 *            the resting electrocardiograph view activity
	 */
	RestViewDeclineListener(ActivityRestView view) {
		super();
		this.view = view;
	}
	
	/**
	 * Declines user changes.
	 * 
	 * @param view
	 *            the calling activity view
	 */
	@Override
	public void onClick(View view) {
		Message msg = new Message();
		// This is handled later by RestViewHandler on its own thread, not inside the click
		// callback.
		msg.what = 105;
		this.view.handler.sendMessage(msg);
    }
}
