/*
 * Downloads a remote test. onCreate stores the TID extra as the EcgRecord end time and the
 * FILENAME extra as its description. startDownload then shows the wait state, turns Cancel into
 * Stop and runs GetTestRunnable on worker. The retry and stop listeners and the handler share the
 * record and views with the activity.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.PlatformAdapter;
import qrs.report.EcgRecord;
import utility.Logger.CardiologyLogger;

/**
 * Downloads the remote test TID into the file FILENAME on a worker thread (GetTestRunnable);
 * on failure offers retry and cancel (GetTestHandler).
 */
public class ActivityGetTest extends Activity {
	EcgRecord test;
	Handler handler = new GetTestHandler(this);
	CardiologyLogger log;
	TextView titleView, messageView;
	Button okButton, cancelButton;
	View.OnClickListener okListener = new GetTestRetryClick(this);
	View.OnClickListener cancelListener = new GetTestStopClick(this);
	Thread worker;

	void startDownload() {
		if( okButton != null )
			okButton.setVisibility(Button.INVISIBLE);
		if( cancelButton != null ) {
			cancelButton.setText("Stop");
			cancelButton.setOnClickListener(cancelListener);
		}
		if( titleView != null )
			titleView.setText("Please wait ...");
		if( messageView != null )
			messageView.setText("Downloading " + getIntent().getStringExtra("DESCRIPTION"));
		// Each call starts a fresh thread and replaces the reference held in worker.
		worker = new Thread( null, new GetTestRunnable(this), "GetTest" );
		worker.start();
	}

	void cancelAndFinish() {
		setResult( Activity.RESULT_CANCELED, new Intent() );
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log = new CardiologyLogger(new PlatformAdapter(this));
		log.logOutgoingService2("GetTest");
		setContentView(R.layout.remotecall_cloud);
		test = new EcgRecord();
		test.setEndTime(getIntent().getLongExtra("TID", 0));
		// FILENAME is a precondition: toCharArray is called on it directly, so a missing extra
		// throws NullPointerException.
		test.setDescription(getIntent().getStringExtra("FILENAME").toCharArray());
		titleView = (TextView)findViewById(R.id.title);
		messageView = (TextView)findViewById(R.id.message);
		okButton = (Button)findViewById(R.id.ok);
		cancelButton = (Button)findViewById(R.id.cancel);
		startDownload();
	}

	@Override
	protected void onDestroy() {
		log.logIncomingService("GetTest");
		super.onDestroy();
	}
}
