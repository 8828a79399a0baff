/*
 * Opens ActivityRestingConfigurationScreensDvPag from the screens configuration activity and waits
 * for its result under request code 102.
 */
package qrs.procs.resting;

import android.content.Intent;
import android.view.View;

class ConfigurationScreensDvPagListener implements View.OnClickListener {

    final ActivityRestingConfigurationScreens owner;

    ConfigurationScreensDvPagListener(ActivityRestingConfigurationScreens config)
    {
        owner = config;
    }

    public void onClick( View v ) {
        Intent viewConfigIntent = new Intent( owner.getBaseContext(), ActivityRestingConfigurationScreensDvPag.class);
        owner.startActivityForResult( viewConfigIntent, 102 );
    }
}
