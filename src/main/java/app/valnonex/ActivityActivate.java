/*
 * Shows the user and password passed in by the caller and wires a submit button for the activation
 * request. The fields are package-private, so same-package helpers built from this activity, such
 * as the click listener, handler and exit task, can reach them. If the layout lacks any expected
 * view, or setup throws, the activity ends with RESULT_CANCELED.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.core.PlatformAdapter;

import utility.Logger.CardiologyLogger;

public class ActivityActivate extends Activity {
	TextView userView,passwordView;
	String userName,passwordText, accountText, nameText,telephoneText,organizationText,emailText;
	//
	EditText accountField,nameField,telephoneField,organizationField,emailField,email2Field;
	char secret[];
	//
	CardiologyLogger logger;
	//
	private View.OnClickListener
	submitListener=new ActivateClickListener(this);
	Handler handler=new ActivationHandler(this);
	Runnable exitTask=new ActivationRunnable(this);
	//
	void cancel() {
		// An empty result intent is returned, so the caller gets no extras on cancel.
		setResult(RESULT_CANCELED,new Intent());
		finish();
	}
	// 
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger=new CardiologyLogger(new PlatformAdapter(this));
		logger.logOutgoingService2("Activate");
		setContentView(R.layout.cfg_req_act);
		try {
			final Button s;
			userView=(TextView)findViewById(R.id.user);
			passwordView=(TextView)findViewById(R.id.password);
			accountField=(EditText)findViewById(R.id.account);
			nameField=(EditText)findViewById(R.id.name);
			telephoneField=(EditText)findViewById(R.id.telephone);
			organizationField=(EditText)findViewById(R.id.organization);
			emailField=(EditText)findViewById(R.id.email);
			email2Field=(EditText)findViewById(R.id.email2);
			s=(Button)findViewById(R.id.submit);
			// If even one view is missing, the form is unusable, so the activity cancels at once
			// instead of risking a null dereference later.
			if ((userView==null) || (passwordView==null) || (accountField==null) || (nameField==null) || (emailField==null) || (telephoneField==null) || (organizationField==null) || (email2Field==null) || (s==null)) {
				logger.logOemError(toString(), 0, "Invalid Template");
				cancel();
			} else {
				// Only the read-only user and password views are prefilled from the "User" and
				// "Password" extras; the editable fields start as the layout defines them.
				userView.setText(getIntent().getStringExtra("User"));
				passwordView.setText(getIntent().getStringExtra("Password"));
				s.setOnClickListener(submitListener);
			}
		} catch (Exception m) {
			// Any exception during setup ends the screen the same way as a missing view.
			logger.logExceptionMessage("Activate");
			cancel();
		}
	}
	//
	@Override
	protected void onDestroy() {
		logger.logIncomingService("Activate");
		super.onDestroy();
	}
}
