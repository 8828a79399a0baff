/*
 * Shows four checkboxes for the RestingConfig task flags: show configuration window, show
 * electrode window, automatic start and exit when complete. onCreate loads the configuration and
 * falls back to defaults, which it writes back, when the load fails. It then fills the boxes and
 * wires Cancel and OK. OK is handled by a TasksOkClickListener built with this activity.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import app.core.PlatformAdapter;
import app.valnonex.R;
import utility.Logger.CardiologyLogger;

public class ActivityRestingConfigurationTasks extends Activity {

    /**
     * These fields are package-visible and set in onCreate from the layout. All four must be
     * found, or the screen closes.
     */
    CheckBox showConfigCheck;
    CheckBox showElectrodesCheck;
    CheckBox acqStartCheck;
    CheckBox exitCheck;
    CardiologyLogger logger;
    PlatformAdapter context;
    /**
     * Non-null once onCreate runs without an exception, whether it was loaded or reset to
     * defaults.
     */
    RestingConfig params;

    private View.OnClickListener okListener = new View.OnClickListener() {
        public void onClick( View v ) {
            Intent intent = new Intent();
            params.saveConfig( context, logger );
            setResult( RESULT_OK, intent );
            finish();
        }
    };

    /**
     * Closes without saving, so changes to the checkboxes are dropped.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick( View v ) {
            Intent intent = new Intent();
            setResult( RESULT_OK, intent );
            finish();
        }
    };

    protected void onCreate( Bundle icicle ) {
        super.onCreate( icicle );

        context = new PlatformAdapter(this );
        logger = new CardiologyLogger( context );
        logger.logOutgoingService2("RestingConfigurationTasks");
        setContentView(R.layout.cfgresttasks);
        try {
            params = new RestingConfig();
            // A failed load is not fatal here: defaults are set and stored. If that write fails it
            // is only logged, and the screen still opens with the defaults.
            if (!params.loadConfig(context, logger)) {
                params.resetDefaults(context, logger);
                if (!params.saveConfig(context, logger)) {
                    logger.logOemError(this.toString(), 1, "NO PARAM WRITE");
                }
            }
            showConfigCheck = (CheckBox)findViewById(R.id.show_configuration);
            showElectrodesCheck = (CheckBox)findViewById(R.id.show_electrodes);
            acqStartCheck = (CheckBox)findViewById(R.id.acqstart);
            exitCheck = (CheckBox)findViewById(R.id.exit);

            // The boxes are filled and the buttons wired only when all four checkboxes exist;
            // otherwise the screen logs an error and closes.
            if ((showConfigCheck != null) && (showElectrodesCheck != null) && (acqStartCheck != null) && (exitCheck != null)) {
                showConfigCheck.setChecked(params.isShowConfigWindow());
                showElectrodesCheck.setChecked(params.isShowElectrodeWindow());
                acqStartCheck.setChecked(params.isAutomaticStart());
                exitCheck.setChecked(params.isExitWhenComplete());

                Button c = (Button)findViewById(R.id.cancel);
                if (c != null) {
                    c.setOnClickListener( cancelListener );
                }

                c = (Button)findViewById(R.id.ok);
                if (c != null) {
                    c.setOnClickListener( new TasksOkClickListener(this) );
                }
            } else  {
                logger.logOemError( "RestingConfigurationTasks",  1, "Invalid layout");
                finish();
            }
        } catch (Exception e) {
            // Any exception during loading or binding is logged, and the screen closes.
            logger.logExceptionMessage("RestingConfigurationTasks" );
            finish();
        }
    }

    protected void onDestroy() {
        logger.logIncomingService("RestingConfigurationTasks");
        super.onDestroy();
    }
}
