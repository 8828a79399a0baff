/*
 * Forwards each Bluetooth device-found broadcast to the scanner's handler as a MSG_DEVICE_FOUND
 * message whose bundle carries the device's address under "Address" and name under "Name".
 */
package bluetooth.discovery;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

class DeviceFoundReceiver extends BroadcastReceiver {
   final BluetoothHelper scanner;

   DeviceFoundReceiver(BluetoothHelper scanner) {
      this.scanner = scanner;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      BluetoothDevice device = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
      // The broadcast is dropped when no handler is set or the intent carries no device.
      if(this.scanner.handler != null) {
         if(device != null) {
            Bundle bundle = new Bundle();
            Message message = new Message();
            bundle.putString("Address", device.getAddress());
            bundle.putString("Name", device.getName());
            message.setData(bundle);
            message.what = BluetoothHelper.MSG_DEVICE_FOUND;
            this.scanner.handler.sendMessage(message);
         }
      }

   }
}
