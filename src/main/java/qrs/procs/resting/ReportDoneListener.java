package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Provides for completion of the current activity.
 *
 */
class ReportDoneListener implements View.OnClickListener {
	final ActivityReport report;
	
	/**
	 * Creates a report done button listener.
	 * 
	 * @param report
	 *            the ECG report activity
	 */
	ReportDoneListener(ActivityReport report) {
		super();
		this.report = report;
	}
	
	/**
	 * Terminates this activity with OK result.
	 * 
	 * @param view
	 *            the calling activity view
	 */
	@Override
	public void onClick(View view) {
		// The activity is finished with RESULT_OK and an intent carrying no extras.
		Intent intent = new Intent();
		report.setResult(Activity.RESULT_OK, intent);
		report.finish();
	}
}
