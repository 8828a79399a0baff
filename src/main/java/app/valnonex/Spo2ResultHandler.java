/*
 * Turns recorder messages into the SpO2 activity's result. The latest positive reading is kept in
 * lastSpo2 and returned in the SPO2 extra when the activity finishes.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class Spo2ResultHandler extends Handler {

	final ActivitySpO2 spo2;

	Spo2ResultHandler( ActivitySpO2 spo2 ){
		this.spo2 = spo2;
	}

	@Override
	public void handleMessage( Message m ) {
		// MSG_SPO2_DATA finishes with lastSpo2, MSG_NO_DATA cancels, and any other message is a new
		// reading.
		if ( m.what == SpO2Recorder.MSG_SPO2_DATA ) {
			Intent b = new Intent();
			// If no positive reading arrived, lastSpo2 still holds whatever value it had before.
			b.putExtra( "SPO2", spo2.lastSpo2 );
			spo2.setResult( Activity.RESULT_OK, b );
			spo2.finish();
		}
		else if ( m.what == SpO2Recorder.MSG_NO_DATA ) {
			Intent b = new Intent();
			spo2.setResult( Activity.RESULT_CANCELED, b );
			spo2.finish();
		}
		else {
			Bundle bd = m.getData();
			int value = bd.getInt( "SPO2" );
			// Readings of 0 or less are ignored, so 97 followed by 0 still returns 97.
			if ( value > 0 ) {
				spo2.lastSpo2 = value;
			}
		}
	}

}
