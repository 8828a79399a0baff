/*
 * Click handler that starts the activity's local database verification with the activity's static
 * syncClientCode.
 */
package app.valnonex;

import android.view.View;

class ConfigResetClickListener implements View.OnClickListener { 
	final ActivityCfgCrwin activity; 

	ConfigResetClickListener(ActivityCfgCrwin activity) {
		this.activity = activity;
	}

	public void onClick(View v){
		activity.startVerifyLocalDb(ActivityCfgCrwin.syncClientCode);
	}
}
