package qrs.procs.resting;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Advises user if no PDF viewer is available
 *
 */
class NoPdfViewerRunnable implements Runnable {
	final ActivityReport report;
	
	/**
	 * Creates a no PDF viewer runnable.
	 * 
	 * @param report
	 *            the ECG report activity
	 */
	NoPdfViewerRunnable(ActivityReport report) {
		super();
		this.report = report;
	}
	
	/**
	 * Issues error beep and displays no PDF viewer available message
	 */
	@Override
	public void run() {
		// A volume of 100 is the top of the ToneGenerator range, which runs from 0 to 100.
		ToneGenerator beeper = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
		beeper.startTone(ToneGenerator.TONE_PROP_BEEP);
		// The user is told no PDF viewer is available, and the message is logged as well.
		report.logger.logOemMessage("No Application Available to View PDF");
		report.messageView.setText("No Application Available to View PDF");
	}
}
