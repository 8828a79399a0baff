/*
 * Shows the stored login settings for editing. onCreate reads the registered user, password, CC
 * and the two switches from RegistryConfig into the fields, which the OK, Cancel and Activate
 * listeners then use. config and the view references are package-visible so those listeners can
 * reach them. cancelAndFinish returns RESULT_CANCELED with an empty intent.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import app.core.CharString;
import app.core.PlatformAdapter;
import qrs.ecg.RegistryConfig;
import utility.Logger.CardiologyLogger;

/**
 * Login configuration: registered user, password, CC and the login and server switches, kept
 * in the registry (LoginOkClick); Activate opens the account activation (LoginActivateClick).
 */
public class ActivityCfgLogin extends Activity {
	EditText usernameField, passwordField, ccField;
	CheckBox loginEnabledBox, serverEnabledBox;
	RegistryConfig config;
	CardiologyLogger log;

	/**
	 * An empty Intent rather than null, so the caller's onActivityResult receives non-null data.
	 */
	void cancelAndFinish() {
		setResult( Activity.RESULT_CANCELED, new Intent() );
		finish();
	}

	/**
	 * Maps a missing registry value to an empty string so setText never gets null; for example,
	 * with no registered user the box shows empty.
	 */
	static String text(CharString value) {
		return (value != null) ? value.getString() : "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log = new CardiologyLogger(new PlatformAdapter(this));
		log.logOutgoingService2("CfgLogin");
		setContentView(R.layout.cfglogin_cloud);
		config = new RegistryConfig(new PlatformAdapter(this));
		usernameField = (EditText)findViewById(R.id.username);
		passwordField = (EditText)findViewById(R.id.password);
		ccField = (EditText)findViewById(R.id.CC);
		loginEnabledBox = (CheckBox)findViewById(R.id.loginenable);
		serverEnabledBox = (CheckBox)findViewById(R.id.serverenable);
		usernameField.setText( text(config.getRegisteredUser()) );
		passwordField.setText( text(config.getRegisteredPassword()) );
		ccField.setText( text(config.getCc()) );
		loginEnabledBox.setChecked( config.isLoginEnable() );
		serverEnabledBox.setChecked( config.isServerEnable() );
		((Button)findViewById(R.id.ok)).setOnClickListener( new LoginOkClick(this) );
		((Button)findViewById(R.id.cancel)).setOnClickListener( new LoginCancelClick(this) );
		((Button)findViewById(R.id.activate)).setOnClickListener( new LoginActivateClick(this) );
	}

	@Override
	protected void onDestroy() {
		log.logIncomingService("CfgLogin");
		super.onDestroy();
	}
}
