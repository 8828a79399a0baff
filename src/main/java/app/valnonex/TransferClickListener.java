/*
 * Shows a wait message and hides OK and Cancel, so that no second transfer or cancel can start. It
 * then runs the activity's updateTask on a thread named "Transfer". TransferMessageHandler shows
 * the buttons again after each message it handles.
 */
package app.valnonex;

import android.view.View;
import android.widget.TextView;

class TransferClickListener implements View.OnClickListener {
    TransferClickListener( ActivityTransfer o ) {
        this.o = o;
    }

    public void onClick( View v ) {
        TextView tv = (TextView) o.findViewById( R.id.message );
        if ( tv != null )
            tv.setText( "Transferring funds, Please wait ..." );
        if ( o.okButton != null )
            o.okButton.setVisibility( View.INVISIBLE );
        if ( o.cancelButton != null )
            o.cancelButton.setVisibility( View.INVISIBLE );
        Thread t = new Thread( null, o.updateTask, "Transfer" );
        t.start();
    }

    private final ActivityTransfer o;
}
