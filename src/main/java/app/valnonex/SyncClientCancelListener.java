/*
 * Cancels client synchronization: interrupts the sync task if one is running, clears the
 * reference, logs the action and finishes with RESULT_CANCELED.
 */
package app.valnonex;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;

class SyncClientCancelListener implements OnClickListener {

	final ActivitySynchronizeClient client;

	SyncClientCancelListener(ActivitySynchronizeClient client) {
		this.client = client;
	}

	@Override
	public void onClick( View v ) {
		if ( client.syncTask != null ) {
			client.syncTask.interrupt();
			// Cleared so later code finds no running task.
			client.syncTask = null;
		}
		client.logger.logAction( "Synchronize Client Cancel" );
		client.finishWithResult( Activity.RESULT_CANCELED );
	}

}
