package app.valnonex;

import app.core.PlatformAdapter;
import emr.uai.RemoteTestDb;
import qrs.report.PatientInfo;

/************************************************************************************
 * Runnable to run the fetch and lookup operations.
 ***********************************************************************************/
class GetAccountRunnable implements Runnable {
	final ActivityGetAccount getAccount;

	GetAccountRunnable( ActivityGetAccount ctx ) {
		getAccount = ctx;
	}
	
	@Override
	public void run() {
		// Initialize memory for the fetch.
		getAccount.account = new PatientInfo();		
		// Attempt to perform the fetch.
		RemoteTestDb remoteDb = new RemoteTestDb( new PlatformAdapter(getAccount) );
		
		if( !remoteDb.fetchTestRecord( getAccount.userName, getAccount.userPassword, getAccount.account ) ) {
			// A failed fetch leaves account null, which GetAccountHandler shows as failure.
			getAccount.account = null;
		}
		// The usage lookup needs accountId, so it can only run after fetchTestRecord.
		else if( getAccount.usageMode == true ) {
			getAccount.usage = remoteDb.lookupTestId((int)getAccount.account.accountId);
		}
		getAccount.handler.sendEmptyMessage(1);
	}

}
