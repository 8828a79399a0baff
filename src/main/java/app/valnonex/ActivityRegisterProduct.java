/*
 * Shows product registration data and attaches submit and cancel listeners. onCreate reads an info
 * string from ReportEncryption, splits it into four EditText segments, and shows the encryption
 * header as the serial number. If the info string is missing or too short, the segment fields keep
 * their layout defaults. Each view is null-checked on its own, so a layout that lacks one of them
 * still loads.
 */
package app.valnonex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.core.CharString;
import app.core.PlatformAdapter;
import qrs.ecg.RegistryConfig;
import qrs.ecg.ReportEncryption;
import utility.Logger.CardiologyLogger;

public class ActivityRegisterProduct extends Activity 
{
// Module specific parameters
  CardiologyLogger logger;
  PlatformAdapter platform;
  
  //------------------------------
  // Submit clicked
  //-------------------------------
  private View.OnClickListener okClickListener = new RegisterProductSubmitListener(this);
  
  private View.OnClickListener cancelClickListener = new RegisterProductCancelListener(this);
  
  // Upon creation:
  //
  //  We read in the product info and set initial values on the display.
  //
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// One PlatformAdapter is shared by the logger and the encryption object.
		platform = new PlatformAdapter(this);

		logger = new CardiologyLogger(platform);
	    logger.logOutgoingService2("RegisterProduct");
	    
		// Create a new screen
		setContentView(R.layout.regprod);

		ReportEncryption cryptor = new ReportEncryption(platform,new RegistryConfig(platform),logger);
		CharString buf = cryptor.getInfo();

		// The minimum of 21 matches the largest end index used below, so every substring call
		// stays within bounds.
		if(buf != null && buf.length() >= 21) 
		{
			String segStr;
			
			EditText seg = (EditText)findViewById(R.id.p1);
			if(seg != null) 
			{
			  // The segment offsets start at 0, 5, 10 and 15, so the character after each earlier
			  // segment is not shown.
			  segStr = new String(buf.substring(0, 4).toCharArray2());
				seg.setText(segStr);
			}

			seg = (EditText)findViewById(R.id.p2);
			if(seg != null) 
			{
				segStr = new String(buf.substring(5, 9).toCharArray2());
				seg.setText(segStr);
			}
			
			seg = (EditText)findViewById(R.id.p3);
			if(seg != null) 
			{
				segStr = new String(buf.substring(10, 14).toCharArray2());
				seg.setText(segStr);
			}
			
			seg = (EditText)findViewById(R.id.p4);
			if(seg != null) 
			{
				segStr = new String(buf.substring(15, 21).toCharArray2());
				seg.setText(segStr);
			}
		}
		
		//--------------------------------
		// Report the serial number
		//--------------------------------
		CharString buf2 = cryptor.getHeader();
		
    // If there is no header, the serial field keeps its layout text.
    if(buf2 != null)
    {
      TextView sn = (TextView)findViewById(R.id.sn);
      if(sn != null) sn.setText(new String(buf2.toCharArray2()));
    }
		
		// Set button listeners
		
		Button button = (Button)findViewById(R.id.ok);
		// A missing button is skipped rather than treated as an error.
		if(button != null)
		  button.setOnClickListener(okClickListener);

		button = (Button)findViewById(R.id.cancel);
		if(button != null)
		  button.setOnClickListener(cancelClickListener);
	}
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  @Override
  protected void onDestroy() 
  {
    logger.logIncomingService("RegisterProduct");
    super.onDestroy();
  }
}
