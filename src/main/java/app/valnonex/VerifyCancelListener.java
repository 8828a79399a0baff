/*
 * Stops verification. It interrupts the worker thread if one is set, drops the reference, logs,
 * and closes the activity with RESULT_CANCELED, returning returnCode under "RETURN CODE".
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class VerifyCancelListener implements View.OnClickListener {
    VerifyCancelListener( ActivityVerifyLocalDb o ) {
        this.o = o;
    }

    public void onClick( View v ) {
        if ( o.verifyThread != null )
            o.verifyThread.interrupt();
        // Clearing the reference means a later press finds no thread and does not interrupt again.
        o.verifyThread = null;
        o.logger.logInfo( "Verify Local Database Cancel" );
        Intent intent = new Intent();
        intent.putExtra( "RETURN CODE", o.returnCode );
        o.setResult( Activity.RESULT_CANCELED, intent );
        o.finish();
    }

    private final ActivityVerifyLocalDb o;
}
