/*
 * When a destination account is picked, it reads that position's amount from the activity and
 * shows it in the to_balance field as dollars and cents.
 */
package app.valnonex;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

class ToLocationSpinnerListener implements AdapterView.OnItemSelectedListener {
    ToLocationSpinnerListener( ActivityTransfer o ) {
        this.o = o;
    }

    public void onItemSelected( AdapterView<?> parent, View view, int pos, long id ) {
        long amount = o.readAmount( pos );
        EditText balanceView = (EditText) o.findViewById( R.id.to_balance );
        // Cents are formatted digit by digit, so 3400 shows as "34.00" and 7 shows as "0.07".
        if ( balanceView != null )
            balanceView.setText( "" + amount / 100 + "." + (amount % 100) / 10 + (amount % 10) );
    }

    public void onNothingSelected( AdapterView<?> parent ) {
        // Clearing the selection only logs a system message. The shown balance is left unchanged.
        o.logger.logSystemMessage( "Transfer" );
    }

    private final ActivityTransfer o;
}
