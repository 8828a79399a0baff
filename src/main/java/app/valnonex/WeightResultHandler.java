/*
 * Turns the weight thread's result message into the activity result. RESULT_OK copies the bundle's
 * "Value" int into the intent and finishes with Activity.RESULT_OK, without logging. RESULT_FAILED
 * logs and finishes with RESULT_CANCELED. Any other code leaves the activity open.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class WeightResultHandler extends Handler {
    WeightResultHandler( ActivityWeight o ) {
        this.o = o;
    }

    public void handleMessage( Message msg ) {
        Intent intent = new Intent();

        if ( msg.what == WeightThread.RESULT_OK ) {
            int value = msg.getData().getInt( "Value" );
            intent.putExtra( "Value", value );
            o.setResult( Activity.RESULT_OK, intent );
            o.finish();
        }
        else if ( msg.what == WeightThread.RESULT_FAILED ) {
            o.logger.logInfo( "Weight Activity Recorded no weight" );
            o.setResult( Activity.RESULT_CANCELED, intent );
            o.finish();
        }
    }

    private final ActivityWeight o;
}
