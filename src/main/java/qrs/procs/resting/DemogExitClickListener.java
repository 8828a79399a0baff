/*
 * Gathers the fields of every tab of the ActivityDemog tab host into one result intent, then
 * closes the host. Tabs 0 to 5 are visited in order. Each tab is selected, its current activity is
 * checked against the exact expected class, and that activity writes its fields into the shared
 * intent. A tab whose activity is missing or of another class is logged and skipped, so the result
 * may hold only part of the data, but the screen still finishes with RESULT_OK.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TabHost;

import qrs.q1cdlg.ActivityData;
import qrs.q1cdlg.ActivityHistory;
import qrs.q1cdlg.ActivityMedication;
import qrs.q1cdlg.ActivityPatient;
import qrs.q1cdlg.ActivityPhysical;
import qrs.q1cdlg.ActivityPhysician;

class DemogExitClickListener implements View.OnClickListener {

    final ActivityDemog demog;

    DemogExitClickListener(ActivityDemog demogscreen)
    {
        demog = demogscreen;
    }

    public void onClick(View v) {
        Intent i = new Intent();

        // The result intent is set before any tab adds extras; every save below writes into this
        // same object.
        demog.setResult(Activity.RESULT_OK, i);
        TabHost tabs = demog.getTabHost();
        // Selecting a tab makes its activity the host's current one, which is how
        // getCurrentActivity reaches each tab in turn.
        tabs.setCurrentTab(0);
        if (tabs.getChildAt(0) != null) {
            Activity a = demog.getCurrentActivity();

            // The getClass comparison is exact, so a subclass of the expected activity is logged
            // as an error rather than saved.
            if ((a != null) && (a.getClass() == ActivityPatient.class)) {
                ((ActivityPatient)a).saveToIntent(i);
            } else {
                // Code 0 means the tab's activity was missing or of another class. Code 1, under
                // the same tag, means the host had no first child view.
                demog.logger.logOemError("ActivityEdit", 0, "Exit");
            }
        } else {
            demog.logger.logOemError("ActivityEdit", 1, "Exit");
        }

        tabs.setCurrentTab(1);
        if (tabs.getChildAt(0) != null) {
            Activity a = demog.getCurrentActivity();

            if ((a != null) && (a.getClass() == ActivityPhysical.class)) {
                ((ActivityPhysical)a).saveToIntent(i);
            } else {
                demog.logger.logOemError("ActivityPhysical", 0, "Exit");
            }
        } else {
            demog.logger.logOemError("ActivityPhysical", 1, "Exit");
        }

        tabs.setCurrentTab(2);
        if (tabs.getChildAt(0) != null) {
            Activity a = demog.getCurrentActivity();

            if ((a != null) && (a.getClass() == ActivityData.class)) {
                ((ActivityData)a).saveFields(i);
            } else {
                demog.logger.logOemError("ActivityData", 0, "Exit");
            }
        } else {
            demog.logger.logOemError("ActivityData", 1, "Exit");
        }

        tabs.setCurrentTab(3);
        if (tabs.getChildAt(0) != null) {
            Activity a = demog.getCurrentActivity();

            if ((a != null) && (a.getClass() == ActivityHistory.class)) {
                ((ActivityHistory)a).saveSpinners(i);
            } else {
                demog.logger.logOemError("ActivityHistory", 0, "Exit");
            }
        } else {
            demog.logger.logOemError("ActivityHistory", 1, "Exit");
        }

        tabs.setCurrentTab(4);
        if (tabs.getChildAt(0) != null) {
            Activity a = demog.getCurrentActivity();

            if ((a != null) && (a.getClass() == ActivityPhysician.class)) {
                ((ActivityPhysician)a).saveToIntent(i);
            } else {
                demog.logger.logOemError("ActivityPhysician", 0, "Exit");
            }
        } else {
            demog.logger.logOemError("ActivityPhysician", 1, "Exit");
        }

        tabs.setCurrentTab(5);
        if (tabs.getChildAt(0) != null) {
            Activity a = demog.getCurrentActivity();

            if ((a != null) && (a.getClass() == ActivityMedication.class)) {
                ((ActivityMedication)a).saveMedications(i);
            } else {
                demog.logger.logOemError("ActivityMedication", 0, "Exit");
            }
        } else {
            demog.logger.logOemError("ActivityMedication", 1, "Exit");
        }

        // Finishes even when some tabs failed, and leaves the host on tab 5.
        demog.finish();
        return;
    }
}
