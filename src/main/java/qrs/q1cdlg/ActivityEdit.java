/*
 * Hosts a record editor as eight tabs, each running its own activity that reads the record from
 * this activity's intent through getParent. On a menu choice or a back press, navigateTo selects
 * each of the first six tabs in turn and has that tab's activity write its edited values into one
 * summary intent. It then adds a "Navigate" code naming the chosen operation and finishes with
 * RESULT_OK. The tab indices used in navigateTo depend on the order of the addTab calls in
 * onCreate.
 */
package qrs.q1cdlg;

import app.core.PlatformAdapter;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import app.valnonex.R;

import utility.Logger.CardiologyLogger;

public class ActivityEdit extends TabActivity 
{
	private CardiologyLogger logger;
	
	/**
	 * Inflates the shared tab layout, fills its label and icon when those views exist, and
	 * registers the tab under its tag with an activity intent as content. If inflation returns
	 * null the tab is skipped, and every later tab moves down one index.
	 */
	private void addTab(Context context, TabHost tabHost, Intent in, String label, String tag, int drawable)
	{
		View tab = LayoutInflater.from(context).inflate(R.layout.tab, null);
		if (tab != null)
		{
			TextView tabText = (TextView)tab.findViewById(R.id.tab_text);
			if (tabText != null)
				tabText.setText(label);
			ImageView tabIcon = (ImageView)tab.findViewById(R.id.tab_icon);
			if (tabIcon != null)
				tabIcon.setImageResource(drawable);
			TabHost.TabSpec spex = tabHost.newTabSpec(tag).setIndicator(tab).setContent(in);
			tabHost.addTab(spex);
		}
	}

	// Collects the edited values of every tab into the result and closes
	void navigateTo(int operation)
	{
        // The code is one of 500 to 505, set by the menu or by a back press.
        Intent summary = new Intent();
		summary.putExtra("Navigate", operation);
		
		TabHost tabHost = getTabHost();
		// Selecting a tab is what makes getCurrentActivity return that tab's activity, so each
		// save must come straight after its setCurrentTab.
		tabHost.setCurrentTab(0);
		// This checks the host's first child view, not the selected tab's content.
		if (tabHost.getChildAt(0) != null)
		{
			Activity tab = getCurrentActivity();
			// The class must match exactly. Otherwise code 0 is logged and that tab's values are
			// left out, while code 1 marks a host with no child view.
			if (tab != null && tab.getClass() == ActivityPatient.class)
				((ActivityPatient)tab).saveToIntent(summary);
			else
				logger.logOemError("ActivityEdit", 0, "Exit");
		}
		else
			logger.logOemError("ActivityEdit", 1, "Exit");
		
		// Index 1 is Physical, 2 Data, 3 History, 4 Physician and 5 Medication, matching onCreate;
		// the Signal and Audit tabs at 6 and 7 are never read.
		tabHost.setCurrentTab(1);
		if (tabHost.getChildAt(0) != null)
		{
			Activity tab = getCurrentActivity();
			if (tab != null && tab.getClass() == ActivityPhysical.class)
				((ActivityPhysical)tab).saveToIntent(summary);
			else
				logger.logOemError("ActivityPhysical", 0, "Exit");
				
		}
		else
			logger.logOemError("ActivityPhysical", 1, "Exit");
		
		tabHost.setCurrentTab(2);
		if (tabHost.getChildAt(0) != null)
		{
			Activity tab = getCurrentActivity();
			if (tab != null && tab.getClass() == ActivityData.class)
				((ActivityData)tab).saveFields(summary);
			else
				logger.logOemError("ActivityData", 0, "Exit");
		}
		else
			logger.logOemError("ActivityData", 1, "Exit");
		
		tabHost.setCurrentTab(3);
		if (tabHost.getChildAt(0) != null)
		{
			Activity tab = getCurrentActivity();
			if (tab != null && tab.getClass() == ActivityHistory.class)
				((ActivityHistory)tab).saveSpinners(summary);
			else
				logger.logOemError("ActivityHistory", 0, "Exit");
		}
		else
			logger.logOemError("ActivityHistory", 1, "Exit");
		
		tabHost.setCurrentTab(4);
		if (tabHost.getChildAt(0) != null)
		{
			Activity tab = getCurrentActivity();
			if (tab != null && tab.getClass() == ActivityPhysician.class)
				((ActivityPhysician)tab).saveToIntent(summary);
			else
				logger.logOemError("ActivityPhysician", 0, "Exit");
		}
		else
			logger.logOemError("ActivityPhysician", 1, "Exit");
		
		tabHost.setCurrentTab(5);
		if (tabHost.getChildAt(0) != null)
		{
			Activity tab = getCurrentActivity();
			if (tab != null && tab.getClass() == ActivityMedication.class)
				((ActivityMedication)tab).saveMedications(summary);
			else
				logger.logOemError("ActivityMedication", 0, "Exit");
		}
		else
			logger.logOemError("ActivityMedication", 1, "Exit");
		
		// The result is sent even when some tabs failed, and then it holds only the keys the other
		// tabs wrote.
		setResult(RESULT_OK, summary);
		finish();
	}

    @Override
    public void onBackPressed() 
    {
		// Back acts like the close menu item, collecting the values and closing with code 505.
		navigateTo(505);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		logger = new CardiologyLogger(new PlatformAdapter(this));
		logger.logOutgoingService2("Summary");
		setContentView(R.layout.view_summary);
		// The start button is shown only when the caller sets "StartButton" to true.
		boolean bStartButton = getIntent().getBooleanExtra("StartButton", false);
		Button start = (Button)findViewById(R.id.start);
		if (start != null && !bStartButton)
			start.setVisibility(View.GONE);

		TabHost tabHost = getTabHost();
		if (tabHost != null)
		{
			Context context = tabHost.getContext();
			if (context != null)
			{
				// This order fixes the positions, from T1 at index 0 to T8 at index 7.
				addTab(context, tabHost, new Intent(this, ActivityPatient.class), "Patient", "T1", R.drawable.patient);
			    addTab(context, tabHost, new Intent(this, ActivityPhysical.class), "Physical", "T2", R.drawable.physical);
			    addTab(context, tabHost, new Intent(this, ActivityData.class), "Data", "T3", R.drawable.data);
			    addTab(context, tabHost, new Intent(this, ActivityHistory.class), "History", "T4", R.drawable.history);
			    addTab(context, tabHost, new Intent(this, ActivityPhysician.class), "Physician", "T5", R.drawable.physician);
			    addTab(context, tabHost, new Intent(this, ActivityMedication.class), "Medication", "T6", R.drawable.medication);
			    addTab(context, tabHost, new Intent(this, ActivitySignal.class), "Signal", "T7", R.drawable.signal);
			    addTab(context, tabHost, new Intent(this, ActivityAudit.class), "Audit", "T8", R.drawable.audit);
			    
			    tabHost.setCurrentTab(0);

			    // Give every tab indicator a fixed width
			    for (int o = 0; ; o ++)
				{
			    	TabWidget widget = tabHost.getTabWidget();
			    	if (widget == null)
			    		break;
			    	
					View tab = widget.getChildAt(o);
			    	if (tab != null)
			    	{
			    		ViewGroup.LayoutParams params = tab.getLayoutParams();
			    		if (params != null)
			    			params.width = 100;
			    		else
			    			break;
			    	}
			    	else
			    		break;
				}
			    
			    tabHost.setCurrentTab(0);
			}
			else
				logger.logSystemError("Invalid Tab Context");
		}
		else
			logger.logSystemError("Invalid Tab Host");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.restview, menu);
		return true;
	}

    @Override
    protected void onDestroy() 
    {
    	logger.logIncomingService("Summary");
        super.onDestroy();
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Maps edit to 500, view to 501, summary to 502, save to 503, report to 504 and close to
		// 505. Each of these collects the tab values and finishes, and any other item goes to the
		// superclass.
		if (item.getItemId() == R.id.viewedit)
			navigateTo(500);
		else if (item.getItemId() == R.id.viewview)
			navigateTo(501);
		else if (item.getItemId() == R.id.viewsummary)
			navigateTo(502);
		else if (item.getItemId() == R.id.viewsave)
			navigateTo(503);
		else if (item.getItemId() == R.id.viewreport)
			navigateTo(504);
		else if (item.getItemId() == R.id.viewclose)
			navigateTo(505);
		else
			return super.onOptionsItemSelected(item);
		return true;
	}
}
