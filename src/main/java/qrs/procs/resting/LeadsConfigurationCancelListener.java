/*
 * Closes the leads screen with RESULT_CANCELED and an empty intent, so
 * ActivityRestingConfigurationScreensDvRhy, which acts only on RESULT_OK, stores no leads.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class LeadsConfigurationCancelListener implements View.OnClickListener {

    final ActivityRestingConfigurationLeads owner;

    LeadsConfigurationCancelListener(ActivityRestingConfigurationLeads config)
    {
        owner = config;
    }

    public void onClick( View v ) {
        Intent intent = new Intent();
        owner.logWriter.logSystemMessage("Configuration Leads Cancel");
        owner.setResult(Activity.RESULT_CANCELED, intent);
        owner.finish();
    }
};
