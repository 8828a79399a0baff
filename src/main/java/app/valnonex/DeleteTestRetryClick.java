package app.valnonex;

import android.view.View;

/************************************************************************************
 * This is the onClick handler for the retry button.
 ***********************************************************************************/
class DeleteTestRetryClick implements View.OnClickListener {
	final ActivityDeleteTest deleteTest;

	DeleteTestRetryClick( ActivityDeleteTest ctx ) {
		deleteTest = ctx;
	}

	/**
	 * Each press calls startDelete again; there is no limit on the number of retries.
	 */
	@Override
	public void onClick(View v) {
		// Keep trying to delete the test.
		deleteTest.startDelete();
	}

}
