/*
 * Logs the atk_3 string, then closes ActivityTransferKey with RESULT_CANCELED and an empty intent.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class TransferKeyCancelListener implements View.OnClickListener {
    TransferKeyCancelListener( ActivityTransferKey o ) {
        this.o = o;
    }

    public void onClick( View view ) {
        Intent intent = new Intent();
        o.logger.logInfo( o.getString( R.string.atk_3 ) );
        o.setResult( Activity.RESULT_CANCELED, intent );
        o.finish();
    }

    private final ActivityTransferKey o;
}
