/*
 * Loads the stored user, password and cc values from the registry into the setup form, cutting
 * each value at its first zero char.
 */
package app.valnonex;

import android.view.View;
import android.view.View.OnClickListener;

class SetupLoadClickListener implements OnClickListener {

	final ActivitySetupLogin login; 
	
	SetupLoadClickListener(ActivitySetupLogin login) {
		this.login = login;
	}
	
	@Override
	public void onClick(View v) 
	{
		login.demoButton.setClickable( false );
		// stored values are zero-terminated; cut at the first terminator
		String input = ActivityCfgLogin.text( login.registry.getRegisteredUser() );
		int index = input.indexOf( 0 );
		if ( index >= 0 ) {
			input = input.substring(0,index);
		}
		// Each field may be absent from the layout. A null field skips only its setText; the
		// registry value is still read and cut.
		if ( login.usernameField != null ) {
			login.usernameField.setText( input  );
		}
		input = ActivityCfgLogin.text( login.registry.getRegisteredPassword() );
		index = input.indexOf( 0 );
		if ( index >= 0 ) {
			input = input.substring(0,index);
		}
		if ( login.passwordField != null ) {
			login.passwordField.setText( input  );
		}
		// cc is cut the same way, so a stored "12\0\0" shows as "12".
		input = ActivityCfgLogin.text( login.registry.getCc() );
		index = input.indexOf( 0 );
		if ( index >= 0 ) {
			input = input.substring(0,index);
		}
		if ( login.ccField != null ) {
			login.ccField.setText( input  );
		}
	}
	
}
