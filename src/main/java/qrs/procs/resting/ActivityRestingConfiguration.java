/*
 * Shows a summary of the resting ECG configuration and opens the screens that edit it. onCreate
 * picks one of two layouts from the CONFIG ONLY extra. It loads RestingConfig, resetting and
 * saving defaults when loading fails, attaches a listener to each button it finds and then calls
 * refreshDisplay. refreshDisplay reloads the stored configuration and rewrites four text panels:
 * tasks, acquisition, filters and selected reports. onActivityResult chains a successful code 100
 * result into the recorder examination screen under code 101, saves the address that screen
 * returns, and redraws after successful 101 and 102 results.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.core.PlatformAdapter;
import app.valnonex.R;
import qrs.database.QrsDatabase;
import qrs.report.SampleBuffer;
import utility.Logger.CardiologyLogger;

public class ActivityRestingConfiguration extends Activity

{
    /**
     * Wraps this activity for the logger, the configuration load and save calls and the report
     * database; it is created in onCreate.
     */
    PlatformAdapter appContext;
    CardiologyLogger logWriter;
    /**
     * Null until onCreate creates it. refreshDisplay draws nothing while it is null, and
     * onActivityResult will not store an address without it.
     */
    RestingConfig params;
    /**
     * True when the CONFIG ONLY extra is true or absent. In that case the cfgrest2 layout is used
     * and the OK, stat and demo buttons are not wired.
     */
    boolean configOnly;

    ///////////////////////////////////////////////////////////////////
    // EVENT HANDLERS
    ///////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////
    // child task accept or cancelled

    // Accept updated parameters
    private View.OnClickListener okListener = new ConfigurationAcceptListener(this);

    /**
     * Listener fields are built during instance initialization, before onCreate runs, so each one
     * receives this activity while appContext, logWriter and params are still null. They are
     * attached to buttons only later, in onCreate.
     */
    private View.OnClickListener demoListener = new UseDemoClickListener(this);
    private View.OnClickListener statListener = new ConfigurationUseStatListener(this);
    private View.OnClickListener tryDeviceListener = new ConfigurationExamineListener(this);
    private View.OnClickListener cancelListener = new ConfigurationCancelListener(this);

    ///////////////////////////////////////////////////////////////////
    // Display of child windows

    // Configure Tasks display
    private View.OnClickListener tasksListener = new ConfigurationTasksListener(this);
    private View.OnClickListener acqListener = new ConfigurationAcqListener(this);
    private View.OnClickListener filterListener = new ConfigurationFilterListener(this);
    private View.OnClickListener reportListener = new ConfigurationReportListener(this);
    private View.OnClickListener screensListener = new ConfigurationScreensListener(this);
    private View.OnClickListener resetListener = new SaveClickListener(
            this);

    ///////////////////////////////////////////////////////////////////
    // UTILITIES
    ///////////////////////////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////
    void refreshDisplay() {
        // Rebuilds the four summary panels from the stored configuration. Each panel is skipped
        // when its TextView is not found in the current layout.
        StringBuilder ss;

        int n;
        SampleBuffer reports[];
        long reportsTime[];
        int i, j;
        SampleBuffer report;
        String label;
        StringBuilder listBuilder;

        label = null;
        listBuilder = new StringBuilder();
        // Holds at most 32 database reports and 32 selected report timestamps.
        reports = new SampleBuffer[32];
        reportsTime = new long[reports.length];

        if (params == null) return;
        // Reloads from storage rather than trusting the in-memory copy, so values saved elsewhere,
        // such as the address stored in onActivityResult, show up here. The load result is not
        // checked.
        params.loadConfig(appContext, logWriter);

        // Update info on tasks to do.

        TextView text = (TextView) findViewById(R.id.display_tasks);
        if (text != null) {
            ss = new StringBuilder();
            if (params.isShowConfigWindow()) ss.append(getResources().getString(R.string.showcfg));
            if (params.isShowElectrodeWindow()) {
                // A newline goes only between entries, so when neither window line is present,
                // Collect ECG starts the panel with no blank line.
                if (ss.length() > 0) ss.append("\n");
                ss.append(getResources().getString(R.string.showelectrode));
            }
            if (ss.length() > 0) ss.append("\n");
            ss.append("Collect ECG");
            if (params.isAutomaticStart()) {
                ss.append("\n");
                ss.append(getResources().getString(R.string.acqstart));
            }
            if (params.isExitWhenComplete()) {
                ss.append("\n");
                ss.append(getResources().getString(R.string.acqexit));
            }
            text.setText(ss.toString());
        }

        // Update info on parameters for ECG acquisition.

        text = (TextView) findViewById(R.id.display_acq);
        if (text != null) {
            ss = new StringBuilder();
            ss.append("QRS Blue Recorder\n");
            ss.append(params.getActiveAddress());

            // getSampleRate is shown with a Hz unit and getChannelLength with seconds. The Acq screen
            // maps these same getters to its sample-rate spinner and channel-length field.
            ss.append("\n\nSignal ");
            ss.append(params.getSampleRate());
            ss.append(" Hz,  ");
            ss.append(params.getChannelLength());
            ss.append(" s");

            ss.append("\nAnalysis  ");
            // Any nonzero interpretation setting is shown as PBI.
            if (params.getInterpretEcg() == 0) ss.append("none");
            else ss.append("PBI");
            ss.append(",  Cycles = ");
            ss.append(params.getAverageCycles());
            text.setText(ss.toString());
        }

        // Update info on signal filter parameters.

        text = (TextView) findViewById(R.id.display_filter);
        if (text != null) {
            ss = new StringBuilder();

            ss.append("Electrical interference ");
            // getMainsFilter holds the mains setting. Only 50 and 60 are named, and anything
            // else reads "None". The Filter screen uses the same mapping.
            if (params.getMainsFilter() == 50) ss.append("50 Hz");
            else if (params.getMainsFilter() == 60) ss.append("60 Hz");
            else ss.append("None");

            ss.append("\nArtifact rejection ");
            // Only value 1 is named Standard; the Filter screen maps the same value to spinner
            // position 1.
            if (params.getArtifactFilter() == 1) ss.append("Standard");
            else ss.append("None");

            ss.append("\nBaseline drift reduction ");
            if (params.isBaselineFilter()) ss.append("On");
            else ss.append("None");
            text.setText(ss.toString());
        }

        // fill report list

        text = (TextView) findViewById(R.id.display_report);
        if (text != null) {
            try {
                // listReports fills reports from index 0 up to the array length, and its return
                // value is used as the count of filled entries.
                n = (int) (new QrsDatabase(appContext)).listReports(0, reports, reports.length);
                listBuilder = new StringBuilder();

                // Test if labels correspond to selected reports.

                params.copyReportIds(reportsTime, reportsTime.length);
                label = null;

                // Keeps database order. Each report whose timestamp equals any selected entry adds
                // one "timestamp.  label" line, with the label cut at its first NUL. Example:
                // reports stamped 10, 20 and 30, with 20 and 30 selected, yield two lines for 20
                // and 30, joined by a newline.
                for (i = 0; i < n; i++) {
                    report = reports[i];
                    for (j = 0; j < reportsTime.length; j++) {
                        if (reportsTime[j] == report.getTimestamp()) {
                            // label stays null until the first match, so the separator is added
                            // only before the second and later lines.
                            if (label != null) listBuilder.append("\n");
                            label = new String(report.getLabel());
                            j = label.indexOf('\0');
                            if (j >= 0) label = label.substring(0, j);
                            listBuilder.append(report.getTimestamp());
                            listBuilder.append(".  ");
                            listBuilder.append(label);
                            // label now holds the whole list so far. After the loop it is null
                            // only when nothing matched, and the panel then shows ***.
                            label = listBuilder.toString();
                            break;
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure while listing or matching is logged and the panel falls back to ***.
                logWriter.logMemoryError(toString(), 1);
                label = null;
            }
            if (label != null) text.setText(label);
            else text.setText("***");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String addr;

        // Code 100 is the first step: on success the second recorder screen starts under code 101,
        // and a cancellation is only logged.
        if (requestCode == 100) {
            if(resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(this, ActivityExamineRecorder2.class);
                startActivityForResult(intent, 101);
            }
            else {
                logWriter.logOemMessage("Examine Recorder Cancelled.");
            }
        }
        else if (requestCode == 101) {
            if(resultCode == Activity.RESULT_OK) {
                if (data != null && params != null) {
                    addr = data.getStringExtra("ADDRESS");
                    if (addr != null) {
                        // Stored as a NUL-terminated char array. The config is saved before
                        // redrawing because refreshDisplay reloads from storage and would
                        // otherwise show the old address.
                        params.setActiveAddress((addr + '\0').toCharArray());
                        params.saveConfig(appContext, logWriter);
                        refreshDisplay();
                    }
                    else logWriter.logOemMessage("RECORDER 2 NULL s.");
                }
                else logWriter.logOemMessage("RECORDER 2 NULL data or param return.");
            }
            else {
                logWriter.logOemMessage( "Examine Recorder2 Cancelled.");
            }
        }
        else if (requestCode == 102) {
            // Code 102 needs no returned data; a successful return only redraws from storage. Any
            // other request code is ignored.
            if (resultCode == Activity.RESULT_OK) {
                refreshDisplay();
            }
        }
    }

    ///////////////////////////////////////////////////////////////////
    // FRAMEWORK MEMBERS
    ///////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageButton ib;
        Button button;
        appContext = new PlatformAdapter(this);
        logWriter = new CardiologyLogger(appContext);
        logWriter.logOutgoingService2("RestingConfiguration");

        Intent intent = getIntent();
        // A missing extra defaults to true, which selects configuration-only mode.
        configOnly = intent.getBooleanExtra("CONFIG ONLY", true);

        if(configOnly == true)
            setContentView(R.layout.cfgrest2);
        else
            setContentView(R.layout.cfgrest);

        try {
            // Retrieve parameters. If there are validity errors, replace wit defaults.
            params = new RestingConfig();
            // On load failure, defaults are reset and written back so the next load gets valid
            // values. A failed write is only logged and the screen still opens.
            if (!params.loadConfig(appContext, logWriter)) {
                params.resetDefaults(appContext, logWriter);
                if (!params.saveConfig(appContext, logWriter))
                    logWriter.logOemError(toString(), 1, "NO PARAM WRITE");
            }

            // These three buttons are wired only in full mode; in configuration-only mode they are
            // not looked up.
            if(!configOnly) {
                // Accept all updated parameters
                ib = (ImageButton) findViewById(R.id.ibok);
                // Each missing view logs Invalid layout with its own code so the absent control
                // can be told apart, and setup carries on.
                if (ib != null) ib.setOnClickListener(okListener);
                else logWriter.logOemError("RestingConfiguration", 1, "Invalid layout");
                //statpat
                button = (Button) findViewById(R.id.stat);
                if (button != null) button.setOnClickListener(statListener);
                else logWriter.logOemError("RestingConfiguration", 11, "Invalid layout");

                //demopat
                button = (Button) findViewById(R.id.demo);
                if (button != null) button.setOnClickListener(demoListener);
                else logWriter.logOemError("RestingConfiguration", 12, "Invalid layout");
            }
            // Run QRS Recorder requests.
            button = (Button) findViewById(R.id.try_device);
            if (button != null) button.setOnClickListener(tryDeviceListener);
            else logWriter.logOemError("RestingConfiguration", 10, "Invalid layout");

            // Cancel all updated parameters
            ib = (ImageButton) findViewById(R.id.ibcancel);
            if (ib != null) ib.setOnClickListener(cancelListener);
            else logWriter.logOemError("RestingConfiguration", 2, "Invalid layout");

            // Reconfigure signal processing functions.

            ib = (ImageButton) findViewById(R.id.configure_tasks);
            if (ib != null) ib.setOnClickListener(tasksListener);
            else logWriter.logOemError("RestingConfiguration", 3, "Invalid layout");

            ib = (ImageButton) findViewById(R.id.configure_acq);
            if (ib != null) ib.setOnClickListener(acqListener);
            else logWriter.logOemError("RestingConfiguration", 4, "Invalid layout");

            ib = (ImageButton) findViewById(R.id.configure_filter);
            if (ib != null) ib.setOnClickListener(filterListener);
            else logWriter.logOemError("RestingConfiguration", 5, "Invalid layout");

            ib = (ImageButton) findViewById(R.id.configure_report);
            if (ib != null) ib.setOnClickListener(reportListener);
            else logWriter.logOemError("RestingConfiguration", 6, "Invalid layout");

            // Adjust ECG report view.

            button = (Button) findViewById(R.id.configure_screens);
            if (button != null) button.setOnClickListener(screensListener);
            else logWriter.logOemError("RestingConfiguration", 7, "Invalid layout");

            // Reset configuration to basic defaults
            button = (Button) findViewById(R.id.reset);
            if (button != null) button.setOnClickListener(resetListener);
            else logWriter.logOemError("RestingConfiguration", 8, "Invalid layout");

            // Drawn last, after params exists and every listener is attached.
            refreshDisplay();
        }
        catch (Exception ex) {
            // Any exception during setup is logged and the screen closes instead of staying
            // half-built.
            logWriter.logExceptionMessage("RestingConfiguration");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Uses the same tag as the logOutgoingService2 call in onCreate.
        logWriter.logIncomingService("RestingConfiguration");
        super.onDestroy();
    }
}
