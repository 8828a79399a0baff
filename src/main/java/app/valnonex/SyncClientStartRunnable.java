/*
 * When run, finishes the synchronize client activity with RESULT_FIRST_USER through
 * finishWithResult.
 */
package app.valnonex;

import android.app.Activity;

class SyncClientStartRunnable implements Runnable {

	final ActivitySynchronizeClient client;

	SyncClientStartRunnable( ActivitySynchronizeClient client ){
		this.client = client;
	}
	
	@Override
	public void run() {
		client.finishWithResult( Activity.RESULT_FIRST_USER );
	}
	
}
