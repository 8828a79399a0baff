/*
 * Shows an editable interpretation and its report status as a tab of the summary screen. It reads
 * both from the parent activity's intent and trims each at its first NUL character. The action
 * string drives a small state machine for the button: empty or unknown leads to "Overread" via
 * OverreadListener, "O" leads to "Confirmed" via ConfirmListener, and "C" is final. Those
 * listeners change action, confirmButton and statusView directly. When the summary closes,
 * storeResultExtras copies the text and action into its result.
 */
package qrs.q2cdlg;

import app.core.PlatformAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.valnonex.R;

import utility.Logger.CardiologyLogger;

public class ActivityInterpretation extends Activity {
private CardiologyLogger logger;
private View.OnClickListener overreadListener=new OverreadListener(this);
/**
 * confirmListener is package-private so OverreadListener can attach it when the report moves from
 * overread to confirmed.
 */
View.OnClickListener confirmListener=new ConfirmListener(this);
EditText interpretationText;
TextView statusView;
Button confirmButton;
String action;
//
private boolean setTitleFromIntent(final Intent intent) {
	boolean result;
	if (intent==null) result=false;
	else {		
		TextView title=(TextView)findViewById(R.id.title);
		if (title==null) result=false;
		else {		
			final String cp=intent.getStringExtra("Title");
			title.setText(cp!=null?cp:"***");
			if (intent.getBooleanExtra("Modified", false)) title.setBackgroundColor(Color.rgb(255, 254, 207));
			else title.setBackgroundColor(Color.rgb(255, 255, 255));
			result=true;
		}
	}
	return result;	
}
//
public void storeResultExtras(final Intent intent) {
	// Nothing is written when the intent or text view is missing, so the result then carries no
	// "Interp" or "Action" extras.
	if ((intent!=null) && (interpretationText!=null) && (interpretationText.getText()!=null)) {		
		intent.putExtra("Interp", interpretationText.getText().toString());
		intent.putExtra("Action", action);
	}
}
//
@Override
public void onBackPressed() {
	// Back is passed to the hosting summary, which exits with navigation code 505 and collects
	// this tab's extras.
	final Activity parent=getParent();
	if (null!=parent) parent.onBackPressed();
	else super.onBackPressed();
}
//
@Override
public void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	logger=new CardiologyLogger(new PlatformAdapter(this));
	logger.logOutgoingService2("Interpretation");
	final Intent intent;
	setContentView(R.layout.view_summary_interpretation);
	if (null!=getParent()) intent=getParent().getIntent();
	else intent=null;
	if (null!=intent) {
		// "Interp" and "Status" arrive as char arrays and may carry trailing NULs. For example,
		// "Sinus rhythm\0\0" is cut to "Sinus rhythm".
		final String iTxt=new String(intent.getCharArrayExtra("Interp")),status=new String(intent.getCharArrayExtra("Status"));
		int cutat=iTxt.indexOf(0);
		final String interpTxt=cutat>=0?iTxt.substring(0,cutat):iTxt;
		cutat=status.indexOf(0);
		final String statusTxt=cutat>=0?status.substring(0,cutat):status;
		action=intent.getStringExtra("Action");
		// A missing action becomes the empty string, which falls to the overread branch below.
		if (action==null) action="";
		if (!setTitleFromIntent(intent)) logger.logOemError(toString(), 3, "Invalid Template");
		interpretationText=(EditText)findViewById(R.id.interpretation);
		statusView=(TextView)findViewById(R.id.status);
		confirmButton=(Button)findViewById(R.id.ib);
		if ((interpretationText==null) || (statusView==null) || (confirmButton==null) || (action==null)) logger.logOemError(toString(), 0, "Invalid Template");
		else {
			interpretationText.setText(interpTxt);
			statusView.setText(statusTxt);
			statusView.setBackgroundColor(Color.rgb(238, 238, 238));
			statusView.setTextColor(Color.rgb(0, 0, 0));
			// startsWith tests only the first letter, so any action beginning with "O" counts as
			// overread and any beginning with "C" as confirmed.
			if (action.startsWith("O")) {
				confirmButton.setEnabled(true);
				confirmButton.setText("Mark as Confirmed");
				confirmButton.setOnClickListener(confirmListener);
			} else if (action.startsWith("C")) {
				// A confirmed report gets a disabled button with no listener, so it cannot change
				// state again here.
				confirmButton.setEnabled(false);
				confirmButton.setText("*** Confirmed ***");
			} else {
				confirmButton.setEnabled(true);
				confirmButton.setText("Mark as Overread");
				confirmButton.setOnClickListener(overreadListener);
			}
		}
	} else logger.logOemError(toString(), 1, "Invalid Intent");
}
//
@Override
protected void onDestroy() {
	logger.logIncomingService("Interpretation");
	super.onDestroy();	
}
}
