/*
 * Runs on the UI thread when verification ends. It logs, returns returnCode under "RETURN CODE"
 * with RESULT_OK, and closes the activity.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;

class VerifyCompleteRunnable implements Runnable {
    VerifyCompleteRunnable( ActivityVerifyLocalDb o ) {
        this.o = o;
    }

    public void run() {
        o.logger.logInfo( "Verify Local Database Complete" );
        Intent intent = new Intent();
        intent.putExtra( "RETURN CODE", o.returnCode );
        o.setResult( Activity.RESULT_OK, intent );
        o.finish();
    }

    private final ActivityVerifyLocalDb o;
}
