/*
 * Closes the account lookup activity with RESULT_CANCELED and an empty Intent when its button is
 * clicked. If setResult or finish throws, the exception is logged and printed and the activity
 * stays open.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/************************************************************************************
 * This is the onClick handler for the cancel button.
 ***********************************************************************************/
class GetAccountCancelClick implements View.OnClickListener {
	final ActivityGetAccount getAccount;

	GetAccountCancelClick( ActivityGetAccount ctx ) {
		getAccount = ctx;		
	}

	@Override
	public void onClick(View v) {
		try {
			Intent data = new Intent();
			getAccount.setResult( Activity.RESULT_CANCELED, data );
			getAccount.finish();
		} catch( Exception e ) {
			getAccount.log.logException("LOGGER");
			e.printStackTrace();
		}
	}
}
