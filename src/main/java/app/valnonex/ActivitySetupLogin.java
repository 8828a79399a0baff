/*
 * Presents a setup form with username, password and CC fields, plus apply and demo buttons.
 * onCreate creates the registry and a SetupHelper, clears each field that exists, and attaches new
 * save and load listener objects to the buttons. Every view is null-checked on its own, so a
 * missing control is skipped without ending the activity. Entry and exit are logged under the name
 * SETUPUSER.
 */
package app.valnonex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import app.core.PlatformAdapter;
import qrs.ecg.RegistryConfig;
import utility.Logger.CardiologyLogger;

public class ActivitySetupLogin extends Activity
{
  /**
   * Assigned first in onCreate, so onDestroy can log the matching exit.
   */
  utility.Logger.CardiologyLogger logger;
  
  //--------------------------------------------------------------------------------------
  // Configuration registry
  //--------------------------------------------------------------------------------------
  RegistryConfig registry = null;
  
  //--------------------------------------------------------------------------------------
  // Activation state
  //--------------------------------------------------------------------------------------
  SetupHelper activation = null;
  
  //--------------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------------
  EditText usernameField = null;
  EditText passwordField = null;
  EditText ccField = null;
  Button applyButton = null;
  Button demoButton = null;

  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    logger = new CardiologyLogger(new PlatformAdapter(this));
    logger.logOutgoingService2("SETUPUSER");
    setContentView(R.layout.setuplogin);
    
    registry = new RegistryConfig(new PlatformAdapter(this));
    // The SetupHelper gets its own new RegistryConfig, a separate instance from the registry field
    // above.
    activation = new SetupHelper(new PlatformAdapter(this),new RegistryConfig(new PlatformAdapter(this)));
    
    
    //-----------------------------
    // Setup apply button
    //-----------------------------
    applyButton = (Button)findViewById(R.id.apply);
    demoButton = (Button)findViewById(R.id.demo);
    usernameField = (EditText)findViewById(R.id.username);
    passwordField = (EditText)findViewById(R.id.password);
    ccField = (EditText)findViewById(R.id.CC);
    
    // The fields start empty on every creation, so no earlier input is shown.
    if(usernameField != null)
      usernameField.setText("");
    if(passwordField != null)
      passwordField.setText("");
    if(ccField != null)
      ccField.setText("");
    
    // A new listener instance is created here, each constructed with this activity.
    if(applyButton != null)
      applyButton.setOnClickListener(new SetupSaveClickListener(this));
    if(demoButton != null)
      demoButton.setOnClickListener(new SetupLoadClickListener(this));
  }
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  @Override
  protected void onDestroy() 
  {
    // Matches the SETUPUSER name logged on entry.
    logger.logIncomingService("SETUPUSER");
    super.onDestroy();
  }

}
