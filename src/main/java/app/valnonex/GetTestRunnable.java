/*
 * Asks a new RemoteTestDb built over the activity to replace the current test's data, then posts 1
 * on success or 0 on failure to the activity's handler. The two-element testPolicy array is passed
 * to replaceTestData and is not read afterwards.
 */
package app.valnonex;

import app.core.PlatformAdapter;
import emr.uai.RemoteTestDb;

/************************************************************************************
 * Runnable to run the download operation.
 ***********************************************************************************/
class GetTestRunnable implements Runnable {
	final ActivityGetTest getTest;

	GetTestRunnable( ActivityGetTest ctx ) {
		getTest = ctx;
	}
	
	@Override
	public void run() {
		int[] testPolicy = new int[2];
		// Attempt to download the test.
		RemoteTestDb remoteDb = new RemoteTestDb( new PlatformAdapter(getTest) );
		
		if( remoteDb.replaceTestData( getTest.test, testPolicy ) ) {
			getTest.handler.sendEmptyMessage(1);
		} else {
			getTest.handler.sendEmptyMessage(0);
		}
	}

}
