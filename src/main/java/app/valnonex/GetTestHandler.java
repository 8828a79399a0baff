/*
 * Turns the download outcome posted by GetTestRunnable into UI actions on the handler's thread.
 * Code 1 returns RESULT_OK and closes the activity. Code 0 replaces the title and message with a
 * failure notice and shows the ok and cancel buttons bound to the activity's listeners. Any other
 * code is only logged.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

/************************************************************************************
 * This is the handler for messages from the download thread. This handles both
 * successful download and retry logic in the presence of errors.
 ***********************************************************************************/
class GetTestHandler extends Handler {
	final ActivityGetTest getTest;

	GetTestHandler( ActivityGetTest ctx ) {
		super();
		getTest = ctx;
	}

	@Override
	public void handleMessage(Message msg) {
		if( msg.what == 1 ) {
			try {
				Intent data = new Intent();
				getTest.setResult( Activity.RESULT_OK, data );
				getTest.finish();
			} catch( Exception e ) {
				getTest.log.logException("LOGGER");
				e.printStackTrace();
				Intent data = new Intent();
				getTest.setResult( Activity.RESULT_CANCELED, data );
				getTest.finish();
			}
		} else if( msg.what == 0 ) {
			// Failed -- alert the user.
			if( getTest.titleView != null ) {
				getTest.titleView.setText("Failed to download test.");
			}
			if( getTest.messageView != null ) {
				getTest.messageView.setText(getTest.getString(R.string.getaccount4) + System.getProperty("line.separator") + "To return to test list press 'Cancel'");
			}
			if( getTest.okButton != null ) {
				getTest.okButton.setVisibility(Button.VISIBLE);
				getTest.okButton.setOnClickListener(getTest.okListener);
			}
			// Each widget is checked for null, so a layout without one skips that update instead
			// of throwing.
			if( getTest.cancelButton != null ) {
				getTest.cancelButton.setVisibility(Button.VISIBLE);
				getTest.cancelButton.setText("Cancel");
				getTest.cancelButton.setOnClickListener(getTest.cancelListener);
			}
		} else {
			getTest.log.logMessage(this.toString(), msg.what, getTest.getString(R.string.unknown_message) );
		}
	}

}
