/*
 * On click, passes command 5 to finishWithCommand on the resting registration activity; it keeps
 * no state of its own.
 */
package app.valnonex;

import android.view.View;
import android.view.View.OnClickListener;

class RestingLevel5Listener implements OnClickListener{

	final ActivityRegisterResting resting;

	RestingLevel5Listener(ActivityRegisterResting resting) {
		this.resting = resting;
	}

	@Override
	public void onClick(View v) {
		resting.finishWithCommand(5);
	}

}
