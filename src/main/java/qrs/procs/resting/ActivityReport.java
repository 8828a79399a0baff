/*
 * Prints the resting test report by running the view task on a background thread, then closes with
 * RESULT_OK once a result for request code 100 arrives. onCreate starts that thread only when the
 * title, message and OK views all exist; otherwise it finishes with RESULT_CANCELED. The task
 * runnables are each given this activity, and logging pairs an outgoing entry in onCreate with an
 * incoming one in onDestroy.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.PlatformAdapter;
import app.valnonex.R;
import utility.Logger.CardiologyLogger;

/*
	ECG [resting] test report printing.
 */

public class ActivityReport extends Activity {
	//
	// Global Data
	//
	CardiologyLogger	logger;
	TextView	messageView;
	private View.OnClickListener okListener = new ReportDoneListener(this);
	private Runnable viewTask = new ReportViewRunnable(this);
	//
	// Task Handlers
	//
	Runnable dispatchedTask = new ReportDispatchedRunnable(this);
	Runnable noViewerTask = new NoPdfViewerRunnable(this);
	Runnable failedTask = new ReportFailedRunnable(this);
	//
	// Global Methods
	//
	private void	cancelAndFinish() {
		final Intent intent = new Intent();
		setResult(RESULT_CANCELED, intent);
		finish();
		}
	//
	// Activity Methods. See API guide for more details.
	//
	@Override
	protected void	onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 100 is handled, and its result code and data are ignored, so the
		// activity reports RESULT_OK whatever that request returned.
		if (requestCode == 100) {
			messageView.setText("Report Complete.");
			logger.logOemMessage("Report Complete.");
			setResult(RESULT_OK, new Intent());
			finish();
			}
		return;
		}
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		final PlatformAdapter context = new PlatformAdapter(this);
		logger = new CardiologyLogger(context);
		logger.logOutgoingService2("Report");
		//
		setContentView(R.layout.message2);
		messageView = (TextView) findViewById(R.id.message);
		final TextView titleView = (TextView) findViewById(R.id.title);
		final Button okButton = (Button) findViewById(R.id.ok);
		if (titleView != null && messageView != null && okButton != null) {
			titleView.setText("Print Report");
			messageView.setText("Report Initialized.");
			logger.logOemMessage("Report Initialized.");
			okButton.setOnClickListener(okListener);
			// The view task runs off the UI thread; the thread object is not kept, so nothing here
			// joins or stops it.
			final Thread thread = new Thread(null, viewTask, "Report");
			thread.start();
			}
		else {
			// User Interface Error
			//
			logger.logOemMessage("Invalid Report Layout");
			cancelAndFinish();
			}
		return;
		}
	@Override
	protected void onDestroy() {
		logger.logIncomingService("Report");
		super.onDestroy();
		return;
		}
	}
