/*
 * Deletes a stored test remotely. onCreate builds an EcgRecord whose end time carries the TID
 * extra, finds the dialog views and calls startDelete. startDelete switches the dialog to a wait
 * state and runs DeleteTestRunnable on the thread worker. The handler and the retry and stop
 * listeners are created with the activity and share its fields, and startDelete can run again to
 * retry.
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
 * Deletes the remote test TID on a worker thread (DeleteTestRunnable); on failure offers retry
 * and cancel (DeleteTestHandler).
 */
public class ActivityDeleteTest extends Activity {
	EcgRecord test;
	Handler handler = new DeleteTestHandler(this);
	CardiologyLogger log;
	TextView titleView, messageView;
	Button okButton, cancelButton;
	View.OnClickListener okListener = new DeleteTestRetryClick(this);
	View.OnClickListener cancelListener = new DeleteTestStopClick(this);
	Thread worker;

	void startDelete() {
		// findViewById gives null for a view the layout lacks, so each view is checked before use.
		if( okButton != null )
			okButton.setVisibility(Button.INVISIBLE);
		if( cancelButton != null ) {
			// Cancel is relabelled Stop and given cancelListener, so each attempt starts with the
			// stop action whatever an earlier failure set.
			cancelButton.setText("Stop");
			cancelButton.setOnClickListener(cancelListener);
		}
		if( titleView != null )
			titleView.setText("Please wait ...");
		if( messageView != null )
			messageView.setText("Deleting " + getIntent().getStringExtra("DESCRIPTION"));
		// Each call starts a new thread and replaces the reference held in worker.
		worker = new Thread( null, new DeleteTestRunnable(this), "DeleteTest" );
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
		log.logOutgoingService2("DeleteTest");
		setContentView(R.layout.remotecall_cloud);
		test = new EcgRecord();
		// The TID is stored as the record's end time; a missing extra gives 0.
		test.setEndTime(getIntent().getLongExtra("TID", 0));
		titleView = (TextView)findViewById(R.id.title);
		messageView = (TextView)findViewById(R.id.message);
		okButton = (Button)findViewById(R.id.ok);
		cancelButton = (Button)findViewById(R.id.cancel);
		startDelete();
	}

	@Override
	protected void onDestroy() {
		log.logIncomingService("DeleteTest");
		super.onDestroy();
	}
}
