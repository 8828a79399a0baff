package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Provides for termination of the recorder discovery process on cancel.
 * 
 *
 */
class ExamineCancelListener2 implements View.OnClickListener {
	final ActivityExamineRecorder2 recorder;

	/**
	 * Creates an examine recorder cancel listener.
	 * 
	 * @param recorder
	 *            the examine recorder.
	 */
	ExamineCancelListener2(ActivityExamineRecorder2 recorder) {
		super();
		this.recorder = recorder;
	}

	/**
	 * Terminates this activity on cancel button click.
	 * 
	 * @param view
	 *            the calling activity view
	 */
	@Override
	public void onClick(View view) {
		// The activity is finished as cancelled with an empty intent, so the caller receives no
		// ADDRESS extra.
		Intent intent = new Intent();
		recorder.setResult(Activity.RESULT_CANCELED, intent);
		recorder.finish();
	}
}
