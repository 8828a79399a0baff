/*
 * Finishes the resting registration screen with RESULT_CANCELED and an empty Intent. Any exception
 * from setResult or finish is logged under LOGGER instead of being thrown.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class RestingCancelListener implements OnClickListener{

	final ActivityRegisterResting resting;

	RestingCancelListener(ActivityRegisterResting resting) {
		this.resting = resting;
	}

	@Override
	public void onClick(View v) {
		try
		{
			Intent b = new Intent();
			resting.setResult( Activity.RESULT_CANCELED, b );
			resting.finish();
		}
		catch ( Exception x ) {
			resting.logger.logException( "LOGGER" );
		}
	}

}
