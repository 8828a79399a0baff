/*
 * Runs a resting ECG session as a chain of child screens started with startActivityForResult,
 * where onActivityResult reads each request code and picks the next step: configuration (100),
 * electrode check (101), demographics (102), the two recorder screens (103, 104), then live
 * acquisition. onCreate loads RestingConfig, reads the permission, demo and STAT extras from the
 * launching intent, builds the wave view and its overlay controls in code, and starts the chain.
 * beginAcquisition picks a demo recorder when it has no device address and a Bluetooth helper
 * otherwise, then starts an EcgThread that reports back through uiHandler. toggleSaving gives that
 * thread a save buffer sized from the configuration and fills the report header, and onDestroy
 * aborts the thread and disconnects the reader.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import app.core.CalendarTime;
import app.core.PlatformAdapter;
import qrs.ecg.AbstractReader;
import qrs.ecg.AccessType;
import qrs.ecg.AlcoholLevel;
import qrs.ecg.AmbiguityState;
import qrs.ecg.Channel;
import qrs.ecg.Date;
import qrs.ecg.FamilyState;
import qrs.ecg.Lead;
import qrs.ecg.PaceType;
import qrs.ecg.PermissionFlags;
import qrs.ecg.ProcessType;
import qrs.ecg.Race;
import qrs.ecg.RegistryConfig;
import qrs.ecg.Sex;
import qrs.ecg.SmokingStatus;
import qrs.ecg.Waveform;
import qrs.report.EcgReport;
import bluetooth.discovery.BluetoothHelper;
import qrs.stwin.demo.DemoEcgRecorder;
import utility.Logger.CardiologyLogger;

/**
 *
 * ActivityRestingAcquisition - Orchestrates the resting ECG acquisition
 * workflow. Sequence: configuration > electrode check > patient demographics
 * > live acquisition with optional save. Supports demo and STAT modes with
 * automatic demo-ID generation. Uses a demo source or a Bluetooth source
 * depending on whether a recorder address is configured.
 */

public class ActivityRestingAcquisition extends Activity {

	/**
	 * Set from the configuration screen's result. demoRequested and statRequested below come from
	 * the launching intent instead, and each branch treats either source as a request for demo or
	 * STAT.
	 */
	boolean useDemo;
	boolean useStat;
	private boolean demoRequested;
	private boolean statRequested;
	
	/**
	 * Live source that toggleSaving reads for its channel set, sample rate and gain. The asserts
	 * there expect it to be set before a save starts.
	 */
	Waveform ecgSource;
	EcgReport patientRecord;
	/**
	 * Loaded in onCreate and loaded again after the configuration screen returns OK.
	 */
	RestingConfig restingConfig;
	/**
	 * level holds the PERMISSION extra. reserved is 1 when CARD_INTERP was passed, and that makes
	 * toggleSaving send an extra AT_REQ_CARD_INT to the record.
	 */
	PermissionFlags restingOptions;
	
	// Runs in a separate thread...
	EcgThread acquisitionThread;
	/**
	 * Technician name from the USER extra, or the NUL-terminated "UNK" when the extra is missing.
	 * startDemographics copies it into the record.
	 */
	private char[] userName;
	/**
	 * Either a DemoEcgRecorder or a BluetoothHelper, chosen in beginAcquisition. It is handed to
	 * the acquisition thread and disconnected in onDestroy.
	 */
	AbstractReader reportWriter;
	boolean lastConfigFlag;
	boolean writingRecord;
	boolean markerUpdating;
	/**
	 * Decides the result of the back key: RESULT_OK when set, RESULT_CANCELED otherwise.
	 */
	boolean acquisitionDone;
	boolean needsRefresh;
	boolean markerPending;
	boolean restartNeeded;
	boolean statusDirty;
	boolean paused;
	
	// Waveform being saved...
	Waveform savingWaveform;
	boolean savingActive;
	boolean dataReady;
	boolean alarmActive;
	CardiologyLogger logger;

	PlatformAdapter platformContext;
  
	private Spinner speedSpinner;

	TextView statusText;
	EcgSurfaceView waveView;

	ImageButton saveButton;
	ImageButton finishButton;
	TextView countdownText;

	
	private Animation fadeAnimation;
   
	private ImageButton viewButton;
	TextView infoText;
	private Spinner gainSpinner;
	/**
	 * Current lead layout, 0 to 3, written by setView. onCreate seeds it with 1 before any layout
	 * is applied.
	 */
	int viewIndex;
			
	/**
	 * Passed to EcgThread so the background thread can report back to this activity.
	 */
	Handler uiHandler = new AcquisitionHandler(this);
	/**
	 * Eight candidate channels in a fixed order. toggleSaving keeps those the source has, packed
	 * to the front in this order.
	 */
	private final static Channel[] leadChannels = new Channel[] {Channel.CHAN_I, Channel.CHAN_II, Channel.CHAN_V1,
														  Channel.CHAN_V2, Channel.CHAN_V3, Channel.CHAN_V4,
														  Channel.CHAN_V5, Channel.CHAN_V6};

	/**
	 * Each listener is built at field initialisation with this activity, before onCreate runs, and
	 * is attached to its control in onCreate.
	 */
	private View.OnClickListener finishClickListener = new AcquisitionToggleListener(this);
	private AdapterView.OnItemSelectedListener gainSelectListener = new AcquisitionScaleListener(this);
	private Animation.AnimationListener fadeListener = new AcquisitionAnimationListener(this);
	private AdapterView.OnItemSelectedListener speedSelectListener = new AcquisitionSpeedListener(this);
	private View.OnClickListener saveClickListener = new AcquisitionControlListener(this);
	private View.OnClickListener viewClickListener = new AcquisitionAdvanceListener(this);


	// --- Application logic
	private void startConfiguration(boolean configOnly) {
		try {
 			// The configuration screen appears when isShowConfigWindow is set or configOnly is true.
 			// Otherwise the flow goes straight to the electrode check. Request codes 100 to 104
 			// are matched in onActivityResult.
 			if ((restingConfig.isShowConfigWindow())||(configOnly)) { 
				Intent restingConfiguration = new Intent(this, ActivityRestingConfiguration.class);
				restingConfiguration.putExtra("CONFIG ONLY", false);
				// Either source of a demo request is passed on, so the screen sees demo mode even
				// when only the launching intent asked for it.
				restingConfiguration.putExtra("USE DEMO", useDemo || demoRequested);		
				// Request code 100. Its RESULT_OK branch in onActivityResult picks the demo, STAT
				// or regular path.
				startActivityForResult(restingConfiguration, 100);
			}
			else {
				startElectrodeCheck();
			}
		}
		catch (Exception e) {
			logger.logExceptionMessage("ShowRestingConfiguration");
			cancelAndFinish();
		}
	}

	/**
	 * Second step, request code 101. Any exception is logged and ends the activity with
	 * RESULT_CANCELED.
	 */
	private void startElectrodeCheck() {
 		try {
			// The electrode screen appears only when isShowElectrodeWindow is set. Otherwise
			// demographics follows directly.
			if (restingConfig.isShowElectrodeWindow()) {
				Intent restingConfiguration = new Intent(this, ActivityShowElectrodes.class);
				startActivityForResult(restingConfiguration, 101);
			}
			else {
				startDemographics();
			}
 		}
 		catch (Exception e) {
 			logger.logExceptionMessage(this.toString());
 			cancelAndFinish();
 		}
    }	

	private void startDemographics() {
		try {
			// Scratch buffer for formatNameForward. The result is cloned, so the extra holds its
			// own copy of the returned array.
			char[] tempBuffer = new char[256];

			// The technician and the NUL-terminated device model are written into the record
			// before the screen opens, so the Tech and WS extras carry them.
			patientRecord.setTechnician(userName);
			patientRecord.setDateStamp((Build.MODEL + '\0').toCharArray());

			Intent demographics = new Intent(this, ActivityDemog.class);

			demographics.putExtra("Title", "Perform Resting ECG Test");
			// In demo mode the name is not editable. The demo path has already filled in a
			// generated name and the DEMO ID.
			demographics.putExtra("EditName", !useDemo);
			demographics.putExtra("Id", patientRecord.getMedCode()); 
			demographics.putExtra("Patient", patientRecord.formatNameForward(tempBuffer, tempBuffer.length).clone());
			demographics.putExtra("Tech", patientRecord.getTechnician());
			demographics.putExtra("WS", patientRecord.getDateStamp());
			// Request code 102. Its result handler parses every demographic field back into
			// patientRecord.
			startActivityForResult(demographics, 102);
 		}
 		catch (Exception e) {
 			logger.logExceptionMessage(this.toString());
 			cancelAndFinish();
 		}
 	}
		
	/**
	 * Request code 103. On a failure it prints the stack trace and finishes with RESULT_CANCELED
	 * directly, without going through cancelAndFinish.
	 */
	final void startExamineRecorder() {
		try {
			Intent examineRecorder = new Intent(this, ActivityExamineRecorder.class);
			examineRecorder.putExtra("MESSAGE", 2);
			startActivityForResult(examineRecorder, 103);
		} catch (Exception e) {
			e.printStackTrace();
			logger.logExceptionMessage(this.toString());
			setResult(Activity.RESULT_CANCELED, new Intent());
			finish();
		}
	}

	/**
	 * Final step. It locks the orientation, chooses the recorder, copies gain, speed and view from
	 * the configuration into the display and spinners, and starts the acquisition thread.
	 */
	private void beginAcquisition() {
		int requestedOrientation;

		// Locks whichever orientation is current, so a rotation does not recreate the activity in
		// the middle of an acquisition.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			// SCREEN_ORIENTATION_SENSOR_LANDSCAPE accepts both 90 and 270 degrees
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
		}
		else {
			requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
		}
		setRequestedOrientation(requestedOrientation);
		// Stores the configured automatic-start setting at the moment acquisition begins.
		lastConfigFlag = restingConfig.isAutomaticStart();
		
		String deviceAddress = null;

		// A device address is read only when neither the configuration screen nor the launching
		// intent asked for a demo. Otherwise it stays null and the demo recorder is used.
		if ((useDemo == false)&&(demoRequested == false)) {
			deviceAddress = new String(restingConfig.getActiveAddress());
			// The stored address is a NUL-padded char array, so it is cut at the first NUL. For
			// example, "AB\0\0" becomes "AB". Without a NUL the whole string is kept.
			int length = deviceAddress.indexOf(0);
			if (length >= 0) {
				deviceAddress = deviceAddress.substring(0, length);
			}
		}

		// No recorder address: run the demo source...
		if (deviceAddress == null) {
			reportWriter = new DemoEcgRecorder(logger);
		}
		else {
			reportWriter = new BluetoothHelper(logger);
		}
		
		if (waveView != null) {
			waveView.setDemoMode(deviceAddress == null);									// true means not real BT...
			waveView.setScale(restingConfig.getAcqGain());
			setView(restingConfig.getAcqView());

			// Set correct spinner display index...
			if (gainSpinner != null) {
				// Gains 5, 10, 20 and 50 map to indices 0 to 3. Any other gain selects index 1,
				// the same as 10, while waveView keeps the configured value.
				if (restingConfig.getAcqGain() == 5) {
					gainSpinner.setSelection(0);
				}
				else if (restingConfig.getAcqGain() == 10) {
					gainSpinner.setSelection(1);
				}
				else if (restingConfig.getAcqGain() == 20) {
					gainSpinner.setSelection(2);
				}
				else if (restingConfig.getAcqGain() == 50) {
					gainSpinner.setSelection(3);
				}
				else {
					gainSpinner.setSelection(1);
				}
			}
			waveView.setSpeed(restingConfig.getAcqSpeed());

			// Set correct spinner display index...
			if (speedSpinner != null) {
				// Speeds 1, 2, 5, 10, 25, 50 and 100 map to indices 0 to 6. Any other speed
				// selects index 1, the same as 2.
				if (restingConfig.getAcqSpeed() == 1) {
					speedSpinner.setSelection(0);
				}
				else if (restingConfig.getAcqSpeed() == 2) {
					speedSpinner.setSelection(1);
				}
				else if (restingConfig.getAcqSpeed() == 5) {
					speedSpinner.setSelection(2);
				}
				else if (restingConfig.getAcqSpeed() == 10) {
					speedSpinner.setSelection(3);
				}
				else if (restingConfig.getAcqSpeed() == 25) {
					speedSpinner.setSelection(4);
				}
				else if (restingConfig.getAcqSpeed() == 50) {
					speedSpinner.setSelection(5);
				}
				else if (restingConfig.getAcqSpeed() == 100) {
					speedSpinner.setSelection(6);
				}
				else {
					speedSpinner.setSelection(1);
				}
			}
		}
		
		// Runs in a separate thread...
		acquisitionThread = new qrs.procs.resting.EcgThread(platformContext, deviceAddress, reportWriter, uiHandler, logger);
		acquisitionThread.start();

		// onCreate hid the finish button. It appears once the thread has been started.
		if (finishButton != null) {
			finishButton.setVisibility(View.VISIBLE);
		}
	}	
	
	/**
	 * Works as a toggle. An existing savingWaveform means a save is running, so the thread is
	 * asked to stop. Otherwise a new buffer is built and handed to the thread.
	 */
	void toggleSaving() {
		boolean success;
		
		Channel[] supportedChannels = new Channel[8];
		assert(acquisitionThread != null);
		assert(ecgSource != null);

		if (savingWaveform != null) {
			setStatusText("Stop Saving Request");
	
			if (acquisitionThread != null) {
				acquisitionThread.stopSaving();
			}
		}
		else {
			setStatusText("Start Saving Request");

			// Packs the supported channels to the front. A source with only I, II and V1 gives [I,
			// II, V1, null, …], and c ends at 3.
			int c = 0;
			for (int i = 0; i < supportedChannels.length; i++) {
				if (ecgSource.hasChannel(leadChannels[i])) {
					supportedChannels[c] = leadChannels[i];
					c++;
				}
			}
			
			try {
				success = false;
				CalendarTime currentTime = new CalendarTime();
				// Samples per channel are the channel length times the sample rate. For example,
				// 10 × 500 gives 5000 samples for each of getChannelCount channels.
				savingWaveform = new Waveform(ecgSource.getChannelCount(), supportedChannels, (int)restingConfig.getChannelLength() * ecgSource.getSampleRate(), ecgSource.getSampleRate(), ecgSource.getGain());
				
				// When the buffer is not ready, success stays false and savingWaveform is reset to
				// null, so the next toggle tries to start again instead of stopping.
				if (savingWaveform.isReady()) {
					acquisitionThread.startSaving(savingWaveform);
					savingActive = true;
					restartNeeded = false;
					success = true;
					
					// Allow buttons to be live once the save buffer has been allocated
					if (finishButton != null) {
						finishButton.setVisibility(View.VISIBLE);
					}
					
					// The header is cleared and stamped with the same CalendarTime that is used
					// for the AT_CREATE message, so both carry one start time.
					patientRecord.clearMeasures();
					patientRecord.setStartStamp(currentTime.getNow());
					patientRecord.sendToDevice(AccessType.AT_CREATE, currentTime, patientRecord.getTechnician());
					
					if (restingOptions.reserved != 0) {
						patientRecord.sendToDevice(AccessType.AT_REQ_CARD_INT, currentTime, patientRecord.getTechnician());
					}
					patientRecord.setExerciseText("Cardiology Suite(a)\0".toCharArray());
					patientRecord.setDeviceModel("QRS Card BT(a)\0".toCharArray());
					patientRecord.setTimeSpanA(5);
					patientRecord.setTimeSpanB(150);
					patientRecord.setReportMode(ProcessType.QRSPROC_RESTING);
					patientRecord.setMainsFrequency(restingConfig.getMainsFilter());
					// Any nonzero artifact filter sets the first flag, and values 2 and 3 each set
					// one more. For example, 2 gives (true, true, false) and 1 gives (true, false,
					// false).
					patientRecord.setModeFlags(restingConfig.getArtifactFilter() != 0, restingConfig.getArtifactFilter() == 2, restingConfig.getArtifactFilter() == 3);
					patientRecord.setExtraFlag(restingConfig.isBaselineFilter());
					
					needsRefresh = false;
					markerPending = false;
					restartNeeded = false;
					statusDirty = false;
				}
			
				if (success == false) {
					savingWaveform = null;
				}
			}
			catch (Exception e) {
				logger.logMemoryError(toString(), 0);
			}
		}
	}

	static int firstPromptRes = app.valnonex.R.string.STR4412;
	static int secondPromptRes = app.valnonex.R.string.STR4414;
	static int thirdPromptRes = app.valnonex.R.string.STR4433;
	static int defaultDurationSeconds = 1800;
	static String[] modeCodes = new String[] {"N", "S", "M", "C"};

	/**
	 * The resource ID is always logged. The string is looked up into a 256-char buffer, cut at the
	 * first NUL and shown only when the status view exists.
	 */
	void showStatusCode(int resourceId) {
		char[] description;

		description = new char[256];
		
		logger.logSystemResource(resourceId);
		if (statusText != null) {
			platformContext.getResourceString(resourceId, description, description.length);		
			String descriptor = new String(description);
			
			int actualLength = descriptor.indexOf(0);
			if (actualLength >= 0) {
				descriptor = descriptor.substring(0, actualLength);
			}					
			setStatusText(descriptor);
		}		
	}

	/**
	 * Each new text restarts the 5-second fade set up in onCreate. The text is logged even when
	 * there is no status view.
	 */
	void setStatusText(String text) {
		if (statusText != null) {
			statusText.setText(text);
			statusText.startAnimation(fadeAnimation);
		}
		logger.logOemMessage(text);
	}

	/**
	 * Views 4 and above wrap to 0. Views 0 to 3 show 1, 3, 6 or 12 leads, so view 2 fills
	 * leads[0..5] and leaves the rest null. A negative view takes the default branch and passes
	 * all nulls.
	 */
	void setView(int view) {
		int displayCount;
		
		Lead[] leads = new Lead[12];
		if (view >= 4) {
			view = 0;
		}
		viewIndex = view;
		
		switch(view) {
			case 0:
				displayCount = 1;
				break;
			case 1:
				displayCount = 3;
				break;
			case 2:
				displayCount = 6;
				break;
			case 3:
				displayCount = 12;
				break;
			default:
				displayCount = 0;
		}
		
		for (int i = 0; i < displayCount; i++) {
			leads[i] = restingConfig.getAcqLead(view, i);
		}
		waveView.configureLeads(view, leads);
	}

	void finishWithResult() {
		setResult(Activity.RESULT_OK, new Intent());
		finish();		
	}
	
	void cancelAndFinish() {
		setResult(Activity.RESULT_CANCELED, new Intent());
		finish();
	}
	
	
	/**
	 * Dispatches on request codes 100 to 104. Each branch either starts the next screen, starts
	 * acquisition or finishes the activity, so exactly one step follows each result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int completionCode, Intent activityLaunch) {
		String name;
		CalendarTime currentTime;
		String study;

		super.onActivityResult(requestCode, completionCode, activityLaunch);

		if (requestCode == 100) {
			if (completionCode == Activity.RESULT_OK) {
				// Both extras default to true when they are missing from the result.
				useDemo = activityLaunch.getBooleanExtra("USE DEMO", true);	
				useStat = activityLaunch.getBooleanExtra("USE STAT", true);			
				// Reloaded after the screen returns OK, so later steps read the stored settings
				// rather than the copy loaded in onCreate.
				restingConfig.loadConfig(platformContext, logger);

				if ((useDemo == true)||(demoRequested == true)) {					// Demo test, generate a demo id and check for lead-off
					RegistryConfig registryConfig = new RegistryConfig(platformContext);
					long newId = registryConfig.getNextDemo();
					// The demo counter is left-padded to five digits and NUL-terminated. For
					// example, 42 becomes "00042", and the stored counter becomes 43 for the next
					// demo. Values longer than five digits are kept unpadded.
					String preamble = "" + newId;

					while (preamble.length() < 5){
						preamble = "0" + preamble;
					}
					String demoId = preamble + '\0';
					registryConfig.setNextDemo(newId + 1);
					
					patientRecord.setMedCode("DEMO\0".toCharArray());
					patientRecord.setNameParts(demoId.toCharArray(), "\0".toCharArray(), "Patient\0".toCharArray());
					startElectrodeCheck();
				}
				else if ((useStat == true)||(statRequested == true)) {				// STAT test, start acquisition directly
					patientRecord.setMedCode("STAT\0".toCharArray());			
					patientRecord.setNameParts("STAT\0".toCharArray(), "\0".toCharArray(), "Patient\0".toCharArray());
					beginAcquisition();
				}					
				else {																// Regular test, check for lead-off and ask demographics
					startElectrodeCheck();
				}
			}
			else {
				logger.logSystemMessage("User cancelled resting configuration");
				cancelAndFinish();
			}
		}
		else if (requestCode == 101) {
			if (completionCode == Activity.RESULT_OK) {
				startDemographics();
			}
			else {
				// A declined electrode check goes back through startConfiguration(false). When
				// isShowConfigWindow is off, that leads straight back to the electrode screen.
				startConfiguration(false);
			}
		}		
		else if (requestCode == 102) {
			// The record stores C-style char arrays, so every string extra is NUL-terminated
			// before it is stored. A missing extra leaves the existing field as it was.
			if (completionCode == Activity.RESULT_OK) {
				currentTime = new CalendarTime();
				patientRecord.setStartStamp(currentTime.getNow());
				name = activityLaunch.getStringExtra("Patient");
				if (name != null)
				{
					name = name + '\0';
					// The whole returned name goes into the first name part, and the other two
					// parts are passed as null.
					patientRecord.setNameParts(name.toCharArray(), null, null);
				}
	
				study = activityLaunch.getStringExtra("Id");
				if (study != null)
				{
					study = study + '\0';
					patientRecord.setMedCode(study.toCharArray());
				}

				study = activityLaunch.getStringExtra("Dob");
				if (study != null)
				{
					// Three digit groups separated by any non-digits
					int index = 0;
					// Groups are read as month, day, year, the order CalendarTime.formatDate shows,
					// so "12/05/1970" gives month 12, day 5 and year 1970. A leading non-digit
					// leaves month at 0 and moves each group one place later. Missing groups stay
					// 0. Day and month are bytes, so values above 127 wrap.
					Date date = new Date();
					date.month = 0;							
					while ((index < study.length())&&(study.charAt(index) >= '0')&&(study.charAt(index) <= '9'))
					{
						date.month = (byte)(date.month * 10 + (study.charAt(index) - '0')); 
						index++;
					}
					while ((index < study.length())&&((study.charAt(index) < '0')||(study.charAt(index) > '9')))
					{
						index++;
					}
					date.day = 0;
					while ((index < study.length())&&(study.charAt(index) >= '0')&&(study.charAt(index) <= '9'))
					{	
						date.day = (byte)(date.day * 10 + (study.charAt(index) - '0'));
						index++;
					}
					while ((index < study.length())&&((study.charAt(index) < '0')||(study.charAt(index) > '9')))
					{
						index++;
					}
					date.year = 0;
					while ((index < study.length())&&(study.charAt(index) >= '0')&&(study.charAt(index) <= '9'))
					{
						date.year = (short)(date.year * 10 + (study.charAt(index) - '0'));
						index++;
					}
					patientRecord.setBirthDate(date);
				}
	
				study = activityLaunch.getStringExtra("Street");
				if (study != null)
				{
					study = study + '\0';
					patientRecord.setStreet(study.toCharArray());
				}

				study = activityLaunch.getStringExtra("City");
				if (study != null)
				{
					study = study + '\0';
					patientRecord.setCity(study.toCharArray());
				}

				study = activityLaunch.getStringExtra("State");
				if (study != null)
				{
					study = study + '\0';
					patientRecord.setStateName(study.toCharArray());
				}

				study = activityLaunch.getStringExtra("Zip");
				if (study != null)
				{
					study = study + '\0';
					patientRecord.setZip(study.toCharArray());
				}
	
				study = activityLaunch.getStringExtra("Phone");
				if (study != null)
				{
					study = study + '\0';
					patientRecord.setPhone(study.toCharArray());
				}
	
				// -1 marks a missing extra. Codes outside 0 to 2 leave the record's sex unchanged,
				// and the race, ambulation, smoking, alcohol, family and pace mappings below
				// follow the same rule.
				int sex = activityLaunch.getIntExtra("Sex", -1);
				if (sex == 0)
				{
					patientRecord.setSex(Sex.SEX_NA);
				}
				else if (sex == 1)
				{
					patientRecord.setSex(Sex.SEX_MALE);
				}
				else if (sex == 2)
				{
					patientRecord.setSex(Sex.SEX_FEMALE);
				}

				study = activityLaunch.getStringExtra("Ht");
				study = study + '\0';
				// Height and weight text is handed to the record's own parsers rather than parsed
				// here.
				patientRecord.parseHeight(study.toCharArray());
	
				study = activityLaunch.getStringExtra("Wt");
				study = study + '\0';
				patientRecord.parseWeight(study.toCharArray());

				int race = activityLaunch.getIntExtra("Race", -1);
				if (race == 0)
				{
					patientRecord.setRace(Race.RACE_NA);
				}
				else if (race == 1)
				{
					patientRecord.setRace(Race.RACE_WHITE);
				}
				else if (race == 2)
				{
					patientRecord.setRace(Race.RACE_BLACK);
				}
				else if (race == 3)
				{
					patientRecord.setRace(Race.RACE_ASIAN);
				}
				else if (race == 4)
				{
					patientRecord.setRace(Race.RACE_HISPANIC);
				}
				else if (race == 5)
				{
					patientRecord.setRace(Race.RACE_OTHER);
				}
				else if (race == 6)
				{
					patientRecord.setRace(Race.RACE_AMER_INDIAN);
				}

				int ambulatory = activityLaunch.getIntExtra("Amb", -1);
				if (ambulatory == 0)
				{
					patientRecord.setAmbulation(AmbiguityState.AMB_NA);
				}
				else if (ambulatory == 1)
				{
					patientRecord.setAmbulation(AmbiguityState.AMB_NO);
				}
				else if (ambulatory == 2)
				{
					patientRecord.setAmbulation(AmbiguityState.AMB_YES);
				}

				study = activityLaunch.getStringExtra("Ind");
				if (study != null)
				{
					study = study + '\0';
					patientRecord.setIndication(study.toCharArray());
				}

				study = activityLaunch.getStringExtra("BP");
				if (study != null)
				{
					// Two digit groups packed into one value
					int index = 0;
					long positionA = 0;
					while ((index < study.length())&&(study.charAt(index) >= '0')&&(study.charAt(index) <= '9'))
					{
						positionA = positionA * 10 + study.charAt(index) - '0';
						index++;
					}
					while ((index < study.length())&&((study.charAt(index) < '0')||(study.charAt(index) > '9')))
					{
						index++;
					}
					long positionB = 0;
					while ((index < study.length())&&(study.charAt(index) >= '0')&&(study.charAt(index) <= '9'))
					{	
						positionB = positionB * 10 + study.charAt(index) - '0';
						index++;
					}
					// The first group goes in the upper 16 bits and the second in the lower 16.
					// For example, "120/80" gives 120 × 65536 + 80 = 7864400.
					int vitals = (int)(positionA * 65536L + positionB);
					patientRecord.setBloodPressure(vitals);
				}

				study = activityLaunch.getStringExtra("SpO2");
				if (study != null)
				{						
					// Only leading digits count. "98%" gives 98, and text that starts with a
					// non-digit gives 0.
					long value = 0;
					int index = 0;
					while ((index < study.length())&&(study.charAt(index) >= '0')&&(study.charAt(index) <= '9'))
					{
						value = value * 10  + study.charAt(index) - '0';
						index++;
					}
					patientRecord.setSpo2((int)value);
				}

				study = activityLaunch.getStringExtra("Temp");
				if (study != null)
				{
					// Whole part and one decimal digit, stored in tenths
					int index = 0;
					long value = 0;
					long temp = 0;
					while ((index < study.length())&&(study.charAt(index) >= '0')&&(study.charAt(index) <= '9'))
					{
						value = value * 10 + study.charAt(index) - '0';							
						index++;
					}
					while ((index < study.length())&&((study.charAt(index) < '0')||(study.charAt(index) > '9')))
					{
						index++;
					}
					if ((index < study.length())&&(study.charAt(index) >= '0')&&(study.charAt(index) <= '9'))
					{	
						temp = study.charAt(index) - '0';
					}
					// "98.6" gives 986, "37" gives 370 and "37.25" gives 372, because only the
					// first digit after the separator is used.
					temp = value * 10 + temp;
					patientRecord.setTemperature((int)temp);
				}

				// One variable is reused for the smoking, alcohol, family and pace codes, each
				// read with -1 as the default.
				int med = activityLaunch.getIntExtra("Smoke", -1);
				if (med == 0)
				{
					patientRecord.setSmoking(SmokingStatus.SMOKE_NA);
				}
				else if (med == 1)
				{
					patientRecord.setSmoking(SmokingStatus.SMOKE_NO);
				}
				else if (med == 2)
				{
					patientRecord.setSmoking(SmokingStatus.SMOKE_YES);
				}
				else if (med == 3)
				{
					patientRecord.setSmoking(SmokingStatus.SMOKE_QUITUNK);
				}

				med = activityLaunch.getIntExtra("Alcohol", -1);
				if (med == 0)
				{
					patientRecord.setAlcohol(AlcoholLevel.ALC_NA);
				}
				else if (med == 1)
				{
					patientRecord.setAlcohol(AlcoholLevel.ALC_NO);
				}
				else if (med == 2)
				{
					patientRecord.setAlcohol(AlcoholLevel.ALC_YES);
				}
				else if (med == 3)
				{
					patientRecord.setAlcohol(AlcoholLevel.ALC_MODERATE);
				}

				med = activityLaunch.getIntExtra("Family", -1);
				if (med == 0)
				{
					patientRecord.setFamilyHistory(FamilyState.FAM_NA);
				}
				else if (med == 1)
				{
					patientRecord.setFamilyHistory(FamilyState.FAM_NO);
				}
				else if (med == 2)
				{
					patientRecord.setFamilyHistory(FamilyState.FAM_YES);
				}

				med = activityLaunch.getIntExtra("Pace", -1);
				if (med == 0)
				{
					patientRecord.setPace(PaceType.PACE_NA);
				}
				else if (med == 1)
				{
					patientRecord.setPace(PaceType.PACE_NO);
				}
				else if (med == 2)
				{
					patientRecord.setPace(PaceType.PACE_FIXED);
				}
				else if (med == 3)
				{
					patientRecord.setPace(PaceType.PACE_DEMAND);
				}
				else if (med == 4)
				{
					patientRecord.setPace(PaceType.PACE_OTHER);
				}

				study = activityLaunch.getStringExtra("Attend");
				if (study != null)
				{
					study = study + '\0';
					patientRecord.setAttending(study.toCharArray());
				}

				study = activityLaunch.getStringExtra("Refer");
				if (study != null)
				{
					study = study + '\0';
					patientRecord.setReferringPhysician(study.toCharArray());
				}

				study = activityLaunch.getStringExtra("Clinic");
				if (study != null)
				{
					study = study + '\0';
					patientRecord.setClinic(study.toCharArray());
				}

				study = activityLaunch.getStringExtra("Room");
				if (study != null)
				{
					// The leading digits are accumulated in a char, which is 16-bit unsigned. For
					// example, "12B" gives 12.
					char room = 0;
					int index = 0;
					while ((index < study.length())&&(study.charAt(index) >= '0')&&(study.charAt(index) <= '9'))
					{
						room = (char)(room * 10 + study.charAt(index) - '0');							
						index++;
					}
					patientRecord.setRoom(room);
				}

				study = activityLaunch.getStringExtra("Release");
				if (study != null)
				{						
					// Three digit groups separated by any non-digits
					int index = 0;
					// This is parsed like Dob: month, day, year, with any non-digits between
					// groups. A leading non-digit shifts the groups, and day or month above 127
					// wraps in the byte.
					Date date = new Date();
					date.month = 0;							
					while ((index < study.length())&&(study.charAt(index) >= '0')&&(study.charAt(index) <= '9'))
					{
						date.month = (byte)(date.month * 10 + (study.charAt(index) - '0')); 
						index++;
					}
					while ((index < study.length())&&((study.charAt(index) < '0')||(study.charAt(index) > '9')))
					{
						index++;
					}
					date.day = 0;
					while ((index < study.length())&&(study.charAt(index) >= '0')&&(study.charAt(index) <= '9'))
					{	
						date.day = (byte)(date.day * 10 + (study.charAt(index) - '0'));
						index++;
					}
					while ((index < study.length())&&((study.charAt(index) < '0')||(study.charAt(index) > '9')))
					{
						index++;
					}
					date.year = 0;
					while ((index < study.length())&&(study.charAt(index) >= '0')&&(study.charAt(index) <= '9'))
					{
						date.year = (short)(date.year * 10 + (study.charAt(index) - '0'));
						index++;
					}
					patientRecord.setReleaseDate(date);
				}

				study = activityLaunch.getStringExtra("Meds");
				if (study != null)
				{
					study = study + '\0';
					patientRecord.setMedications(study.toCharArray());
				}

				// A null or empty ID after demographics is replaced with STAT and the demographics
				// screen opens again with that ID filled in. Any other ID goes on to acquisition.
				if ((patientRecord.getMedCode() == null)||(patientRecord.getMedCode()[0] == '\0')) {
					patientRecord.setMedCode("STAT\0".toCharArray());
					startDemographics();					
				}
				else {
					beginAcquisition();
				}
			}
			else {
				logger.logSystemMessage("User cancelled resting demographics");
				cancelAndFinish();
			}
		}
		else if (requestCode == 103) {
			if (completionCode == Activity.RESULT_OK) {
				// Once the first recorder screen returns OK, the second one opens with request
				// code 104.
				Intent examineRecorder2 = new Intent(this, ActivityExamineRecorder2.class);
				startActivityForResult(examineRecorder2, 104);
			}
			else {
				// Declining at the recorder check reopens configuration with configOnly true,
				// which shows the screen whatever isShowConfigWindow returns.
				startConfiguration(true);
			}
		}
		else if (requestCode == 104) {
			if (completionCode == Activity.RESULT_OK) {
				// A returned address is stored NUL-terminated and saved to the configuration
				// before acquisition, so beginAcquisition reads it through getActiveAddress.
				if (activityLaunch != null) {
					String address = activityLaunch.getStringExtra("ADDRESS");

					if (restingConfig != null) {
						if (address != null) {
							restingConfig.setActiveAddress((address + '\0').toCharArray());
							restingConfig.saveConfig(platformContext, logger);
						}
					}
					beginAcquisition();
					return;
				}
			}
			else {
				logger.logOemMessage("Examine Recorder2 Cancelled.");
			}
			// Reached on cancel, or on RESULT_OK without data. Configuration is forced open so
			// another recorder can be chosen.
			startConfiguration(true);
		}
	}
	
	@Override
	public void onBackPressed() {
		if (acquisitionDone) {			
			finishWithResult();
		}
		else {
			cancelAndFinish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent restingAcquisition;
		
		super.onCreate(savedInstanceState);
		
		// The platform adapter and logger are created first because every later step, including
		// the failure paths, logs through them.
		platformContext = new PlatformAdapter(this);
		logger = new CardiologyLogger(platformContext);
		logger.logOutgoingService2("RestingAcquisition");
		
		try {
			restingConfig = new RestingConfig();
			boolean success = restingConfig.loadConfig(platformContext, logger);
			
			// Without a readable configuration, nothing later can run, so the activity ends with
			// RESULT_CANCELED.
			if (success == false) {
				logger.logSystemError("Could not read resting configuration");
				cancelAndFinish();
				return;
			}
			restingOptions = new PermissionFlags();
			restingAcquisition = getIntent();
			if (restingAcquisition != null)  {
				// Android requires window features to be requested before setContentView, which is
				// called further down.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

				restingOptions.level = restingAcquisition.getIntExtra("PERMISSION", 0);
				boolean flag = restingAcquisition.getBooleanExtra("CARD_INTERP", false);
				if (flag) {
					restingOptions.reserved = 1;
				}
				else {
					restingOptions.reserved = 0;
				}
				// Both request flags default to true when the launching intent omits them.
				demoRequested = restingAcquisition.getBooleanExtra("DEMO REQUEST", true);
				statRequested = restingAcquisition.getBooleanExtra("STAT REQUEST", true);
				
				userName = getIntent().getCharArrayExtra("USER");	
				if (userName == null) {
					userName = "UNK\0".toCharArray();
				}
				
				// In a FrameLayout, later children draw over earlier ones, so the wave view is
				// added first and the button bar, status line and toolbar lie over it.
				FrameLayout layoutBase = new FrameLayout(this);
				DisplayMetrics displayMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				waveView = new EcgSurfaceView(platformContext, displayMetrics.xdpi, displayMetrics.ydpi, logger);
				
				LinearLayout layoutLeft = new LinearLayout(this);
				layoutLeft.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				layoutLeft.setOrientation(LinearLayout.HORIZONTAL);
				saveButton = new ImageButton(this);
				Drawable myIcon = getResources().getDrawable(app.valnonex.R.drawable.save_strip);				
				saveButton.setImageDrawable(myIcon);
				// An alpha of 45 out of 255 keeps the control backgrounds mostly transparent over
				// the trace. The spinners below use the same value.
				saveButton.getBackground().setAlpha(45);
				
				countdownText = new TextView(this);
				countdownText.setText("...");
				countdownText.setTextSize(48);
				countdownText.setTypeface(Typeface.DEFAULT_BOLD);				
				countdownText.setWidth(300);
				countdownText.setGravity(Gravity.CENTER_HORIZONTAL);
				countdownText.setTextColor(Color.RED);
				
				finishButton = new ImageButton(this);
				myIcon = getResources().getDrawable(app.valnonex.R.drawable.finish_test);				
				finishButton.setImageDrawable(myIcon);
				finishButton.getBackground().setAlpha(45);

				layoutLeft.addView(saveButton);
				layoutLeft.addView(countdownText);
				layoutLeft.addView(finishButton);
				
				LinearLayout layoutLowerMiddle = new LinearLayout(this);
				layoutLowerMiddle.setGravity(Gravity.CENTER);
				layoutLowerMiddle.setOrientation(LinearLayout.HORIZONTAL);
					
				statusText = new TextView(this);
				statusText.setText("");
				statusText.setTextSize(24);
				statusText.setTextColor(Color.DKGRAY);

				// Fades from fully opaque to fully transparent over 5000 ms. setStatusText
				// restarts it for each new message.
				fadeAnimation = new AlphaAnimation(1.0f, 0.0f);
				fadeAnimation.setDuration(5000);
		        fadeAnimation.setAnimationListener(fadeListener);

				layoutLowerMiddle.addView(statusText);

				LinearLayout layoutLower = new LinearLayout(this);
				layoutLower.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				layoutLower.setOrientation(LinearLayout.HORIZONTAL);
				viewButton = new ImageButton(this);
				viewIndex = 1;
				myIcon = getResources().getDrawable(app.valnonex.R.drawable.acqview);				
				viewButton.setImageDrawable(myIcon);
				viewButton.getBackground().setAlpha(45);
				
				gainSpinner = new Spinner(this);
				List testList = Arrays.asList(this.getResources().getStringArray(app.valnonex.R.array.enum_gain));
				ArrayAdapter adapter2 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, testList);
				adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				gainSpinner.setAdapter(adapter2);
				gainSpinner.getBackground().setAlpha(45);
				gainSpinner.setOnItemSelectedListener(gainSelectListener);
				
				speedSpinner = new Spinner(this);
				List testList2 = Arrays.asList(this.getResources().getStringArray(app.valnonex.R.array.enum_speed));
				ArrayAdapter adapter3 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, testList2);
				adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);				
				speedSpinner.setAdapter(adapter3);
				speedSpinner.getBackground().setAlpha(45);
				speedSpinner.setOnItemSelectedListener(speedSelectListener);

				infoText = new TextView(this);
				infoText.setText("...");
				infoText.setTextSize(18);
				infoText.setTextColor(Color.BLACK);
				infoText.setMaxLines(1);
								
				layoutLower.addView(viewButton);
				layoutLower.addView(gainSpinner);
				layoutLower.addView(speedSpinner);
				layoutLower.addView(infoText);

				layoutBase.addView(waveView);
				layoutBase.addView(layoutLeft);
				layoutBase.addView(layoutLowerMiddle);
				// The bottom bar with the gain and speed spinners is added only when
				// isAcqShowToolbar is set. The spinners exist either way, so beginAcquisition can
				// still set their selection.
				if (restingConfig.isAcqShowToolbar()) {
					layoutBase.addView(layoutLower);
				}
				setContentView(layoutBase);

				finishButton.setOnClickListener(finishClickListener);
				// Both buttons start hidden. beginAcquisition and a successful toggleSaving make
				// the finish button visible.
				finishButton.setVisibility(View.INVISIBLE);
					
				saveButton.setOnClickListener(saveClickListener);
				saveButton.setVisibility(View.INVISIBLE);
					
				viewButton.setOnClickListener(viewClickListener);

				// Created before startConfiguration runs, since every path of the chain writes
				// into it.
				patientRecord = new EcgReport();
			
				acquisitionThread = null;
				ecgSource = null;
				savingWaveform = null;
				reportWriter = null;
					
				lastConfigFlag = false;
				writingRecord = false;
				markerUpdating = false;
				acquisitionDone = false;		
				needsRefresh = false;
				markerPending = false;
				restartNeeded = false;
				statusDirty = false;
				
				paused = false;
				savingActive = false;
				dataReady = false;
				alarmActive = false;
				useDemo = false;
				useStat = false;
				
				// The chain is started last, after every field it reads has been set.
				startConfiguration(false);
			}
			else {
				logger.logOemError(toString(), 0, "Intent NULL");
				cancelAndFinish();			
			}
		}
		catch (Exception e) {
			logger.logExceptionMessage("RestingAcquisition");
			cancelAndFinish();
		}
	}

  
	/**
	 * The thread, which was given reportWriter, is aborted before the reader is disconnected.
	 * Setting both to null keeps a repeated call from running either step twice.
	 */
	@Override
	protected void onDestroy() {
		if (acquisitionThread != null) {
			acquisitionThread.abort();
			acquisitionThread = null;
		}
		if (reportWriter!= null) {
			reportWriter.disconnect();
			reportWriter = null;
		}
		logger.logIncomingService("RestingAcquisition");
		super.onDestroy();
	}
}
