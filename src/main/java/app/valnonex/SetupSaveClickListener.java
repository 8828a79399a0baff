/*
 * Saves the setup form into the registry and closes it: user, password and cc are stored as char
 * arrays, login and server are enabled, and the activity finishes with 0xFFFFFFFF, the int -1 that
 * equals RESULT_OK.
 */
package app.valnonex;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class SetupSaveClickListener implements OnClickListener {

	final ActivitySetupLogin login; 
	
	SetupSaveClickListener(ActivitySetupLogin login) {
		this.login = login;
	}	
	
	@Override
	public void onClick(View v) 
	{
		login.applyButton.setClickable(false);
		Intent b = new Intent();
		login.logger.logAction( "SETUPUSER" );
		// A missing field or null text skips only that write, so the registry keeps its earlier
		// value for that entry.
		if ( login.usernameField != null ) {
			if ( login.usernameField.getText() != null ) {
				String s = login.usernameField.getText().toString();
				login.registry.setRegisteredUser(s.toCharArray());
			}
		}
		if ( login.passwordField != null ) {
			if ( login.passwordField.getText() != null ) {
				String s = login.passwordField.getText().toString();
				login.registry.setRegisteredPassword(s.toCharArray());
			}
		}
		if ( login.ccField != null ) {
			if ( login.ccField.getText() != null ) {
				String s = login.ccField.getText().toString();
				login.registry.setCc(s.toCharArray());
			}
		}
		// Both flags are set even when no field was written.
		login.registry.setLoginEnable(true);
		login.registry.setServerEnable(true);
		login.setResult( 0xFFFFFFFF, b );
		login.finish();
	}
	
}
