/*
 * Handles the Cancel button of the acquisition screen settings. It logs the cancel, returns an
 * empty Intent with RESULT_CANCELED and closes the activity, so nothing in params is changed or
 * saved.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/*
 *************************************************************
 * Listener to manage Acquisition Screen cancellation
 *************************************************************
 */
class AcqCancelClickListener implements android.view.View.OnClickListener {
    final ActivityRestingConfigurationScreensAcq activity;

    AcqCancelClickListener(ActivityRestingConfigurationScreensAcq activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent i = new Intent();
        this.activity.logger.logInfo("Screens Configuration Acq Cancel");
        // The result is set before finish() so the calling activity receives the cancel.
        this.activity.setResult(Activity.RESULT_CANCELED, i);
        this.activity.finish();
    }
}
