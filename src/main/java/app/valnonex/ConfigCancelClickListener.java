/*
 * Click handler that logs the cancel, sets RESULT_CANCELED with an empty intent and closes the
 * configuration activity without writing any setting.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ConfigCancelClickListener implements View.OnClickListener { 
	
	final ActivityCfgCrwin activity; 

	ConfigCancelClickListener(ActivityCfgCrwin activity) {
		this.activity = activity;
	}

	public void onClick(View v){
		Intent intent = new Intent(); 

		activity.log.logSystemMessage("Configuration Cancel");

		activity.setResult(Activity.RESULT_CANCELED, intent); 

		activity.finish();
	}
}
