package app.valnonex;

import android.view.View;

/************************************************************************************
 * This is the onClick handler for the retry button.
 ***********************************************************************************/
class GetTestRetryClick implements View.OnClickListener {
	final ActivityGetTest getTest;

	GetTestRetryClick( ActivityGetTest ctx ) {
		getTest = ctx;
	}

	/**
	 * Each press calls startDownload again; there is no limit on the number of retries.
	 */
	@Override
	public void onClick(View v) {
		// Keep trying to download the test.
		getTest.startDownload();
	}

}
