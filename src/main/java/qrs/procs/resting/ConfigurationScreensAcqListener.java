/*
 * Opens ActivityRestingConfigurationScreensAcq from the screens configuration activity and waits
 * for its result under request code 102.
 */
package qrs.procs.resting;

import android.content.Intent;
import android.view.View;

class ConfigurationScreensAcqListener implements View.OnClickListener {

    final ActivityRestingConfigurationScreens owner;

    ConfigurationScreensAcqListener(ActivityRestingConfigurationScreens config)
    {
        owner = config;
    }

    public void onClick( View v ) {
        Intent viewConfigIntent = new Intent( owner.getBaseContext(), ActivityRestingConfigurationScreensAcq.class);
        owner.startActivityForResult( viewConfigIntent, 102 );
    }
}
