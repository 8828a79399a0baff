/*
 * Closes the electrodes screen on OK with an empty Intent and RESULT_OK, without logging or saving
 * anything.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ShowElectrodesOkListener implements android.view.View.OnClickListener {
    final ActivityShowElectrodes activity;

    ShowElectrodesOkListener(ActivityShowElectrodes activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent i = new Intent();
        this.activity.setResult(Activity.RESULT_OK, i);
        this.activity.finish();
    }
}
