/*
 * Shows a static screen from the stdelec layout. Its OK image button closes it with RESULT_OK and
 * an empty intent. onCreate and onDestroy log entering and leaving the screen.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import app.core.PlatformAdapter;
import app.valnonex.R;
import utility.Logger.CardiologyLogger;

public class ActivityShowElectrodes extends Activity {

    /**
     * Created in onCreate; onDestroy relies on it having been set there.
     */
    private CardiologyLogger logger = null;

    private View.OnClickListener okListener = new View.OnClickListener() {
        public void onClick( View v ) {
            Intent okIntent = new Intent();
            setResult( RESULT_OK, okIntent );
            finish();
        }
    };

    protected void onCreate(Bundle icicle) {
        super.onCreate( icicle );

        logger = new CardiologyLogger( new PlatformAdapter( this ) );
        logger.logOutgoingService2("ShowElectrodes");
        setContentView(R.layout.stdelec);
        ImageButton c = (ImageButton)findViewById(R.id.ok);
        if (c != null) {
            c.setOnClickListener( okListener );
        }
    }

    protected void onDestroy() {
        logger.logIncomingService("ShowElectrodes");
        super.onDestroy();
    }
}
