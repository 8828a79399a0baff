/*
 * When run, finishes the synchronize server activity with RESULT_FIRST_USER through
 * finishWithResult.
 */
package app.valnonex;

import android.app.Activity;

class SyncServerStartRunnable implements Runnable {

	final ActivitySynchronizeServer server;

	SyncServerStartRunnable( ActivitySynchronizeServer server ){
		this.server = server;
	}
	
	@Override
	public void run() {
		server.finishWithResult( Activity.RESULT_FIRST_USER );
	}
	
}
