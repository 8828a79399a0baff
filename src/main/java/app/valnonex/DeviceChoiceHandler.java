/*
 * discover builds the handler, which owns its own BluetoothHelper, and passes it as the message
 * target of requestDiscovery. handleMessage acts only on the first found or finished message, and
 * it unregisters the scanner's receivers before saving the address or reporting failure.
 */
package app.valnonex;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import app.core.PlatformAdapter;
import bluetooth.discovery.BluetoothHelper;

/**
 * Runs a Bluetooth discovery for a device the new test tab has no address for. The first device
 * found is stored in the "CurrentUser" preferences under key, where UserPrefs reads it, and its
 * button is pressed again so the measurement starts with it.
 */
class DeviceChoiceHandler extends Handler {
    final ActivityTabNew tab;
    final String key;
    final View button;
    final BluetoothHelper scanner;
    /**
     * Set by the first found or finished message, so later messages from the same discovery are
     * ignored; for example, a second device found is dropped.
     */
    boolean done = false;

    DeviceChoiceHandler( ActivityTabNew tab, String key, View button ) {
        this.tab = tab;
        this.key = key;
        this.button = button;
        scanner = new BluetoothHelper( new PlatformAdapter( tab ) );
    }

    static void discover( ActivityTabNew tab, String key, View button ) {
        DeviceChoiceHandler chooser = new DeviceChoiceHandler( tab, key, button );
        int status = chooser.scanner.requestDiscovery( tab, chooser );
        // The status is only logged. On STATUS_ENABLE_REQUESTED or STATUS_NO_RADIO this call
        // starts no discovery.
        tab.logger.logSystemMessage( "Device discovery for " + key + " (" + status + ")" );
    }

    @Override
    public void handleMessage( Message msg ) {
        if ( done )
            return;
        if ( msg.what == BluetoothHelper.MSG_DEVICE_FOUND ) {
            done = true;
            scanner.onDiscoveryFinished( tab );
            // The address is stored before the click so the button's handler can read it.
            tab.patientInfo.setDevice( key, msg.getData().getString( "Address" ) );
            button.performClick();
        }
        else if ( msg.what == BluetoothHelper.MSG_DISCOVERY_FINISHED ) {
            done = true;
            scanner.onDiscoveryFinished( tab );
            Toast.makeText( tab, "No device found", Toast.LENGTH_SHORT ).show();
        }
    }
}
