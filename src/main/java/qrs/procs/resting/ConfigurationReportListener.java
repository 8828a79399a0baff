/*
 * Opens ActivityRestingConfigurationReport from the configuration screen and waits for its result
 * under request code 102.
 */
package qrs.procs.resting;

import android.content.Intent;
import android.view.View;

class ConfigurationReportListener implements View.OnClickListener {

    final ActivityRestingConfiguration owner;

    ConfigurationReportListener(ActivityRestingConfiguration config)
    {
        owner = config;
    }

    public void onClick( View v ) {
        Intent viewConfigIntent = new Intent( owner.getBaseContext(), ActivityRestingConfigurationReport.class);
        owner.startActivityForResult( viewConfigIntent, 102 );
    }
}
