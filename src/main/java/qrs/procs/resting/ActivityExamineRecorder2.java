/*
 * Runs Bluetooth discovery for recorder setup and reports the outcome on screen. onCreate looks up
 * the views, attaches the OK and Cancel listeners, creates the BluetoothHelper and starts
 * discovery; startDiscovery hides both buttons, resets the recorder count and passes the discovery
 * handler to the helper. A result for BluetoothHelper.REQUEST_CODE restarts discovery, showRetry
 * brings the buttons back with OK reading Retry, and onDestroy unregisters the helper.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.core.PlatformAdapter;
import bluetooth.discovery.BluetoothHelper;
import app.valnonex.R;
import utility.Logger.CardiologyLogger;

/*
	Bluetooth discovery during ECG recorder configuration.
 */

public class ActivityExamineRecorder2 extends Activity {
	//
	//	Global Data
	//
	PlatformAdapter	context;
	CardiologyLogger	logger = null;
	BluetoothHelper	bluetooth = null;
	TextView	messageView = null;
	RadioGroup	radioGroup = null;
	Button	okButton;
	Button	cancelButton;
	RadioButton[]	radioButtons = new RadioButton[8];
	/**
	 * Reset to 0 by every startDiscovery call, so each discovery run counts from zero.
	 */
	int		recorderCount;
	//
	//	Class Definitions
	//
	private View.OnClickListener okListener = new ExamineOkListener(this);
	private View.OnClickListener cancelListener = new ExamineCancelListener2(this);
	//
	//	Discovery Handler
	//
	Handler	handler = new ExamineDiscoveryHandler(this);
	//
	//	Methods
	//
	private String capitalize(String s) {
		// Capitalize first letter
		//
		String result = null;
		// Null or empty input gives "", a string already starting with an upper-case letter comes
		// back unchanged, and otherwise only the first character is raised, so "abc x" becomes
		// "Abc x".
		if (s == null || s.length() == 0) {
			result = "";
			}
		else {
			char	first;
			first = s.charAt(0);
			if (Character.isUpperCase(first)) {
				result = s;
				}
			else {
				result = Character.toUpperCase(first) + s.substring(1);
				}
			}
		return result;
		}
	void	startDiscovery() {
		// Start Bluetooth discovery and report status
		//
		final int status;
		final String deviceName;
		final String logMessage;
		boolean error = true;
		//
		okButton.setVisibility(View.INVISIBLE);	// Hide "Ok"
		cancelButton.setVisibility(View.INVISIBLE);	// Hide "Cancel"
		//
		recorderCount = 0;
		status = bluetooth.requestDiscovery(this, handler);
		deviceName = getDeviceName();
		// Only STATUS_REQUESTED, STATUS_ALREADY_STARTED and STATUS_ENABLE_REQUESTED count as
		// success; no radio, a failed start and any other status are errors.
		if (status == BluetoothHelper.STATUS_REQUESTED) {
			logMessage = "Bluetooth discovery requested for " + deviceName;
			error = false;
			}
		else if (status == BluetoothHelper.STATUS_NO_RADIO) {
			logMessage = deviceName + 
				" does not contain a Bluetooth radio. Press Cancel to end ECG recorder configuration.";
			}
		else if (status == BluetoothHelper.STATUS_ALREADY_STARTED) {
			logMessage = deviceName + 
				" Bluetooth already discovery started.";
			error = false;
			}
		else if (status == BluetoothHelper.STATUS_ENABLE_REQUESTED) {
			logMessage = "Requesting " + deviceName + " to Enable Bluetooth";
			error = false;
			}
		else if (status == BluetoothHelper.STATUS_START_FAILED) {
			logMessage = "Could not start " + deviceName + 
				" Bluetooth discovery";
			}
		else {
			logMessage = deviceName + 
				" does not follow expected Bluetooth protocol.";
			}
		// On success both buttons stay hidden while discovery runs; on error only Cancel is made
		// visible again, and the message goes to the error log as well as the screen.
		if (!error) {
			logger.logSystemMessage(logMessage);
			messageView.setText(logMessage);
			}
		else {
			cancelButton.setVisibility(View.VISIBLE);
			logger.logSystemError(logMessage);
			messageView.setText(logMessage);
			}
		return;
		}
	//
	public String getDeviceName() {
		// Get device name
		//
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
	  // When the model already begins with the manufacturer text, only the model is used so the
	  // maker is not named twice; otherwise manufacturer "abc" and model "X1" give "Abc X1". The
	  // test is case-sensitive and the model is not capitalized in the second form.
	  if (model.startsWith(manufacturer)) {
	  	return capitalize(model);
	  	}
	  else {
	  	return capitalize(manufacturer) + " " + model;
	  	}
		}	// End Method Definition
	//
	// Retry Establish Bluetooth discovery
	//
	void	showRetry() {
		cancelButton.setVisibility(View.VISIBLE);
		okButton.setText("Retry");
		okButton.setVisibility(View.VISIBLE);
		return;
		}
	//
	//	Activity Methods
	//
	@Override
	protected void onActivityResult(int request, int response, Intent data) {
		// Activity result handler
		super.onActivityResult(request, response, data);
		// The response code is not checked, so any answer to this request, including a cancelled
		// one, restarts discovery and reports whatever status the helper returns next.
		if (request == BluetoothHelper.REQUEST_CODE) {
			//
			// Restart discovery
			//
			startDiscovery();
			}
		return;
		}
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		context = new PlatformAdapter(this);
		logger = new CardiologyLogger(context);
		logger.logOutgoingService2("ExamineRecorder2");
		//
		setContentView(R.layout.examine_recorder2);
		messageView = (TextView) findViewById(R.id.message);
		okButton = (Button) findViewById(R.id.ok);
		cancelButton = (Button) findViewById(R.id.cancel);
		radioGroup = (RadioGroup) findViewById(R.id.rg);
		if (messageView == null || okButton == null || 
			cancelButton == null || radioGroup == null) {
			logger.logOemMessage("Invalid ExamineRecorder2 Layout");
			final Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
			}
		okButton.setOnClickListener(okListener);
		cancelButton.setOnClickListener(cancelListener);
		// Created after the listeners are attached and before startDiscovery, which uses the
		// helper along with both buttons and the message view.
		bluetooth = new BluetoothHelper(context);
		startDiscovery();
		return;
		}
	@Override
	protected void onDestroy() {
		// Cleanup activity and remove bluetooth listener
		if (bluetooth != null) {
			bluetooth.unregister(this);
			}
		logger.logIncomingService("ExamineRecorder2");
		super.onDestroy();
		return;
		}
	}
