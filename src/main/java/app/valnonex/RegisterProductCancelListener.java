/*
 * Logs that product registration was cancelled, then finishes with RESULT_CANCELED and an empty
 * Intent. No field is read or stored.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

class RegisterProductCancelListener implements OnClickListener {
	
	final ActivityRegisterProduct product;
	
	RegisterProductCancelListener(ActivityRegisterProduct product) {
		this.product = product;
	}
	
	@Override
	public void onClick(View v) {
		Intent b = new Intent();
		product.logger.logAction( "Register Product Cancelled" );
		product.setResult( Activity.RESULT_CANCELED, b );
		product.finish();
	}
	
}
