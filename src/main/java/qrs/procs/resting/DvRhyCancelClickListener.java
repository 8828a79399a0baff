/*
 * Handles the Cancel button of the rhythm display settings. It logs the cancel, returns an empty
 * Intent with RESULT_CANCELED and closes the activity without touching or saving params.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/*
 *************************************************************
 * Listener to manage Display ECG Rhythm Screen cancellation
 *************************************************************
 */
class DvRhyCancelClickListener implements android.view.View.OnClickListener {
    final ActivityRestingConfigurationScreensDvRhy activity;

    DvRhyCancelClickListener(ActivityRestingConfigurationScreensDvRhy activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent i = new Intent();
        this.activity.logger.logInfo("Screens Configuration DV Rhythm Cancel");
        // The result is set before finish(), otherwise the caller would not see this cancel.
        this.activity.setResult(Activity.RESULT_CANCELED, i);
        this.activity.finish();
    }
}
