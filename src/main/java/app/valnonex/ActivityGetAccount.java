/*
 * Fetches account data. onCreate wraps the USER and PASSWORD extras in CharStrings, reads the
 * USAGE flag and calls startFetch. startFetch hides both buttons and runs GetAccountRunnable on a
 * new thread. account, usage and the handler are package fields shared with that runnable and
 * GetAccountHandler. The retry and cancel listeners are created up front for the failure state.
 */
package app.valnonex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.core.CharString;
import app.core.PlatformAdapter;
import qrs.report.PatientInfo;
import utility.Logger.CardiologyLogger;

/**
 * Fetches the account of the USER/PASSWORD extras from the remote server on a worker thread and
 * returns it with its balance and costs (GetAccountHandler); on failure offers retry and cancel.
 */
public class ActivityGetAccount extends Activity {
	CharString userName, userPassword;
	PatientInfo account;
	/**
	 * Taken from the USAGE extra; false when the extra is absent.
	 */
	boolean usageMode;
	long usage;
	Handler handler = new GetAccountHandler(this);
	CardiologyLogger log;
	TextView titleView, messageView;
	Button okButton, cancelButton;
	View.OnClickListener okListener = new GetAccountRetryClick(this);
	View.OnClickListener cancelListener = new GetAccountCancelClick(this);

	void startFetch() {
		if( okButton != null )
			okButton.setVisibility(Button.INVISIBLE);
		// Unlike the test download and delete screens, cancel is hidden too, so the wait state
		// offers no button at all.
		if( cancelButton != null )
			cancelButton.setVisibility(Button.INVISIBLE);
		if( titleView != null )
			titleView.setText("Please wait ...");
		if( messageView != null )
			messageView.setText("Retrieving account data");
		Thread thread = new Thread( null, new GetAccountRunnable(this), "GetAccount" );
		thread.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log = new CardiologyLogger(new PlatformAdapter(this));
		log.logOutgoingService2("GetAccount");
		setContentView(R.layout.remotecall_cloud);
		userName = new CharString();
		userName.setString(getIntent().getStringExtra("USER"));
		userPassword = new CharString();
		userPassword.setString(getIntent().getStringExtra("PASSWORD"));
		usageMode = getIntent().getBooleanExtra("USAGE", false);
		titleView = (TextView)findViewById(R.id.title);
		messageView = (TextView)findViewById(R.id.message);
		okButton = (Button)findViewById(R.id.ok);
		cancelButton = (Button)findViewById(R.id.cancel);
		startFetch();
	}

	@Override
	protected void onDestroy() {
		log.logIncomingService("GetAccount");
		super.onDestroy();
	}
}
