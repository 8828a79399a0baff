package app.valnonex;

import android.content.Intent;
import android.view.View;

class TemperatureButtonListener implements View.OnClickListener {
    TemperatureButtonListener( ActivityTabNew o ) {
        this.o = o;
    }

    public void onClick( View v ) {
        o.logger.logAction( "ACQUIRE TEMPERATURE" );
        Intent intent = new Intent( v.getContext(), ActivityTemperature.class );
        intent.putExtra( "Device", o.patientInfo.getTemperatureDevice() );
        o.startActivityForResult( intent, 102 );
    }

    private final ActivityTabNew o;
}
