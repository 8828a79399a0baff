package app.valnonex;

class SyncClientStartRunnable implements Runnable {

	final ActivitySynchronizeClient client;

	SyncClientStartRunnable( ActivitySynchronizeClient client ){
		this.client = client;
	}
	
	@Override
	public void run() {
		// Result code 1 equals Activity.RESULT_FIRST_USER.
		client.finishWithResult( 1 );
	}
	
}
