package app.valnonex;

import android.view.View;

/************************************************************************************
 * This is the onClick handler that starts the verification with the sync server code.
 ***********************************************************************************/
class CrwinOptionClick implements View.OnClickListener {
	final ActivityCfgCrwin cfgCrwin;

	CrwinOptionClick( ActivityCfgCrwin ctx ) {
		cfgCrwin = ctx;
	}
	
	/**
	 * Always passes the static syncServerCode, so the check uses whatever value that field holds
	 * at the moment of the click.
	 */
	@Override
	public void onClick(View v) {
		cfgCrwin.startVerifyLocalDb( ActivityCfgCrwin.syncServerCode );
	}
}
