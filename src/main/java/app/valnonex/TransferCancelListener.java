/*
 * Logs the cancel, then closes ActivityTransfer with RESULT_CANCELED and an empty intent.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class TransferCancelListener implements View.OnClickListener {
    TransferCancelListener( ActivityTransfer o ) {
        this.o = o;
    }

    public void onClick( View v ) {
        Intent intent = new Intent();
        o.logger.logInfo( "Transfer Cancel" );
        o.setResult( Activity.RESULT_CANCELED, intent );
        o.finish();
    }

    private final ActivityTransfer o;
}
