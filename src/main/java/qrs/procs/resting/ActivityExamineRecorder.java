/*
 * Shows a recorder message screen whose title comes from the MESSAGE extra, with OK and Cancel
 * handled by separate listener classes that receive this activity. Logging brackets its life: an
 * outgoing-service entry in onCreate and an incoming-service entry in onDestroy.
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
	Shows ECG recorder configuration or troubleshooting
	with OK and Cancel buttons.
 */

public class ActivityExamineRecorder extends Activity {
	//
	//	Global Data
	//
	private CardiologyLogger logger = null;
	TextView	messageView;
	TextView	titleView;
	private View.OnClickListener okListener = new ExamineRecorderOkListener(this);
	private View.OnClickListener cancelListener = new ExamineCancelListener(this);
	//
	//	Activity Methods
	//
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		final PlatformAdapter context = new PlatformAdapter(this);
		logger = new CardiologyLogger(context);
		logger.logOutgoingService2("ExamineRecorder");
		//
		final Intent creator = getIntent();
		// A missing extra counts as 1, the configure title; any value other than 1 or 2 keeps
		// whatever title the layout defines.
		final int message = creator.getIntExtra("MESSAGE", 1);
		//
		setContentView(R.layout.examine_recorder);
		messageView = (TextView) findViewById(R.id.message);
		titleView = (TextView) findViewById(R.id.title);
		//
		if (titleView == null) {
			logger.logOemMessage("Invalid ExamineRecorder Layout");
			finish();
			}
		// 1 = configure, 2 = troubleshoot
		if (message == 1)
			titleView.setText("Configure ECG Recorder");
		else if (message == 2)
			titleView.setText("Troubleshoot ECG Recorder");
		//
		// Register button handlers
		//
		final Button okButton = (Button) findViewById(R.id.ok);
		// Each button gets its listener only if the layout contains it, so a missing button is
		// skipped without any log entry.
		if (okButton != null)
			okButton.setOnClickListener(okListener);
		final Button cancelButton = (Button) findViewById(R.id.cancel);
		if (cancelButton != null)
			cancelButton.setOnClickListener(cancelListener);
		return;
		}
	@Override
	protected void onDestroy() {
		logger.logIncomingService("ExamineRecorder");
		super.onDestroy();
		return;
		}
	}
