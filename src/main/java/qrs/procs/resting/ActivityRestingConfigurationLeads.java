/*
 * Shows up to twelve lead-selection spinners for one display mode. onCreate reads the view mode
 * and the current lead choices from the launching intent. It sets the first spinners to those
 * choices, hides the rest and attaches the OK and Cancel listeners. Unlike the other configuration
 * screens, it does not load RestingConfig.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import app.core.PlatformAdapter;
import app.valnonex.R;
import utility.Logger.CardiologyLogger;

public class ActivityRestingConfigurationLeads extends Activity {
    /**
     * Taken from the VIEW extra, default 0; it decides how many spinners are shown.
     */
    int viewMode;
    /**
     * Spinner ids in display order; index i here pairs with index i of the LEADS array.
     */
    static int channelIds[] = new int[]{
            R.id.channel1, R.id.channel2, R.id.channel3,  R.id.channel4,
            R.id.channel5,  R.id.channel6, R.id.channel7,  R.id.channel8,
            R.id.channel9,  R.id.channel10,  R.id.channel11,  R.id.channel12
    };
    CardiologyLogger logWriter;

    private View.OnClickListener okListener = new LeadsConfigurationOkListener(this);
    private View.OnClickListener cancelListener = new LeadsConfigurationCancelListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlatformAdapter appContext;
        Spinner spinner;
        int maxLead;
        int[] channels;
        int i;

        appContext = new PlatformAdapter(this);
        logWriter = new CardiologyLogger(appContext);
        logWriter.logOutgoingService2("ActivityRestingConfigurationLeads");

        // Get the Intent that started this Activity.
        Intent intent = getIntent();
        viewMode = intent.getIntExtra("VIEW", 0);
        // LEADS must be present with at least as many entries as spinners shown, or the loop below
        // throws. Each value is used as a spinner position.
        channels = intent.getIntArrayExtra("LEADS");

        setContentView(R.layout.cfgrestscreensleads);

        // Number of leads shown for the selected view mode.
        switch (viewMode) {
            case 0:
                maxLead = 1;
                break;
            case 1:
                maxLead = 3;
                break;
            case 2:
                maxLead = 6;
                break;
            default:
                maxLead = 12;
                break;
        }

        for (i = 0; i < maxLead; i++) {
            spinner = (Spinner) findViewById(channelIds[i]);
            if (spinner != null) spinner.setSelection(channels[i]);
        }

        // i carries on from maxLead, so every unused spinner is set to GONE and takes no space.
        for (; i < 12; i++) {
            spinner = (Spinner) findViewById(channelIds[i]);
            if (spinner != null) spinner.setVisibility(View.GONE);
        }

        // The buttons are optional; a missing one is left unwired.
        Button cancelBtn = (Button) findViewById(R.id.cancel);
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(cancelListener);
        }

        Button okBtn = (Button) findViewById(R.id.ok);
        if (okBtn != null) {
            okBtn.setOnClickListener(okListener);
        }
    }

    @Override
    protected void onDestroy() {
        logWriter.logIncomingService("ActivityRestingConfigurationLeads");
        super.onDestroy();
    }
}
