/*
 * Runs a transfer off the UI thread. It reads both spinner positions, both balances and a
 * whole-number amount from the views, validates them, and posts one code from 0 to 4 to the
 * activity's handler. Positions 0 and 1 are special targets. Position 0 writes the new balance in
 * cents through RemoteTestDb. Position 1 checks ReportEncryption's header and passes the balance
 * to renderScaled.
 */
package app.valnonex;

import android.widget.EditText;
import android.widget.Spinner;

import app.core.CharString;
import app.core.PlatformAdapter;
import emr.uai.RemoteTestDb;
import qrs.ecg.RegistryConfig;
import qrs.ecg.ReportEncryption;

class TransferRunnable implements Runnable {
    TransferRunnable( ActivityTransfer o ) {
        this.o = o;
    }

    public void run() {
        // A value of -1 means "nothing selected", so the position check below rejects it.
        int fromPos = -1;
        int toPos = -1;
        double from_balance = 0.;
        double to_balance = 0.;
        int transfer_amount = 0;

        Spinner spinner = (Spinner) o.findViewById( R.id.from );
        if ( spinner != null )
            fromPos = spinner.getSelectedItemPosition();
        EditText balanceView = (EditText) o.findViewById( R.id.from_balance );
        if ( balanceView != null && balanceView.getText() != null ) {
            try {
                // The balance text is the decimal shown by the spinner listeners, such as "12.34".
                // Unparseable text counts as 0.
                from_balance = Double.parseDouble( balanceView.getText().toString() );
            }
            catch ( Exception e ) {
                e.printStackTrace();
                from_balance = 0.;
            }
        }

        spinner = (Spinner) o.findViewById( R.id.to );
        if ( spinner != null )
            toPos = spinner.getSelectedItemPosition();
        balanceView = (EditText) o.findViewById( R.id.to_balance );
        if ( balanceView != null && balanceView.getText() != null ) {
            try {
                to_balance = Double.parseDouble( balanceView.getText().toString() );
            }
            catch ( Exception e ) {
                e.printStackTrace();
                to_balance = 0.;
            }
        }

        EditText amountView = (EditText) o.findViewById( R.id.amount );
        if ( amountView != null && amountView.getText() != null ) {
            try {
                // The amount must be a whole number. "5.50" fails to parse, becomes 0, and is
                // rejected with code 2.
                transfer_amount = Integer.parseInt( amountView.getText().toString() );
            }
            catch ( Exception e ) {
                e.printStackTrace();
                transfer_amount = 0;
            }
        }

        // The checks run in order: code 1 for a missing or equal pair of positions, code 2 for an
        // amount of zero or less, and code 3 when the source balance is below the amount. For
        // example, a balance of 4.99 with an amount of 5 gives code 3. The single | evaluates
        // every test, but the result matches ||.
        if ( fromPos < 0 | toPos < 0 | fromPos == toPos ) {
            // Must choose both from and to, and they must differ
            o.handler.sendEmptyMessage( 1 );
        }
        else if ( transfer_amount <= 0 ) {
            // Amount must be greater than zero.
            o.handler.sendEmptyMessage( 2 );
        }
        else if ( from_balance < transfer_amount ) {
            // Cannot overdraft.
            o.handler.sendEmptyMessage( 3 );
        }
        else {
            // Perform local balance calculation
            from_balance -= transfer_amount;
            // For example, a from balance of 12.34, a to balance of 1.00 and an amount of 5 give
            // 7.34 and 6.00.
            to_balance += transfer_amount;
            // The positions always differ at this point, so at most one side is 0 and only one
            // balance is written.
            if ( toPos == 0 | fromPos == 0 ) {
                // Write account balance
                RemoteTestDb remoteDb = new RemoteTestDb( new PlatformAdapter( o ) );
                // The balance is stored in cents. 100 × 7.34 can land just below 734 in floating
                // point, and adding 0.5 before the int cast gives 734 either way.
                if ( toPos == 0 )
                    remoteDb.updateTestTimestamp( (int) o.accountId, (int) (100. * to_balance + 0.5) );
                else
                    remoteDb.updateTestTimestamp( (int) o.accountId, (int) (100. * from_balance + 0.5) );
            }
            // Position 1 is handled through ReportEncryption. If neither side is 1, success code 0
            // is sent straight away.
            if ( toPos == 1 | fromPos == 1 ) {
                // Save balance
                try {
                    PlatformAdapter di = new PlatformAdapter( o );
                    RegistryConfig config = new RegistryConfig( di );
                    ReportEncryption encryptionInterface = new ReportEncryption( di, config, o.logger );
                    CharString message = encryptionInterface.getHeader();
                    // A header of "INVALID" stops here with code 4, before anything is rendered.
                    if ( message.equalsChars( "INVALID".toCharArray() ) ) {
                        // Invalid serial - quit
                        o.handler.sendEmptyMessage( 4 );
                        return;
                    }

                    if ( toPos == 1 )
                        encryptionInterface.renderScaled( di, config, to_balance, o.logger );
                    else
                        encryptionInterface.renderScaled( di, config, from_balance, o.logger );
                    // Success code 0 makes TransferMessageHandler close the activity.
                    o.handler.sendEmptyMessage( 0 );
                }
                catch ( Exception e ) {
                    o.logger.logMemoryError( toString(), 7 );
                }
            }
            else
                o.handler.sendEmptyMessage( 0 );
        }
    }

    private final ActivityTransfer o;
}
