/*
 * Commits the dynamic page display settings when OK is pressed. It reads the gain, speed and view
 * spinners and the toolbar check box from the layout and maps each position to a value through the
 * DvPag setters in params. It then saves params with the activity's helper and logger and closes
 * with RESULT_OK. A missing widget or unexpected position is logged and only that setting is
 * skipped; the rest are still saved.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.valnonex.R;

class DvPagOkClickListener implements View.OnClickListener {
    final ActivityRestingConfigurationScreensDvPag activity;

    DvPagOkClickListener(ActivityRestingConfigurationScreensDvPag activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Spinner spinner;
        int viewNum;
        int gainNum;
        int speedNum;
        // With params null nothing is read or saved and the screen stays open; only a failure is
        // logged.
        if(this.activity.params != null) {
            // Error codes 11 to 13 flag an unexpected spinner position, and 21 to 24 a widget
            // absent from the layout.
            spinner = activity.findViewById(R.id.dvpaggain2);
            if (spinner != null) {
                gainNum = spinner.getSelectedItemPosition();
                // Gain positions 0 to 3 map to 5, 10, 20 and 50; position 3 stores 50.
                if (gainNum == 0) {
                    this.activity.params.setDvPagGain(5);
                } else if (gainNum == 1) {
                    this.activity.params.setDvPagGain(10);
                } else if (gainNum == 2) {
                    this.activity.params.setDvPagGain(20);
                } else if (gainNum == 3) {
                    this.activity.params.setDvPagGain(50);
                } else
                    this.activity.logger.logError("RestingConfigurationScreensDvPag",11,"Invalid layout");
            } else this.activity.logger.logError("RestingConfigurationScreensDvPag",21,"Invalid layout");
            spinner = activity.findViewById(R.id.dvpagspeed2);
            if (spinner != null) {
                speedNum = spinner.getSelectedItemPosition();
                // Speed positions 0 to 6 map to 1, 2, 5, 10, 25, 50 and 100; position 5 stores 50.
                if (speedNum == 0) {
                    this.activity.params.setDvPagSpeed(1);
                } else if (speedNum == 1) {
                    this.activity.params.setDvPagSpeed(2);
                } else if (speedNum == 2) {
                    this.activity.params.setDvPagSpeed(5);
                } else if (speedNum == 3) {
                    this.activity.params.setDvPagSpeed(10);
                } else if (speedNum == 4) {
                    this.activity.params.setDvPagSpeed(25);
                } else if (speedNum == 5) {
                    this.activity.params.setDvPagSpeed(50);
                } else if (speedNum == 6) {
                    this.activity.params.setDvPagSpeed(100);
                } else
                    this.activity.logger.logError("RestingConfigurationScreensDvPag",12,"Invalid layout");
            } else this.activity.logger.logError("RestingConfigurationScreensDvPag",22,"Invalid layout");
            spinner = activity.findViewById(R.id.dvpagview2);
            if (spinner != null) {
                viewNum = spinner.getSelectedItemPosition();
                // View positions are stored as is, 0 to 3, matching the numbering the lead picker
                // reads from this same spinner.
                if (viewNum == 0) {
                    this.activity.params.setDvPagView(0);
                } else if (viewNum == 1) {
                    this.activity.params.setDvPagView(1);
                } else if (viewNum == 2) {
                    this.activity.params.setDvPagView(2);
                } else if (viewNum == 3) {
                    this.activity.params.setDvPagView(3);
                } else
                    this.activity.logger.logError("RestingConfigurationScreensDvPag",13,"Invalid layout");
            } else this.activity.logger.logError("RestingConfigurationScreensDvPag",23,"Invalid layout");
            CheckBox chk = this.activity.findViewById(R.id.dvpagshowtoolbar2);
            if (chk != null) {
                this.activity.params.setDvPagShowToolbar(chk.isChecked());
            } else this.activity.logger.logError("RestingConfigurationScreensDvPag",24,"Invalid layout");
            // Every setter runs before this one save, so all values gathered above are persisted
            // together.
            this.activity.params.saveConfig(this.activity.helper,this.activity.logger);
            Intent i = new Intent();
            this.activity.logger.logInfo("Screens Configuration DV Page OK");
            // The result must be set before finish() for the caller to receive RESULT_OK.
            this.activity.setResult(Activity.RESULT_OK, i);
            this.activity.finish();
        } else this.activity.logger.logFailure("param NULL");
    }
}
