/*
 * Asks a new RemoteTestDb built over the activity to remove the activity's current test. It
 * reports the outcome by posting message 1 on success or 0 on failure to the activity's handler,
 * so the result is acted on in the handler's thread rather than here.
 */
package app.valnonex;

import app.core.PlatformAdapter;
import emr.uai.RemoteTestDb;

/************************************************************************************
 * Runnable to perform the actual deletion.
 ***********************************************************************************/
class DeleteTestRunnable implements Runnable {
	final ActivityDeleteTest deleteTest;

	DeleteTestRunnable( ActivityDeleteTest ctx ) {
		deleteTest = ctx;
	}
	
	@Override
	public void run() {
		RemoteTestDb remoteDb = new RemoteTestDb( new PlatformAdapter(deleteTest) );
		
		if( remoteDb.removeTest( deleteTest.test ) ) {
			deleteTest.handler.sendEmptyMessage(1);
		} else {
			deleteTest.handler.sendEmptyMessage(0);
		}
	}

}
