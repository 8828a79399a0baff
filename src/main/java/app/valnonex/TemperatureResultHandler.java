/*
 * Turns the measurement thread's result message into the activity result. RESULT_OK copies the
 * bundle's "Value" int into the result intent and finishes with Activity.RESULT_OK. RESULT_FAILED
 * finishes with RESULT_CANCELED. Any other code is ignored and the activity stays open.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class TemperatureResultHandler extends Handler {
    TemperatureResultHandler( ActivityTemperature o ) {
        this.o = o;
    }

    public void handleMessage( Message msg ) {
        Intent intent = new Intent();

        if ( msg.what == TemperatureThread.RESULT_OK ) {
            // If the bundle has no "Value" key, getInt reads 0.
            int value = msg.getData().getInt( "Value" );
            o.logger.logInfo( "Temperature Activity Recorded Temperature " + value );
            intent.putExtra( "Value", value );
            o.setResult( Activity.RESULT_OK, intent );
            o.finish();
        }
        else if ( msg.what == TemperatureThread.RESULT_FAILED ) {
            o.logger.logInfo( "Temperature Activity Recorded no Temperature" );
            o.setResult( Activity.RESULT_CANCELED, intent );
            o.finish();
        }
    }

    private final ActivityTemperature o;
}
