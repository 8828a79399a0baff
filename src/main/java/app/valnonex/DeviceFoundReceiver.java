/*
 * Reacts to a Bluetooth device-found broadcast by showing the device's name and address in a
 * toast. When the recorder has a handler, it also passes the name and address to that handler as a
 * MSG_DEVICE_FOUND message.
 */
package app.valnonex;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

class DeviceFoundReceiver extends BroadcastReceiver {
    final SpO2Recorder recorder;
    DeviceFoundReceiver(SpO2Recorder recorder) {
        this.recorder = recorder;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice remoteDevice = intent .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        Toast.makeText(context, "Discovered: " + remoteDevice.getName() + " " + remoteDevice.getAddress(), Toast.LENGTH_LONG).show();
        // With no handler set, the device is only shown and not forwarded. The handler reads the
        // Bundle keys "Address" and "Name".
        if (recorder.handler != null) {
           Bundle data = new Bundle();
           Message msg = new Message();
           data.putString("Address", remoteDevice.getAddress());
           data.putString("Name", remoteDevice.getName());
           msg.setData(data); 
           msg.what = SpO2Recorder.MSG_DEVICE_FOUND;
           recorder.handler.sendMessage(msg);
        }
    }
}
