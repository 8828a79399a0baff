/*
 * Handles the Cancel button of the screen configuration activity. It logs the cancel, returns an
 * empty Intent with RESULT_CANCELED and closes, leaving every setting as it was.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/*
 *************************************************************
 * Listener for the Cancel button
 *************************************************************
 */
class ScreensCancelListener implements android.view.View.OnClickListener {
    final ActivityRestingConfigurationScreens activity;

    ScreensCancelListener(ActivityRestingConfigurationScreens activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent i = new Intent();
        this.activity.logger.logInfo("Screen Configuration Cancel");
        // The result is set before finish() so the caller can tell the screen was cancelled.
        this.activity.setResult(Activity.RESULT_CANCELED, i);
        this.activity.finish();
    }
}
