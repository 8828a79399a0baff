package app.valnonex;

import android.content.Intent;
import android.view.View;

/************************************************************************************
 * A handler for the Activate button. This starts the activation activity with the
 * entered user name and password.
 ***********************************************************************************/
class LoginActivateClick implements View.OnClickListener {
	final ActivityCfgLogin cfgLogin;

	LoginActivateClick( ActivityCfgLogin ctx ) {
		cfgLogin = ctx;
	}
	
@Override
public void onClick(View v) {
	
	// Any exception here is logged and swallowed, which leaves the login screen open.
	try {
		if( (cfgLogin.usernameField.getText() != null) && 
			(cfgLogin.passwordField.getText() != null) ) {
			// Attempt to activate using the username and password in place.
			Intent i2 = new Intent( cfgLogin.getBaseContext(), ActivityActivate.class );
			i2.putExtra( "User", cfgLogin.usernameField.getText().toString() );
			i2.putExtra( "Password", cfgLogin.passwordField.getText().toString() );
			// The result comes back to cfgLogin under request code 100, which tells it apart from
			// other results.
			cfgLogin.startActivityForResult( i2, 100 );
		} else {
			cfgLogin.log.logError("Invalid Data at Activate");
			cfgLogin.cancelAndFinish();
		}
	} catch( Exception e ) {
		cfgLogin.log.logException("LOGGER");
		e.printStackTrace();
	}
}

}
