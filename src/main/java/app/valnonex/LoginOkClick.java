/*
 * Copies the login form into the activity's configuration and closes with RESULT_OK when the OK
 * button is clicked. It goes ahead only when config exists and the username, password and cc
 * fields all return non-null text. Otherwise it logs an error and falls back to cancelAndFinish.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/************************************************************************************
 * This is the onClick handler for the OK button. This saves the entered login data
 * to the configuration.
 ***********************************************************************************/
class LoginOkClick implements View.OnClickListener {
	final ActivityCfgLogin cfgLogin;

	LoginOkClick( ActivityCfgLogin ctx ) {
		cfgLogin = ctx;
	}
	
	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		
		cfgLogin.log.logInfo("Configure Login Updated");
		
		if( (cfgLogin.config != null) &&
			(cfgLogin.usernameField.getText() != null) && 
			(cfgLogin.passwordField.getText() != null) &&
			(cfgLogin.ccField.getText() != null) ) {
			// Gather the final data from the form.
			cfgLogin.config.setRegisteredUser( cfgLogin.usernameField.getText().toString().toCharArray() );
			// Each text field is converted to a char array before it is stored, and the two
			// checkboxes supply the login and server enable flags from their checked state.
			cfgLogin.config.setRegisteredPassword( cfgLogin.passwordField.getText().toString().toCharArray() );
			cfgLogin.config.setLoginEnable( cfgLogin.loginEnabledBox.isChecked() );
			cfgLogin.config.setCc( cfgLogin.ccField.getText().toString().toCharArray() );
			cfgLogin.config.setServerEnable( cfgLogin.serverEnabledBox.isChecked() );
			cfgLogin.setResult( Activity.RESULT_OK, data );
			cfgLogin.finish();
		} else {
			cfgLogin.log.logError("Invalid Data at OK");
			cfgLogin.cancelAndFinish();
		}

	}

}
