/*
 * Shows and edits a record's history as four spinners in one tab of the tabbed editor. onCreate
 * reads the parent activity's intent and sets the title from "Title" and "Modified". It then
 * selects each spinner from an int position stored under "Smoke", "Alcohol", "Family" or "Pace",
 * defaulting to 0. The hosting editor calls saveSpinners to write the selected positions back
 * under the same keys, so the values round-trip as list indices. Back presses go to the parent.
 */
package qrs.q1cdlg;

import app.core.PlatformAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Spinner;
import android.widget.TextView;

import app.valnonex.R;

import utility.Logger.CardiologyLogger;

public class ActivityHistory extends Activity 
{
	private CardiologyLogger logger;
	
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

	private boolean populateSpinners(Intent intent)
	{
		if (intent == null)
			return false;
		
		// Spinners are set in order, and the method stops at the first missing one, leaving later
		// spinners at their layout default.
		Spinner smoking = (Spinner)findViewById(R.id.SMOKING);
		if (smoking == null)
			return false;
		smoking.setSelection(intent.getIntExtra("Smoke", 0));
		
		Spinner alcohol = (Spinner)findViewById(R.id.ALCOHOL);
		if (alcohol == null)
			return false;
		alcohol.setSelection(intent.getIntExtra("Alcohol", 0));
		
		Spinner family = (Spinner)findViewById(R.id.FAMILY);
		if (family == null)
			return false;
		family.setSelection(intent.getIntExtra("Family", 0));
		
		Spinner pacemaker = (Spinner)findViewById(R.id.PACEMAKER);
		if (pacemaker == null)
			return false;
		pacemaker.setSelection(intent.getIntExtra("Pace", 0));
		
		return true;
	}

	/**
	 * Stores positions rather than item text. A spinner with nothing selected yields
	 * AdapterView.INVALID_POSITION, which is -1, and a missing spinner leaves its key out.
	 */
	public void saveSpinners(Intent intent)
	{
		Spinner smoking = (Spinner)findViewById(R.id.SMOKING);
		if (smoking != null)
			intent.putExtra("Smoke", smoking.getSelectedItemPosition());
		
		Spinner alcohol = (Spinner)findViewById(R.id.ALCOHOL);
		if (alcohol != null)
			intent.putExtra("Alcohol", alcohol.getSelectedItemPosition());
		
		Spinner family = (Spinner)findViewById(R.id.FAMILY);
		if (family != null)
			intent.putExtra("Family", family.getSelectedItemPosition());
		
		Spinner pacemaker = (Spinner)findViewById(R.id.PACEMAKER);
		if (pacemaker != null)
			intent.putExtra("Pace", pacemaker.getSelectedItemPosition());
		
		return;
	}

	@Override
	public void onBackPressed() 
	{
		// The parent editor then saves every tab and closes.
		this.getParent().onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		logger = new CardiologyLogger(new PlatformAdapter(this));
		logger.logOutgoingService2("History");
        setContentView(R.layout.view_edit_historyex);
        // A failure in either step is only logged, and the tab is still shown.
        if (!populateTitle(getParent().getIntent()))
        	logger.logOemError(this.toString(), 0, "Invalid Template");
        if (!populateSpinners(getParent().getIntent()))
        	logger.logOemError(this.toString(), 0, "Invalid Template");
	}
	
    @Override
    protected void onDestroy() 
    {
    	logger.logIncomingService("History");
        super.onDestroy();
    }
}
