/*
 * Opens the lead picker for the view layout chosen on the rhythm display screen. It reads the
 * dvrhyview2 spinner position and turns it into a lead count. Each configured rhythm lead is
 * fetched from params and turned into an index from 0 to 11. ActivityRestingConfigurationLeads is
 * then started with the view number and the index array as extras.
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

class DvRhyLeadsClickListener implements View.OnClickListener {
    final ActivityRestingConfigurationScreensDvRhy activity;

    DvRhyLeadsClickListener(ActivityRestingConfigurationScreensDvRhy activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Spinner spinner;
        int viewNum;

        // Twelve slots are always sent; those beyond the lead count remain 0.
        int[] selLeads = new int[12];
        spinner = activity.findViewById(R.id.dvrhyview2);
        if(spinner != null) {
            viewNum = spinner.getSelectedItemPosition();
            Intent i = new Intent(this.activity.getBaseContext(),ActivityRestingConfigurationLeads.class);
            int numLeads = 0;
            // Position 0 gives 1 lead, 1 gives 3, 2 gives 6 and 3 gives 12. Any other position
            // leaves the count at 0, so no lead is read and twelve zeros are sent.
            if (viewNum == 0) {
                numLeads = 1;
            } else if (viewNum == 1) {
                numLeads = 3;
            } else if (viewNum == 2) {
                numLeads = 6;
            } else if (viewNum == 3) {
                numLeads = 12;
            }
            // Indexes follow the order I, II, III, aVR, aVL, aVF, V1 to V6, so LEAD_III at slot 0
            // stores 2 in selLeads[0].
            for (int j = 0; j < numLeads; j++) {
                Lead selectedLead = this.activity.params.getDvRhyLead(viewNum, j);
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
                    // An unrecognised lead ends the loop early; that slot and every later one stay
                    // 0, indistinguishable from LEAD_I.
                    break;
                }
            }
            i.putExtra("VIEW",viewNum);
            i.putExtra("LEADS",selLeads);
            // The picker's reply arrives in this activity's onActivityResult with request code
            // 102.
            this.activity.startActivityForResult(i, 102);
        } else this.activity.logger.logError("RestingConfigurationScreensDvRhy",50,"Invalid layout");

    }
}
