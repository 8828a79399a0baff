/*
 * Returns the typed user name and password to the caller as the User and Password extras, then
 * finishes the login activity.
 */
package app.valnonex;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class LoginOkClickListener implements OnClickListener {

	final ActivityLogin login; 
	
	LoginOkClickListener(ActivityLogin login) {
		this.login = login;
	}
	
	@Override
	public void onClick(View v) 
	{
		login.loginButton.setClickable( false );
		Intent b = new Intent();
		// When getText returns null, that extra is left out, so the caller may find no User or
		// Password key.
		if ( login.usernameField.getText() != null ) {
			b.putExtra( "User", login.usernameField.getText().toString() );
		}
		if ( login.passwordField.getText() != null ) {
			b.putExtra( "Password", login.passwordField.getText().toString() );
		}
		// 0xFFFFFFFF is the int -1, the same value as Activity.RESULT_OK.
		login.setResult( 0xFFFFFFFF, b );
		login.finish();
	}
	
}
