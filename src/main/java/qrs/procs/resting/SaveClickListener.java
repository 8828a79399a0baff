package qrs.procs.resting;

import android.view.View;

class SaveClickListener implements View.OnClickListener
{
	final ActivityRestingConfiguration owner;

	SaveClickListener(ActivityRestingConfiguration owner) 
	{
		this.owner = owner;
	}

    @Override
    public void onClick(View v) 
    {
    	// Restores the defaults, saves them, then redraws so the display shows them. Without
    	// params only a memory error is logged.
    	if (owner.params != null)
    	{
    		owner.params.resetDefaults(owner.appContext, owner.logWriter);
    		owner.params.saveConfig(owner.appContext, owner.logWriter);
        	owner.refreshDisplay();
    	}
    	else
    		owner.logWriter.logMemoryError(this.toString(), 2);
    }
}
