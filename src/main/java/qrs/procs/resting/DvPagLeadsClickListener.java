/*
 * Opens the lead picker for the view layout chosen on the dynamic page display screen. It reads
 * the dvpagview2 spinner and turns its position into a lead count. Each configured lead is fetched
 * from params and translated into an index from 0 to 11. ActivityRestingConfigurationLeads is then
 * started with the view number and the index array.
 */
package qrs.procs.resting;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import app.valnonex.R;
import qrs.ecg.Lead;

class DvPagLeadsClickListener implements View.OnClickListener{
    final ActivityRestingConfigurationScreensDvPag activity;

    DvPagLeadsClickListener(ActivityRestingConfigurationScreensDvPag activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Spinner spinner;
        int viewNum;

        // Always twelve entries; any entry past the lead count stays 0.
        int[] selLeads = new int[12];
        spinner = activity.findViewById(R.id.dvpagview2);
        if(spinner != null) {
            viewNum = spinner.getSelectedItemPosition();
            Intent i = new Intent(this.activity.getBaseContext(),ActivityRestingConfigurationLeads.class);
            int numLeads = 0;
            // Spinner position 0 gives 1 lead, 1 gives 3, 2 gives 6 and 3 gives 12. Any other
            // position keeps 0, and twelve zeros are sent.
            if (viewNum == 0) {
                numLeads = 1;
            } else if (viewNum == 1) {
                numLeads = 3;
            } else if (viewNum == 2) {
                numLeads = 6;
            } else if (viewNum == 3) {
                numLeads = 12;
            }
            // Indexes follow I, II, III, aVR, aVL, aVF, V1 to V6; for example, LEAD_V2 at slot 1
            // stores 7 in selLeads[1].
            for (int j = 0; j < numLeads; j++) {
                Lead selectedLead = this.activity.params.getDvPagLead(viewNum, j);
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
                    // A lead outside the twelve stops the loop; remaining entries keep 0, the same
                    // value LEAD_I gets.
                    break;
                }
            }
            i.putExtra("VIEW",viewNum);
            i.putExtra("LEADS",selLeads);
            // The picker's reply returns to this activity's onActivityResult under request code
            // 102.
            this.activity.startActivityForResult(i, 102);
        } else this.activity.logger.logError("RestingConfigurationScreensDvPag",50,"Invalid layout");

    }
}
