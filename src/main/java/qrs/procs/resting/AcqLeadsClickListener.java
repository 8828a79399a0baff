/*
 * Opens the lead picker for the view layout currently chosen on the acquisition screen. On click
 * it reads the view spinner position and turns it into a lead count. It looks up each configured
 * lead in the activity's params and translates it into an index from 0 to 11. It then starts
 * ActivityRestingConfigurationLeads with the view number and the index array as extras.
 */
package qrs.procs.resting;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import app.valnonex.R;
import qrs.ecg.Lead;

/*
 *************************************************************
 * Listener to process click on LEADS selected buttons
 *************************************************************
 */

class AcqLeadsClickListener implements View.OnClickListener{
    final ActivityRestingConfigurationScreensAcq activity;

    AcqLeadsClickListener(ActivityRestingConfigurationScreensAcq activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Spinner spinner;
        int viewNum;

        // Always twelve slots, whatever the view; slots past the lead count stay 0.
        int[] selLeads = new int[12];
        spinner = activity.findViewById(R.id.acqview2);
        if(spinner != null) {
            viewNum = spinner.getSelectedItemPosition();
            Intent i = new Intent(this.activity.getBaseContext(),ActivityRestingConfigurationLeads.class);
            int numLeads = 0;
            // Spinner position to lead count: 0 gives 1 lead, 1 gives 3, 2 gives 6 and 3 gives 12.
            // Any other position leaves 0, so the loop is skipped and twelve zeros are sent.
            if (viewNum == 0) {
                numLeads = 1;
            } else if (viewNum == 1) {
                numLeads = 3;
            } else if (viewNum == 2) {
                numLeads = 6;
            } else if (viewNum == 3) {
                numLeads = 12;
            }
            // Indexes follow the order I, II, III, aVR, aVL, aVF, V1 to V6. For example, LEAD_aVL
            // configured at slot 2 stores 4 in selLeads[2].
            for (int j = 0; j < numLeads; j++) {
                Lead selectedLead = this.activity.params.getAcqLead(viewNum, j);
                if (selectedLead == Lead.LEAD_I) {
                    selLeads[j] = 0;
                } else if (selectedLead == Lead.LEAD_II) {
                    selLeads[j] = 1;
                } else if (selectedLead == Lead.LEAD_III) {
                    selLeads[j] = 2;
                } else if (selectedLead == Lead.LEAD_aVR) {
                    selLeads[j] = 3;
                } else if (selectedLead == Lead.LEAD_aVL) {
                    selLeads[j] = 4;
                } else if (selectedLead == Lead.LEAD_aVF) {
                    selLeads[j] = 5;
                } else if (selectedLead == Lead.LEAD_V1) {
                    selLeads[j] = 6;
                } else if (selectedLead == Lead.LEAD_V2) {
                    selLeads[j] = 7;
                } else if (selectedLead == Lead.LEAD_V3) {
                    selLeads[j] = 8;
                } else if (selectedLead == Lead.LEAD_V4) {
                    selLeads[j] = 9;
                } else if (selectedLead == Lead.LEAD_V5) {
                    selLeads[j] = 10;
                } else if (selectedLead == Lead.LEAD_V6) {
                    selLeads[j] = 11;
                } else {
                    // A lead outside the twelve ends the loop, so this slot and all later ones
                    // keep 0, which reads the same as LEAD_I.
                    break;
                }
            }
            i.putExtra("VIEW",viewNum);
            i.putExtra("LEADS",selLeads);
            // The picker's answer comes back to this activity's onActivityResult with request code
            // 102.
            this.activity.startActivityForResult(i, 102);
        } else this.activity.logger.logError("RestingConfigurationScreensAcq",50,"Invalid layout");

    }
}
