package app.valnonex;

class SyncClientUpdateRunnable  implements Runnable {

	final ActivitySynchronizeClient client;
	
	SyncClientUpdateRunnable(ActivitySynchronizeClient client) {
		this.client = client;
	}
	
	@Override
	public void run() {
		// progress is the total and statusCode the current item: 3 of 10 shows "Remote Record 3 of
		// 10".
		client.progressBar.setMax(  client.progress );
		client.progressBar.setProgress( client.statusCode );
		client.messageView.setText( "Remote Record " + client.statusCode + " of " + client.progress );
		if ( client.errorMessage != null ) {
			client.statusView.setText( client.errorMessage );
		} else {
			client.statusView.setText(  "..." );
		}
	}

}
