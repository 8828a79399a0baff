/*
 * Worker thread that waits for one scale connection and reads one weight. It keeps accepting until
 * a connection succeeds or requestStop is called. After a connection it closes the server, reads,
 * closes the client and stops. It then posts RESULT_OK with "Value", or RESULT_FAILED, to the
 * handler.
 */
package app.valnonex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import utility.Logger.CardiologyLogger;

public class WeightThread extends Thread {

	public static int RESULT_OK = 1;
	public static int RESULT_FAILED = 0;

	private volatile boolean     stopRequested = false; 
	private Handler              handler;
	private CardiologyLogger logger = null;
	/**
	 * Volatile because requestStop, called from another thread, clears it.
	 */
	private volatile WeightRecorder  recorder      = null;
	
	public WeightThread(Activity parent, Handler handler, CardiologyLogger logger) {
		this.handler = handler;
		this.logger = logger;
		
		stopRequested = false;
		
		recorder = new WeightRecorder(parent, this.logger);
	}
	
	/**
	 * Destroying the recorder closes the server socket, so a blocked accept in run returns and the
	 * loop sees stopRequested.
	 */
	public void requestStop() {
		stopRequested = true;
		
		if (recorder != null) {
			recorder.destroy();
			recorder = null;
		}
	}

	@Override
	public void run() {
		this.logger.logOutgoingService2("Weight Thread");
		
		int result = -1;
		
		// run works on a local copy so the null that requestStop stores in the field cannot reach
		// the loop.
		WeightRecorder recorder = this.recorder;
		
		while(!stopRequested) {
			if (recorder.acceptConnection()) {
				// The server is closed as soon as one client is accepted, so no second connection
				// is taken.
				recorder.closeServer();

				result = recorder.readWeight();
				
				recorder.closeConnection();
			
				stopRequested = true;

			} else { 
				logger.logSystemError("Weight Thread: Failed Connection");
			}
		}
		
		// result starts at -1 and a failed read gives 0, so both end as RESULT_FAILED.
		if (result > 0) {
			logger.logSystemMessage("Weight Thread Recorded " + result);
			Bundle bundle = new Bundle();
			Message msg = new Message();
			bundle.putInt("Value", result);
			msg.setData(bundle);
			msg.what = RESULT_OK;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(RESULT_FAILED);
		}

		this.logger.logIncomingService("Weight Thread");

	}
}
