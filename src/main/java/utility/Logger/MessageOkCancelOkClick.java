/*
 * Ends ActivityMessageOkCancel with RESULT_OK and an empty Intent when the accept button is
 * clicked, so the caller sees the message as accepted. Any exception from setResult or finish is
 * logged and printed, and the activity stays open.
 */
package utility.Logger;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/***********************************************************************************
 * The onClick handler for the accept button.
 ***********************************************************************************/
class MessageOkCancelOkClick implements View.OnClickListener {
	final ActivityMessageOkCancel messageOkCancel;
	
	MessageOkCancelOkClick( ActivityMessageOkCancel msgOkCancel ) {
		messageOkCancel = msgOkCancel;
	}

	@Override
	public void onClick(View v) {
		try {
			Intent data = new Intent();
			messageOkCancel.setResult( Activity.RESULT_OK, data );
			messageOkCancel.finish();
		} catch( Exception e ) {
			messageOkCancel.logger.logException("LOGGER");
			e.printStackTrace();
		}		
	}
}
