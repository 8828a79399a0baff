/*
 * Lets the user edit the signal filter settings. onCreate loads RestingConfig, resetting and
 * saving defaults if loading fails, and maps the mains, artifact and baseline settings to spinner
 * positions. It then attaches the OK and Cancel listeners. The screen closes if any of the three
 * spinners is missing.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import app.core.PlatformAdapter;
import app.valnonex.R;
import utility.Logger.CardiologyLogger;

public class ActivityRestingConfigurationFilter extends Activity {
    PlatformAdapter appContext;
    CardiologyLogger logWriter;
    RestingConfig params;

    /**
     * Each spinner position encodes a setting. Mains uses 1 for 50 and 2 for 60; artifact and
     * baseline use 1 for the active value; 0 covers everything else.
     */
    Spinner mainsSpinner;
    Spinner artifactSpinner;
    Spinner baselineSpinner;

    ///////////////////////////////////////////////////////////////////
    // EVENT HANDLERS
    ///////////////////////////////////////////////////////////////////

    private View.OnClickListener okListener = new FilterConfigurationOkListener(this);
    private View.OnClickListener cancelListener = new FilterConfigurationCancelListener(this);

    ///////////////////////////////////////////////////////////////////
    // Framework Members
    ///////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = new PlatformAdapter(this);
        logWriter = new CardiologyLogger(appContext);
        logWriter.logOutgoingService2("RestingConfigurationAcq");

        setContentView(R.layout.cfgrestfilter);
        try {
            // Retrieve parameters. If there are validity errors, replace wit defaults.
            params = new RestingConfig();
            // Defaults are saved when loading fails, so the next load of the configuration gets
            // the same values.
            if (!params.loadConfig(appContext, logWriter)) {
                params.resetDefaults(appContext, logWriter);
                if (!params.saveConfig(appContext, logWriter))
                    logWriter.logOemError(toString(), 1, "NO PARAM WRITE");
            }

            mainsSpinner = (Spinner) findViewById(R.id.mains);
            artifactSpinner = (Spinner) findViewById(R.id.artifact);
            baselineSpinner = (Spinner) findViewById(R.id.baseline);

            // Every spinner is needed to show the current settings, so a missing one ends the
            // screen.
            if (mainsSpinner == null || artifactSpinner == null || baselineSpinner == null) {
                logWriter.logOemError("RestingConfigurationAcq", 1, "Invalid layout");
                finish();
                return;
            }

            // Uses the same mapping as the summary screen: 50 and 60 have their own positions, and
            // any other value, such as 0 or 55, selects position 0.
            if (params.getMainsFilter() == 50) {
                mainsSpinner.setSelection(1);
            } else if (params.getMainsFilter() == 60) {
                mainsSpinner.setSelection(2);
            } else {
                mainsSpinner.setSelection(0);
            }

            // Only artifact value 1 selects position 1; 0, 2 or any other value selects 0.
            if (params.getArtifactFilter() == 1) {
                artifactSpinner.setSelection(1);
            } else {
                artifactSpinner.setSelection(0);
            }

            if (params.isBaselineFilter()) {
                baselineSpinner.setSelection(1);
            } else {
                baselineSpinner.setSelection(0);
            }

            // The buttons are optional; a missing one is simply left unwired.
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
            // Any setup exception is logged and the screen closes.
            logWriter.logExceptionMessage("RestingConfigurationAcq");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        logWriter.logIncomingService("RestingConfigurationAcq");
        super.onDestroy();
    }
}
