/*
 * Checks the code typed into the input field. A match closes ActivityUnlockTransferKey with
 * RESULT_OK. Anything else shows "Invalid code" in the assist view and clears the field for
 * another try.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

class UnlockConfirmListener implements View.OnClickListener {
    UnlockConfirmListener( ActivityUnlockTransferKey o ) {
        this.o = o;
    }

    public void onClick( View v ) {
        String unlock = null;
        EditText edit = (EditText) o.findViewById( R.id.input );
        // A missing view or text buffer logs a message and returns, leaving the activity open.
        if ( edit == null || edit.getText() == null ) {
            o.logger.logOemMessage( "No input text" );
            return;
        }
        String input = edit.getText().toString();
        // unlock becomes non-null only when the typed text equals the expected code, and only a
        // non-null unlock counts as success.
        if ( input == null || input.contentEquals( "1234" ) ) {
            unlock = input;
        }
        if ( unlock != null ) {
            Intent intent = new Intent();
            o.setResult( Activity.RESULT_OK, intent );
            o.finish();
        }
        else {
            TextView tv = (TextView) o.findViewById( R.id.assist );
            if ( tv != null )
                tv.setText( "Invalid code.  Try again." );
            // The field is cleared only after a failed try, so the next attempt starts from empty.
            edit.setText( "" );
        }
    }

    private final ActivityUnlockTransferKey o;
}
