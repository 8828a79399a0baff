package utility.Logger;

import app.core.PlatformAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.valnonex.R;

/********************************************************************************************
 * This is to present message to the user for an acknowledgement. Sometimes this with present
 * a status to the user and other times it will present an error condition to the user and
 * a simple OK or Cancel is sufficient.
 ********************************************************************************************/
public class ActivityMessageOkCancel extends Activity {
	CardiologyLogger logger;
	// Click handlers for this activity.
	private View.OnClickListener okClick = new MessageOkCancelOkClick(this);
	private View.OnClickListener cancelClick = new MessageOkCancelCancelClick(this);

	/*===========================================================================================
	 * OnCreate will load and present the message view along with the message text passed in
	 * the intent.
	 *===========================================================================================
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Uses the same MESSAGE extra key as ActivityMessageOk, but with layout message and the
		// MESSAGE tag.
		super.onCreate(savedInstanceState);
		String bundleData;
		
		// Initialize the logger references
		logger = new CardiologyLogger( new PlatformAdapter(this) );
		// Paired with logIncomingService under the same tag in onDestroy.
		logger.logOutgoingService2("MESSAGE");
		// Create the view
		setContentView(R.layout.message);
		// A missing extra gives null, which TextView shows as empty text.
		bundleData = getIntent().getStringExtra("MESSAGE");
		Button okButton = (Button) findViewById(R.id.ok);
		// Each button is optional in the layout, and a missing one simply gets no listener.
		if( okButton != null ) {
			okButton.setOnClickListener( okClick );
		}
		Button cancelButton = (Button) findViewById(R.id.cancel);
		if( cancelButton != null ) {
			cancelButton.setOnClickListener( cancelClick );
		}
		TextView tv = (TextView) findViewById( R.id.message );
		if( tv != null ) {
			tv.setText( bundleData );
		}
	}

	/*===========================================================================================
	 * This is called when the activity is terminated. It releases the logger.
	 *===========================================================================================
	 */
	@Override
	protected void onDestroy() {
		logger.logIncomingService("MESSAGE");
		super.onDestroy();
	}
}
