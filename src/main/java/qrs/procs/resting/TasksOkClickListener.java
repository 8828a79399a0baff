/*
 * Commits the task settings on OK. It copies four check boxes held by the activity into params,
 * saves params with the activity's context and logger, then closes with RESULT_OK. With params
 * null only a failure is logged and the screen stays open.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class TasksOkClickListener implements View.OnClickListener {
    final ActivityRestingConfigurationTasks activity;

    TasksOkClickListener(ActivityRestingConfigurationTasks activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if(this.activity.params != null) {
            // These four check box fields are read directly from the activity rather than looked
            // up in the layout.
            this.activity.params.setShowConfigWindow(this.activity.showConfigCheck.isChecked());
            this.activity.params.setShowElectrodeWindow(this.activity.showElectrodesCheck.isChecked());
            this.activity.params.setAutomaticStart(this.activity.acqStartCheck.isChecked());
            this.activity.params.setExitWhenComplete(this.activity.exitCheck.isChecked());
            // Saving follows all four setters so every choice is persisted before the result is
            // set.
            this.activity.params.saveConfig(this.activity.context,this.activity.logger);
            Intent i = new Intent();
            this.activity.logger.logInfo("Task Configuration OK");
            this.activity.setResult(Activity.RESULT_OK, i);
            this.activity.finish();
        } else this.activity.logger.logFailure("param NULL");
    }
}
