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
                    server.errorMessage = new String( ret.toCharArray2() );
                    int index = server.errorMessage.indexOf( 0 );
                    if ( index > 0 )
                        server.errorMessage = server.errorMessage.substring( 0, index );
                }
            }
            catch( Exception e ) {
                server.errorMessage = "...";
            }
            server.runOnUiThread( server.pollTask );
        }
        else if ( m.what == 0x02 ) {
            Bundle b = m.getData();
            if ( b != null )
                server.progress = b.getInt( "COUNT" );
        }
        else if ( m.what == 0x03 ) {
            Bundle b = m.getData();
            if ( b != null )
                server.statusCode = b.getInt( "ITEM" );
        }
        else if ( m.what == 0x0A )
            server.runOnUiThread( server.timeoutTask );
        else
            server.logger.reportError( toString(), 0, "Invalid message" );
    }

    private final ActivitySynchronizeServer server;
}
