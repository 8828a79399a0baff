/*
 * Reads a temperature in the background. onCreate takes the Device extra from the intent and
 * starts a TemperatureThread that reports through TemperatureResultHandler, which is built with
 * this activity. onDestroy asks the thread to stop and waits until it has ended before logging and
 * tearing down.
 */
package app.valnonex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import app.core.PlatformAdapter;
import utility.Logger.CardiologyLogger;

public class ActivityTemperature extends Activity
{
	private TemperatureThread reader;
	Handler  handler = new TemperatureResultHandler(this);
	CardiologyLogger	logger;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		logger = new CardiologyLogger(new PlatformAdapter(this));
		logger.logOutgoingService2(this.toString());
		setContentView(R.layout.temperature);
		// The Device extra is required, because toString is called on it directly.
		String deviceId = getIntent().getStringExtra("Device").toString();
		reader = new TemperatureThread(handler, deviceId, logger);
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
			// The stop request comes first, so that join can return once the thread sees it.
			reader.requestStop();
			boolean retry = true;
			// An interrupt during join is logged and join is retried, so destruction never
			// continues while the reader is still running.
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
		}
		logger.logIncomingService(this.toString());
		super.onDestroy() ;
	}
}
