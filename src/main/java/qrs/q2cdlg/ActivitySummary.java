/*
 * Hosts the interpretation and measurement screens as two tabs, and their result leaves through a
 * single exit. Each menu item or Back maps to a navigation code from 500 to 505. exitWithCode puts
 * that code in a RESULT_OK intent, switches to the first tab and lets ActivityInterpretation add
 * its edited text and action before finishing. The tab activities read their data from this
 * activity's intent via getParent.
 */
package qrs.q2cdlg;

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

public class ActivitySummary extends TabActivity {
	private CardiologyLogger logger;
	//
	private void addTab(final Context context, final TabHost tabHost, final Intent intent, final String info, final String spec, final int imgid) {
		// A tab is added only if its indicator view inflates; its label and icon are set only
		// where the tab layout has those views.
		final View tabview=LayoutInflater.from(context).inflate(R.layout.tab, null);
		if (null!=tabview) {
			final TextView tv=(TextView)tabview.findViewById(R.id.tab_text);
			if (null!=tv) tv.setText(info);
			final ImageView ico=(ImageView)tabview.findViewById(R.id.tab_icon);
			if (null!=ico) ico.setImageResource(imgid);
			tabHost.addTab(tabHost.newTabSpec(spec).setIndicator(tabview).setContent(intent));
		}
	}
	//
	void exitWithCode(final int exitCode) {
		final Intent intent=new Intent();
		intent.putExtra("Navigate", exitCode);
		final TabHost th=getTabHost();
		// Switching to tab 0 first makes getCurrentActivity return the interpretation tab, so its
		// edits can be collected.
		th.setCurrentTab(0);
		final View view=th.getChildAt(0);
		if (null!=view) {
			final Activity subactivity=getCurrentActivity();
			// The check is on the exact class, so only ActivityInterpretation can add extras. Any
			// other current activity just logs, and the result then carries only "Navigate".
			if ((null!=subactivity) && (subactivity.getClass()==ActivityInterpretation.class)) ((ActivityInterpretation)subactivity).storeResultExtras(intent);
			else logger.logOemError("ActivitySummary", 0, "Exit");
		} else logger.logOemError("ActivitySummary", 1, "Exit");
		// The result is RESULT_OK for every code, including close (505); the caller tells the
		// cases apart by "Navigate".
		setResult(RESULT_OK,intent);
		finish();
	}
	//
	@Override
	public void onBackPressed() {
		exitWithCode(505); // close -> 505
	}
	//
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger=new CardiologyLogger(new PlatformAdapter(this));
		logger.logOutgoingService2("Summary");
		setContentView(R.layout.view_summary);
		setContentView(R.layout.view_summary);
		// Button
		final Button s=(Button)findViewById(R.id.start);
		// The start button in the shared layout is hidden on this screen.
		if (null!=s) s.setVisibility(View.GONE);
		// Tab
		final TabHost tabHost=getTabHost();
		final Context context;
		if (null!=tabHost) { // The tab host must be there
			context=tabHost.getContext();
			if (null!=context) { // The tab host's context must be there
				// First tab: interpretation
				Intent intent=new Intent(this, ActivityInterpretation.class);
				addTab(context, tabHost, intent, "Interpretation", "T1", R.drawable.interpretation);
				// Second tab: measurements
				intent=new Intent(this, ActivityCpxMeas.class);
				addTab(context, tabHost, intent, "Measurement", "T2", R.drawable.measurement1);
				//
				tabHost.setCurrentTab(0);
				// Every tab indicator is set to width 100. The loop has no fixed bound and stops
				// at the first missing widget, child or layout params, so it covers however many
				// tabs were added.
				for (int i=0;;i++) {
					final TabWidget tw=tabHost.getTabWidget();
					if (null!=tw) {
						final View v=tw.getChildAt(i);
						if (null!=v) {
							final ViewGroup.LayoutParams lp=v.getLayoutParams();
							if (null!=lp) lp.width=100;
							else break;
						} else break;
					} else break;
				}
				tabHost.setCurrentTab(0); // Do it again
			} else logger.logSystemError("Invalid Tab Context");
		} else logger.logSystemError("Invalid Tab Host");
	}
	//
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.restview, menu);
		return true;
	}
	//
	@Override
	protected void onDestroy() {
		logger.logIncomingService("Summary");
		super.onDestroy();	
	}
	//
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId()==R.id.viewedit) exitWithCode(500);
		else if (item.getItemId()==R.id.viewview) exitWithCode(501);
		else if (item.getItemId()==R.id.viewsummary) exitWithCode(502);
		else if (item.getItemId()==R.id.viewsave) exitWithCode(503);
		else if (item.getItemId()==R.id.viewreport) exitWithCode(504);
		else if (item.getItemId()==R.id.viewclose) exitWithCode(505);
		else return super.onOptionsItemSelected(item);
		return true;
	}
}
