package app.valnonex;

class SyncServerUpdateRunnable  implements Runnable {

	final ActivitySynchronizeServer server;
	
	SyncServerUpdateRunnable(ActivitySynchronizeServer server) {
		this.server = server;
	}
	
	@Override
	public void run() {
		// itemCount is the total and currentItem the current item: 3 of 10 shows "Remote Record 3 of
		// 10".
		server.progressBar.setMax(  server.itemCount );
		server.progressBar.setProgress( server.currentItem );
		server.messageView.setText( "Remote Record " + server.currentItem + " of " + server.itemCount );
		if ( server.statusMessage != null ) {
			server.statusView.setText( server.statusMessage );
		} else {
			server.statusView.setText(  "..." );
		}
	}

}
