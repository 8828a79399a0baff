/*
 * Logs the action, then opens ActivityWeight for a result with request code 103. Unlike the other
 * measurement buttons, it passes no device address.
 */
package app.valnonex;

import android.content.Intent;
import android.view.View;

class WeightButtonListener implements View.OnClickListener {
    WeightButtonListener( ActivityTabNew o ) {
        this.o = o;
    }

    public void onClick( View v ) {
        o.logger.logAction( "ACQUIRE WEIGHT" );
        Intent intent = new Intent( v.getContext(), ActivityWeight.class );
        o.startActivityForResult( intent, 103 );
    }

    private final ActivityTabNew o;
}
