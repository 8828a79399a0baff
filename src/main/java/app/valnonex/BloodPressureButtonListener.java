/*
 * Logs the action, then opens ActivityBloodPressure for a result with request code 104. The
 * patient's stored blood pressure device is passed under the "Device" extra.
 */
package app.valnonex;

import android.content.Intent;
import android.view.View;

class BloodPressureButtonListener implements View.OnClickListener {
    BloodPressureButtonListener( ActivityTabNew o ) {
        this.o = o;
    }

    public void onClick( View v ) {
        o.logger.logAction( "ACQUIRE BP" );
        Intent intent = new Intent( v.getContext(), ActivityBloodPressure.class );
        intent.putExtra( "Device", o.patientInfo.getBloodPressureDevice() );
        o.startActivityForResult( intent, 104 );
    }

    private final ActivityTabNew o;
}
