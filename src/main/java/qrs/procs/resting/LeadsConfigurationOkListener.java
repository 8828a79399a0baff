/*
 * Returns the leads screen's choices: the owner's view mode as the VIEW extra and each channel
 * spinner's position in the LEADS int array. It closes with RESULT_OK and saves nothing itself.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

class LeadsConfigurationOkListener implements View.OnClickListener {

    final ActivityRestingConfigurationLeads owner;

    LeadsConfigurationOkListener(ActivityRestingConfigurationLeads config)
    {
        owner = config;
    }

    public void onClick( View v ) {
        int[] channels;
        int numChan;
        Intent intent;

        // The array always has 12 entries; slots past the channel count stay 0.
        channels = new int[12];
        intent = new Intent();
        owner.logWriter.logSystemMessage("Configuration Leads OK");
        /*
         * lookup each spinner to get the proper channels to display.
         */
        intent.putExtra("VIEW", owner.viewMode);
        // Modes 0, 1 and 2 give 1, 3 and 6 channels; every other mode gives 12. channelIds must
        // hold at least that many ids.
        if (owner.viewMode == 0) {
            numChan = 1;
        } else if (owner.viewMode == 1) {
            numChan = 3;
        } else if (owner.viewMode == 2) {
            numChan = 6;
        } else {
            numChan = 12;
        }
        for (int i = 0; i < numChan; i++) {
            Spinner currentSpinner = (Spinner) owner.findViewById( ActivityRestingConfigurationLeads.channelIds[i] );
            if (currentSpinner != null) {
                channels[i] = currentSpinner.getSelectedItemPosition();
            } else {
                // A missing spinner reports position 1.
                channels[i] = 1;
            }
        }
        intent.putExtra("LEADS", channels);
        owner.setResult(Activity.RESULT_OK, intent);
        owner.finish();
    }
};
