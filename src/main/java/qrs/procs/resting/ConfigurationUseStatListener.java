/*
 * Logs the choice and closes the configuration screen with RESULT_OK and an intent whose extras
 * set USE STAT to true and USE DEMO to false.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ConfigurationUseStatListener implements View.OnClickListener {

    final ActivityRestingConfiguration owner;

    ConfigurationUseStatListener(ActivityRestingConfiguration config)
    {
        owner = config;
    }

    public void onClick( View v ) {
        Intent intent = new Intent();
        intent.putExtra("USE DEMO", false);
        intent.putExtra("USE STAT", true);
        owner.logWriter.logSystemMessage("Configuration Use Stat");
        owner.setResult(Activity.RESULT_OK, intent);
        owner.finish();
    }
};
