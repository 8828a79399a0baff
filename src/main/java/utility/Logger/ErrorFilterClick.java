/*
 * Toggles showError on each click, then calls reloadLog so the entries are read again and filtered
 * with the updated error setting alongside the other two flags.
 */
package utility.Logger;

import android.view.View;

/********************************************************************************************
 * The handler for the error filter on the log.
 ********************************************************************************************/
class ErrorFilterClick implements View.OnClickListener {
	final ActivityLogger logActivity;
	
	ErrorFilterClick( ActivityLogger ctx ) {
		logActivity = ctx;
	}

	@Override
	public void onClick(View v) {
		logActivity.showError = (logActivity.showError? false : true);
		logActivity.reloadLog();
	}
}
