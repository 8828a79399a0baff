/*
 * Passes a click on its bound view to ActivityCfgCrwin.startTransfer, using the activity reference
 * stored at construction, so one listener instance serves that screen.
 */
package app.valnonex;

import android.view.View;

/************************************************************************************
 * This is the onClick handler that starts the transfer.
 ***********************************************************************************/
class CrwinSaveClick implements View.OnClickListener {
	final ActivityCfgCrwin cfgCrwin;

	CrwinSaveClick( ActivityCfgCrwin ctx ) {
		cfgCrwin = ctx;
	}
	
	@Override
	public void onClick(View v) {
		cfgCrwin.startTransfer();
	}
}
