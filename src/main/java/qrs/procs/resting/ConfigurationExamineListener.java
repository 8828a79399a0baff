/*
 * Opens ActivityExamineRecorder with an integer MESSAGE extra of 1, waiting for its result under
 * request code 100 instead of the 102 used by the other configuration buttons.
 */
package qrs.procs.resting;

import android.content.Intent;
import android.view.View;

class ConfigurationExamineListener implements View.OnClickListener {

    final ActivityRestingConfiguration owner;

    ConfigurationExamineListener(ActivityRestingConfiguration config)
    {
        owner = config;
    }

    public void onClick( View v ) {
        Intent viewExamineIntent = new Intent( owner.getBaseContext(), ActivityExamineRecorder.class);
        viewExamineIntent.putExtra("MESSAGE", 1);
        owner.startActivityForResult( viewExamineIntent, 100 );
    }
}
