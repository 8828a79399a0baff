/*
 * Relays Bluetooth discovery start and finish broadcasts to the recorder's handler as
 * MSG_DISCOVERY_STARTED or MSG_DISCOVERY_FINISHED, with a short toast for each; other actions are
 * ignored.
 */
package app.valnonex;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class DiscoveryStateReceiver2 extends BroadcastReceiver {
	final TemperatureRecorder recorder;

    DiscoveryStateReceiver2(TemperatureRecorder recorder) {
    	this.recorder = recorder;
    }
    
    String discoveryStartedAction = BluetoothAdapter.ACTION_DISCOVERY_STARTED;
	String discoveryFinishedAction = BluetoothAdapter.ACTION_DISCOVERY_FINISHED;

    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant keeps a null action from throwing. Unlike
        // DiscoveredDeviceReceiver, this receiver does not null-check handler, so the recorder's
        // handler must be set before a start or finish broadcast arrives.
        if (discoveryStartedAction.equals(intent.getAction())) {
            Toast.makeText(context, "Bluetooth discovery started", Toast.LENGTH_SHORT).show();
            recorder.handler.sendEmptyMessage(TemperatureRecorder.MSG_DISCOVERY_STARTED);
        } else if (discoveryFinishedAction.equals(intent.getAction())) {
            Toast.makeText(context, "Bluetooth discovery finished", Toast.LENGTH_SHORT).show();
            recorder.handler.sendEmptyMessage(TemperatureRecorder.MSG_DISCOVERY_FINISHED);
        }      
    }
}
