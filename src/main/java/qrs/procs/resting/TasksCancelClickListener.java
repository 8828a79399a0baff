/*
 * Handles the Cancel button of the task configuration screen. It logs the cancel, returns
 * RESULT_CANCELED with an empty Intent and closes without saving.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class TasksCancelClickListener implements android.view.View.OnClickListener {
    final ActivityRestingConfigurationTasks activity;

    TasksCancelClickListener(ActivityRestingConfigurationTasks activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent i = new Intent();
        this.activity.logger.logInfo("Task Configuration Cancel");
        this.activity.setResult(Activity.RESULT_CANCELED, i);
        this.activity.finish();
    }
}
