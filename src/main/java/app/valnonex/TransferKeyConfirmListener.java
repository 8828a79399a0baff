/*
 * Builds a serial from the four key fields k1 to k4, passing "-" between them, stores it in a
 * SkidRecord, and writes that record through RegistryConfig. On success, it logs atk_1 and
 * finishes with RESULT_OK. On failure, the activity stays open and the atk_2 text is shown in the
 * assist view so the user can try again.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.core.CharString;
import qrs.ecg.RegistryConfig;
import qrs.ecg.SkidRecord;

class TransferKeyConfirmListener implements View.OnClickListener {
    TransferKeyConfirmListener( ActivityTransferKey o ) {
        this.o = o;
    }

    public void onClick( View view ) {
        SkidRecord record = new SkidRecord();
        CharString serial = new CharString();
        EditText input = (EditText) o.findViewById( R.id.k1 );
        // A missing view or text buffer skips only that part. The "-" after it is still passed, so
        // there are always three separators.
        if ( input != null && input.getText() != null )
            serial.setString( input.getText().toString() );
        serial.setString( "-" );
        input = (EditText) o.findViewById( R.id.k2 );
        if ( input != null && input.getText() != null )
            serial.setString( input.getText().toString() );
        serial.setString( "-" );
        input = (EditText) o.findViewById( R.id.k3 );
        if ( input != null && input.getText() != null )
            serial.setString( input.getText().toString() );
        serial.setString( "-" );
        input = (EditText) o.findViewById( R.id.k4 );
        if ( input != null && input.getText() != null )
            serial.setString( input.getText().toString() );
        record.setSerial( serial );

        RegistryConfig config = new RegistryConfig( o.context );
        // Only the boolean from writeSkid decides between finishing and showing the assist text.
        if ( record.writeSkid( config, o.logger ) ) {
            Intent intent = new Intent();
            o.setResult( Activity.RESULT_OK, intent );
            o.logger.logInfo( o.getString( R.string.atk_1 ) );
            o.finish();
        }
        else {
            TextView assist = (TextView ) o.findViewById( R.id.assist );
            if ( assist != null )
                assist.setText( o.getString( R.string.atk_2 ) );
        }
    }

    private final ActivityTransferKey o;
}
