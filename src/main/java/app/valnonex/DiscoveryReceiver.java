/*
 * Turns Bluetooth discovery start and finish broadcasts into short toasts, plus empty
 * MSG_DISCOVERY_STARTED or MSG_DISCOVERY_FINISHED messages on the recorder's handler.
 */
package app.valnonex;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

class DiscoveryReceiver extends BroadcastReceiver {
    final SpO2Recorder recorder;
    
    /**
     * Hold the BluetoothAdapter action names, which each incoming intent's action is compared
     * against.
     */
    String discoveryStartedAction;
    String discoveryFinishedAction;

    DiscoveryReceiver(SpO2Recorder recorder) {
        discoveryStartedAction  = BluetoothAdapter.ACTION_DISCOVERY_STARTED;
        discoveryFinishedAction = BluetoothAdapter.ACTION_DISCOVERY_FINISHED;
        this.recorder = recorder;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the stored constant means an intent with a null action matches neither
        // branch. Any other action is ignored.
        if (discoveryStartedAction.equals(intent.getAction())) {
           Toast.makeText(context, "Bluetooth discovery started", Toast.LENGTH_SHORT)
              .show();
           recorder.handler.sendEmptyMessage(SpO2Recorder.MSG_DISCOVERY_STARTED);
         }
         else if (discoveryFinishedAction.equals(intent.getAction())) {
           Toast.makeText(context, "Bluetooth discovery finished", Toast.LENGTH_SHORT)
              .show();
           recorder.handler.sendEmptyMessage(SpO2Recorder.MSG_DISCOVERY_FINISHED);
         }
    }
}
