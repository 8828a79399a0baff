package utility.Logger;

import android.view.View;

/********************************************************************************************
 * The handler for the information filter on the log.
 ********************************************************************************************/
class InfoFilterClick implements View.OnClickListener {
	final ActivityLogger logger;
	
	InfoFilterClick( ActivityLogger ctx ) {
		logger = ctx;
	}

	@Override
	public void onClick(View v) {
		// Toggles the flag and rebuilds the whole list from the file under the new filter.
		logger.showInfo = (logger.showInfo? false : true);
		logger.reloadLog();
	}
}
