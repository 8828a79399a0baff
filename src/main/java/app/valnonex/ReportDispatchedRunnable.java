/*
 * Logs "Report Dispatched." as a system message through the local tests activity's logger.
 */
package app.valnonex;

class ReportDispatchedRunnable implements Runnable {
	
	final ActivityLocalTests tests;
	
	ReportDispatchedRunnable(ActivityLocalTests tests) {
		this.tests = tests;
	}
	
	@Override
	public void run() {
		tests.logger.logSystemMessage( "Report Dispatched." );
	}

}
