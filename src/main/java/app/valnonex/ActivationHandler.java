/*
 * Shows the outcome of an activation request on the handler's thread, reading the reply that
 * `ActivityActivate` stored in `secret`. Message code 0 checks that stored reply, code 1 reports a
 * denial with an optional error text, and code 2 only logs a thread failure.
 */
package app.valnonex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ActivationHandler extends Handler 
{
    final ActivityActivate activity;
    
    ActivationHandler (ActivityActivate activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void handleMessage (Message msg) 
    {
        if (msg.what == 0)
        {
            // A missing reply, or one of a single byte or less, counts as malformed before its
            // first byte is inspected.
            if (activity.secret == null || activity.secret.length <= 1)
            {
                activity.logger.showMessageOk2 (activity, "Incorrect server response.");
            }
            else if (activity.secret [0] != '+')
            {
                // Any reply not starting with '+' is shown as text and the activity stays open.
                activity.logger.showMessageOk2 (activity, new String (activity.secret));
            }
            else
            {
            	// Only a reply starting with '+' counts as success: it is shown and the activity
            	// is closed.
            	activity.logger.showMessageOk (activity, new String (activity.secret));

            	activity.finish ();
            }
        }
        else if (msg.what == 1)
        {
        	String errorMessage = null;
        	Bundle bundle = msg.getData ();

        	if (bundle != null)
        	{
            	// The worker thread may attach an "Error" string; without one the generic denial
            	// text is shown.
            	errorMessage = bundle.getString ("Error");
        	}
        	
        	if (errorMessage != null)
        	{
                activity.logger.showMessageOk2 (activity, errorMessage);
            }
        	else
            {
                activity.logger.showMessageOk2 (activity, "Account request denied.");
            }
        }
        else if (msg.what == 2)
        {
        	activity.logger.logExceptionMessage ("Thread Execute");
        }
    }
}
