/*
 * Logs the action, then opens ActivityTemperature for a result with request code 102, passing the
 * stored temperature device address as "Device". This happens only when that address is a valid
 * Bluetooth address. Otherwise, device discovery runs under the "TemperatureDevice" key.
 */
package app.valnonex;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;

class TemperatureButtonListener implements View.OnClickListener {
    TemperatureButtonListener( ActivityTabNew o ) {
        this.o = o;
    }

    public void onClick( View v ) {
        o.logger.logAction( "ACQUIRE TEMPERATURE" );
        // No device known yet: find one first; the discovery presses this button again.
        if ( !BluetoothAdapter.checkBluetoothAddress( o.patientInfo.getTemperatureDevice() ) ) {
            DeviceChoiceHandler.discover( o, "TemperatureDevice", v );
            // Returning here keeps the measurement activity from opening with an address that
            // failed the check.
            return;
        }
        Intent intent = new Intent( v.getContext(), ActivityTemperature.class );
        intent.putExtra( "Device", o.patientInfo.getTemperatureDevice() );
        o.startActivityForResult( intent, 102 );
    }

    private final ActivityTabNew o;
}
