/*
 * Shows the transfer key and the device id for entry or confirmation. onCreate reads a SkidRecord
 * from the registry config. When that read succeeds, it splits the stored serial across the four
 * key edit boxes, and otherwise it clears them. It then splits the DeviceId buffer across four
 * text views and wires the confirm and cancel listeners, which are built with this activity.
 */
package app.valnonex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import app.core.CharString;
import app.core.DeviceId;
import app.core.PlatformAdapter;
import qrs.ecg.RegistryConfig;
import qrs.ecg.SkidRecord;
import utility.Logger.CardiologyLogger;

public class ActivityTransferKey extends Activity
{
	PlatformAdapter context;
	CardiologyLogger logger;

  private final View.OnClickListener okListener     = new TransferKeyConfirmListener(this);
  private final View.OnClickListener cancelListener = new TransferKeyCancelListener(this);
  
	/******************************************************************************
	 * Called when the activity is first created.
	 * @param savedInstanceState - Bundle, saved state
	 *****************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = new PlatformAdapter(this);
		logger = new CardiologyLogger(context);
		logger.logOutgoingService2("TransferKey");

    setContentView(R.layout.transferkey);
    SkidRecord skid = new SkidRecord();
    DeviceId deviceId  = new DeviceId(context);
    // The serial is used only when readSkid returns true. Otherwise key is null and the fields are
    // blanked.
    CharString key = skid.readSkid(new RegistryConfig(context), logger)?skid.getSerial():null;
    if (key != null)
    {
      EditText k1 = (EditText)findViewById(R.id.k1);
      // The key groups take substring ranges 0-4, 5-9, 10-14 and 15-20, so the characters at 4, 9
      // and 14 are not shown. The last group spans five positions.
      if (k1 != null)
        k1.setText(new String(key.substring(0,  4).toCharArray2()));
      EditText k2 = (EditText)findViewById(R.id.k2);
      if (k2 != null)
        k2.setText(new String(key.substring(5,  9).toCharArray2()));
      EditText k3 = (EditText)findViewById(R.id.k3);
      if (k3 != null)
        k3.setText(new String(key.substring(10, 14).toCharArray2()));
      EditText k4 = (EditText)findViewById(R.id.k4);
      if (k4 != null)
        k4.setText(new String(key.substring(15, 20).toCharArray2()));
    }
    else
    {
      EditText k1 = (EditText)findViewById(R.id.k1);
      if (k1 != null)
        k1.setText("");
      EditText k2 = (EditText)findViewById(R.id.k2);
      if (k2 != null)
        k2.setText("");
      EditText k3 = (EditText)findViewById(R.id.k3);
      if (k3 != null)
        k3.setText("");
      EditText k4 = (EditText)findViewById(R.id.k4);
      if (k4 != null)
        k4.setText("");
    }
    // The device id groups are contiguous (0-4, 4-8, 8-12, 12-17), with five positions in the
    // last. If toBuffer gives null, the four views are left as the layout set them.
    CharString d = deviceId.toBuffer();
    TextView d1 = (TextView)findViewById(R.id.d1);
    if (d1 != null && d != null)
      d1.setText(new String(d.substring( 0,  4).toCharArray2()));
    TextView d2 = (TextView)findViewById(R.id.d2);
    if (d2 != null && d != null)
      d2.setText(new String(d.substring( 4,  8).toCharArray2()));
    TextView d3 = (TextView)findViewById(R.id.d3);
    if (d3 != null && d != null)
      d3.setText(new String(d.substring( 8, 12).toCharArray2()));
    TextView d4 = (TextView)findViewById(R.id.d4);
    if (d4 != null && d != null)
      d4.setText(new String(d.substring(12, 17).toCharArray2()));
    Button okButton = (Button)this.findViewById(R.id.ok);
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
		logger.logIncomingService("TransferKey");
		super.onDestroy() ;
	}
}
