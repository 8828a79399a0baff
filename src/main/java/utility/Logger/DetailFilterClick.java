/*
 * Flips the activity's showDetail flag on each click and reloads the log, so the list is rebuilt
 * from the file with the new filter applied to every line.
 */
package utility.Logger;

import android.view.View;

/********************************************************************************************
 * The handler for the detail filter on the log.
 ********************************************************************************************/
class DetailFilterClick implements View.OnClickListener {
	final ActivityLogger logActivity;
	
	DetailFilterClick( ActivityLogger ctx ) {
		logActivity = ctx;
	}

	@Override
	public void onClick(View v) {
		logActivity.showDetail = (logActivity.showDetail? false : true);
		logActivity.reloadLog();
	}
}
