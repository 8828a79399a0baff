/*
 * Passes a click on the clear button to ActivityLogger.clearLog, which deletes the log file named
 * in preferences and then reloads the list.
 */
package utility.Logger;

import android.view.View;

/********************************************************************************************
 * The handler for the clear log button.
 ********************************************************************************************/
class ClearLogClick implements View.OnClickListener {
	final ActivityLogger logActivity;
	
	ClearLogClick( ActivityLogger ctx ) {
		logActivity = ctx;
	}

	@Override
	public void onClick(View v) {
		logActivity.clearLog();
	}
}
