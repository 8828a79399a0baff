// Part of the Bluetooth vitals stand-ins: the adapter shadow that tells them where the phone listens.
package vitals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Robolectric's Bluetooth adapter shadow that also tells the vitals stand-ins where the phone
 * listens, so a device that connects to the phone (scale, blood-pressure monitor) can reach it.
 * Tests use it with @Config(shadows = ListeningAdapter.class).
 */
@Implements(BluetoothAdapter.class)
public class ListeningAdapter extends ShadowBluetoothAdapter {
    private static BluetoothServerSocket listening;

    @Implementation
    protected BluetoothServerSocket listenUsingInsecureRfcommWithServiceRecord(String name, UUID uuid) {
        BluetoothServerSocket socket = super.listenUsingInsecureRfcommWithServiceRecord(name, uuid);
        synchronized (ListeningAdapter.class) {
            // Beyond what Robolectric's shadow does, the socket is also kept here for await, which
            // hands it to a single waiting caller and then clears it.
            listening = socket;
            ListeningAdapter.class.notifyAll();
        }
        return socket;
    }

    static synchronized BluetoothServerSocket await(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (listening == null && System.currentTimeMillis() < end)
            ListeningAdapter.class.wait(Math.max(1, end - System.currentTimeMillis()));
        BluetoothServerSocket socket = listening;
        listening = null;
        return socket;
    }
}
