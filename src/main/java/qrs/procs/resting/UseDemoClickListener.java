/*
 * Closes the owning configuration activity with RESULT_OK and a result intent whose "USE DEMO"
 * extra is true and "USE STAT" extra is false, after logging a system message.
 */
package qrs.procs.resting;

import android.content.Intent;
import android.view.View;

class UseDemoClickListener implements View.OnClickListener
{
	final ActivityRestingConfiguration owner;

	UseDemoClickListener(ActivityRestingConfiguration owner) 
	{
		this.owner = owner;
	}

    @Override
    public void onClick(View v) 
    {
	    Intent intent = new Intent();
	    intent.putExtra("USE DEMO", true);
	    intent.putExtra("USE STAT", false);
	    owner.logWriter.logSystemMessage("Configuration Use Demo");
		owner.setResult(android.app.Activity.RESULT_OK, intent);
		owner.finish();
    }
}
