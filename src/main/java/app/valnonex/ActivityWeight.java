/*
 * Reads a weight in the background. onCreate starts a WeightThread with this activity, a
 * WeightResultHandler and the logger. onDestroy requests a stop, joins the thread with retries on
 * interrupt, and clears the reference before the platform teardown.
 */
package app.valnonex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import app.core.PlatformAdapter;
import utility.Logger.CardiologyLogger;

public class ActivityWeight extends Activity
{
	private WeightThread reader;
	Handler  handler = new WeightResultHandler(this);
	CardiologyLogger logger;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		logger = new CardiologyLogger(new PlatformAdapter(this));
		setContentView(R.layout.weight);
		reader = new WeightThread(this, handler, logger);
		reader.start();
	}

	/******************************************************************************
	 * Called to completely destroy the activity
	 *****************************************************************************/
	@Override
	protected void onDestroy()
	{
		if (reader != null)
		{
			// The stop request comes before the join so that the thread can finish, and the join
			// loop retries until it does.
			reader.requestStop();
			boolean retry = true;
			while (retry)
			{
				try
				{
					reader.join();
					retry = false;
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					logger.logExceptionMessage(this.toString());
				}
			}
			// Clearing the reference makes a second pass through onDestroy skip the stop and join.
			reader = null;
		}
		super.onDestroy() ;
	}
	
}
