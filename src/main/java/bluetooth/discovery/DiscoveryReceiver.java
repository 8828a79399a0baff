/*
 * Turns the adapter's discovery-started and discovery-finished broadcasts into empty
 * MSG_DISCOVERY_STARTED and MSG_DISCOVERY_FINISHED messages on the scanner's handler; any other
 * action is ignored.
 */
package bluetooth.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DiscoveryReceiver extends BroadcastReceiver {
   String discoveryStartedAction = "android.bluetooth.adapter.action.DISCOVERY_STARTED";
   String discoveryFinishedAction = "android.bluetooth.adapter.action.DISCOVERY_FINISHED";
   final BluetoothHelper scanner;

   DiscoveryReceiver(BluetoothHelper scanner) {
      this.scanner = scanner;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      // handler must already be set when a matching broadcast arrives, since it is dereferenced
      // directly.
      if(this.discoveryStartedAction.equals(intent.getAction())) {
         this.scanner.handler.sendEmptyMessage(BluetoothHelper.MSG_DISCOVERY_STARTED);
      } else if(this.discoveryFinishedAction.equals(intent.getAction())) {
         this.scanner.handler.sendEmptyMessage(BluetoothHelper.MSG_DISCOVERY_FINISHED);
      }

   }
}
