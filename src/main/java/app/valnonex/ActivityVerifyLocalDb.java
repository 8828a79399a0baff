/*
 * Verifies the local database on a background thread. onCreate reads the return code from the
 * intent, finds the message and progress views, wires the cancel button and immediately starts a
 * named thread running VerifyDatabaseRunnable. The progress, completion and cancel objects and the
 * SCP filename filter are each built with this activity, so they share its package-visible
 * counters, return code, views and thread reference.
 */
package app.valnonex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import app.core.PlatformAdapter;
import utility.Logger.CardiologyLogger;

import java.io.FilenameFilter;

public class ActivityVerifyLocalDb extends Activity
{
	// Member Fields
	Thread verifyThread = null;
	ProgressBar progressBar;
	TextView messageView;
	int itemCount, currentItem, returnCode;
	CardiologyLogger logger;
	private View.OnClickListener cancelListener = new VerifyCancelListener(this);
	private Runnable verifyTask = new VerifyDatabaseRunnable(this);
	Runnable entryProgressTask = new VerifyEntryProgressRunnable(this);
	Runnable fileProgressTask    = new VerifyFileProgressRunnable(this);
	Runnable completeTask   = new VerifyCompleteRunnable(this);
	FilenameFilter fileFilter = new ScpFilenameFilter(this);
	
	/******************************************************************************
	 * Called when the activity is first created.
	 * @param savedInstanceState - Bundle, saved state
	 *****************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Initialize the return code
		returnCode = getIntent().getIntExtra("RETURN CODE", 0);
		logger = new CardiologyLogger(new PlatformAdapter(this));
		logger.logOutgoingService2("VerifyLocalDb");
		setContentView(R.layout.verifylocaldb);
		messageView = (TextView)findViewById(R.id.message);
		progressBar = (ProgressBar)findViewById(R.id.pb);
		Button cancelButton = (Button)findViewById(R.id.cancel);
		if (cancelButton != null)
			cancelButton.setOnClickListener(cancelListener);
		// The item count starts at 0 before the worker runs, so progress begins empty.
		itemCount = 0;
		// The thread is started at the end of onCreate, after the views and counters it may use
		// are in place.
		verifyThread = new Thread(null, verifyTask, "VerifyLocalDb");
		verifyThread.start();
	}

	/******************************************************************************
	 * Called to completely destroy the activity
	 *****************************************************************************/
	@Override
	protected void onDestroy()
	{
		logger.logIncomingService("VerifyLocalDb") ;
		super.onDestroy();
	}
}
