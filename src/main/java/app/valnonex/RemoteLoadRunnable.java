/*
 * Loads up to 500 remote tests for tests.accountId into a fresh tests.tests list, then posts
 * refreshTask to the UI thread to show them.
 */
package app.valnonex;

import java.util.ArrayList;

import app.core.PlatformAdapter;
import emr.uai.RemoteTestDb;
import qrs.report.EcgRecord;

class RemoteLoadRunnable implements Runnable  {

	final ActivityRemoteTests tests;
	
	RemoteLoadRunnable(ActivityRemoteTests tests){
		this.tests = tests;
	}
	
	private static final int MAXSTUDIES = 500;
	
    @Override
    public void run() {
        PlatformAdapter pa = new PlatformAdapter( tests );
        RemoteTestDb test = new RemoteTestDb( pa );
        // The new list replaces the old one before the search, so results from an earlier load are
        // dropped.
        tests.tests = new ArrayList<EcgRecord>();
        EcgRecord[] rr = new EcgRecord[MAXSTUDIES];
        // Only the first count entries of rr are copied, so unused slots of the array never enter
        // the list.
        int count = test.searchTests( tests.accountId, null, null, rr, MAXSTUDIES, false );
        for ( int i = 0; i < count; i++) {
            tests.tests.add( rr[i] );
        }
        tests.runOnUiThread( tests.refreshTask );
    }
	
    
    
}
