package app.valnonex;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Asks a PDF viewer to open report.pdf from external storage, then posts refresh, setup-list or
 * cleanup to the UI thread.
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
				tests.runOnUiThread( tests.refreshTask );
			}
			catch ( ActivityNotFoundException e ) {
				// No app can view PDFs: the setup-list task runs instead of refresh.
				tests.runOnUiThread( tests.setupListTask );
			}
		}
		catch ( Exception x ) {
			tests.runOnUiThread( tests.cleanupTask );
		}
	}

}
