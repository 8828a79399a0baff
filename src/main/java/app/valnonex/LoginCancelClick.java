/*
 * Logs that the login configuration was cancelled and hands off to
 * ActivityCfgLogin.cancelAndFinish, without calling any of the config setters that LoginOkClick
 * uses.
 */
package app.valnonex;

import android.view.View;

/************************************************************************************
 * This is the onClick handler for the cancel button.
 ***********************************************************************************/
class LoginCancelClick implements View.OnClickListener {
	final ActivityCfgLogin cfgLogin;
	
	LoginCancelClick( ActivityCfgLogin ctx ) {
		cfgLogin = ctx;
	}
	
	@Override
	public void onClick(View v) {
		cfgLogin.log.logInfo("Configure Login Cancelled");
		cfgLogin.cancelAndFinish();
	}

}
