/*
 * Toggles showInfo on each click, then calls reloadLog so the log file is parsed again and only
 * lines passing the new combination of flags are listed.
 */
package utility.Logger;

import android.view.View;

/********************************************************************************************
 * The handler for the information filter on the log.
 ********************************************************************************************/
class InfoFilterClick implements View.OnClickListener {
	final ActivityLogger logActivity;
	
	InfoFilterClick( ActivityLogger ctx ) {
		logActivity = ctx;
	}

	@Override
	public void onClick(View v) {
		logActivity.showInfo = (logActivity.showInfo? false : true);
		logActivity.reloadLog();
	}
}
