package app.valnonex;

class SyncClientUpdateRunnable  implements Runnable {

	final ActivitySynchronizeClient client;
	
	SyncClientUpdateRunnable(ActivitySynchronizeClient client) {
		this.client = client;
	}
	
	@Override
	public void run() {
		// itemCount is the total and currentItem the current item: 3 of 10 shows "Remote Record 3 of
		// 10".
		client.progressBar.setMax(  client.itemCount );
		client.progressBar.setProgress( client.currentItem );
		client.messageView.setText( "Remote Record " + client.currentItem + " of " + client.itemCount );
		if ( client.statusMessage != null ) {
			client.statusView.setText( client.statusMessage );
		} else {
			client.statusView.setText(  "..." );
		}
	}

}
