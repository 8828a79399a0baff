/*
 * Opens ActivityRestingConfigurationScreensDvRhy from the screens configuration activity and waits
 * for its result under request code 102.
 */
package qrs.procs.resting;

import android.content.Intent;
import android.view.View;

class ConfigurationScreensDvRhyListener implements View.OnClickListener {

    final ActivityRestingConfigurationScreens owner;

    ConfigurationScreensDvRhyListener(ActivityRestingConfigurationScreens config)
    {
        owner = config;
    }

    public void onClick( View v ) {
        Intent viewConfigIntent = new Intent( owner.getBaseContext(), ActivityRestingConfigurationScreensDvRhy.class);
        owner.startActivityForResult( viewConfigIntent, 102 );
    }
}
