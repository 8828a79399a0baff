/*
 * Handles progress messages for ActivitySynchronizeServer. Code 1 refreshes statusMessage from
 * syncTask and posts pollTask to the UI thread. Codes 2 and 3 store the item count and the current
 * item from the message bundle. Code 0x0A posts finishTask, and any other code is reported as an
 * error.
 */
package app.valnonex;

import android.os.Bundle;
import android.os.Message;

import app.core.CharString;
import app.wire.ProgressHandler;

class SyncMessageHandler extends ProgressHandler {
    SyncMessageHandler( ActivitySynchronizeServer server ) {
        this.server = server;
    }

    @Override
    public void handleMessage( Message m ) {
        if ( m.what == 0x01 ) {
            try {
                CharString ret = server.syncTask.getStatus();
                if ( ret != null ) {
                    // The status is cut at the first NUL, so "Done\0xx" becomes "Done". A NUL at
                    // index 0 leaves the text as it is, because only index > 0 trims.
                    server.statusMessage = new String( ret.toCharArray2() );
                    int index = server.statusMessage.indexOf( 0 );
                    if ( index > 0 )
                        server.statusMessage = server.statusMessage.substring( 0, index );
                }
            }
            catch( Exception e ) {
                // Any failure while reading the status shows "...", and pollTask is still posted
                // below.
                server.statusMessage = "...";
            }
            server.runOnUiThread( server.pollTask );
        }
        else if ( m.what == 0x02 ) {
            Bundle b = m.getData();
            if ( b != null )
                server.itemCount = b.getInt( "COUNT" );
        }
        else if ( m.what == 0x03 ) {
            Bundle b = m.getData();
            if ( b != null )
                server.currentItem = b.getInt( "ITEM" );
        }
        else if ( m.what == 0x0A )
            server.runOnUiThread( server.finishTask );
        else
            server.logger.reportError( toString(), 0, "Invalid message" );
    }

    private final ActivitySynchronizeServer server;
}
