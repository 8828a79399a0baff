package utility.Logger;

import android.view.View;

/********************************************************************************************
 * The handler for the error filter on the log.
 ********************************************************************************************/
class ErrorFilterClick implements View.OnClickListener {
	final ActivityLogger logger;
	
	ErrorFilterClick( ActivityLogger ctx ) {
		logger = ctx;
	}

	@Override
	public void onClick(View v) {
		// Toggles the flag and rebuilds the whole list from the file under the new filter.
		logger.showError = (logger.showError? false : true);
		logger.reloadLog();
	}
}
