/*
 * Ends the local tests activity with command 3 whenever the attached view is clicked.
 */
package app.valnonex;

import android.view.View;

class ModeClickListener3 
implements View.OnClickListener 
{

  final ActivityLocalTests activity;
  
  ModeClickListener3 (ActivityLocalTests a)
  {
    this.activity = a;
  }
  
  @Override
  public void onClick(View v) 
  {
    activity.finishWithCommand (3);
  }

}
