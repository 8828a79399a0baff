/*
 * Click handler that writes the resting-ECG reporting mode to RegistryConfig from two checkboxes,
 * then returns RESULT_OK and finishes the activity.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import app.core.PlatformAdapter;
import qrs.ecg.RegistryConfig;

class ConfigSaveClickListener implements View.OnClickListener { 
	
	final ActivityCfgCrwin activity; 

	ConfigSaveClickListener(ActivityCfgCrwin activity) {
		this.activity = activity;
	}

	public void onClick(View v){
		RegistryConfig cfg = new RegistryConfig(new PlatformAdapter(activity));

		Intent intent = new Intent(); 

		activity.log.logSystemMessage("Configuration Update");

		CheckBox dc = (CheckBox) activity.findViewById(R.id.restingecg);

		// restingecg takes precedence, and autorestecg is read only when it is unchecked or
		// missing. If neither box is checked, both flags are cleared, so at most one of the two
		// flags ends up true.
		if (dc != null && dc.isChecked()) {
			cfg.setCrRestingAuto(false);
			cfg.setCrRestingCardiologist(true);
		} else {
			dc = (CheckBox) activity.findViewById(R.id.autorestecg);

			if (dc != null && dc.isChecked()) {
				cfg.setCrRestingAuto(true);
				cfg.setCrRestingCardiologist(false);
			} else {
				cfg.setCrRestingAuto(false);
				cfg.setCrRestingCardiologist(false);
			}
		}
		
		activity.setResult(Activity.RESULT_OK, intent); 
		activity.finish();
	}
}
