package qrs.procs.resting;

/**
 * Displays successful report dispatch status
 *
 */
class ReportDispatchedRunnable implements Runnable {
	final ActivityReport report;
	
	/**
	 * Creates a report dispatched runnable.
	 * 
	 * @param report
	 *            the ECG report activity
	 */
	ReportDispatchedRunnable(ActivityReport report) {
		super();
		this.report = report;
	}
	
	/**
	 * Displays report dispatched status.
	 */
	@Override
	public void run() {
		// This touches views, so it must run on the UI thread.
		report.logger.logOemMessage("Report Dispatched.");
		report.messageView.setText("Report Dispatched.");
	}
}
