/*
 * Logs the cancel and closes the filter screen with RESULT_CANCELED and an empty intent, leaving
 * the stored filter settings as they were.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class FilterConfigurationCancelListener implements View.OnClickListener {

    final ActivityRestingConfigurationFilter owner;

    FilterConfigurationCancelListener(ActivityRestingConfigurationFilter config)
    {
        owner = config;
    }

    public void onClick( View v ) {
        Intent intent = new Intent();
        owner.logWriter.logSystemMessage("Filter Configuration Cancel");
        owner.setResult(Activity.RESULT_CANCELED, intent);
        owner.finish();
    }
};
