/*
 * Receives Bluetooth device-found broadcasts and shows the device's name and address in a toast.
 * When the recorder has a handler, it also posts MSG_DEVICE_FOUND with "Address" and "Name" in the
 * bundle.
 */
package app.valnonex;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

class DiscoveredDeviceReceiver extends BroadcastReceiver
{
	final TemperatureRecorder recorder;
	

	DiscoveredDeviceReceiver(TemperatureRecorder recorder) {
		this.recorder = recorder;
	}
	
	public void onReceive(Context context, Intent intent) {
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		Toast.makeText(context, "Discovered: " + device.getName() + " " + device.getAddress(), Toast.LENGTH_LONG).show();
		
		// TemperatureRecorder starts with handler null; until one is assigned, a discovery only
		// shows the toast.
		if (recorder.handler != null) {
			Bundle bundle = new Bundle();
			Message msg = new Message();
			bundle.putString("Address", device.getAddress());
			bundle.putString("Name", device.getName());
			
			msg.setData(bundle);
			msg.what = TemperatureRecorder.MSG_DEVICE_FOUND;
			
			recorder.handler.sendMessage(msg);
		}
    }
}
