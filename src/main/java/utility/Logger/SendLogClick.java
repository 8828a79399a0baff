/*
 * Passes a click on the send button to ActivityLogger.sendLog, which starts a thread to send the
 * log and shows a progress dialog until that thread finishes.
 */
package utility.Logger;

import android.view.View;

/********************************************************************************************
 * The handler for the send log button.
 ********************************************************************************************/
class SendLogClick implements View.OnClickListener {
	final ActivityLogger logActivity;
	
	SendLogClick( ActivityLogger ctx ) {
		logActivity = ctx;
	}

	@Override
	public void onClick(View v) {
		logActivity.sendLog();
	}
}
