package qrs.procs.resting;

import android.os.Message;
import android.view.View;

/**
 * Provides for rejection of local changes to data.
 *
 */
class RestViewDiscardListener implements View.OnClickListener {
	final ActivityRestView view;
	
	/**
	 * Creates a resting electrocardiograph view discard button listener.
	 * 
	 * @param view
	 *            the resting electrocardiograph view activity
	 */
	RestViewDiscardListener(ActivityRestView view) {
		super();
		this.view = view;
	}
	
	/**
	 * Discards user changes.
	 * 
	 * @param view
	 *            the calling activity view
	 */
	@Override
	public void onClick(View view) {
		// The edit is cleared before the message is queued, so the handler never sees the
		// discarded edit.
		this.view.pendingEdit = null;
		Message msg = new Message();
		msg.what = 106;
		this.view.handler.sendMessage(msg);
	}
}
