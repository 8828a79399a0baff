/*
 * Shows a menu of four buttons for the resting option (cancel, transfer, register and demo), each
 * bound to a listener object that is built with this activity. onCreate wires only the buttons the
 * layout actually contains. finishWithCommand is how a choice ends the screen: it returns
 * RESULT_OK with a RETURN_COMMAND code to the caller. Entry and exit are logged under the name
 * RegisterResting.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.core.PlatformAdapter;
import utility.Logger.CardiologyLogger;

public class ActivityRegisterResting extends Activity
{
  /**
   * Assigned in onCreate; onDestroy uses it without a null check.
   */
  utility.Logger.CardiologyLogger logger = null;
  
  /**
   * final, so subclasses cannot change how a command is returned. The extra is set after setResult
   * and still arrives, because the same Intent object is delivered by finish.
   */
  final void finishWithCommand(int mode)
  {
    Intent intent = new Intent();
    setResult(RESULT_OK,intent);
    intent.putExtra("RETURN_COMMAND",mode); 
    finish();
  }
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private View.OnClickListener transferClickListener = new RestingLevel4Listener(this);
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private View.OnClickListener registerClickListener = new RestingLevel5Listener(this);
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  private View.OnClickListener demoClickListener = new RestingLevel6Listener(this);

  //--------------------------------------------------------------------------
  // Cancel button
  //--------------------------------------------------------------------------
  private View.OnClickListener cancelClickListener = new RestingCancelListener(this);
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    
    logger = new CardiologyLogger(new PlatformAdapter(this));
    logger.logOutgoingService2("RegisterResting");
    
    setContentView(R.layout.registerresting);
    

    
    // Each button is checked separately, so a layout without one of them still wires the others.
    Button button = (Button)findViewById(R.id.cancel);
    if(button != null)
      button.setOnClickListener(cancelClickListener);
    
    button = (Button)findViewById(R.id.transfer);
    if(button != null)
      button.setOnClickListener(transferClickListener);

    button = (Button)findViewById(R.id.register);
    if(button != null)
      button.setOnClickListener(registerClickListener);

    button = (Button)findViewById(R.id.demo);
    if(button != null)
      button.setOnClickListener(demoClickListener);
  }
  
  //--------------------------------------------------------------------------
  //--------------------------------------------------------------------------
  @Override
  protected void onDestroy() 
  {
    // Matches the name logged on entry in onCreate.
    logger.logIncomingService("RegisterResting");
    super.onDestroy();
  }
}
