package app.valnonex;

import android.view.View;

/************************************************************************************
 * This is the onClick handler that stops the deletion and finishes the activity.
 ***********************************************************************************/
class DeleteTestStopClick implements View.OnClickListener {
	final ActivityDeleteTest deleteTest;

	DeleteTestStopClick( ActivityDeleteTest ctx ) {
		deleteTest = ctx;
	}

	@Override
	public void onClick(View v) {
		// Stop the retries.
		if( deleteTest.worker != null ) {
			deleteTest.worker.interrupt();
			deleteTest.worker = null;
		}
		// Finish up.
		deleteTest.cancelAndFinish();
	}

}
