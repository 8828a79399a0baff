/*
 * Cancels server synchronization: interrupts the sync task if one is running, clears the
 * reference, logs the action and finishes with RESULT_CANCELED.
 */
package app.valnonex;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

class SyncServerCancelListener implements OnClickListener {

	final ActivitySynchronizeServer server;

	SyncServerCancelListener(ActivitySynchronizeServer server) {
		this.server = server;
	}

	@Override
	public void onClick( View v ) {
		if ( server.syncTask != null ) {
			server.syncTask.interrupt();
			// Cleared so later code finds no running task.
			server.syncTask = null;
		}
		server.logger.logAction( "Synchronize Server Cancel" );
		server.finishWithResult( Activity.RESULT_CANCELED );
	}

}
