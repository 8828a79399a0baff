/*
 * Shows and edits a record's medication list as one tab of the tabbed editor. onCreate reads the
 * parent activity's intent, sets the title from "Title" and "Modified", and fills one text field
 * from the "Meds" char array, cut at its first NUL. The hosting editor calls saveMedications to
 * put the field's text into its result intent as a String under "Meds". Back presses go to the
 * parent.
 */
package qrs.q1cdlg;

import app.core.PlatformAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import app.valnonex.R;

import utility.Logger.CardiologyLogger;

public class ActivityMedication extends Activity 
{
	private CardiologyLogger logger;

	// Builds a string from the chars, cut at the first NUL
	private String charsToString(char [] data)
	{
		if (data == null || data.length == 0)
			return "";
		
		String results = new String(data);
		// For {'a','s','p','\0','\0'} this finds index 3 and keeps "asp"; an empty or missing
		// array gives "".
		int term = results.indexOf('\0');
		if (term >= 0)
			results = results.substring(0, term);
		return results;
	}
	
	private boolean populateTitle(Intent intent)
	{
		if (intent == null)
			return false;
		
		TextView title = (TextView)findViewById(R.id.title);
		if (title == null)
			return false;
		
		String data = intent.getStringExtra("Title");
		title.setText(data == null ? "***" : data);
		
		// A true "Modified" extra tints the title pale yellow; otherwise it stays white.
		if (intent.getBooleanExtra("Modified", false))
			title.setBackgroundColor(Color.rgb(255, 254, 207));
		else
			title.setBackgroundColor(Color.rgb(255, 255, 255));
		
		return true;
	}

	private boolean populateMedications(Intent intent)
	{
		if (intent == null)
			return false;
		
		EditText medications = (EditText)findViewById(R.id.MEDICATIONS);
		if (medications == null)
			return false;
		medications.setText(charsToString(intent.getCharArrayExtra("Meds")));
		
		return true;
	}

	public void saveMedications(Intent intent)
	{
		// If the field is missing, "Meds" is not written and the result lacks it.
		EditText medications = (EditText)findViewById(R.id.MEDICATIONS);
		if (medications != null && medications.getText() != null)
			intent.putExtra("Meds", medications.getText().toString());
		
		return;
	}

	@Override
	public void onBackPressed() 
	{
		// The parent editor then collects every tab's values and closes.
		this.getParent().onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		logger = new CardiologyLogger(new PlatformAdapter(this));
		logger.logOutgoingService2("Medication");
        setContentView(R.layout.view_edit_medicationex);
        if (!populateTitle(getParent().getIntent()))
        	logger.logOemError(this.toString(), 0, "Invalid Template");
        if (!populateMedications(getParent().getIntent()))
        	logger.logOemError(this.toString(), 0, "Invalid Template");
	}

    @Override
    protected void onDestroy() 
    {
    	logger.logIncomingService("Medication");
        super.onDestroy();
    }
}
