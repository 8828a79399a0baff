/*
 * Logs the action, then opens ActivitySpO2 for a result with request code 101, passing the stored
 * SpO2 device address as "Device". This happens only when that address is a valid Bluetooth
 * address. Otherwise, device discovery runs under the "SpO2Device" key.
 */
package app.valnonex;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

class SpO2ButtonListener implements View.OnClickListener {
    SpO2ButtonListener( ActivityTabNew o ) {
        this.o = o;
    }

    public void onClick( View v ) {
        o.logger.logAction( "ACQUIRE SP02" );
        // No device known yet: find one first; the discovery presses this button again.
        if ( !BluetoothAdapter.checkBluetoothAddress( o.patientInfo.getSpo2Device() ) ) {
            DeviceChoiceHandler.discover( o, "SpO2Device", v );
            // Returning here keeps the measurement activity from opening with an address that
            // failed the check.
            return;
        }
        Intent intent = new Intent( v.getContext(), ActivitySpO2.class );
        intent.putExtra( "Device", o.patientInfo.getSpo2Device() );
        o.startActivityForResult( intent, 101 );
    }

    private final ActivityTabNew o;
}
