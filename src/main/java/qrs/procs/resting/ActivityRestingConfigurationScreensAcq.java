/*
 * Editor for the acquisition settings. onCreate loads a RestingConfig into the params field and
 * maps each stored value to a spinner position or checkbox state, falling back to a fixed position
 * for unknown values. It then attaches the leads, OK and Cancel listeners. A child result with
 * request code 102 and RESULT_OK carries a view code and an array of lead codes; these are
 * converted to Lead constants, written into params and saved at once.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.core.PlatformAdapter;
import qrs.ecg.Lead;
import app.valnonex.R;
import utility.Logger.CardiologyLogger;

/**
 * Editor for the Acq (acquisition) settings. It loads the stored configuration into the spinners
 * and the checkbox, and stores lead choices returned by the lead picker.
 */
public class ActivityRestingConfigurationScreensAcq extends Activity
{
	/**
	 * Package-private fields, set in onCreate.
	 */
	CardiologyLogger logger;
	PlatformAdapter helper;
	
	/**
	 * This field holds the configuration across calls; it is null until onCreate, which is why
	 * onActivityResult checks it.
	 */
	RestingConfig params;
	
	private View.OnClickListener adjustLeadsListener = new AcqLeadsClickListener(this);
	private View.OnClickListener okListener = new AcqOkClickListener(this);
	private View.OnClickListener cancelListener = new AcqCancelClickListener(this);


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// See which child activity is calling us back.
		super.onActivityResult(requestCode, resultCode, data);
	    
		switch (requestCode) 
		{
			case 102:
		// The result needs RESULT_OK, a non-null Intent and loaded params; otherwise nothing is
		// stored.
		if ((resultCode == RESULT_OK) && (data != null) && (params != null))
		{
			// If VIEW is absent, the view code defaults to 0, which means one lead position.
			int v = data.getIntExtra("VIEW", 0);
			int[] reply = data.getIntArrayExtra("LEADS");
			// The view code gives the number of lead positions: 0, 1, 2 and 3 give 1, 3, 6 and 12.
			// Any other code leaves 0, and nothing is written or saved.
			int count2 = 0;
			if (v == 0)
			{
				count2 = 1;
			}
			else if (v == 1)
			{
				count2 = 3;
			}
			else if (v == 2)
			{
				count2 = 6;
			}
			else if (v == 3)
			{
				count2 = 12;
			}
			
			if (count2 > 0)
			{
				for (int i = 0; i<count2; i++)
				{
					Lead lead;
					// Codes 0 to 11 map in order to I, II, III, aVR, aVL, aVF and V1 to V6, e.g. 7
					// gives V2.
					if (reply[i] == 0)
					{
						lead = Lead.LEAD_I;
					}
					else if (reply[i] == 1)
					{
						lead = Lead.LEAD_II;
					}
					else if (reply[i] == 2)
					{
						lead = Lead.LEAD_III;
					}
					else if (reply[i] == 3)
					{
						lead = Lead.LEAD_aVR;
					}
					else if (reply[i] == 4)
					{
						lead = Lead.LEAD_aVL;
					}
					else if (reply[i] == 5)
					{
						lead = Lead.LEAD_aVF;
					}
					else if (reply[i] == 6)
					{
						lead = Lead.LEAD_V1;
					}
					else if (reply[i] == 7)
					{
						lead = Lead.LEAD_V2;
					}
					else if (reply[i] == 8)
					{
						lead = Lead.LEAD_V3;
					}
					else if (reply[i] == 9)
					{
						lead = Lead.LEAD_V4;
					}
					else if (reply[i] == 10)
					{
						lead = Lead.LEAD_V5;
					}
					else if (reply[i] == 11)
					{
						lead = Lead.LEAD_V6;
					}
					else
					{
						break;
					}
					params.setAcqLead(v, i, lead);
				}
				
				// The save happens once, after all positions are set.
				params.saveConfig(helper, logger);
			}
		}
		break;
		}
	}
	
	
	/*************************************************************************************************/
	/** Called when the activity is first created. */
	/*************************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// The logger is built from the helper, so the helper is created first.
		helper = new PlatformAdapter(this);
		logger = new CardiologyLogger(helper);
		logger.logOutgoingService2("RestingConfigurationScreensAcq");			
		
		// Set the view layout resource to use
		setContentView(R.layout.cfgrestscreensacq);

		try
		{
			params = new RestingConfig();
			// On a failed load the editor closes. The rest of setup sits in the else branch
			// because finish() does not stop this method from running on.
			if (params.loadConfig(helper, logger) == false)
			{
				// Error
				logger.logOemError("RestingConfigurationScreensAcq", 10, "Read Param");
				finish();
			}
			else
			{
				// Gain
				Spinner spinner = (Spinner)findViewById(R.id.acqgain2);
			
				if(spinner != null) 
				{
					// Gains 5, 10, 20 and 50 select positions 0 to 3. Any other gain selects
					// position 1, the same as 10; e.g. 20 selects 2.
					if (params.getAcqGain() == 5)
					{
						spinner.setSelection(0);
					}
					else if (params.getAcqGain() == 10)
					{
						spinner.setSelection(1);
					}
					else if (params.getAcqGain() == 20)
					{
						spinner.setSelection(2);
					}
					else if (params.getAcqGain() == 50)
					{
						spinner.setSelection(3);
					}
					else
					{
						spinner.setSelection(1);
					}
				}
				else
				{
					logger.logOemError("RestingConfigurationScreensAcq", 1, "Invalid layout");
				}
			
			
				// Speed
				spinner = (Spinner)findViewById(R.id.acqspeed2);
			
				if(spinner != null) 
				{
					// Speeds 1, 2, 5, 10, 25, 50 and 100 select positions 0 to 6. Any other value
					// selects position 1, the same as 2.
					if (params.getAcqSpeed() == 1)
					{
						spinner.setSelection(0);
					}
					else if (params.getAcqSpeed() == 2)
					{
						spinner.setSelection(1);
					}
					else if (params.getAcqSpeed() == 5)
					{
						spinner.setSelection(2);
					}
					else if (params.getAcqSpeed() == 10)
					{
						spinner.setSelection(3);
					}
					else if (params.getAcqSpeed() == 25)
					{
						spinner.setSelection(4);
					}
					else if (params.getAcqSpeed() == 50)
					{
						spinner.setSelection(5);
					}
					else if (params.getAcqSpeed() == 100)
					{
						spinner.setSelection(6);
					}
					else
					{
						spinner.setSelection(1);
					}
				}
				else
				{
					logger.logOemError("RestingConfigurationScreensAcq", 2, "Invalid layout");
				}
			
			
				// View
				spinner = (Spinner)findViewById(R.id.acqview2);
			
				if(spinner != null) 
				{
					// View codes 0 to 3 select the same position. Any other code selects 3, the
					// 12-lead entry.
					if (params.getAcqView() == 0)
					{
						spinner.setSelection(0);
					}
					else if (params.getAcqView() == 1)
					{
						spinner.setSelection(1);
					}
					else if (params.getAcqView() == 2)
					{
						spinner.setSelection(2);
					}
					else if (params.getAcqView() == 3)
					{
						spinner.setSelection(3);
					}
					else
					{
						spinner.setSelection(3);
					}
				}
				else
				{
					logger.logOemError("RestingConfigurationScreensAcq", 2, "Invalid layout");
				}
			
			
				// Leads button
				Button button = (Button)findViewById(R.id.acqadjld);
				// Unlike the spinners and the checkbox, a missing button is not logged.
				if(button != null) 
				{
		  			button.setOnClickListener(adjustLeadsListener);
				}
			
			
			
				// Show toolbar
				CheckBox checkbox = (CheckBox)findViewById(R.id.acqshowtoolbar2);
			
				if(checkbox != null) 
				{
					// The checkbox starts from the stored toolbar flag.
					checkbox.setChecked(params.isAcqShowToolbar());
				}
				else
				{
					logger.logOemError("RestingConfigurationScreensAcq", 2, "Invalid layout");
				}
			
			
			
			

				// cancel button
				button = (Button)findViewById(R.id.cancel);
				if(button != null) 
				{
		  			button.setOnClickListener(cancelListener);
				}
			
			
				// ok button
				button = (Button)findViewById(R.id.ok);
				if(button != null) 
				{
		  			button.setOnClickListener(okListener);
				}
			}
		}
		catch(Exception e)
		{
			// Error
			logger.logExceptionMessage("RestingConfigurationScreensAcq");
			finish();
		}
	}

	/*************************************************************************************************/
	/** The final call you receive before your activity is destroyed. */
	/*************************************************************************************************/
	@Override
	protected void onDestroy() 
	{
		// Paired with the logOutgoingService2 call in onCreate, using the same tag.
		logger.logIncomingService("RestingConfigurationScreensAcq");			
		super.onDestroy();
	}
}
