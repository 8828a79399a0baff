/*
 * Logs the cancel and closes the configuration screen with RESULT_CANCELED and an empty intent, so
 * the caller receives no extras.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ConfigurationCancelListener implements View.OnClickListener {

    final ActivityRestingConfiguration owner;

    ConfigurationCancelListener(ActivityRestingConfiguration config)
    {
        owner = config;
    }

    public void onClick( View v ) {
        Intent intent = new Intent();
        owner.logWriter.logSystemMessage("Configuration Cancel");
        owner.setResult(Activity.RESULT_CANCELED, intent);
        owner.finish();
    }
}
