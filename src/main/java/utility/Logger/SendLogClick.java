package utility.Logger;

import android.view.View;

/********************************************************************************************
 * The handler for the send log button.
 ********************************************************************************************/
class SendLogClick implements View.OnClickListener {
	final ActivityLogger logger;
	
	SendLogClick( ActivityLogger ctx ) {
		logger = ctx;
	}

	@Override
	public void onClick(View v) {
		// Starts the send on a background thread, and the list reloads once the send finishes.
		logger.sendLog();
	}
}
