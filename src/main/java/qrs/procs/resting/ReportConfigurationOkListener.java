/*
 * Rebuilds the report id list from the owner's checkboxes, saves it and closes with RESULT_OK. The
 * save result is not checked, and when params is null it only logs an error.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

class ReportConfigurationOkListener implements View.OnClickListener {

    final ActivityRestingConfigurationReport owner;

    ReportConfigurationOkListener(ActivityRestingConfigurationReport config)
    {
        owner = config;
    }

    public void onClick( View v ) {
        if (owner.params != null) {
            // Clearing first means that unchecked boxes lose their ids. A checkbox missing from
            // the layout is skipped.
            owner.params.clearReportIds();
            for (int i = 0; i < owner.reportIds.length; i++) {
                CheckBox cb = (CheckBox) owner.findViewById( owner.reportIds[i] );
                if (cb != null) {
                    if (cb.isChecked()) {
                        // Each checked label must start with four digits, and the id is their
                        // integer value; for example, a label starting 0102 gives 102. A shorter
                        // or non-numeric label throws, and nothing is saved.
                        String intVal = cb.getText().toString().substring(0, 4);
                        owner.params.addReportId(Integer.parseInt(intVal));
                    }
                }
            }
            owner.params.saveConfig( owner.appContext, owner.logWriter );

            Intent intent = new Intent();
            owner.logWriter.logSystemMessage("Report Configuration OK");
            owner.setResult(Activity.RESULT_OK, intent);
            owner.finish();
        } else {
            owner.logWriter.logSystemError("param NULL");
        }
    }
};
