/*
 * Ends the local tests activity with command 2 whenever the attached view is clicked.
 */
package app.valnonex;

import android.view.View;

class ModeClickListener2 
implements View.OnClickListener 
{

  final ActivityLocalTests activity;
  
  ModeClickListener2 (ActivityLocalTests a)
  {
    this.activity = a;
  }
  
  @Override
  public void onClick(View v) 
  {
    activity.finishWithCommand (2);
  }

}
