/*
 * Shows and edits a record's clinical data as one tab of the tabbed editor. onCreate reads the
 * parent activity's intent and fills the title from "Title" and "Modified", then the fields from
 * "Ind", "BP", "SpO2", "Temp", "Tech" and "WS". A missing intent or view is only logged. The
 * hosting editor later calls saveFields to copy the four editable fields into its result intent,
 * and back presses go to the parent.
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

public class ActivityData extends Activity 
{
	private CardiologyLogger logger;

	// Builds a string from the chars, cut at the first NUL
	private String charsToString(char [] data)
	{
		if (data == null || data.length == 0)
			return "";
		
		String results = new String(data);
		// For {'1','2','\0','x'} this finds index 2 and keeps "12"; with no NUL the whole array is
		// kept.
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
		
		if (intent.getBooleanExtra("Modified", false))
			title.setBackgroundColor(Color.rgb(255, 254, 207));
		else
			title.setBackgroundColor(Color.rgb(255, 255, 255));
		
		return true;
	}

	private boolean populateFields(Intent intent)
	{
		if (intent == null)
			return false;
		
		// Fields are filled in order, and the method returns false at the first missing view,
		// which leaves every later field unset.
		EditText indications = (EditText)findViewById(R.id.INDICATIONS);
		if (indications == null)
			return false;
		indications.setText(charsToString(intent.getCharArrayExtra("Ind")));
		
		EditText bp = (EditText)findViewById(R.id.BP);
		if (bp == null)
			return false;
		bp.setText(intent.getStringExtra("BP"));
		
		EditText spo2 = (EditText)findViewById(R.id.SPO2);
		if (spo2 == null)
			return false;
		spo2.setText(intent.getStringExtra("SpO2"));
		
		EditText tm = (EditText)findViewById(R.id.TEMPERATURE);
		if (tm == null)
			return false;
		tm.setText(intent.getStringExtra("Temp"));
		
		// Tech and WS are shown here but never written back by saveFields.
		TextView techField = (TextView)findViewById(R.id.TECH);
		if (techField == null)
			return false;
		techField.setText(charsToString(intent.getCharArrayExtra("Tech")));
		
		TextView wsField = (TextView)findViewById(R.id.WS);
		if (wsField == null)
			return false;
		wsField.setText(charsToString(intent.getCharArrayExtra("WS")));
	
		return true;
	}

	/**
	 * Called by the hosting editor on exit. "Ind" arrives as a char array but is written as a
	 * String, and a field whose view is missing leaves its key out of the intent.
	 */
	public void saveFields(Intent intent)
	{
		EditText indications = (EditText)findViewById(R.id.INDICATIONS);
		if (indications != null && indications.getText() != null)
			intent.putExtra("Ind", indications.getText().toString());
		
		EditText bp = (EditText)findViewById(R.id.BP);
		if (bp != null && bp.getText() != null)
			intent.putExtra("BP", bp.getText().toString());
		
		EditText spo2 = (EditText)findViewById(R.id.SPO2);
		if (spo2 != null && spo2.getText() != null)
			intent.putExtra("SpO2", spo2.getText().toString());
		
		EditText tm = (EditText)findViewById(R.id.TEMPERATURE);
		if (tm != null && tm.getText() != null)
			intent.putExtra("Temp", tm.getText().toString());
		
		return;
	}

	@Override
	public void onBackPressed() 
	{
		this.getParent().onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		logger = new CardiologyLogger(new PlatformAdapter(this));
		logger.logOutgoingService2("Data");
        setContentView(R.layout.view_edit_dataex);
        // Both steps run even when the first fails, and each failure is logged separately.
        if (!populateTitle(getParent().getIntent()))
        	logger.logOemError(this.toString(), 0, "Invalid Template");
        if (!populateFields(getParent().getIntent()))
        	logger.logOemError(this.toString(), 0, "Invalid Template");
	}
	
    @Override
    protected void onDestroy() 
    {
    	logger.logIncomingService("Data");
        super.onDestroy();
    }
}
