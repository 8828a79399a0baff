/*
 * Handles the cancel click on the login screen: resetButton is made unclickable, the caller gets
 * RESULT_FIRST_USER with empty User and Password extras, and the activity finishes.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class LoginCancelClickListener implements OnClickListener {

	final ActivityLogin login;
	
	LoginCancelClickListener(ActivityLogin login) {
		this.login = login;
	}
	
	@Override
	public void onClick(View v) 
	{
		login.resetButton.setClickable( false );
		Intent b = new Intent();
		b.putExtra( "User", "" );
		b.putExtra( "Password", "" );
		login.setResult( Activity.RESULT_FIRST_USER, b );
		login.finish();
	}
	
}
