package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Provides for acceptance of the indicated recorder on OK.
 * 
 *
 */
class ExamineOkListener implements View.OnClickListener {
	final ActivityExamineRecorder2 recorder;

	/**
	 * Creates an examine recorder OK listener.
	 * 
	 * @param recorder
	 *            the examine recorder.
	 */
	ExamineOkListener(ActivityExamineRecorder2 recorder) {
		super();
		this.recorder = recorder;
	}

	/**
	 * Returns the address of the selected recorder and terminates this activity, or restarts discovery when no recorder
	 * was found.
	 * 
	 * @param view
	 *            the calling activity view
	 */
	@Override
	public void onClick(View view) {
		// recorderCount is the number of recorders listed. The loop stops at the first null
		// button.
		if (recorder.recorderCount > 0) {
			for (int i = 0; (i < recorder.recorderCount) && (recorder.radioButtons != null)
					&& (recorder.radioButtons[i] != null); ++i) {
				if (recorder.radioButtons[i].isChecked()) {
					CharSequence cs = recorder.radioButtons[i].getText();

					if (cs != null) {
						String name = cs.toString();

						if (name != null) {
							// Button text has the form "name  Address: addr", and the address is
							// the part after that marker. An empty name makes selected 0, and then
							// no result is set.
							int selected = name.indexOf("  Address: ");

							if (selected > 0) {
								String address = name.substring(selected + "  Address: ".length());
								Intent intent = new Intent();
								intent.putExtra("ADDRESS", address);
								recorder.setResult(Activity.RESULT_OK, intent);

							}
						}
					}
				}
			}
			recorder.finish();
		} else {
			// When nothing was found, the button acts as Retry.
			recorder.okButton.setText("OK");
			recorder.startDiscovery();
		}
	}
}
