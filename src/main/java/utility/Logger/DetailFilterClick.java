package utility.Logger;

import android.view.View;

/********************************************************************************************
 * The handler for the detail filter on the log.
 ********************************************************************************************/
class DetailFilterClick implements View.OnClickListener {
	final ActivityLogger logger;
	
	DetailFilterClick( ActivityLogger ctx ) {
		logger = ctx;
	}

	@Override
	public void onClick(View v) {
		// Toggles the flag and rebuilds the whole list from the file under the new filter.
		logger.showDetail = (logger.showDetail? false : true);
		logger.reloadLog();
	}
}
