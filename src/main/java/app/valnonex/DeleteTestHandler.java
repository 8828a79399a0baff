/*
 * Runs on the thread that created it and turns the result codes posted by DeleteTestRunnable into
 * UI outcomes. Code 1 logs the deleted test's end time, returns RESULT_OK and closes the activity.
 * Code 0 logs the failure and rewrites the title, message and buttons so the user can retry or
 * leave. Any other code is only logged.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

/************************************************************************************
 * This is the handler for messages from the delete thread. This handles both
 * successful deletion and retry logic in the presence of errors.
 ***********************************************************************************/
class DeleteTestHandler extends Handler {
	final ActivityDeleteTest deleteTest;

	DeleteTestHandler( ActivityDeleteTest ctx ) {
		super();
		deleteTest = ctx;
	}

	@Override
	public void handleMessage(Message msg) {
		if( msg.what == 1 ) {
			deleteTest.log.logError("Deleted test " + deleteTest.test.getEndTime());
			try {
				Intent data = new Intent();
				deleteTest.setResult( Activity.RESULT_OK, data );
				deleteTest.finish();
			} catch( Exception e ) {
				deleteTest.log.logException("LOGGER");
				e.printStackTrace();
				Intent data = new Intent();
				// There was a failure, cancel this request.
				deleteTest.setResult( Activity.RESULT_CANCELED, data );
				deleteTest.finish();
			}
		} else if( msg.what == 0 ) {
			deleteTest.log.logError("Failed to delete test " + deleteTest.test.getEndTime());
			// Failed -- alert the user.
			if( deleteTest.titleView != null ) {
				deleteTest.titleView.setText("Failed to delete test.");
			}
			if( deleteTest.messageView != null ) {
				deleteTest.messageView.setText(deleteTest.getString(R.string.getaccount4) + System.getProperty("line.separator") + "To return to test list press 'Cancel'");
			}
			// Each widget is checked for null, so a layout without one skips that update. The
			// buttons are made visible and rebound to the activity's okListener and
			// cancelListener.
			if( deleteTest.okButton != null ) {
				deleteTest.okButton.setVisibility(Button.VISIBLE);
				deleteTest.okButton.setOnClickListener(deleteTest.okListener);
			}
			if( deleteTest.cancelButton != null ) {
				deleteTest.cancelButton.setVisibility(Button.VISIBLE);
				deleteTest.cancelButton.setText("Cancel");
				deleteTest.cancelButton.setOnClickListener(deleteTest.cancelListener);
			}
		} else {
			deleteTest.log.logMessage(this.toString(), msg.what, deleteTest.getString(R.string.unknown_message) );
		}
	}

}
