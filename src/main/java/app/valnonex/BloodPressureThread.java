/*
 * Runs one blood pressure reading on a worker thread and reports the result to a handler. A null
 * address picks listen mode, which waits for the recorder to connect and push a packet; otherwise
 * the thread connects to the given address and polls it. The result goes to the handler as code 1
 * with the packed value, or code 0 on failure. `shutdown` may be called from another thread to
 * stop retries and unblock socket waits.
 */
package app.valnonex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import utility.Logger.CardiologyLogger;

public class BloodPressureThread extends Thread 
{
	private Handler handler                       = null;
	private CardiologyLogger logger               = null;
	private BloodPressureRecorder recorder        = null;
	private String address                        = null;
	boolean listenMode;
	/**
	 * Volatile so a `shutdown` call from another thread is seen by the retry loops.
	 */
	private volatile boolean stopped;

	public BloodPressureThread (Activity activity, Handler handler, String address, CardiologyLogger logger) 
	{
		this.handler = handler;
		this.address = address;
    	this.logger = logger;
    	
    	stopped = false;
    	
    	listenMode = (address == null);
    	
    	if (listenMode)
    	{
    		recorder = new BloodPressureRecorder (activity, this.logger);
    	}
    	else
    	{
    		recorder = new BloodPressureRecorder (this.logger);
    	}
	}
	
    private int receiveFromServer ()
    {
    	int value = -1;
    	// Local copy, since `shutdown` may null the field while this runs.
    	BloodPressureRecorder recorder = this.recorder;
    	
    	if (recorder == null)
    	{
    		return value;
    	}
    	
    	while (!stopped)
    	{
    		if (recorder.acceptConnection ())
    		{
    			// The server closes right after the first accept, so only one connection is
    			// served.
    			recorder.closeServer ();
    			
    			value = recorder.readPacket ();
    			
    			recorder.closeConnection ();
    			
    			return value;
    		}
    		
    		logger.logSystemError (this.toString () + ": Failed Connection");
    	}
    	
    	return value;
    }
    
	private int connectToRecorder ()
	{
		int value, count;
		BloodPressureRecorder recorder = this.recorder;
		
		if (recorder == null)
		{
			return (-1);
		}
		
		// Up to five attempts; the 2-second pause follows only a connection that gave no valid
		// reading, not a failed connect.
		for (count = 0; count < 5 && !stopped; count++)
    	{
    	    if (recorder.connectTo (address))
    	    {
    	    	logger.logSystemMessage ("Connected BP Recorder");

	    	    value = recorder.readBloodPressure ();
	    	    
	    	    recorder.disconnect ();
	    	    
	    	    if (value > 0)
	    	    {
		    	    return (value);
	    	    }
	    	    else
	    	    {
					try 
					{
						sleep (2000);
					}
					catch (InterruptedException e) 
					{
						e.printStackTrace ();
						
						logger.logExceptionMessage (toString ());
					}
	    	    }
    	    }
    	    else
    	    {
    	    	logger.logSystemError ("Failed to Connect BP Recorder");
    	    }
    	}
		
		return (-1);
	}
	
	public void shutdown ()
	{
		// Set before `destroy`, so a wait that ends because its socket closed finds the loop
		// already stopped.
		stopped = true;
		
		if (recorder != null)
		{
			recorder.destroy ();
			
			recorder = null;
		}
	}
	
	@Override
	public void run ()
	{
		int value;
		
		logger.logOutgoingService2 ("Blood Pressure Thread");
    	
    	if (listenMode)
    	{
    		value = receiveFromServer ();
    	}
    	else
    	{
    		value = connectToRecorder ();
    	}
    	
    	// Example: 7864400 is logged as 7864400/65536 = 120 and 7864400%65536 = 80.
    	if (value > 0)
    	{
    		logger.logSystemMessage (this.toString () + " Recorded " + (value / 65536) + " / " + (value % 65536));

    		Bundle bundle = new Bundle ();
    		Message m = new Message ();
    		bundle.putInt ("Value", value);
    		m.setData (bundle);
    		m.what = 1;

    		handler.sendMessage (m);
    	}
    	else
    	{
		    // Code 0 carries no data, so the handler can't tell which step failed.
		    handler.sendEmptyMessage (0);
    	}
    	
    	logger.logIncomingService (this.toString ());
    }
}
