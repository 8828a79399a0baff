package app.valnonex;

class SyncServerUpdateRunnable  implements Runnable {

	final ActivitySynchronizeServer server;
	
	SyncServerUpdateRunnable(ActivitySynchronizeServer server) {
		this.server = server;
	}
	
	@Override
	public void run() {
		// progress is the total and statusCode the current item: 3 of 10 shows "Remote Record 3 of
		// 10".
		server.progressBar.setMax(  server.progress );
		server.progressBar.setProgress( server.statusCode );
		server.messageView.setText( "Remote Record " + server.statusCode + " of " + server.progress );
		if ( server.errorMessage != null ) {
			server.statusView.setText( server.errorMessage );
		} else {
			server.statusView.setText(  "..." );
		}
	}

}
