/*
 * Writes the filter screen's three spinners into the owner's params, saves them and closes with
 * RESULT_OK. The save result is not checked, and when params is null it only logs an error.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class FilterConfigurationOkListener implements View.OnClickListener {

    final ActivityRestingConfigurationFilter owner;

    FilterConfigurationOkListener(ActivityRestingConfigurationFilter config)
    {
        owner = config;
    }

    public void onClick( View v ) {
        if (owner.params != null) {
            // Mains position 1 stores 50 and position 2 stores 60; any other position, including
            // none selected, stores 0.
            if (owner.mainsSpinner.getSelectedItemPosition() == 1) {
                owner.params.setMainsFilter(50L);
            } else if (owner.mainsSpinner.getSelectedItemPosition() == 2) {
                owner.params.setMainsFilter(60L);
            } else {
                owner.params.setMainsFilter(0L);
            }
            // Artifact position 1 stores 1 and any other stores 0. Baseline is on only at position
            // 1.
            if (owner.artifactSpinner.getSelectedItemPosition() == 1) {
                owner.params.setArtifactFilter(1L);
            } else {
                owner.params.setArtifactFilter(0L);
            }
            owner.params.setBaselineFilter(owner.baselineSpinner.getSelectedItemPosition() == 1);
            owner.params.saveConfig( owner.appContext, owner.logWriter );

            Intent intent = new Intent();
            owner.logWriter.logSystemMessage("Filter Configuration OK");
            owner.setResult(Activity.RESULT_OK, intent);
            owner.finish();
        } else {
            owner.logWriter.logSystemError("param NULL");
        }
    }
};
