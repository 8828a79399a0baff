/*
 * Opens the unlock transfer key screen from the About activity with request code 101. A failure to
 * start it is logged and printed rather than thrown.
 */
package app.valnonex;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class UnlockTransferKeyListener implements OnClickListener {

	final ActivityAbout about;

	UnlockTransferKeyListener(ActivityAbout about) {
		this.about = about;
	}

	@Override
	public void onClick(View v) {
		try{
			Intent sintent = new Intent( about.getBaseContext(), ActivityUnlockTransferKey.class );
			about.startActivityForResult( sintent, 101 );
		}
		catch ( Exception x ) {
			about.logger.logException( "LOGGER" );
			x.printStackTrace();
		}
	}
}
