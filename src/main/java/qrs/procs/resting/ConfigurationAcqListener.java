/*
 * Opens ActivityRestingConfigurationAcq from the configuration screen and waits for its result
 * under request code 102, which reaches the owner's result handler.
 */
package qrs.procs.resting;

import android.content.Intent;
import android.view.View;

class ConfigurationAcqListener implements View.OnClickListener {

    final ActivityRestingConfiguration owner;

    ConfigurationAcqListener(ActivityRestingConfiguration config)
    {
        owner = config;
    }

    public void onClick( View v ) {
        Intent viewConfigIntent = new Intent( owner.getBaseContext(), ActivityRestingConfigurationAcq.class);
        owner.startActivityForResult( viewConfigIntent, 102 );
    }
}
