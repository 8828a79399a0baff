package qrs.procs.resting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Provides for viewing of the indicated report
 *
 */
class ReportViewRunnable implements Runnable {
	final ActivityReport report;
	
	/**
	 * Creates a report view runnable.
	 * 
	 * @param report
	 *            the ECG report activity
	 */
	ReportViewRunnable(ActivityReport report) {
		super();
		this.report = report;
	}
	
	/**
	 * Starts a PDF viewer application.
	 */
	@Override
	public void run() {
		try {
			// The report is expected at report.pdf in the root of external storage.
			File path = Environment.getExternalStorageDirectory();
			File reportFile = new File(path, "report.pdf");
			Intent target = new Intent(Intent.ACTION_VIEW);
			Uri source = Uri.fromFile(reportFile);
			final String pdfType = "application/pdf";
			target.setDataAndType(source, pdfType);
			target.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			try {
				// Request code 100 identifies the viewer's result. Results go back through
				// runOnUiThread, because they update views.
				report.startActivityForResult(target, 100);
				report.runOnUiThread(report.dispatchedTask);
			} catch (ActivityNotFoundException e) {
				// No installed app handles PDF files.
				report.runOnUiThread(report.noViewerTask);
			}
		} catch (Exception e) {
			// Any other failure runs failedTask.
			report.runOnUiThread(report.failedTask);
		}
	}
}
