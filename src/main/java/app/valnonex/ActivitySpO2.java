/*
 * Shows a full-screen SpO2View for one device. onCreate reads the Device extra and the display
 * metrics, then builds the view with dataHandler, so the view's messages reach a Spo2ResultHandler
 * constructed with this activity. Entry and exit are logged both to the Android log under the tag
 * PBI and through the cardiology logger.
 */
package app.valnonex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import app.core.PlatformAdapter;
import utility.Logger.CardiologyLogger;

/**
 * Hosts an SpO2View for the device named in the Device extra. lastSpo2 starts at -1, before any
 * state has been recorded.
 */
public class ActivitySpO2 extends Activity
{
  private CardiologyLogger logger;
  int lastSpo2 = -1;
    
  //--------------------------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------------------------
  Handler dataHandler = new Spo2ResultHandler(this);
  
  //--------------------------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------------------------
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    // Filled by getMetrics below, before the view is built.
    DisplayMetrics dm = new DisplayMetrics();
    
    super.onCreate(savedInstanceState);
    
    logger = new CardiologyLogger(new PlatformAdapter(this));
    
    Log.i("PBI","SpO2 onCreate");
  
    // Logged under this instance's toString text rather than a fixed service name, and onDestroy
    // uses the same text.
    logger.logOutgoingService2(this.toString());
    //-------------------------------
    // Show the SpO2 view for the selected device
    //-------------------------------
    String device = getIntent().getStringExtra("Device").toString();
    // xdpi and ydpi are the display's physical pixels per inch along each axis, passed to the view
    // together with the device name.
    getWindowManager().getDefaultDisplay().getMetrics(dm);
    
    // The view is given the base context and becomes the whole content, with no layout resource.
    setContentView(new SpO2View(getBaseContext(), device, dataHandler, dm.xdpi, dm.ydpi,logger));

  }
        
  //----------------------------------------------------------------------------------------------------
  // Cleanup
  //----------------------------------------------------------------------------------------------------
  @Override
  protected void onDestroy() 
  {
    Log.i("PBI","SpO2 onDestroy");
    // Matches the toString-based name used on entry.
    logger.logIncomingService(this.toString());
    super.onDestroy();
  }
}
