/*
 * Collects a new test for a patient. onCreate pre-fills last name, first name and patient id from
 * UserPrefs, creates an empty EcgReport and attaches click listeners to whichever measurement and
 * save buttons the layout provides. Acquisition activities return through onActivityResult, which
 * dispatches on request codes 100 to 104 (ECG, SpO2, temperature, weight, blood pressure). Each
 * successful result is written into the shared report, and the matching button label is updated to
 * show the value. Cancelled results and results without data are only logged. The listeners
 * receive this activity and work with its package-visible report, edit fields and prefs.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import app.core.PlatformAdapter;
import qrs.ecg.Channel;
import qrs.report.EcgReport;
import utility.Logger.CardiologyLogger;

public class ActivityTabNew extends Activity
{
	// Member fields
	private      Activity activity;
	/**
	 * Supplies the stored demographics shown in the edit boxes when the screen opens.
	 */
	UserPrefs    patientInfo;
	/**
	 * Accumulates every measurement returned by the acquisition screens until the save listener
	 * uses it.
	 */
	EcgReport    report;
	private Button ecgButton, temperatureButton, spo2Button, weightButton, bpButton, saveButton;
	// ID demographics
	EditText lastNameEdit, firstNameEdit, pidEdit;
	CardiologyLogger logger;
	
	/**
	 * Each listener is built with this activity so it can reach the report, the logger and the
	 * fields.
	 */
	private View.OnClickListener spo2Listener = new SpO2ButtonListener(this);
	private View.OnClickListener temperatureListener = new TemperatureButtonListener(this);
	private View.OnClickListener weightListener = new WeightButtonListener(this);
	private View.OnClickListener bpListener = new BloodPressureButtonListener(this);
	private View.OnClickListener saveListener = new SaveTestClickListener(this);

	/******************************************************************************
	 * Receives measurement results from the acquisition activities.
	 * @param requestCode - int
	 * @param resultCode - int
	 * @param data - Intent
	 *****************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes map to measurements: 100 ECG, 101 SpO2, 102 temperature, 103 weight, 104
		// blood pressure. Any other code is ignored.
		if (requestCode == 100)
		{
			logger.logIncomingService("ACQUIRE ECG");
			// A RESULT_OK with null data falls through to the final branch and is logged as "data
			// null".
			if (resultCode == Activity.RESULT_OK && data != null) 
			{
				logger.logSystemMessage("ECG Collected");
				// If ChannelLength is missing it is 0, the copy loop does nothing and the label
				// shows 0 s.
				int channelLength = data.getIntExtra("ChannelLength", 0);
				// Every Chan array must hold at least channelLength entries, because the loop
				// indexes all eight up to that bound.
				int [] c0 = data.getIntArrayExtra("Chan0");
				int [] c1 = data.getIntArrayExtra("Chan1");
				int [] c2 = data.getIntArrayExtra("Chan2");
				int [] c3 = data.getIntArrayExtra("Chan3");
				int [] c4 = data.getIntArrayExtra("Chan4");
				int [] c5 = data.getIntArrayExtra("Chan5");
				int [] c6 = data.getIntArrayExtra("Chan6");
				int [] c7 = data.getIntArrayExtra("Chan7");
				// The rhythm must be initialized before its channel arrays are filled. Chan0 to
				// Chan7 follow the order of the channels table: I, II, then V1 to V6.
				report.initRhythm(8, channels, channelLength, 240, channelLength);
				for (int i=0; i<channelLength; i++)
				{
					// Each int sample is narrowed to short, so only its low 16 bits are kept.
					report.getRhythm().getSamples(Channel.CHAN_I)[i] = (short)c0[i];
					report.getRhythm().getSamples(Channel.CHAN_II)[i] = (short)c1[i];
					report.getRhythm().getSamples(Channel.CHAN_V1)[i] = (short)c2[i];
					report.getRhythm().getSamples(Channel.CHAN_V2)[i] = (short)c3[i];
					report.getRhythm().getSamples(Channel.CHAN_V3)[i] = (short)c4[i];
					report.getRhythm().getSamples(Channel.CHAN_V4)[i] = (short)c5[i];
					report.getRhythm().getSamples(Channel.CHAN_V5)[i] = (short)c6[i];
					report.getRhythm().getSamples(Channel.CHAN_V6)[i] = (short)c7[i];
				}
				// Duration is read as an int and defaults to 0 when absent.
				report.setElapsedMillis(data.getIntExtra("Duration", 0));
				// The Device, DeviceSN and DeviceRev extras must be present, since toCharArray is
				// called on each.
				report.setDeviceModel(data.getStringExtra("Device").toCharArray());
				report.setDeviceSerial(data.getStringExtra("DeviceSN").toCharArray());
				report.setDeviceFirmware(data.getStringExtra("DeviceRev").toCharArray());
				// These five extras are stored under different report setters: DeviceBtAvg,
				// DeviceBtMin and DeviceBtMax go to the RR, QT and PR intervals, and the two
				// frequency extras go to time spans A and B.
				report.setRrInterval(data.getIntExtra("DeviceBtAvg", 0));
				report.setQtInterval(data.getIntExtra("DeviceBtMin", 0));
				report.setPrInterval(data.getIntExtra("DeviceBtMax", 0));
				report.setTimeSpanA(data.getIntExtra("DeviceLowFreq", 0));
				report.setTimeSpanB(data.getIntExtra("DeviceHighFreq", 0));
				// The label divides by the same 240 passed to initRhythm. For example, 2400
				// samples show "ECG (10 s)".
				if (ecgButton != null)
					ecgButton.setText("ECG (" + Integer.toString(channelLength / 240) + " s)");
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				logger.logSystemError("ECG Cancelled");
			}
			else
			{
				logger.logSystemError("data null");
			}
		}
		else if (requestCode == 101)
		{
			logger.logIncomingService("ACQUIRE SPO2");
			if (resultCode == Activity.RESULT_OK && data != null) 
			{
				logger.logSystemMessage("SpO2 Collected");
				// A zero or missing count is treated as a failed acquisition and shown to the
				// user.
				int sampleCount = data.getIntExtra("SPO2", 0);
				if (sampleCount > 0)
				{
					spo2Button.setText("SpO2 (" + Integer.toString(sampleCount) + ")");
					report.setSpo2(sampleCount);
				}
				else
				{
					logger.showMessageOk2(this, "Failed acquire SpO2");
				}
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				logger.logSystemError("SpO2 Cancelled");
			}
			else
			{
				logger.logSystemError("data null");
			}
		}
		else if (requestCode == 102)
		{
			logger.logIncomingService("ACQUIRE TEMPERATURE");
			if (resultCode == Activity.RESULT_OK && data != null) 
			{
				logger.logSystemMessage("Temperature Collected");
				int sampleValue = data.getIntExtra("Value", 0);
				if (sampleValue > 0)
				{
					// The value is in tenths. For example, 372 gives 37 and 2, displayed as "Temp
					// (37.2)".
					temperatureButton.setText("Temp (" + Integer.toString(sampleValue / 10) + "." + Integer.toString(sampleValue % 10) + ")");
					report.setTemperature(sampleValue);
					Toast.makeText(getApplicationContext(), "New Temperature " + Integer.toString(sampleValue / 10) + "." + Integer.toString(sampleValue % 10), Toast.LENGTH_SHORT).show();
				}
				else
				{
					logger.showMessageOk2(this, "Failed acquire Temperature");
				}
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				logger.logSystemError("Temperature Cancelled");
			}
			else
			{
				logger.logSystemError("data null");
			}
		}
		else if (requestCode == 103)
		{
			logger.logIncomingService("ACQUIRE WEIGHT");
			if (resultCode == Activity.RESULT_OK && data != null) 
			{
				logger.logSystemMessage("Weight Collected");
				int sampleValue = data.getIntExtra("Value", 0);
				if (sampleValue > 0)
				{
					// The value is in hundredths, but only one decimal digit is shown. For
					// example, 7256 gives 72 and (56/10)=5, displayed as "72.5".
					weightButton.setText("Weight (" + Integer.toString(sampleValue / 100) + "." + Integer.toString((sampleValue % 100) / 10) + ")");
					report.setWeight(sampleValue);
					Toast.makeText(getApplicationContext(), "New weight " + Integer.toString(sampleValue / 100) + "." + Integer.toString((sampleValue % 100) / 10), Toast.LENGTH_SHORT).show();
				}
				else
				{
					logger.showMessageOk2(this, "Failed acquire Weight");
				}
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				logger.logSystemError("Weight Cancelled");
			}
			else
			{
				logger.logSystemError("data null");
			}
		}
		else if (requestCode == 104)
		{
			logger.logIncomingService("ACQUIRE BP");
			if (resultCode == Activity.RESULT_OK && data != null) 
			{
				logger.logSystemMessage("BP Collected");
				int sampleValue = data.getIntExtra("Value", 0);
				if (sampleValue > 0)
				{
					// Two readings are packed in one int: the upper part is value/65536 and the
					// lower is value%65536. For example, 120*65536+80 = 7864400 displays as "120 /
					// 80".
					bpButton.setText("BP (" + Integer.toString(sampleValue / 65536) + " / " + Integer.toString(sampleValue % 65536) + ")");
					report.setBloodPressure(sampleValue);
					Toast.makeText(getApplicationContext(), "New blood pressure " + Integer.toString(sampleValue / 65536) + " / " + Integer.toString(sampleValue % 65536), Toast.LENGTH_SHORT).show();
				}
				else
				{
					logger.showMessageOk2(this, "Failed acquire blood pressure");
				}
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				logger.logSystemError("BP Cancelled");
			}
			else
			{
				logger.logSystemError("data null");
			}
		}
	}

	/******************************************************************************
	 * Called when the activity is first created.
	 * @param savedInstanceState - Bundle, saved state
	 *****************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		try
		{
			// The activity field keeps a reference to this instance alongside the listeners.
			activity = this;
			logger = new CardiologyLogger(new PlatformAdapter(this));
			logger.logOutgoingService2("TAB_NEW");
			patientInfo = new UserPrefs(this);
			report = new EcgReport();
			// Set the view
			setContentView(R.layout.tab_new);
			// Find the name edit boxes
			lastNameEdit = (EditText)findViewById(R.id.last);
			// Each view is used only if the layout provides it, so a missing id leaves that
			// control unset instead of failing.
			if (lastNameEdit != null)
				lastNameEdit.setText(patientInfo.getLastName());
			// Find the name edit boxes
			firstNameEdit = (EditText)findViewById(R.id.first);
			if (firstNameEdit != null)
				firstNameEdit.setText(patientInfo.getFirstName());
			// Find the PID edit box
			pidEdit = (EditText)findViewById(R.id.pid);
			if (pidEdit != null)
				pidEdit.setText(patientInfo.getPid());
			temperatureButton = (Button)findViewById(R.id.newtemperature);
			if (temperatureButton != null)
				temperatureButton.setOnClickListener(temperatureListener);
			spo2Button = (Button)findViewById(R.id.newspo2);
			if (spo2Button != null)
				spo2Button.setOnClickListener(spo2Listener);
			weightButton = (Button)findViewById(R.id.newweight);
			if (weightButton != null)
				weightButton.setOnClickListener(weightListener);
			bpButton = (Button)findViewById(R.id.newbp);
			if (bpButton != null)
				bpButton.setOnClickListener(bpListener);
			saveButton = (Button)findViewById(R.id.save);
			if (saveButton != null)
				saveButton.setOnClickListener(saveListener);
		}
		catch (Exception ex)
		{
			// Any failure during setup is printed and logged, and the screen stays open with
			// whatever controls were already wired.
			ex.printStackTrace();
			if (logger != null)
				logger.logExceptionMessage(this.toString());
		}
	}

	/******************************************************************************
	 * Called to completely destroy the activity
	 *****************************************************************************/
	@Override
	protected void onDestroy()
	{
		// The logger must exist here, which holds only if onCreate got past creating it.
		logger.logIncomingService("TAB_NEW") ;
		super.onDestroy(); 
	}
	
	/**
	 * The order matches the Chan0 to Chan7 extras, and the length of 8 matches the channel count
	 * passed to initRhythm.
	 */
	private static final Channel [] channels = 
		{ Channel.CHAN_I, Channel.CHAN_II, Channel.CHAN_V1, Channel.CHAN_V2, Channel.CHAN_V3, Channel.CHAN_V4, Channel.CHAN_V5, Channel.CHAN_V6};
}
