/*
 * Commits the acquisition screen settings when OK is pressed. It reads the gain, speed and view
 * spinners and the toolbar check box from the activity's layout. Each spinner position is mapped
 * to a stored value through the params setters. Params are then saved with the activity's helper
 * and logger, and the screen closes with RESULT_OK. A missing widget or an unexpected position is
 * logged and only that setting is skipped; the others are still applied and saved.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.valnonex.R;

/*
 *************************************************************
 * Listener to manage Acquisition screen OK event
 *************************************************************
 */
class AcqOkClickListener implements View.OnClickListener {
    final ActivityRestingConfigurationScreensAcq activity;

    AcqOkClickListener(ActivityRestingConfigurationScreensAcq activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Spinner spinner;
        int viewNum;
        int gainNum;
        int speedNum;
        // Without params nothing is read or saved and the screen stays open; only a failure is
        // logged.
        if(this.activity.params != null) {
            // Error codes 11 to 13 mark an unexpected spinner position, and 21 to 24 mark a widget
            // missing from the layout.
            spinner = activity.findViewById(R.id.acqgain2);
            if (spinner != null) {
                gainNum = spinner.getSelectedItemPosition();
                // Gain positions 0 to 3 map to 5, 10, 20 and 50, so position 2 stores 20.
                if (gainNum == 0) {
                    this.activity.params.setAcqGain(5);
                } else if (gainNum == 1) {
                    this.activity.params.setAcqGain(10);
                } else if (gainNum == 2) {
                    this.activity.params.setAcqGain(20);
                } else if (gainNum == 3) {
                    this.activity.params.setAcqGain(50);
                } else
                    this.activity.logger.logError("RestingConfigurationScreensAcq",11,"Invalid layout");
            } else this.activity.logger.logError("RestingConfigurationScreensAcq",21,"Invalid layout");
            spinner = activity.findViewById(R.id.acqspeed2);
            if (spinner != null) {
                speedNum = spinner.getSelectedItemPosition();
                // Speed positions 0 to 6 map to 1, 2, 5, 10, 25, 50 and 100, so position 4 stores
                // 25.
                if (speedNum == 0) {
                    this.activity.params.setAcqSpeed(1);
                } else if (speedNum == 1) {
                    this.activity.params.setAcqSpeed(2);
                } else if (speedNum == 2) {
                    this.activity.params.setAcqSpeed(5);
                } else if (speedNum == 3) {
                    this.activity.params.setAcqSpeed(10);
                } else if (speedNum == 4) {
                    this.activity.params.setAcqSpeed(25);
                } else if (speedNum == 5) {
                    this.activity.params.setAcqSpeed(50);
                } else if (speedNum == 6) {
                    this.activity.params.setAcqSpeed(100);
                } else
                    this.activity.logger.logError("RestingConfigurationScreensAcq",12,"Invalid layout");
            } else this.activity.logger.logError("RestingConfigurationScreensAcq",22,"Invalid layout");
            spinner = activity.findViewById(R.id.acqview2);
            if (spinner != null) {
                viewNum = spinner.getSelectedItemPosition();
                // View positions are stored unchanged as 0 to 3. The lead picker reads the same
                // acqview2 spinner and turns these into 1, 3, 6 or 12 leads.
                if (viewNum == 0) {
                    this.activity.params.setAcqView(0);
                } else if (viewNum == 1) {
                    this.activity.params.setAcqView(1);
                } else if (viewNum == 2) {
                    this.activity.params.setAcqView(2);
                } else if (viewNum == 3) {
                    this.activity.params.setAcqView(3);
                } else
                    this.activity.logger.logError("RestingConfigurationScreensAcq",13,"Invalid layout");
            } else this.activity.logger.logError("RestingConfigurationScreensAcq",23,"Invalid layout");
            CheckBox chk = this.activity.findViewById(R.id.acqshowtoolbar2);
            if (chk != null) {
                this.activity.params.setAcqShowToolbar(chk.isChecked());
            } else this.activity.logger.logError("RestingConfigurationScreensAcq",24,"Invalid layout");
            // Saving comes after every setter, so all values read above reach the stored
            // configuration in one call.
            this.activity.params.saveConfig(this.activity.helper,this.activity.logger);
            Intent i = new Intent();
            this.activity.logger.logInfo("Screens Configuration Acq OK");
            // The result is set before finish() so the caller receives RESULT_OK.
            this.activity.setResult(Activity.RESULT_OK, i);
            this.activity.finish();
        } else this.activity.logger.logFailure("param NULL");
    }
}
