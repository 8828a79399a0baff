/*
 * Handles Cancel on the Acq configuration screen: it logs the choice and closes the owner with
 * RESULT_CANCELED and an empty intent, without writing any settings.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class AcqConfigurationCancelListener implements View.OnClickListener {

    final ActivityRestingConfigurationAcq owner;

    AcqConfigurationCancelListener(ActivityRestingConfigurationAcq config)
    {
        owner = config;
    }

    public void onClick( View v ) {
        Intent intent = new Intent();
        owner.logWriter.logSystemMessage("Acq Configuration Cancel");
        owner.setResult(Activity.RESULT_CANCELED, intent);
        owner.finish();
    }
};
