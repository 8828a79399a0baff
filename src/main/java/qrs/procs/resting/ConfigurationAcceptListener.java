package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Provides for proceeding with the ECG test on confirm
 *
 */
class ConfigurationAcceptListener implements View.OnClickListener {
	final ActivityRestingConfiguration configuration;
	
	/**
	 * Creates a ECG acquisition options activity acceptance button listener.
	 * 
	 * @param configuration
	 *            the ECG acquisition options activity
	 */
	ConfigurationAcceptListener(ActivityRestingConfiguration configuration) {
		super();
		this.configuration = configuration;
	}

	/**
	 * Continues with the test on user confirmation.
	 * 
	 * @param view
	 *            the calling activity view
	 */
	@Override
	public void onClick(View view) {
		// Confirmation does nothing until params has been set.
		if (configuration.params != null) {
			Intent intent = new Intent();
			// Both flags are false, so acceptance always selects a normal acquisition.
			intent.putExtra("USE DEMO", false);
			intent.putExtra("USE STAT", false);
			configuration.logWriter.logSystemMessage("Configuration Acquire");
			configuration.setResult(Activity.RESULT_OK, intent);
			configuration.finish();
		}
	}
}
