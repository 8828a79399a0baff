package app.valnonex;

import android.view.View;

/************************************************************************************
 * This is the onClick handler that stops the download and finishes the activity.
 ***********************************************************************************/
class GetTestStopClick implements View.OnClickListener {
	final ActivityGetTest getTest;

	GetTestStopClick( ActivityGetTest ctx ) {
		getTest = ctx;
	}

	@Override
	public void onClick(View v) {
		// Stop the retries.
		if( getTest.worker != null ) {
			getTest.worker.interrupt();
			getTest.worker = null;
		}
		// Finish up.
		getTest.cancelAndFinish();
	}

}
