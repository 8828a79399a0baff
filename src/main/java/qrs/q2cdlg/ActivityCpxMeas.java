/*
 * Shows the measurement values as one tab of the summary screen. It reads every value from the
 * hosting activity's intent, not from its own. Each label names an int extra, and the matching
 * entry in valueIds names the view that displays it.
 */
package qrs.q2cdlg;

import app.core.PlatformAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import app.valnonex.R;

import utility.Logger.CardiologyLogger;

public class ActivityCpxMeas extends Activity {
	private CardiologyLogger logger;
/**
 * labels and valueIds are parallel arrays: index i pairs an extra key with its view, so both must
 * keep the same order and length.
 */
private final static String labels[]={"HR","PR","QRS","QT","QTc","PAX","RAX","TAX"};
private final static int valueIds[]={R.id.HR,R.id.PR,R.id.QRS,R.id.QT,R.id.QTC,R.id.PAX,R.id.RAX,R.id.TAX};
//
private boolean setTitleFromIntent(final Intent intent) {
	boolean result;
	// Returns false when there is no intent or the layout has no title view. Otherwise it sets the
	// title, using "***" when the extra is absent.
	if (intent==null) result=false;
	else {		
		TextView title=(TextView)findViewById(R.id.title);
		if (title==null) result=false;
		else {		
			final String cp=intent.getStringExtra("Title");
			title.setText(cp!=null?cp:"***");
			// A "Modified" flag gives the title a pale yellow background; otherwise it is white.
			if (intent.getBooleanExtra("Modified", false)) title.setBackgroundColor(Color.rgb(255, 254, 207));
			else title.setBackgroundColor(Color.rgb(255, 255, 255));
			result=true;
		}
	}
	return result;	
}
//
@Override
public void onBackPressed() {
	// Back goes to the hosting summary, if any, which finishes with navigation code 505.
	final Activity parent=getParent();
	if (null!=parent) parent.onBackPressed();
	else super.onBackPressed();
}
//
@Override
public void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	logger=new CardiologyLogger(new PlatformAdapter(this));
	logger.logOutgoingService2("CpxMeas");
	final Intent intent;
	setContentView(R.layout.view_summary_measurement1);
	// As a tab the data comes from the parent's intent; without a parent, the intent stays null
	// and only an error is logged.
	if (null!=getParent()) intent=getParent().getIntent();
	else intent=null;
	if (null!=intent) {
		if (!setTitleFromIntent(intent)) logger.logOemError(toString(), 0, "Invalid Template");
		for (int i=0;i<labels.length;i++) {
			// A missing extra reads as 0.
			final int value=intent.getIntExtra(labels[i], 0);
			final TextView measurement=(TextView)findViewById(valueIds[i]);
			// Zero means no value for indices 0 to 4 and shows "...". For indices 5 to 7 (PAX,
			// RAX, TAX), zero is printed as "0". For example, QT=0 shows "...", RAX=0 shows "0"
			// and HR=72 shows "72".
			if (null!=measurement) if (0==value) {
				if ((i==5) || (i==6) || (i==7)) measurement.setText(""+value);
				else measurement.setText("...");
			} else measurement.setText(""+value);
		}
	} else logger.logOemError(toString(), 1, "Invalid Intent");
}
//
@Override
protected void onDestroy() {
	logger.logIncomingService("CpxMeas");
	super.onDestroy();	
}
}
