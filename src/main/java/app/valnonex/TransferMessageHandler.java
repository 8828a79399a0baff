/*
 * Shows the outcome the transfer worker posts. Code 0 closes the activity, codes 1 to 4 put a
 * reason in the message view, and any other code is reported along with its value.
 */
package app.valnonex;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

class TransferMessageHandler extends Handler {
    TransferMessageHandler( ActivityTransfer o ) {
        this.o = o;
    }

    public void handleMessage( Message msg ) {
        TextView tv = (TextView) o.findViewById( R.id.message );
        // Without the message view there is nowhere to show the outcome, so the activity is
        // closed.
        if ( tv == null ) {
            o.logger.logError( "message NULL" );
            o.finish();
            return;
        }
        if ( msg.what == 0 )
            o.finish();
        else if ( msg.what == 1 ) {
            tv.setText( "Location ( From / To ) must be different." );
        }
        else if ( msg.what == 2 ) {
            tv.setText( "Please enter a valid dollar amount." );
        }
        else if ( msg.what == 3 ) {
            tv.setText( "Please enter a smaller dollar amount." );
        }
        else if ( msg.what == 4 )
            tv.setText( "Invalid Serial Number." );
        else
            o.logger.reportError( toString(), msg.what, o.getString( R.string.unknown_message ) );
        // The buttons hidden by TransferClickListener come back after every message, so the user
        // can correct the input and press OK again.
        if ( o.okButton != null )
            o.okButton.setVisibility( View.VISIBLE );
        if ( o.cancelButton != null )
            o.cancelButton.setVisibility( View.VISIBLE );
    }

    private final ActivityTransfer o;
}
