package qrs.procs.resting;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Advises user that the report has failed.
 *
 */
class ReportFailedRunnable implements Runnable {
	final ActivityReport report;
	
	/**
	 * Creates a report failed runnable.
	 * 
	 * @param report
	 *            the ECG report activity
	 */
	ReportFailedRunnable(ActivityReport report) {
		super();
		this.report = report;
	}
	
	/**
	 * Issues error beep and displays report failed message
	 */
	@Override
	public void run() {
		// A volume of 100 is the top of the ToneGenerator range, which runs from 0 to 100.
		ToneGenerator beeper = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
		beeper.startTone(ToneGenerator.TONE_PROP_BEEP);
		// The message is both logged and shown to the user.
		report.logger.logOemMessage("Report Failed.");
		report.messageView.setText("Report Failed.");
	}
}
