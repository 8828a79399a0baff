package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ReportConfigurationCancelListener implements View.OnClickListener {

    final ActivityRestingConfigurationReport owner;

    ReportConfigurationCancelListener(ActivityRestingConfigurationReport config)
    {
        owner = config;
    }

    /**
     * Closes with RESULT_CANCELED and an empty intent. Nothing is written, so the stored report ids
     * keep their earlier values.
     */
    public void onClick( View v ) {
        Intent intent = new Intent();
        owner.logWriter.logSystemMessage("Report Configuration Cancel");
        owner.setResult(Activity.RESULT_CANCELED, intent);
        owner.finish();
    }
};
