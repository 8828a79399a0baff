package app.valnonex;

import android.view.View;

/************************************************************************************
 * This is the onClick handler for the retry button.
 ***********************************************************************************/
class GetAccountRetryClick implements View.OnClickListener {
	final ActivityGetAccount getAccount;

	GetAccountRetryClick( ActivityGetAccount ctx ) {
		getAccount = ctx;
	}

	/**
	 * Each press calls startFetch again; there is no limit on the number of retries.
	 */
	@Override
	public void onClick(View v) {
		// Keep trying to find the data we need.
		getAccount.startFetch();
	}

}
