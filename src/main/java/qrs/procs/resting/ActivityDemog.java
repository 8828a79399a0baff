/*
 * Shows a tabbed view in which each of six tabs hosts its own activity for one part of the
 * patient's demographic data, from Patient to Medication. onCreate builds the tabs through addTab,
 * narrows every tab indicator and attaches an exit listener to the start button, while Back
 * finishes with RESULT_CANCELED. The logger is created in onCreate and writes an outgoing-service
 * entry there that onDestroy pairs with an incoming-service entry, so onDestroy relies on onCreate
 * having run.
 */
package qrs.procs.resting;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import app.core.PlatformAdapter;
import qrs.q1cdlg.ActivityData;
import qrs.q1cdlg.ActivityHistory;
import qrs.q1cdlg.ActivityMedication;
import qrs.q1cdlg.ActivityPatient;
import qrs.q1cdlg.ActivityPhysical;
import qrs.q1cdlg.ActivityPhysician;
import app.valnonex.R;
import utility.Logger.CardiologyLogger;

/*
	ECG [resting] test demographic data displays patient
	demographic information in tabs.
 */

public class ActivityDemog extends TabActivity {
	//
	// Global Variables
	//
	CardiologyLogger logger;
	/**
	 * Built once per activity instance and given this activity; onCreate attaches it to the start
	 * button.
	 */
	private View.OnClickListener clickListener = new DemogExitClickListener(this);
	//
	private void addTab(
		Context context,
		TabHost tabHost,
		Intent contentIntent,
		String title,
		String tag,
		int icon) {
		//
		View tabView = LayoutInflater.from(context).inflate(R.layout.tab, null);
		// Builds one tab from the shared tab layout, setting the title and icon only on the views
		// the layout provides and putting the tag and content intent into the tab spec. If
		// inflation returns null, no tab is added and the caller is not told, so the tabs added
		// after it take lower indexes.
		if (tabView != null) {
			TextView titleTextView = (TextView) tabView.findViewById(R.id.tab_text);
			if (titleTextView != null)
				titleTextView.setText(title);
			ImageView iconImageView = (ImageView) tabView.findViewById(R.id.tab_icon);
			if (iconImageView != null)
				iconImageView.setImageResource(icon);
			tabHost.addTab(tabHost.newTabSpec(tag)
				.setIndicator(tabView)
					.setContent(contentIntent));
			}
		return;
		}
	//
	// Activity Methods
	//
	@Override
	public void onBackPressed() {
		// Cancel and close the activity
		//
		final Intent intent = new Intent();
		// Back returns RESULT_CANCELED with an empty intent.
		setResult(RESULT_CANCELED, intent);
		finish();
		return;
		}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final PlatformAdapter context = new PlatformAdapter(this);
		logger = new CardiologyLogger(context);
		logger.logOutgoingService2("ActivityDemog");
		//
		setContentView(R.layout.view_summary);
		// If the tab host or its context is missing, no tabs or button listener are set up and
		// only a system error is logged; the activity stays open.
		final TabHost tabHost = getTabHost();
		if (tabHost != null) {
			final Context tabContext = tabHost.getContext();
			if (tabContext != null) {
				// Add in one tab for each Q1C stage
				//
				addTab(tabContext,
					tabHost, 
					new Intent(this, ActivityPatient.class),
					"Patient", 	
					"T1",
					R.drawable.patient);
				addTab(tabContext,
					tabHost, 
					new Intent(this, ActivityPhysical.class),
					"Physical", 	
					"T2",
					R.drawable.physical);
				addTab(tabContext,
					tabHost, 
					new Intent(this, ActivityData.class),		
					"Data", 	
					"T3",
					R.drawable.data);
				addTab(tabContext,
					tabHost, 
					new Intent(this, ActivityHistory.class), 
					"History", 	
					"T4",
					R.drawable.history);
				addTab(tabContext,
					tabHost, 
					new Intent(this, ActivityPhysician.class), 
					"Physician", 	
					"T5",
					R.drawable.physician);
				addTab(tabContext,
					tabHost, 
					new Intent(this, ActivityMedication.class), 
					"Medication", 	
					"T6",
					R.drawable.medication);
				//
				tabHost.setCurrentTab(0);
				// The loop has no upper bound: it sets each indicator's width to 100 pixels and
				// ends at the first index where the widget, child or layout params is null, which
				// with six tabs is index 6, since getChildAt returns null past the last child.
				for (int index = 0;;++index) {
					final TabWidget tabWidget = tabHost.getTabWidget();
					if (tabWidget == null)
						break;
					final View tabView = tabWidget.getChildAt(index);
					if (tabView == null)
						break;
					final ViewGroup.LayoutParams layoutParams = tabView.getLayoutParams();
					if (layoutParams == null)
						break;
					layoutParams.width = 100;
					}
				tabHost.setCurrentTab(0);
				//
				final Button startButton = (Button) findViewById(R.id.start);
				if (startButton != null) {
					// Add on-click listener
					//
					startButton.setOnClickListener(clickListener);
					}
				}
			else {
				logger.logSystemError("Invalid Tab Context");
				}
			}
		else {
			logger.logSystemError("Invalid Tab Host");
			}
		return;
		}
	@Override
	protected void onDestroy() {
		logger.logIncomingService("ActivityDemog");
		super.onDestroy();
		return;
		}
	}
