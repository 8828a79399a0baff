/*
 * Runs after a load: adds the loaded records to the adapter, then reapplies the last chosen sort
 * or simply refreshes the list, and finally closes the progress dialog.
 */
package app.valnonex;

class RemoteRefreshRunnable implements Runnable {
	
	final ActivityRemoteTests tests;
	
	RemoteRefreshRunnable(ActivityRemoteTests tests) {
		this.tests = tests;
	}
	
    @Override
    public void run() {
    	if ( tests.tests != null ) {
            for ( int i = 0; i < tests.tests.size(); i++ ) {
                    tests.adapter.add( tests.tests.get(i) );
            }
    	}
        if ( tests.sortButton != null ) {
            // A sort click clears the adapter and refills it in sorted order, so it replaces the
            // adds above.
            tests.sortButton.performClick();
        }
        else {
            tests.adapter.notifyDataSetChanged();
        }
        if ( tests.progressDialog != null ) {
            tests.progressDialog.dismiss();
            // Nulled so that a later run does not dismiss the same dialog again.
            tests.progressDialog = null;
        }

    }
}
