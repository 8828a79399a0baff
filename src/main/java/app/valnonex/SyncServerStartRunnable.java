package app.valnonex;

class SyncServerStartRunnable implements Runnable {

	final ActivitySynchronizeServer server;

	SyncServerStartRunnable( ActivitySynchronizeServer server ){
		this.server = server;
	}
	
	@Override
	public void run() {
		// Result code 1 equals Activity.RESULT_FIRST_USER.
		server.finishWithResult( 1 );
	}
	
}
