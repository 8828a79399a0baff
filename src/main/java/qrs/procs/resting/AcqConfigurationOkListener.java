/*
 * Copies the Acq configuration screen's widgets into the owner's shared params, saves them and
 * closes with RESULT_OK. The save result is not checked, so the screen closes even when the write
 * fails. When params is null it only logs an error and the screen stays open.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class AcqConfigurationOkListener implements View.OnClickListener {

    final ActivityRestingConfigurationAcq owner;

    AcqConfigurationOkListener(ActivityRestingConfigurationAcq config)
    {
        owner = config;
    }

    public void onClick( View v ) {
        if (owner.params != null) {
            // Spinner position 1 selects 500; every other position, including -1 when nothing is
            // selected, selects 240.
            if (owner.sampleRateSpinner.getSelectedItemPosition() == 1) {
                owner.params.setSampleRate(500L);
            } else {
                owner.params.setSampleRate(240L);
            }
            // Each field is parsed on its own, so a bad entry in one field does not stop the other
            // from being stored.
            if (owner.chanLenEdit.getText() != null) {
                try {
                    owner.params.setChannelLength(Integer.parseInt(owner.chanLenEdit.getText().toString()));
                } catch (NumberFormatException e) {
                    // Empty or non-numeric text keeps the stored gain.
                }
            }
            if (owner.averageCyclesEdit.getText() != null) {
                try {
                    owner.params.setAverageCycles(Integer.parseInt(owner.averageCyclesEdit.getText().toString()));
                } catch (NumberFormatException e) {
                    // Empty or non-numeric text keeps the stored speed.
                }
            }
            // The interpretation spinner position is stored as it is, with no mapping.
            owner.params.setInterpretEcg(owner.interpretationSpinner.getSelectedItemPosition());
            owner.params.saveConfig(owner.appContext, owner.logWriter);

            Intent intent = new Intent();
            owner.logWriter.logSystemMessage("Acq Configuration OK");
            owner.setResult(Activity.RESULT_OK, intent);
            owner.finish();
        } else {
            owner.logWriter.logSystemError("param NULL");
        }
    }
};
