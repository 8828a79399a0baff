package app.valnonex;

import android.view.View;
import android.view.View.OnClickListener;

class RemoteMode3ClickListener implements OnClickListener {

	final ActivityRemoteTests tests;

	RemoteMode3ClickListener(ActivityRemoteTests tests) {
		this.tests = tests;
	}

	@Override
	public void onClick(View v) {
		// Forwards mode 3 to finishWithCommand; no other state changes here.
		tests.finishWithCommand( 3 );
	}

}
