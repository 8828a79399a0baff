/*
 * Validates the activation form and, when both email fields hold the same text, copies the form's
 * text into the activity's string fields and starts the activity's exitTask on a new thread named
 * "Activate". onClick only reads views and writes fields on the ActivityActivate it was given. All
 * of those writes finish before the thread starts.
 */
package app.valnonex;

import android.view.View;

class ActivateClickListener implements View.OnClickListener {
    ActivateClickListener( ActivityActivate o ) {
        this.o = o;
    }

    public void onClick( View v ) {
        // If any of the eight fields has no text buffer, activation stops with an alert before
        // anything is copied.
        if ( o.userView.getText() == null || o.passwordView.getText() == null ||
             o.accountField.getText() == null || o.nameField.getText() == null ||
             o.emailField.getText() == null || o.email2Field.getText() == null ||
             o.telephoneField.getText() == null || o.organizationField.getText() == null ) {
            o.logger.showAlert( o, "Invalid field." );
            return;
        }

        String emailText = o.emailField.getText().toString();
        o.userName = o.email2Field.getText().toString();
        // An empty first email stops activation. userName holds the second email's text for the
        // match test below.
        if ( emailText == null || o.userName == null || emailText.length() <= 0 ) {
            o.logger.showAlert( o, "Email address required for activation." );
            return;
        }

        if ( emailText.equals( o.userName ) ) {
            o.accountText = o.userView.getText().toString();
            o.nameText = o.passwordView.getText().toString();
            o.passwordText = o.accountField.getText().toString();
            o.telephoneText = o.nameField.getText().toString();
            o.organizationText = o.telephoneField.getText().toString();
            o.emailText = o.organizationField.getText().toString();
            // Every field is assigned before start(), so the new thread sees the copied values
            // once it runs.
            Thread activateThread = new Thread( null, o.exitTask, "Activate" );
            activateThread.start();
        }
        else
            o.logger.showAlert( o, "Email addresses do not match." );
    }

    private final ActivityActivate o;
}
