/*
 * Runs the client side of a synchronization for one account. onCreate reads the account id, user
 * and password from the launching intent and copies the two credentials into CharString buffers.
 * It then builds a SynchronizeClientThread with the progress callback, those buffers and the
 * logger, but only when the account id is positive and all four layout views are found. Every
 * failure path logs and leaves through finishWithResult with RESULT_CANCELED. The cancel listener,
 * the two runnables and the callback are each built with this activity, so they can reach its
 * package-visible views, counters and status message.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import app.core.CharString;
import app.core.PlatformAdapter;
import app.wire.ProgressHandler;
import qrs.sync.SynchronizeClientThread;
import utility.Logger.CardiologyLogger;

public class ActivitySynchronizeClient extends Activity
{
	// Member Fields
	CharString /* user */ userKey, /* password */ passwordKey;
	SynchronizeClientThread syncTask;
	long   accountId;
	String credential;
	ProgressBar progressBar;
	TextView messageView, statusView;
	String statusMessage;
	CardiologyLogger logger;
	int itemCount;
	int currentItem;
	private View.OnClickListener cancelListener = new SyncClientCancelListener(this);
	Runnable pollTask    = new SyncClientUpdateRunnable(this);
	Runnable finishTask = new SyncClientStartRunnable(this);
	ProgressHandler syncCallback = new SyncClientHandler(this);
	/******************************************************************************
	 * Exit the dialog.
	 *****************************************************************************/
	void finishWithResult(int rc)
	{
		// The caller always receives an empty Intent, so only the result code carries information.
		setResult(rc, new Intent());
		finish();
	}

	/******************************************************************************
	 * Called when the activity is first created.
	 * @param savedInstanceState - Bundle, saved state
	 *****************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		logger = new CardiologyLogger(new PlatformAdapter(this));
		logger.logOutgoingService2("SynchronizeClient");
		// A missing ACCOUNT extra yields 0, which later sends onCreate down the invalid-account
		// branch.
		accountId = getIntent().getLongExtra("ACCOUNT", 0);
		credential = getIntent().getStringExtra("USER");
		userKey = new CharString();
		// The USER extra must be present, because toCharArray is called on it before any check
		// runs.
		userKey.appendChars(credential.toCharArray());
		// The same credential field is reused to hold the password before it is copied.
		credential = getIntent().getStringExtra("PASSWORD");
		passwordKey = new CharString();
		passwordKey.appendChars(credential.toCharArray());
		setContentView(R.layout.synchronizeclient);
		// Only ids greater than zero count as valid accounts.
		if (accountId > 0)
		{
			try
			{
				messageView = (TextView)findViewById(R.id.message);
				statusView = (TextView)findViewById(R.id.status_message);
				progressBar = (ProgressBar)findViewById(R.id.pb);
				Button cancelButton = (Button)findViewById(R.id.cancel);
				// All four views are required, since the callback objects share these fields and
				// the cancel button needs a listener.
				if (messageView != null && statusView != null && progressBar != null && cancelButton != null)
				{
					cancelButton.setOnClickListener(cancelListener);
					statusMessage = null;
					itemCount = 0;
					// The thread is only constructed here and receives the same credential buffers
					// held by this activity.
					syncTask = new SynchronizeClientThread(new PlatformAdapter(this), syncCallback, userKey, passwordKey, logger);
				}
				else
				{
					logger.logOemError(this.toString(), 0, "Invalid template");
					finishWithResult(Activity.RESULT_CANCELED);
				}
			}
			catch(Exception ioe) 
			{ 
				// This catches failures from the view lookups and from constructing the thread,
				// and cancels the screen.
				logger.logExceptionMessage("SynchronizeClient");
				finishWithResult(Activity.RESULT_CANCELED);
			}
		}
		else
		{
			logger.logOemError(this.toString(), 1, "Invalid account");
			finishWithResult(Activity.RESULT_CANCELED);
		}
	}

	/******************************************************************************
	 * Called to completely destroy the activity
	 *****************************************************************************/
	@Override
	protected void onDestroy()
	{
		logger.logIncomingService("SynchronizeClient");
		super.onDestroy() ;
	}
}
