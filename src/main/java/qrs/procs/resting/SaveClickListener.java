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
    	// Saves, then applies, then redraws so the display shows the applied values. Without
    	// params only a memory error is logged.
    	if (owner.params != null)
    	{
    		owner.params.saveSettings(owner.appContext, owner.logWriter);
    		owner.params.applySettings(owner.appContext, owner.logWriter);
        	owner.refreshDisplay();
    	}
    	else
    		owner.logWriter.logMemoryError(this.toString(), 2);
    }
}
