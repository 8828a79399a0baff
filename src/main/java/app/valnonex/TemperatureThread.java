/*
 * Worker thread that reads one thermometer value. In up to five passes it connects to address,
 * polls the status, reads the temperature when the status is positive, sends stop and disconnects.
 * Then it posts RESULT_OK with the reading under "Value", or RESULT_FAILED, to the handler.
 * requestStop is checked only at the start of each pass, so a pass already running finishes first.
 */
package app.valnonex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import utility.Logger.CardiologyLogger;

public class TemperatureThread extends Thread {

    public static int RESULT_OK = 1;
    public static int RESULT_FAILED = 0;

	private volatile boolean     stopRequested = false; 
	private Handler              handler;
	private String               address       = null;
	private CardiologyLogger logger = null;
	private TemperatureRecorder  recorder      = null;
	
	public TemperatureThread(Handler handler, String address, CardiologyLogger logger) {
		this.handler = handler;
		this.address = address;
		this.logger = logger;
		
		stopRequested = false;
		
		// The recorder is built here on the caller's thread, but it is used only from run.
		recorder = new TemperatureRecorder(this.logger);
	}
	
	public void requestStop() {
		stopRequested = true;
	}

	@Override
	public void run() {
		this.logger.logOutgoingService2("Temperature Thread");
		
		int result = 0;
		
		int pass = 0;
		while(pass < 5) {
			if (stopRequested)
				break;
			
			if (recorder.connect(address)) {
				this.logger.logSystemMessage("Connected Temperature Recorder");

				// The connection check's result is ignored; the 2 s sleep that follows gives the
				// device time before the status is polled.
				recorder.checkConnection();

				try {
					sleep(2000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				
				int bitMask = recorder.readStatusByte(this);

				// The status is a signed byte, so 0 and device values of 0x80 and above fail the
				// pass and another pass follows. A positive status ends the loop even if
				// readTemperature returns 0, which then reports RESULT_FAILED.
				if (bitMask > 0) {
					result = recorder.readTemperature(bitMask, this);
					recorder.sendStopCommand();
                    this.logger.logOemMessage("Temperature Thread Recorded " + result);
					stopRequested = true;
				} else {
					this.logger.logSystemError("Failed to Read Temperature Recorder");
				}

				recorder.disconnect();
			} else {
				this.logger.logSystemError("Failed to Connect Temperature Recorder");

			}

			pass++;
		}

		this.logger.logIncomingService("Temperature Thread");

		// result stays 0 when every pass fails or the read gives 0; both cases send RESULT_FAILED.
		if (result > 0) {
			Bundle bundle = new Bundle();
			Message msg = new Message();
			bundle.putInt("Value", result);
			msg.setData(bundle);
			msg.what = RESULT_OK;
			handler.sendMessage(msg);
		} else {
            handler.sendEmptyMessage(RESULT_FAILED);
		}
	}
}
