/*
 * Runs a blood pressure measurement on a background thread for the device named in the "Device"
 * extra. The thread reports back through messageHandler. onDestroy stops the thread and waits for
 * it before the activity is torn down.
 */
package app.valnonex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import app.core.PlatformAdapter;

import utility.Logger.CardiologyLogger;

public class ActivityBloodPressure extends Activity {
	CardiologyLogger logger;
	//
	Handler messageHandler=new BloodPressureHandler(this);
	private BloodPressureThread measurementThread;
	//
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger=new CardiologyLogger(new PlatformAdapter(this));
		logger.logOutgoingService2(toString());
		setContentView(R.layout.bloodpressure);
		//
		final String deviceName=getIntent().getStringExtra("Device");
		// The handler and logger are handed to the thread, so its messages and logging go to this
		// activity's instances.
		measurementThread=new BloodPressureThread(this,messageHandler,deviceName,logger);
		measurementThread.start();
	}
	//
	@Override
	protected void onDestroy() {
		if (null!=measurementThread) {
			// shutdown is requested before join; join then waits for the thread to finish.
			measurementThread.shutdown();
			// join is retried after each interruption until it returns normally, so onDestroy
			// never proceeds while the thread may still be running.
			for (boolean retry=true;retry;) {
				try {
					measurementThread.join();
					retry=false;
				} catch (InterruptedException e) {
					e.printStackTrace();
					logger.logExceptionMessage(toString());
				}}
			measurementThread=null;
		}
		super.onDestroy();
	}
}
