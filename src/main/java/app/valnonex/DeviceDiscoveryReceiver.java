/*
 * Forwards each Bluetooth device found during discovery to the recorder's handler. It shows a
 * toast and posts `DEVICE_FOUND` with the device's address and name in a bundle.
 */
package app.valnonex;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

class DeviceDiscoveryReceiver extends BroadcastReceiver
{
	final BloodPressureRecorder recorder;
	
	DeviceDiscoveryReceiver (BloodPressureRecorder recorder)
	{
		this.recorder = recorder;
	}
	
	@Override
	public void onReceive (Context context, Intent intent) 
	{
		Bundle bundle;
	    // Reads the found device from the broadcast extra; it must be present, since its name and
	    // address are read without a check.
	    BluetoothDevice device = intent.getParcelableExtra (BluetoothDevice.EXTRA_DEVICE);
			
	    Toast.makeText (context, "Discovered: " + device.getName () + " " + device.getAddress (), Toast.LENGTH_LONG).show();

	    // With no handler set, only the toast appears and the device is not reported.
	    if (recorder.handler != null)
	    {
	    		bundle = new Bundle ();
	    		Message m = new Message ();
	    		bundle.putString ("Address", device.getAddress ());
	    		bundle.putString ("Name", device.getName ());
	    		m.setData (bundle);
	    		m.what = BloodPressureRecorder.DEVICE_FOUND;

	    		recorder.handler.sendMessage (m);
	    }
	}
}
