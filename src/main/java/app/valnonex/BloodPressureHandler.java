/*
 * Turns a worker's result message into the activity's result and finishes the activity. what 1
 * carries a packed reading under "Value" and gives RESULT_OK, what 0 gives RESULT_CANCELED, and
 * any other code is ignored.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

class BloodPressureHandler extends Handler { 

	final ActivityBloodPressure activity;
	
	BloodPressureHandler(ActivityBloodPressure activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		Intent intent = new Intent();

		if (msg.what == 1) {
			int bp = msg.getData().getInt("Value");

			// The value packs two numbers as high*65536 + low; for example, 7864400 logs "120 /
			// 80".
			activity.logger.logSystemMessage(this.toString() + " Recorded " + bp/(65536) + " / " + bp%(65536));
			intent.putExtra("Value", bp);
			activity.setResult(Activity.RESULT_OK, intent);

			activity.finish();
		} else if (msg.what == 0) {
			activity.logger.logSystemMessage(this.toString() + " Recorded no bp");

			activity.setResult(Activity.RESULT_CANCELED,  intent);

			activity.finish();
		}
	}
}
