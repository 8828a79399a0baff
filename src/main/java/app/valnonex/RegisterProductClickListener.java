/*
 * Opens the product registration screen from the about screen with request code 100, so its result
 * comes back tagged with that code. A failure to launch is logged and printed rather than thrown.
 */
package app.valnonex;

import android.content.Intent;
import android.view.View;

class RegisterProductClickListener 
implements View.OnClickListener 
{
  final ActivityAbout  activity;

  RegisterProductClickListener (final ActivityAbout containingActivity)
  {
    this.activity = containingActivity;
  }

  @Override
  public void onClick(View arg0) 
  {
    try
    {
      // Launch activity to register the product.
      Intent i = new Intent(this.activity.getBaseContext(), ActivityRegisterProduct.class);
      activity.startActivityForResult(i, 100);
    }
    catch (Exception ex)
    {
      activity.logger.logExceptionMessage ("LOGGER");
      ex.printStackTrace ();
    }
  }
}
