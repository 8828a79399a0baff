/*
 * Marks the interpretation as confirmed when the button is clicked. It sets action to "C" and
 * disables the button, so this is the final state of the button sequence.
 */
package qrs.q2cdlg;

import android.graphics.Color;
import android.view.View;

class ConfirmListener implements View.OnClickListener {
	final ActivityInterpretation ctx;
	//
	ConfirmListener(final ActivityInterpretation context) {
		super();
		ctx=context;
	}
	//
	@Override
	public void onClick(final View view) {
		// Setting action here means a later storeResultExtras reports "C" to the summary's caller.
		ctx.action="C";
		ctx.confirmButton.setEnabled(false);
		ctx.confirmButton.setText("*** Confirmed ***");
		ctx.statusView.setText("Confirmed Report");
		ctx.statusView.setBackgroundColor(Color.rgb(255, 254, 207));
		ctx.statusView.setTextColor(Color.rgb(0, 0, 0));
	}
}
