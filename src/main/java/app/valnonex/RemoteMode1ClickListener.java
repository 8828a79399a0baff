package app.valnonex;

import android.view.View;
import android.view.View.OnClickListener;

class RemoteMode1ClickListener implements OnClickListener {

	final ActivityRemoteTests tests;

	RemoteMode1ClickListener(ActivityRemoteTests tests) {
		this.tests = tests;
	}

	@Override
	public void onClick(View v) {
		// Forwards mode 1 to finishWithCommand; no other state changes here.
		tests.finishWithCommand( 1 );
	}

}
