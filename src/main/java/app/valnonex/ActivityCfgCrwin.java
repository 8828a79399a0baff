/*
 * Runs a chain of sub-activities for the remote settings screen. Local database verification
 * (request 100) hands back the code it was started with. That code is kept in pendingCode while
 * the account is fetched (request 101), and the account result then picks the transfer screen or a
 * client or server sync screen (request 102). user and password come from the launching intent and
 * are forwarded to the account fetch and the sync screens. The check boxes are filled from the
 * registry on creation, and the button listeners start each chain.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;

import app.core.PlatformAdapter;
import qrs.ecg.RegistryConfig;
import utility.Logger.CardiologyLogger;

/**
 * Remote configuration: the resting ECG review options (ConfigSaveClickListener), a sync with
 * the server after the local database is verified (CrwinOptionClick pushes, ConfigResetClickListener
 * pulls) and the balance transfer (CrwinSaveClick). The account of the USER/PASSWORD extras is
 * fetched with ActivityGetAccount before a sync or transfer.
 */
public class ActivityCfgCrwin extends Activity {
	/**
	 * These codes travel through verification as RETURN CODE. Any code other than syncClientCode
	 * or transferCode opens the server sync.
	 */
	static int syncClientCode = 1, syncServerCode = 2;
	private static final int transferCode = 3;
	CardiologyLogger log;
	private String user, password;
	/**
	 * Set by startGetAccount before request 101 and read when its result arrives; it must still
	 * hold the right code at that point.
	 */
	private int pendingCode;

	/**
	 * The code rides along as RETURN CODE so that onActivityResult can pass it back into
	 * startGetAccount once verification succeeds.
	 */
	void startVerifyLocalDb(int code) {
		Intent intent = new Intent(this, ActivityVerifyLocalDb.class);
		intent.putExtra("RETURN CODE", code);
		startActivityForResult(intent, 100);
	}

	/**
	 * Transfers skip database verification and go straight to the account fetch.
	 */
	void startTransfer() {
		startGetAccount(transferCode);
	}

	private void startGetAccount(int code) {
		pendingCode = code;
		Intent intent = new Intent(this, ActivityGetAccount.class);
		intent.putExtra("USER", user);
		intent.putExtra("PASSWORD", password);
		startActivityForResult(intent, 101);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log = new CardiologyLogger(new PlatformAdapter(this));
		log.logOutgoingService2("CfgCrwin");
		setContentView(R.layout.cfgcrwin_cloud);
		user = getIntent().getStringExtra("USER");
		password = getIntent().getStringExtra("PASSWORD");
		RegistryConfig registry = new RegistryConfig(new PlatformAdapter(this));
		((CheckBox)findViewById(R.id.restingecg)).setChecked(registry.isCrRestingCardiologist());
		((CheckBox)findViewById(R.id.autorestecg)).setChecked(registry.isCrRestingAuto());
		((Button)findViewById(R.id.save)).setOnClickListener(new ConfigSaveClickListener(this));
		((Button)findViewById(R.id.cancel)).setOnClickListener(new ConfigCancelClickListener(this));
		((Button)findViewById(R.id.reset)).setOnClickListener(new ConfigResetClickListener(this));
		((Button)findViewById(R.id.option)).setOnClickListener(new CrwinOptionClick(this));
		((Button)findViewById(R.id.transfer)).setOnClickListener(new CrwinSaveClick(this));
	}

	/**
	 * 100: the verified database goes on to the account fetch (101), whose account then starts
	 * the pending sync or the transfer (102).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or data-less result ends the chain at that step and leaves pendingCode as it
		// was.
		if( (resultCode != Activity.RESULT_OK) || (data == null) )
			return;
		if( requestCode == 100 ) {
			// A missing RETURN CODE gives 0, which matches no named code and so leads to the
			// server sync.
			startGetAccount(data.getIntExtra("RETURN CODE", 0));
		} else if( requestCode == 101 ) {
			// ACCOUNT is read as an int and widened to long, so the Account and ACCOUNT extras
			// sent on are longs.
			long account = data.getIntExtra("ACCOUNT", 0);
			Intent intent;
			if( pendingCode == transferCode ) {
				intent = new Intent(this, ActivityTransfer.class);
				intent.putExtra("Account", account);
				intent.putExtra("Balance", data.getIntExtra("BALANCE", 0));
			} else {
				intent = new Intent(this, (pendingCode == syncClientCode) ? ActivitySynchronizeClient.class : ActivitySynchronizeServer.class);
				intent.putExtra("ACCOUNT", account);
				intent.putExtra("USER", user);
				intent.putExtra("PASSWORD", password);
			}
			// Request 102 has no branch above, so the result of the transfer or sync is not acted
			// on.
			startActivityForResult(intent, 102);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the logOutgoingService2 call made in onCreate.
		log.logIncomingService("CfgCrwin");
		super.onDestroy();
	}
}
