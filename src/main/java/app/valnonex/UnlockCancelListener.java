/*
 * Logs the cancel, then closes ActivityUnlockTransferKey with RESULT_CANCELED and an empty intent.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class UnlockCancelListener implements View.OnClickListener {
    UnlockCancelListener( ActivityUnlockTransferKey o ) {
        this.o = o;
    }

    public void onClick( View view ) {
        Intent intent = new Intent();
        o.logger.logInfo( "Unlock Transfer Key Cancelled" );
        o.setResult( Activity.RESULT_CANCELED, intent );
        o.finish();
    }

    private final ActivityUnlockTransferKey o;
}
