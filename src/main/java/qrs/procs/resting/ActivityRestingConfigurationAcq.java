/*
 * Lets the user edit the ECG acquisition settings. onCreate loads RestingConfig, resetting and
 * saving defaults if loading fails, and copies sample rate, channel length, averaged cycles and
 * interpretation type into the form. It then attaches the OK and Cancel listeners. The screen
 * closes if any of the four form widgets is missing.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import app.core.PlatformAdapter;
import app.valnonex.R;
import utility.Logger.CardiologyLogger;

public class ActivityRestingConfigurationAcq extends Activity {
    PlatformAdapter appContext;
    CardiologyLogger logWriter;
    /**
     * Loaded in onCreate; every form value is taken from it.
     */
    RestingConfig params;
    Spinner sampleRateSpinner;
    EditText chanLenEdit;
    EditText averageCyclesEdit;
    Spinner interpretationSpinner;

    ///////////////////////////////////////////////////////////////////
    // EVENT HANDLERS
    ///////////////////////////////////////////////////////////////////

    private View.OnClickListener okListener = new AcqConfigurationOkListener(this);
    private View.OnClickListener cancelListener = new AcqConfigurationCancelListener(this);

    ///////////////////////////////////////////////////////////////////
    // Framework Members
    ///////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = new PlatformAdapter(this);
        logWriter = new CardiologyLogger(appContext);
        logWriter.logOutgoingService2("RestingConfigurationAcq");

        setContentView(R.layout.cfgrestacq);
        try {
            // Retrieve parameters. If there are validity errors, replace wit defaults.
            params = new RestingConfig();
            if (!params.loadConfig(appContext, logWriter)) {
                params.resetDefaults(appContext, logWriter);
                if (!params.saveConfig(appContext, logWriter))
                    logWriter.logOemError(toString(), 1, "NO PARAM WRITE");
            }

            sampleRateSpinner = (Spinner) findViewById(R.id.samplerate);
            chanLenEdit = (EditText) findViewById(R.id.chanlen);
            averageCyclesEdit = (EditText) findViewById(R.id.averagecycles);
            interpretationSpinner = (Spinner) findViewById(R.id.interpretation_type);

            // All four widgets are needed to fill the form, so one missing widget ends the screen
            // rather than leaving fields blank.
            if (chanLenEdit == null || averageCyclesEdit == null || sampleRateSpinner == null || interpretationSpinner == null) {
                logWriter.logOemError("RestingConfigurationAcq", 1, "Invalid layout");
                finish();
                return;
            }

            // Only 500 selects position 1. Every other rate selects position 0, so an unexpected
            // stored rate shows as the first entry.
            if (params.getSampleRate() == 500) {
                sampleRateSpinner.setSelection(1);
            } else {
                sampleRateSpinner.setSelection(0);
            }

            // Numbers appear as plain decimal text through string concatenation; for example, 10
            // becomes "10".
            chanLenEdit.setText("" + params.getChannelLength());

            averageCyclesEdit.setText("" + params.getAverageCycles());

            // The stored value is used directly as the spinner position, so it must lie within the
            // spinner's entries.
            interpretationSpinner.setSelection((int)params.getInterpretEcg());

            Button cancelBtn = (Button) findViewById(R.id.cancel);
            // The buttons are optional: a missing one is left unwired, unlike the four form
            // widgets.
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
