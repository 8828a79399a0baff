/*
 * Fills the login fields with the user and password stored in the registry. demoButton stays
 * unclickable while both values are read and cut.
 */
package app.valnonex;

import android.view.View;
import android.view.View.OnClickListener;

class LoginFillClickListener implements OnClickListener {

	final ActivityLogin login; 
	
	LoginFillClickListener(ActivityLogin login) {
		this.login = login;
	}
	
	@Override
	public void onClick(View v) 
	{
		login.demoButton.setClickable( false );
		// stored values are zero-terminated; cut at the first terminator
		String input = ActivityCfgLogin.text( login.registry.getRegisteredUser() );
		// indexOf(0) finds the first char with value 0. For "ab\0\0" the index is 2 and "ab" is
		// shown. With no zero char, the whole text is kept.
		int index = input.indexOf( 0 );
		if ( index >= 0 ) {
			input = input.substring(0,index);
		}
		login.usernameField.setText( input  );
		input = ActivityCfgLogin.text( login.registry.getRegisteredPassword() );
		index = input.indexOf( 0 );
		if ( index >= 0 ) {
			input = input.substring(0,index);
		}
		login.passwordField.setText( input  );
		// This is reached only if both reads succeed. An exception above leaves the button
		// unclickable.
		login.demoButton.setClickable( true );
	}
	
}
