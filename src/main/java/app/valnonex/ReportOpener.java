package app.valnonex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Asks a PDF viewer to open report.pdf from external storage, then posts the dispatched, no-viewer
 * or failed task to the UI thread.
 */
class ReportOpener implements Runnable {

	final ActivityLocalTests tests;

	ReportOpener(ActivityLocalTests tests) {
		this.tests = tests;
	}

	@Override
	public void run() {
		try {
			File f = new File( Environment.getExternalStorageDirectory(), "report.pdf" );
			Intent reportIntent = new Intent( Intent.ACTION_VIEW );
			reportIntent.setDataAndType( Uri.fromFile(f), "application/pdf" );
			reportIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			try {
				tests.startActivityForResult( reportIntent, 203 );
				tests.runOnUiThread( tests.reportDispatchedTask );
			}
			catch ( ActivityNotFoundException e ) {
				// No app can view PDFs: the no-viewer task runs instead of the dispatched one.
				tests.runOnUiThread( tests.noPdfViewerTask );
			}
		}
		catch ( Exception x ) {
			tests.runOnUiThread( tests.reportFailedTask );
		}
	}

}
