/*
 * Shows a record's title and audit trail as one tab of the tabbed editor. onCreate reads the
 * parent activity's intent rather than its own, fills the title from "Title" and "Modified", then
 * splits the "Audit" extra into parallel date, user and action columns. Each populate method
 * returns false at the first missing intent, view or extra, and onCreate only logs that. Back
 * presses are handed to the parent.
 */
package qrs.q1cdlg;

import app.core.PlatformAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import app.valnonex.R;

import utility.Logger.CardiologyLogger;

public class ActivityAudit extends Activity 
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
		
		// A true "Modified" extra tints the title pale yellow; false or absent leaves it white.
		if (intent.getBooleanExtra("Modified", false))
			title.setBackgroundColor(Color.rgb(255, 254, 207));
		else
			title.setBackgroundColor(Color.rgb(255, 255, 255));
		
		return true;
	}

	private boolean populateAudit(Intent intent)
	{
		if (intent == null)
			return false;
		
		TextView datetime = (TextView)findViewById(R.id.datetime);
		if (datetime == null)
			return false;
		
		TextView user = (TextView)findViewById(R.id.user);
		if (user == null)
			return false;
		
		TextView action = (TextView)findViewById(R.id.action);
		if (action == null)
			return false;
		
		String data = intent.getStringExtra("Audit");
		if (data == null)
			return false;
		
		// Entries end with '\r'; each holds date, user and action separated by tabs
		int comma = data.indexOf('\r');
		// Text after the last '\r' is never shown, and an empty entry ends the loop. For
		// "d1\tu1\ta1\rd2\tu2\ta2\r" the first pass appends d1, u1 and a1, the second d2, u2 and
		// a2, and then no '\r' remains.
		while (comma > 0)
		{
			String audit = data.substring(0, comma);
			data = data.substring(comma + 1);
			
			int comma2 = audit.indexOf('\t');
			// An entry with no tab adds nothing, and one with a single tab adds a date line but no
			// user or action line.
			if (comma2 > 0)
			{
				String date = audit.substring(0, comma2);
				audit = audit.substring(comma2 + 1);
				datetime.append(date + "\r\n");
			}
			
			comma2 = audit.indexOf('\t');
			if (comma2 > 0)
			{
				String us = audit.substring(0, comma2);
				String act = audit.substring(comma2 + 1);
				user.append(us + "\r\n");
				action.append(act + "\r\n");
			}
			
			comma = data.indexOf('\r');
		}
		
		return true;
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
		logger.logOutgoingService2("Audit");
        setContentView(R.layout.view_edit_auditex);
        // Both steps run even if the first fails, and each failure is only logged.
        if (!populateTitle(getParent().getIntent()))
        	logger.logOemError(this.toString(), 0, "Invalid Template");
        if (!populateAudit(getParent().getIntent()))
        	logger.logOemError(this.toString(), 0, "Invalid Template");
	}

    @Override
    protected void onDestroy() 
    {
    	logger.logIncomingService("Audit");
        super.onDestroy();
    }
}
