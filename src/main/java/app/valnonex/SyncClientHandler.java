/*
 * Receives progress messages from the client sync and copies their values into fields of the
 * synchronize activity. It posts pollTask to redraw the progress, or finishTask to close the
 * screen.
 */
package app.valnonex;

import android.os.Bundle;
import android.os.Message;

import app.core.CharString;
import app.wire.ProgressHandler;

class SyncClientHandler extends ProgressHandler {

	final ActivitySynchronizeClient client;

	SyncClientHandler(ActivitySynchronizeClient client){
		this.client = client;
	}
	
    @Override
    public void handleMessage( Message msg ) 
    {
    	// what 1 is status text, 2 the total count, 3 the current item and 10 the end of the sync.
    	// Any other value is logged.
    	if ( msg.what == 1 ) {
			try {
				// The status text is read from syncTask, not from the message. A null syncTask or
				// a failed read ends in the catch and shows "...".
				CharString m = client.syncTask.getStatusMessage();
				if ( m != null ) {
					client.statusMessage = new String( m.toCharArray2() );
					int idx = client.statusMessage.indexOf( 0 );
					// Using idx > 0 means a text that starts with char 0 is kept whole, while
					// "ok\0x" becomes "ok".
					if ( idx > 0 ) {
						client.statusMessage = client.statusMessage.substring(0,idx);
					}
				}
			} 
			catch ( Exception x ) {
				client.statusMessage = "...";
			}
    		client.runOnUiThread( client.pollTask );
    	}
    	else if ( msg.what == 2 ) {
    		Bundle b = msg.getData();
    		// Without a bundle, the earlier count is kept.
    		if ( b != null ) {
    			client.itemCount = b.getInt( "COUNT" );
    		}
    	}
    	else if ( msg.what == 3 ) {
    		Bundle b = msg.getData();
    		if ( b != null ) {
    			client.currentItem =  b.getInt( "ITEM" );
    		}
    	}    	
    	else if ( msg.what == 10 ) {
    		client.runOnUiThread( client.finishTask );
    	}
    	else {
            client.logger.logError( this.toString(), 0, "Invalid message" );
    	}
    }
    
}
