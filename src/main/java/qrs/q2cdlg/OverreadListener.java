/*
 * Marks the interpretation as overread when the button is clicked. It sets action to "O" and
 * leaves the button enabled, but swaps its listener to the activity's confirmListener, so the next
 * click confirms the report.
 */
package qrs.q2cdlg;

import android.graphics.Color;
import android.view.View;

class OverreadListener implements View.OnClickListener {
	final ActivityInterpretation ctx;
	//
	OverreadListener(final ActivityInterpretation context) {
		super();
		ctx=context;
	}
	//
	@Override
	public void onClick(final View view) {
		ctx.action="O";
		ctx.confirmButton.setText("Mark as Confirmed");
		// Replacing the listener moves the button to the next state, without rebuilding the
		// screen.
		ctx.confirmButton.setOnClickListener(ctx.confirmListener);
		ctx.statusView.setText("Overread Report (not confirmed)");
		ctx.statusView.setBackgroundColor(Color.rgb(255, 254, 207));
		ctx.statusView.setTextColor(Color.rgb(0, 0, 0));
	}
}
