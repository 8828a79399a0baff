/*
 * Handles the Cancel button of the dynamic page display settings. It logs the cancel, returns an
 * empty Intent with RESULT_CANCELED and closes the activity, so params are neither changed nor
 * saved.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/*
 *************************************************************
 * Listener to manage Display ECG Dynamic Page Screen cancellation
 *************************************************************
 */
class DvPagCancelClickListener implements android.view.View.OnClickListener {
    final ActivityRestingConfigurationScreensDvPag activity;

    DvPagCancelClickListener(ActivityRestingConfigurationScreensDvPag activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent i = new Intent();
        this.activity.logger.logInfo("Screens Configuration DV Page Cancel");
        // Setting the result before finish() is what lets the calling activity see the cancel.
        this.activity.setResult(Activity.RESULT_CANCELED, i);
        this.activity.finish();
    }
}
