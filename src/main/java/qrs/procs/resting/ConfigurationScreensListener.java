package qrs.procs.resting;

import android.content.Intent;
import android.view.View;

/**
 * Requests the screens configuration activity.
 *
 */
class ConfigurationScreensListener implements View.OnClickListener {
	final ActivityRestingConfiguration configuration;

	/**
	 * Creates a ECG acquisition options activity screens configuration request listener.
	 * 
	 * @param configuration
	 *            the ECG acquisition options activity
	 */
	ConfigurationScreensListener(ActivityRestingConfiguration configuration) {
		super();
		this.configuration = configuration;
	}

	/**
	 * Starts the screens configuration activity.
	 * 
	 * @param view
	 *            the calling activity view
	 */
	@Override
	public void onClick(View view) {
		// Request code 102 lets onActivityResult tell this result apart from other requests.
		Intent configureIntent = new Intent(configuration.getBaseContext(), ActivityRestingConfigurationScreens.class);
		// The configuration activity stays open while the screens activity runs.
		configuration.startActivityForResult(configureIntent, 102);
	}
}
