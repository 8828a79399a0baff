/*
 * Turns the Bluetooth discovery start and finish broadcasts into toasts and into
 * `DISCOVERY_STARTED` or `DISCOVERY_FINISHED` codes posted to the recorder's handler.
 */
package app.valnonex;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class DiscoveryStateReceiver extends BroadcastReceiver
{
	final BloodPressureRecorder recorder;
	String discoveryStartedAction = BluetoothAdapter.ACTION_DISCOVERY_STARTED;
	String discoveryFinishedAction = BluetoothAdapter.ACTION_DISCOVERY_FINISHED;
	 
	DiscoveryStateReceiver (BloodPressureRecorder recorder)
	{
		this.recorder = recorder;
	}
	
	@Override
	public void onReceive (Context context, Intent intent) 
	{
		// `equals` is called on the constant action string, so a broadcast with a null action
		// matches neither branch and is ignored.
		if (discoveryStartedAction.equals (intent.getAction ()))
		{
			Toast.makeText (context, "Bluetooth discovery started", Toast.LENGTH_SHORT).show();	

		    // The handler is used without a null check, so it must be set before discovery
		    // broadcasts arrive.
		    recorder.handler.sendEmptyMessage (BloodPressureRecorder.DISCOVERY_STARTED);
		}
		else if (discoveryFinishedAction.equals (intent.getAction ()))
		{
			Toast.makeText (context, "Bluetooth discovery finished", Toast.LENGTH_SHORT).show();	

		    recorder.handler.sendEmptyMessage (BloodPressureRecorder.DISCOVERY_FINISHED);
		}
	}
}
