/*
 * Commits the rhythm display settings when OK is pressed. It reads four spinners (gain, speed,
 * view and scale) and two check boxes (grid and toolbar) from the layout. Each spinner position is
 * mapped to a value through the DvRhy setters in params. Params are then saved with the activity's
 * context and logger, and the screen closes with RESULT_OK. A missing widget or an unexpected
 * position is logged and only that setting is skipped; all the others are still applied and saved.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.valnonex.R;

class DvRhyOkClickListener implements View.OnClickListener {
    final ActivityRestingConfigurationScreensDvRhy activity;

    DvRhyOkClickListener(ActivityRestingConfigurationScreensDvRhy activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Spinner spinner;
        int viewNum;
        int gainNum;
        int speedNum;
        int scaleNum;
        // If params is null nothing is read or saved and the screen stays open; only a failure is
        // logged.
        if(this.activity.params != null) {
            // Error codes 11 to 14 flag an unexpected spinner position, and 21 to 26 flag a widget
            // missing from the layout.
            spinner = activity.findViewById(R.id.dvrhygain2);
            if (spinner != null) {
                gainNum = spinner.getSelectedItemPosition();
                // Gain positions 0 to 3 map to 5, 10, 20 and 50; position 1 stores 10.
                if (gainNum == 0) {
                    this.activity.params.setDvRhyGain(5);
                } else if (gainNum == 1) {
                    this.activity.params.setDvRhyGain(10);
                } else if (gainNum == 2) {
                    this.activity.params.setDvRhyGain(20);
                } else if (gainNum == 3) {
                    this.activity.params.setDvRhyGain(50);
                } else
                    this.activity.logger.logError("RestingConfigurationScreensDvRhy",11,"Invalid layout");
            } else this.activity.logger.logError("RestingConfigurationScreensDvRhy",21,"Invalid layout");
            spinner = activity.findViewById(R.id.dvrhyspeed2);
            if (spinner != null) {
                speedNum = spinner.getSelectedItemPosition();
                // Speed positions 0 to 6 map to 1, 2, 5, 10, 25, 50 and 100; position 6 stores
                // 100.
                if (speedNum == 0) {
                    this.activity.params.setDvRhySpeed(1);
                } else if (speedNum == 1) {
                    this.activity.params.setDvRhySpeed(2);
                } else if (speedNum == 2) {
                    this.activity.params.setDvRhySpeed(5);
                } else if (speedNum == 3) {
                    this.activity.params.setDvRhySpeed(10);
                } else if (speedNum == 4) {
                    this.activity.params.setDvRhySpeed(25);
                } else if (speedNum == 5) {
                    this.activity.params.setDvRhySpeed(50);
                } else if (speedNum == 6) {
                    this.activity.params.setDvRhySpeed(100);
                } else
                    this.activity.logger.logError("RestingConfigurationScreensDvRhy",12,"Invalid layout");
            } else this.activity.logger.logError("RestingConfigurationScreensDvRhy",22,"Invalid layout");
            spinner = activity.findViewById(R.id.dvrhyview2);
            if (spinner != null) {
                viewNum = spinner.getSelectedItemPosition();
                // View positions pass through as 0 to 3. The lead picker reads this same spinner
                // and turns these into 1, 3, 6 or 12 leads.
                if (viewNum == 0) {
                    this.activity.params.setDvRhyView(0);
                } else if (viewNum == 1) {
                    this.activity.params.setDvRhyView(1);
                } else if (viewNum == 2) {
                    this.activity.params.setDvRhyView(2);
                } else if (viewNum == 3) {
                    this.activity.params.setDvRhyView(3);
                } else
                    this.activity.logger.logError("RestingConfigurationScreensDvRhy",13,"Invalid layout");
            } else this.activity.logger.logError("RestingConfigurationScreensDvRhy",23,"Invalid layout");
            spinner = activity.findViewById(R.id.dvrhyscale2);
            if (spinner != null) {
                scaleNum = spinner.getSelectedItemPosition();
                // Scale accepts only positions 0 to 2, which are stored unchanged; a fourth entry
                // would log error 14 and leave the scale as it was.
                if (scaleNum == 0) {
                    this.activity.params.setDvRhyScale(0);
                } else if (scaleNum == 1) {
                    this.activity.params.setDvRhyScale(1);
                } else if (scaleNum == 2) {
                    this.activity.params.setDvRhyScale(2);
                } else
                    this.activity.logger.logError("RestingConfigurationScreensDvRhy",14,"Invalid layout");
            } else this.activity.logger.logError("RestingConfigurationScreensDvRhy",24,"Invalid layout");
            // The grid and toolbar check boxes each store their checked state directly.
            CheckBox chk = this.activity.findViewById(R.id.dvrhygrid2);
            if (chk != null) {
                this.activity.params.setDvRhyGrid(chk.isChecked());
            } else this.activity.logger.logError("RestingConfigurationScreensDvRhy",25,"Invalid layout");
            chk = this.activity.findViewById(R.id.dvrhyshowtoolbar2);
            if (chk != null) {
                this.activity.params.setDvRhyShowToolbar(chk.isChecked());
            } else this.activity.logger.logError("RestingConfigurationScreensDvRhy",26,"Invalid layout");
            // Params are saved through the activity's context, while the acquisition and dynamic
            // page screens pass their helper. This call comes after every setter, so all values
            // are persisted together.
            this.activity.params.saveConfig(this.activity.context,this.activity.logger);
            Intent i = new Intent();
            this.activity.logger.logInfo("Screens Configuration DV Rhythm OK");
            // The result is set before finish() so the caller receives RESULT_OK.
            this.activity.setResult(Activity.RESULT_OK, i);
            this.activity.finish();
        } else this.activity.logger.logFailure("param NULL");
    }
}
