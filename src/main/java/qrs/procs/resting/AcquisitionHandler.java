/*
 * Runs on the activity's thread and reacts to the messages an EcgThread posts while it reads the
 * recorder, changing the activity's fields directly. A connect message sizes a Waveform from the
 * thread's output settings, attaches it to the wave view and hands it back to the thread through
 * beginProcessing. Heart-rate messages update the displayed rate and can start saving. A
 * save-stopped message analyses the saved waveform, may stop the thread, writes the record and may
 * close the activity, while a failed connection sends the user back to recorder selection.
 */
package qrs.procs.resting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import qrs.ecg.Channel;
import qrs.ecg.DateTime;
import qrs.ecg.MeasurementConfig;
import qrs.ecg.RecordingAnalyzer;
import qrs.ecg.Waveform;
import qrs.test.QrsTestServer;

/**
 * Responds to Resting electrocardiograph data acquisition progress messages.
 *
 */
class AcquisitionHandler extends Handler {
	final ActivityRestingAcquisition acquisition;
	
	/**
	 * Creates a resting electrocardiograph acquisition progress handler.
	 * 
	 * @param acquisition
	 *            the activity.
	 */
	AcquisitionHandler(ActivityRestingAcquisition acquisition) {
		super();
		this.acquisition = acquisition;
	}
	
	/**
	 * Processes events that relate to the session process.
	 * 
	 * @param msg
	 *            the message raised
	 */
	@Override
	public void handleMessage(Message msg) {
		// Matches the 240 samples per second EcgThread reports on connect; heart-rate messages
		// carry a count of samples between beats, which this converts to seconds.
		final int sampleRate = 240;
		
		// One-element arrays serve as out parameters for copyOutput; the eight channel slots match
		// the eight leads the thread lists.
		int tempCount[] = new int[2];
		int tempRate[] = new int[2];
		int tempResolution[] = new int[2];
		Channel tempChannels[] = new Channel[8];
		
		if (msg.what == EcgThread.MSG_CONNECTED) {
			// The thread reference is cleared in the save-stopped branch, so a connect message
			// handled after that does nothing.
			if (acquisition.acquisitionThread != null) {
				acquisition.acquisitionThread.copyOutput(tempCount, tempChannels, tempRate, tempResolution);
				
				try {
					acquisition.patientRecord.setDeviceSerial(acquisition.acquisitionThread.getSerialBytes());
					acquisition.patientRecord.setDeviceFirmware(acquisition.acquisitionThread.getModelBytes());
					acquisition.patientRecord.setRrInterval(acquisition.acquisitionThread.getSampleRate());
					acquisition.patientRecord.setChannelCount((int) acquisition.acquisitionThread.getSampleRate());
					acquisition.patientRecord.setPrInterval(acquisition.acquisitionThread.getSampleRate());
					
					// The buffer holds defaultDurationSeconds times the rate in samples per
					// channel, so at 240 samples per second each second adds 240 samples.
					acquisition.ecgSource = new Waveform(tempCount[0], tempChannels,
							ActivityRestingAcquisition.defaultDurationSeconds * tempRate[0], tempRate[0], tempResolution[0]);
					
					if (acquisition.ecgSource.isReady()) {
						
						if (acquisition.finishButton != null) {
							acquisition.finishButton.setVisibility(View.VISIBLE);
						}
						
						if (acquisition.saveButton != null) {
							acquisition.saveButton.setVisibility(View.VISIBLE);
						}
						
						if (acquisition.waveView != null) {
							acquisition.waveView.setDataSource(acquisition.ecgSource);
						}
						
						if (acquisition.infoText != null) {
							String status = "";
							
							// Example: mains filter 0, an artifact index past the end of modeCodes
							// and the baseline filter off give "F N-?-N".
							if (acquisition.restingConfig.getMainsFilter() > 0) {
								status += ("F " + acquisition.restingConfig.getMainsFilter());
							} else {
								status += ("F " + "N");
							}
							status += "-";
							
							if (acquisition.restingConfig.getArtifactFilter() < ActivityRestingAcquisition.modeCodes.length) {
								status += acquisition.modeCodes[(int) acquisition.restingConfig.getArtifactFilter()];
							} else {
								status += "?";
							}
							
							status += "-";
							
							if (acquisition.restingConfig.isBaselineFilter() == true) {
								status += "B";
							} else {
								status += "N";
							}
							
							acquisition.infoText.setText(status);
						}
						// The same sample count becomes the thread's buffer length, so the thread
						// reports a full record once that many samples are stored.
						acquisition.acquisitionThread.beginProcessing(acquisition.ecgSource, ActivityRestingAcquisition.defaultDurationSeconds
								* tempRate[0], (int) acquisition.restingConfig.getMainsFilter(), (int) acquisition.restingConfig.getArtifactFilter(), acquisition.restingConfig.isBaselineFilter());
					} else {
						acquisition.logger.logOemError(toString(), 0, "Invalid packet data received.");
						acquisition.ecgSource = null;
					}
				} catch (Exception e) {
					// Any exception from the setup above is logged as a memory error, not only
					// allocation failures.
					acquisition.logger.logMemoryError(toString(), 0);
				}
			}
		} else if (msg.what == EcgThread.MSG_RECORD_FULL) {
			// Only logged; the thread has already dropped its buffer and ended its read loop
			// before sending this.
			acquisition.logger.logOemError(toString(), 0, "Standby channel Length too small.");
		} else if (msg.what == EcgThread.MSG_STATUS_TEXT) {
			Bundle bundle = msg.getData();
			
			if (bundle != null) {
				String status = bundle.getString(EcgThread.MESSAGE_KEY);
				acquisition.setStatusText(status);
			}
		} else if (msg.what == EcgThread.MSG_HEART_RATE) {
			Bundle bundle = msg.getData();
			
			if (bundle != null) {
				// Example: 190 samples between beats is 0.7917 s, 60 / 0.7917 = 75.8, plus 0.5
				// truncates to 76; a zero count leaves the rate at 0.
				double rrPeriod = (bundle.getInt((EcgThread.MESSAGE_KEY))) / (double) sampleRate;
				int rate = 0;
				
				if (rrPeriod > 0) {
					rate = (int) ((60 / rrPeriod) + 0.5);
				}
				
				if (acquisition.countdownText != null) {
					acquisition.countdownText.setText("" + rate);
				}
				
				// The first heart-rate message after lastConfigFlag is set toggles saving once and
				// clears the flag, so later beats do not toggle it again.
				if (acquisition.lastConfigFlag == true) {
					acquisition.lastConfigFlag = false;
					acquisition.toggleSaving();
				}
			}
		} else if (msg.what == EcgThread.MSG_SAVE_STOPPED) {
			// The saved waveform moves into the record and the activity drops its reference before
			// analysis runs.
			acquisition.patientRecord.setRhythm(acquisition.savingWaveform);
			
			acquisition.savingWaveform = null;
			
			acquisition.patientRecord.setFileName("\0".toCharArray());
			RecordingAnalyzer session = new RecordingAnalyzer(acquisition.logger);
			session.setBeatSource(new MeasurementConfig());
			// Detailed interpretation is requested only at options level 3 or higher.
			session.process(acquisition.platformContext, acquisition.patientRecord, acquisition.restingConfig.getInterpretEcg(),
					acquisition.restingOptions.level >= 3);
			if (acquisition.restingConfig.isViewWhenComplete() || acquisition.restingConfig.isExitWhenComplete()) {
				acquisition.alarmActive = false;
				
				if (acquisition.acquisitionThread != null) {
					boolean limitFlag = acquisition.acquisitionThread.canProceed(20, 10);
					
					if (limitFlag == false) {
						acquisition.logger.logOemError(toString(), 1, "thread terminate");
					}
				}
				
				// The view is detached before abort, which joins the thread and so blocks here
				// until its current read returns.
				if (acquisition.waveView != null) {
					acquisition.waveView.setDataSource(null);
				}
				
				if (acquisition.acquisitionThread != null) {
					acquisition.acquisitionThread.abort();
					acquisition.acquisitionThread = null;
				}
				acquisition.restartNeeded = true;
			}
			
			// writingRecord guards against re-entry during the write; needsRefresh stays true
			// afterwards, so a later save-stopped message skips this block unless it is cleared.
			if ((acquisition.needsRefresh == false) && (acquisition.writingRecord == false)) {
				QrsTestServer server = new QrsTestServer(acquisition.platformContext);
				acquisition.writingRecord = true;
				
				// Below options level 2 with an incomplete report writer, only the third prompt is
				// shown and no record is written.
				if ((acquisition.restingOptions.level < 2) && (acquisition.reportWriter.isComplete() == false)) {
					acquisition.showStatusCode(ActivityRestingAcquisition.thirdPromptRes);
				} else {
					acquisition.showStatusCode(ActivityRestingAcquisition.firstPromptRes);
					
					// Record id built from the start date and time
					DateTime start = acquisition.patientRecord.getStartStamp();
					// A year offset of 0, day 1, month 1 and a time of 0:00:00 give 2851200.
					long created = (start.date.year - 2014);
					// Fields are packed in mixed radix: 13 for months, 32 for days, then 24, 60
					// and 60. Example: year offset 1 on month 1, day 1 at 0:00:00 gives
					// ((1*13+1)*32+1)*86400 = 38793600.
					created = created * 13L + start.date.month;
					created = created * 32L + start.date.day;
					created = created * 24L + start.time.hour;
					created = created * 60L + start.time.minute;
					created = created * 60L;
					created = created + start.time.second;
					acquisition.patientRecord.setSessionStart(created);
					acquisition.patientRecord.markScheduledIfReady();
					// The name is "A", the session id, ".scp" and a terminating zero char, e.g.
					// "QRSDB4/files/A38793600.scp".
					String buffer = ("QRSDB4/files/A" + acquisition.patientRecord.getSessionStart() + ".scp" + '\0');
					server.runTest(acquisition.getBaseContext(), acquisition.patientRecord, buffer.toCharArray(), 0);
					acquisition.acquisitionDone = !acquisition.reportWriter.isComplete();
					acquisition.savingActive = false;
					acquisition.showStatusCode(ActivityRestingAcquisition.secondPromptRes);
				}
				acquisition.needsRefresh = true;
				acquisition.writingRecord = false;
			}
			
			// Once set, markerPending keeps this block from running again while it stays true.
			if ((acquisition.markerPending == false) && (acquisition.needsRefresh == true) && (acquisition.markerUpdating == false)) {
				acquisition.markerUpdating = true;
				acquisition.markerPending = true;
				acquisition.markerUpdating = false;
			}
			
			if ((acquisition.statusDirty == false) && (acquisition.markerPending == true)) {
				if (acquisition.restingConfig.isExitWhenComplete()) {
					acquisition.paused = true;
				}
				
				acquisition.statusDirty = true;
			}
			
			// paused may also have been set before this message; either way the activity closes
			// with a result only when acquisitionDone is true.
			if (acquisition.paused) {
				if (acquisition.acquisitionDone) {
					acquisition.finishWithResult();
				} else {
					acquisition.cancelAndFinish();
				}
			}
		} else if (msg.what == EcgThread.CONNECTION_FAILED) {
			acquisition.logger.logOemMessage("No Connection");
			// Restarts recorder selection so the user can choose a device again.
			acquisition.startExamineRecorder();
		} else {
			// Any unrecognised message code is only logged.
			acquisition.logger.logOemError(toString(), 0, "Invalid message");
		}
	}
}
