/*
 * Presents a login form and prepares the activation state the form works with. onCreate inflates
 * the layout, clears both text fields, attaches the login, demo and reset listeners, and then
 * creates the registry and SetupHelper. If any view is missing, or setup throws, the error is
 * logged and the activity ends with RESULT_CANCELED through finishWithCancel. Entry and exit are
 * logged under the name LOGIN.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.core.PlatformAdapter;
import qrs.ecg.RegistryConfig;
import utility.Logger.CardiologyLogger;

public class ActivityLogin extends Activity
{
  /**
   * Built before setContentView, so the catch block and onDestroy always have a logger.
   */
  private CardiologyLogger logger;
  EditText usernameField;
  EditText passwordField;
  Button loginButton;
  Button demoButton;
  Button resetButton;
  
  /**
   * Both stay null if a view is missing or setup throws before this point.
   */
  SetupHelper activation;
  RegistryConfig registry;
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private View.OnClickListener loginClickListener = new LoginOkClickListener(this);
  
  //--------------------------------------------------------------------------
  // Cancel
  //--------------------------------------------------------------------------
  void finishWithCancel()
  {
    // The result carries an empty intent, so the caller sees only the cancel code.
    Intent intent = new Intent();
    setResult(RESULT_CANCELED,intent);
    finish();
  }
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private View.OnClickListener demoClickListener = new LoginFillClickListener(this);
  
  private View.OnClickListener resetClickListener = new LoginCancelClickListener(this);

  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    logger = new CardiologyLogger(new PlatformAdapter(this));
    logger.logOutgoingService2("LOGIN");
    
    // Create a new screen
    setContentView(R.layout.login);
    
    try
    {
      // Get handles to graphical controls
      usernameField = (EditText)findViewById(R.id.username);
      passwordField = (EditText)findViewById(R.id.password);
      loginButton = (Button)findViewById(R.id.login_button);
      demoButton = (Button)findViewById(R.id.demo);
      resetButton = (Button)findViewById(R.id.reset);
      
      // Setup the gui interface
      if(usernameField != null && passwordField != null && loginButton != null &&
         demoButton != null && resetButton != null)
      {
        // The fields are cleared when the screen is created, so no earlier credentials are shown.
        usernameField.setText("");
        passwordField.setText("");
        // Setup click listeners
        loginButton.setOnClickListener(loginClickListener);
        demoButton.setOnClickListener(demoClickListener);
        resetButton.setOnClickListener(resetClickListener);
        //-------------------------------------------------------
        // Create the activation state
        //-------------------------------------------------------
        activation = new SetupHelper(new PlatformAdapter(this),registry = new RegistryConfig(new PlatformAdapter(this)));
      }
      else 
      {
        logger.logOemError(this.toString(), 0,"Invalid Template");
        finishWithCancel();
      }
    }
    catch(Exception ex) 
    {
      logger.logExceptionMessage("LOGIN");
      finishWithCancel();
    }
  }
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  @Override
  protected void onDestroy() 
  {
    logger.logIncomingService("LOGIN");
    super.onDestroy();
  }

}
