/*
 * Shows the unlock screen for the transfer key. onCreate inflates the unlocktransferkey layout and
 * attaches the confirm and cancel listeners, each built with this activity, to whichever of the
 * two buttons exist. onDestroy only logs the service's return. Any unlocking work happens in those
 * listeners, not in this class.
 */
package app.valnonex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import app.core.PlatformAdapter;
import utility.Logger.CardiologyLogger;

public class ActivityUnlockTransferKey extends Activity
{
	private PlatformAdapter context;
	CardiologyLogger logger;
	private View.OnClickListener okListener     = new UnlockConfirmListener(this);
	private View.OnClickListener cancelListener = new UnlockCancelListener(this);
	
	/******************************************************************************
	 * Called when the activity is first created.
	 * @param savedInstanceState - Bundle, saved state
	 *****************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The same platform adapter backs both the logger and the private context field.
		context = new PlatformAdapter(this);
		logger = new CardiologyLogger(context);
		logger.logOutgoingService2("UnlockTransferKey");
		setContentView(R.layout.unlocktransferkey);
		Button okButton = (Button)findViewById(R.id.ok);
		if (okButton != null)
			okButton.setOnClickListener(okListener);
		Button cancel = (Button)findViewById(R.id.cancel);
		if (cancel != null)
			cancel.setOnClickListener(cancelListener);
	}
	
	/******************************************************************************
	 * Called to completely destroy the activity
	 *****************************************************************************/
	@Override
	protected void onDestroy()
	{
		logger.logIncomingService("UnlockTransferKey");
		super.onDestroy() ;
	}
}
