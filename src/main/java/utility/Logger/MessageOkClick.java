/*
 * Returns RESULT_OK with an empty Intent and finishes ActivityMessageOk when the accept button is
 * clicked, marking the message as acknowledged. An exception from setResult or finish is logged
 * and printed instead of closing.
 */
package utility.Logger;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/***********************************************************************************
 * The onClick handler for the accept button.
 ***********************************************************************************/
class MessageOkClick implements View.OnClickListener {
	final ActivityMessageOk messageOk;
	
	MessageOkClick( ActivityMessageOk msgOk ) {
		messageOk = msgOk;
	}

	@Override
	public void onClick(View v) {
		try {
			Intent data = new Intent();
			messageOk.setResult( Activity.RESULT_OK, data );
			messageOk.finish();
		} catch( Exception e ) {
			messageOk.logger.logException("LOGGER");
			e.printStackTrace();
		}		
	}
}
