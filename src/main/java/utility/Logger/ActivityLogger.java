package utility.Logger;

import app.core.PlatformAdapter;
import app.core.PrefsStore;
import app.core.StorageFile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import app.valnonex.R;

/********************************************************************************************
 * Provides a viewer and management for the current logger. This includes a filter to view
 * the log and to send the log.
 ********************************************************************************************/
public class ActivityLogger extends Activity {
	CardiologyLogger logger;
	// Definitions for the logging PrefStore data.
	static final char[] logFolderName = "CS4_logs\0".toCharArray();
	static final char[] fileKey = "File\0".toCharArray();
	PlatformAdapter context;
	// For the screen display.
	ProgressDialog progressDialog = null;
	/**
	 * LoadLogRunnable replaces this list as a whole on its own thread, and RefreshLogRunnable
	 * reads it on the UI thread.
	 */
	ArrayList logEntries = null;
	LogAdapter logAdapter;
	ListView logList = null;
	/**
	 * These filter flags are passed to LogEntry.passesFilter. onCreate starts with info and error on
	 * and detail off.
	 */
	boolean showInfo;
	boolean showDetail;
	boolean showError;
	// Definitions for the action handlers.
	private View.OnClickListener clearClick = new ClearLogClick(this);
	private View.OnClickListener sendClick = new SendLogClick(this);
	private View.OnClickListener infoClick = new InfoFilterClick(this);
	private View.OnClickListener detailClick = new DetailFilterClick(this);
	private View.OnClickListener errorClick = new ErrorFilterClick(this);
	private Runnable sendLogRunnable = new SendLogRunnable(this);
	Runnable dismissRunnable = new DismissDialogRunnable(this);
	private Runnable loadLogRunnable  = new LoadLogRunnable(this);
	Runnable refreshRunnable = new RefreshLogRunnable(this);

	/*
	 *========================================================================
	 * Handler to start sending the log.
	 *========================================================================
	 */
	void sendLog() {
		// Showing the dialog after the thread starts is fine. dismissRunnable is posted to this UI
		// thread and cannot run before this method returns.
		new Thread(null, sendLogRunnable, "Send Log").start();
		progressDialog = ProgressDialog.show(this, "Please wait ...", "Sending log to ExampleCorp", true);
	}

	/*
	 *========================================================================
	 * Handler to request the deletion of the log.
	 *========================================================================
	 */
	void clearLog() {
		try {
			PrefsStore prefs = new PrefsStore(context, logFolderName);
			StorageFile logFile = new StorageFile();
			// 512 slots hold at most 511 name chars plus the closing '\0'. For example, "ab\0" is
			// copied as a, b, '\0'.
			char[] nameBuff = new char[512];
			int i;
			
			char[] fileName = prefs.readString(fileKey);
			if( fileName != null ) {
				for( i=0; (i<(nameBuff.length-1))&&(fileName[i]!='\0'); i++ ) {
					nameBuff[i] = fileName[i];
				}
				nameBuff[i] = '\0';
				logFile.setFileName(nameBuff);
				logFile.deleteFile( 0 );
			}
		} catch( Exception e ) {
			e.printStackTrace();
		}
		// The list is reloaded even when the delete threw.
		reloadLog();
	}

	/*
	 *========================================================================
	 * This will reload the complete log with the present filter.
	 *========================================================================
	 */
	void reloadLog() {
		// Does nothing until onCreate has found the list view.
		if( logList != null ) {
			logEntries = new ArrayList();
			// A new empty adapter clears the screen at once, before the worker has read anything.
			logAdapter = new LogAdapter( this, R.layout.loglist, logEntries );
			logList.setAdapter(logAdapter);
			// Same order as in sendLog. refreshRunnable, which dismisses the dialog, runs on this
			// thread only after progressDialog is assigned.
			new Thread(null, loadLogRunnable, "GetLog").start();			
			progressDialog = ProgressDialog.show( this, "Please wait ...", "Retrieving log entries", true );
		}
	}

	/*===========================================================================
	 * The onCreate will perform logger creation and initialization.
	 *===========================================================================
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Wrap the Android context.
		context = new PlatformAdapter(this);
		// Initialize the logger references
		logger = new CardiologyLogger(context);
		// Paired with logIncomingService in onDestroy under the same tag.
		logger.logOutgoingService2("LOGGER");
		// Create the view
		setContentView(R.layout.activityloglist);
		logList = (ListView) findViewById(R.id.loglist);
		ImageButton clearButton = (ImageButton) findViewById(R.id.delete);
		ImageButton sendButton = (ImageButton) findViewById(R.id.send);
		ImageButton infoButton = (ImageButton) findViewById(R.id.log_info);
		ImageButton detailButton = (ImageButton) findViewById(R.id.log_detail);
		ImageButton errorButton = (ImageButton) findViewById(R.id.log_error);
		showInfo = true;
		showDetail = false;
		showError = true;
		// Listeners are attached and the first load started only if all five buttons exist in the
		// layout.
		if( (clearButton != null) && (sendButton != null) && (infoButton != null) && (detailButton != null) && (errorButton != null) ) {
			clearButton.setOnClickListener(clearClick);
			sendButton.setOnClickListener(sendClick);
			infoButton.setOnClickListener(infoClick);
			detailButton.setOnClickListener(detailClick);
			errorButton.setOnClickListener(errorClick);
			// Now at this point, we should fill in the list box.
			reloadLog();
		}
	}

	/*===========================================================================
	 * On destroy, release the logger.
	 *===========================================================================
	 */
	@Override
	protected void onDestroy() {
		logger.logIncomingService("LOGGER");
		super.onDestroy();
	}
}
