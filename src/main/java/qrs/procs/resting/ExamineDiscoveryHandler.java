/*
 * Updates a recorder-selection activity from Bluetooth discovery messages, building one radio
 * button per distinct recorder found. Found devices are appended to the activity's radioButtons
 * array and radioGroup while recorderCount counts them; when discovery finishes the count picks
 * the prompt and which buttons appear. Each button's text is the name, two spaces, "Address: " and
 * the address, a format the OK listener splits to return the address, so both must change
 * together.
 */
package qrs.procs.resting;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;

import bluetooth.discovery.BluetoothHelper;

/**
 * Processes events that relate to the Bluetooth discovery process.
 * 
 *
 */
class ExamineDiscoveryHandler extends Handler {
	final ActivityExamineRecorder2 recorder;

	/**
	 * Creates a discovery handler for the indicated recorder.
	 * 
	 * @param recorder
	 *                 the recorder.
	 */
	ExamineDiscoveryHandler(ActivityExamineRecorder2 recorder) {
		super();
		this.recorder = recorder;
	}

	/**
	 * Processes events that relate to the discovery process.
	 * 
	 * @param msg
	 *            the message raised
	 */
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == BluetoothHelper.MSG_DISCOVERY_STARTED) {
			recorder.logger.logSystemMessage("Bluetooth discovery started.");
			recorder.messageView.setText("Bluetooth discovery started.");
		} else if (msg.what == BluetoothHelper.MSG_DISCOVERY_FINISHED) {
			recorder.logger.logSystemMessage("Bluetooth discovery finished.");
			// The activity's Bluetooth helper is told first; then recorderCount chooses the
			// prompt: 0 offers retry, while 1 or more show OK and Cancel with different wording.
			recorder.bluetooth.onDiscoveryFinished(recorder);
			if (recorder.recorderCount == 0) {
				recorder.messageView
						.setText("No ECG Recorders found!  Make sure that the ECG recorder is active.\n"
								+ "Press 'Retry' to repeat discovery.  Press 'Cancel' to end ECG recorder configuration.");
				recorder.showRetry();
			} else if (recorder.recorderCount == 1) {
				recorder.messageView.setText("1 ECG Recorder found!\n"
						+ "Press 'OK' to use device.  Press 'Cancel' to end ECG recorder configuration.");
				recorder.okButton.setVisibility(View.VISIBLE);
				recorder.cancelButton.setVisibility(View.VISIBLE);
			} else {
				recorder.messageView
						.setText("Multiple ECG Recorders found!\n"
								+ "\nSelect the recorder with the serial number of the device connected to the patient"
								+ "\nPress 'OK' to use device.  Press 'Cancel' to end ECG recorder configuration.");
				recorder.okButton.setVisibility(View.VISIBLE);
				recorder.cancelButton.setVisibility(View.VISIBLE);
			}
		} else if (msg.what == BluetoothHelper.MSG_DEVICE_FOUND) {
			Bundle bundle = msg.getData();

			if (bundle != null) {
				String address = bundle.getString("Address");
				String name = bundle.getString("Name");

				if ((address != null) && (name != null)) {
					recorder.logger.logSystemMessage("ECG Device " + name + "  Address: " + address);

					// Only addresses starting with this fixed prefix are listed, and at most
					// eight; further devices are logged but not added.
					if ((recorder.recorderCount < 8) && address.startsWith("64:6E:6C")) {
						String entry = name + "  Address: " + address;
						boolean mismatch = false;

						// An entry that starts with an existing button's text counts as already
						// listed, so repeated found messages for the same device add nothing.
						for (int i = 0; i < recorder.recorderCount; ++i) {
							if (entry.startsWith(recorder.radioButtons[i].getText().toString())) {
								mismatch = true;
								break;
							}
						}

						if (mismatch == false) {
							// Each button's id equals its index, and only the first listed button
							// starts checked, so OK has a selection whenever a recorder is listed.
							recorder.radioButtons[recorder.recorderCount] = new RadioButton(recorder);
							recorder.radioButtons[recorder.recorderCount].setId(recorder.recorderCount);
							recorder.radioButtons[recorder.recorderCount].setText(entry);
							recorder.radioButtons[recorder.recorderCount].setTextColor(Color.BLACK);
							recorder.radioGroup.addView(recorder.radioButtons[recorder.recorderCount]);
							recorder.radioButtons[recorder.recorderCount].setChecked(recorder.recorderCount == 0);
							recorder.recorderCount = recorder.recorderCount + 1;
						}
					}
				} else {
					// A message missing either field is logged and otherwise ignored.
					recorder.logger.logOemMessage("address or name NULL");
				}
			}
		}
	}
}
