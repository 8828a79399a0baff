/*
 * Lets the user choose which stored reports are selected. onCreate loads RestingConfig, resetting
 * and saving defaults if loading fails, and reads up to 32 reports from the database plus the
 * selected report timestamps from the configuration. It labels one checkbox per report, for at
 * most seven reports, and ticks those whose timestamp is selected. Unused checkboxes are hidden,
 * and the OK and Cancel buttons get their listeners.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import app.core.PlatformAdapter;
import app.valnonex.R;
import qrs.database.QrsDatabase;
import qrs.report.SampleBuffer;
import utility.Logger.CardiologyLogger;

public class ActivityRestingConfigurationReport extends Activity {
    PlatformAdapter appContext;
    CardiologyLogger logWriter;
    RestingConfig params;

    /**
     * Checkbox ids in display order; its length of 7 caps how many reports are shown.
     */
    int[] reportIds;

    ///////////////////////////////////////////////////////////////////
    // EVENT HANDLERS
    ///////////////////////////////////////////////////////////////////

    private View.OnClickListener okListener = new ReportConfigurationOkListener(this);
    private View.OnClickListener cancelListener = new ReportConfigurationCancelListener(this);

    ///////////////////////////////////////////////////////////////////
    // FRAMEWORK MEMBERS
    ///////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SampleBuffer reports[];
        long reportsTime[];
        String label;

        int i;
        CheckBox cbox;
        // Built in onCreate; index i is the checkbox for the i-th report returned by the database.
        reportIds = new int[]{
                R.id.report1, R.id.report2, R.id.report3,
                R.id.report4, R.id.report5, R.id.report6,
                R.id.report7
        };

        appContext = new PlatformAdapter(this);
        logWriter = new CardiologyLogger(appContext);
        logWriter.logOutgoingService2("RestingConfigurationReport");

        setContentView(R.layout.cfgrestreport);

        try {
            // Retrieve parameters. If there are validity errors, replace wit defaults.
            params = new RestingConfig();
            if (!params.loadConfig(appContext, logWriter)) {
                params.resetDefaults(appContext, logWriter);
                if (!params.saveConfig(appContext, logWriter))
                    logWriter.logOemError(toString(), 1, "NO PARAM WRITE");
            }

            QrsDatabase rd = new QrsDatabase(appContext);
            reports = new SampleBuffer[32];
            reportsTime = new long[reports.length];
            // A report is ticked when its timestamp equals any of these selected entries.
            params.copyReportIds(reportsTime, reportsTime.length);
            int n = (int) rd.listReports(0, reports, reports.length);
            // Example: 10 listed reports give n = 7, so reports 8 to 10 get no checkbox. 3 listed
            // reports give n = 3, and boxes 4 to 7 are hidden below.
            if (n > reportIds.length) n = reportIds.length;

            for (i = 0; i < n; i++) {
                SampleBuffer report = reports[i];
                StringBuilder name = new StringBuilder();
                // The label is cut at its first NUL and shown as "timestamp.  label", the same
                // text the summary screen uses in its report panel.
                label = new String(report.getLabel());
                int j = label.indexOf('\0');
                if (j >= 0) label = label.substring(0, j);
                name.append(report.getTimestamp());
                name.append(".  ");
                name.append(label);
                cbox = (CheckBox) findViewById(reportIds[i]);
                if (cbox != null) {
                    cbox.setText(name.toString());
                    // Cleared first so that only a timestamp match ticks the box.
                    cbox.setChecked(false);
                    for (j = 0; j < reportsTime.length; j++) {
                        if (reportsTime[j] == report.getTimestamp()) {
                            cbox.setChecked(true);
                            break;
                        }
                    }
                }
            }
            // i starts at n, so every checkbox without a report is hidden.
            for (; i < reportIds.length; i++) {
                cbox = (CheckBox) findViewById(reportIds[i]);
                if (cbox != null) cbox.setVisibility(View.GONE);
            }

            Button cancelBtn = (Button) findViewById(R.id.cancel);
            if (cancelBtn != null) {
                cancelBtn.setOnClickListener(cancelListener);
            }
            Button okBtn = (Button) findViewById(R.id.ok);
            if (okBtn != null) {
                okBtn.setOnClickListener(okListener);
            }
        }
        catch (Exception ex) {
            // Any setup exception, including one from the database, is logged and the screen
            // closes.
            logWriter.logExceptionMessage("RestingConfigurationReport");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        logWriter.logIncomingService("RestingConfigurationReport");
        super.onDestroy();
    }
}
