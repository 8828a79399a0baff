/*
 * Ends ActivityMessageOkCancel with RESULT_CANCELED and an empty Intent when the cancel button is
 * clicked; this result code is what separates declining from accepting. If setResult or finish
 * throws, the exception is logged and printed and the activity remains.
 */
package utility.Logger;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/***********************************************************************************
 * The onClick handler for the cancel button.
 ***********************************************************************************/
class MessageOkCancelCancelClick implements View.OnClickListener {
	final ActivityMessageOkCancel messageOkCancel;
	
	MessageOkCancelCancelClick( ActivityMessageOkCancel msgOkCancel ) {
		messageOkCancel = msgOkCancel;
	}

	@Override
	public void onClick(View v) {
		try {
			Intent data = new Intent();
			messageOkCancel.setResult( Activity.RESULT_CANCELED, data );
			messageOkCancel.finish();
		} catch( Exception e ) {
			messageOkCancel.logger.logException("LOGGER");
			e.printStackTrace();
		}		
	}
}
