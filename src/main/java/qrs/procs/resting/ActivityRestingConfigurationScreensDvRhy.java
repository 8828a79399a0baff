/*
 * onCreate loads RestingConfig into params and shows each display setting in its spinner or
 * checkbox. The buttons get listeners only when that load succeeds. The leads button opens the
 * leads screen; its result writes one lead per slot for the returned view mode and saves at once.
 * OK maps every widget back, saves, and closes only if the save succeeds. Cancel closes without
 * writing anything. Entry and exit are logged in onCreate and onDestroy.
 */
package qrs.procs.resting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.core.PlatformAdapter;
import app.valnonex.R;
import qrs.ecg.Lead;
import utility.Logger.CardiologyLogger;

/**
 * Edits the display settings kept in the DvRhy accessors of RestingConfig. On OK each spinner
 * position becomes a stored value, and onCreate turns the stored value back into a position, so
 * each pair of tables must stay in step.
 */
public class ActivityRestingConfigurationScreensDvRhy extends Activity {

    /**
     * Set in onCreate; every handler and onDestroy log through it.
     */
    CardiologyLogger logger;
    /**
     * Adapter over this activity, passed to every loadConfig and saveConfig call.
     */
    PlatformAdapter context;
    /**
     * Stays null only if constructing it throws in onCreate; both writers below check for that
     * case.
     */
    RestingConfig params;

    /**
     * Handles only results from the leads screen started by DvRhyLeadsClickListener (request code 102) that
     * return RESULT_OK with data. Every other result is ignored.
     */
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult( requestCode, resultCode, data );
        if ((requestCode == 102) && (resultCode == RESULT_OK) && (data != null))
        {
            /*
             * Save results from leads configuration
             */
            if (params != null) {
                int[] leads;
                int viewMode;
                int numLeads = 0;

                // A missing VIEW extra reads as 0, which maps to one lead.
                viewMode = data.getIntExtra("VIEW", 0);
                leads = data.getIntArrayExtra("LEADS");
                // The view mode sets how many leading entries of the array are stored: 0 gives 1,
                // 1 gives 3, 2 gives 6 and 3 gives 12. Any other mode gives 0, and nothing is
                // saved. Example: mode 2 copies leads[0] to leads[5] into slots 0 to 5 of view 2.
                if (viewMode == 0) {
                    numLeads = 1;
                } else if (viewMode == 1) {
                    numLeads = 3;
                } else if (viewMode == 2) {
                    numLeads = 6;
                } else if (viewMode == 3) {
                    numLeads = 12;
                }

                if (numLeads > 0) {
                    int i;

                    // The array must hold at least numLeads entries; LeadsConfigurationOkListener
                    // always sends 12.
                    for (i = 0; i < numLeads; i++) {
                        Lead l;

                        // Indices 0 to 11 map in order to LEAD_I, LEAD_II, LEAD_III, LEAD_aVR,
                        // LEAD_aVL, LEAD_aVF and LEAD_V1 to LEAD_V6.
                        if (leads[i] == 0) {
                            l = Lead.LEAD_I;
                        } else if (leads[i] == 1) {
                            l = Lead.LEAD_II;
                        } else if (leads[i] == 2) {
                            l = Lead.LEAD_III;
                        } else if (leads[i] == 3) {
                            l = Lead.LEAD_aVR;
                        } else if (leads[i] == 4) {
                            l = Lead.LEAD_aVL;
                        } else if (leads[i] == 5) {
                            l = Lead.LEAD_aVF;
                        } else if (leads[i] == 6) {
                            l = Lead.LEAD_V1;
                        } else if (leads[i] == 7) {
                            l = Lead.LEAD_V2;
                        } else if (leads[i] == 8) {
                            l = Lead.LEAD_V3;
                        } else if (leads[i] == 9) {
                            l = Lead.LEAD_V4;
                        } else if (leads[i] == 10) {
                            l = Lead.LEAD_V5;
                        } else if (leads[i] == 11) {
                            l = Lead.LEAD_V6;
                        } else {
                            // Any other index stops the loop. Slots before it are already updated,
                            // the rest keep their stored leads, and the save below still runs.
                            break;
                        }

                        params.setDvRhyLead(viewMode, i, l);
                    }
                    // The save runs here, apart from the OK button, so a later Cancel does not
                    // undo a lead change.
                    params.saveConfig( context, logger );
                }
            }
        }
    }

    private View.OnClickListener adjustListener = new View.OnClickListener() {
        public void onClick( View v ) {
            Intent viewLeadsIntent = new Intent( getBaseContext(), ActivityRestingConfigurationLeads.class);
            startActivityForResult( viewLeadsIntent, 102 );
        }
    };

    /**
     * Reads every widget back into params and then saves. A missing widget only logs an error and
     * leaves that setting as it was loaded.
     */
    private View.OnClickListener okListener = new View.OnClickListener() {
        public void onClick( View view ) {
            /*
             * Save results from the screen.
             */
            if (params != null) {
                int spd;
                int scal;
                boolean inv;
                boolean pc;

                // Gain positions 0 to 3 give 5, 10, 20 and 50. Any other position gives 10, which
                // onCreate shows again as position 1.
                Spinner s = (Spinner) findViewById( R.id.dvrhygain2 );
                if (s != null) {
                    spd = s.getSelectedItemPosition();
                    {
                        long g;

                        if (spd == 0) {
                            g = 5;
                        } else if (spd == 1) {
                            g = 10;
                        } else if (spd == 2) {
                            g = 20;
                        } else if (spd == 3) {
                            g = 50;
                        } else {
                            g = 10;
                        }
                        params.setDvRhyGain((int) g);
                    }
                } else {
                    logger.logOemError("RestingConfigurationScreensDvRhy", 1, "Invalid layout");
                }

                // Speed positions 0 to 6 give 1, 2, 5, 10, 25, 50 and 100; any other position
                // gives 10. Example: position 4 stores 25, and onCreate maps 25 back to position
                // 4.
                s = (Spinner) findViewById( R.id.dvrhyspeed2 );
                if (s != null) {
                    spd = s.getSelectedItemPosition();
                    {
                        long v;

                        if (spd == 0) {
                            v = 1;
                        } else if (spd == 1) {
                            v = 2;
                        } else if (spd == 2) {
                            v = 5;
                        } else if (spd == 3) {
                            v = 10;
                        } else if (spd == 4) {
                            v = 25;
                        } else if (spd == 5) {
                            v = 50;
                        } else if (spd == 6) {
                            v = 100;
                        } else {
                            v = 10;
                        }
                        params.setDvRhySpeed((int) v);
                    }
                } else {
                    logger.logOemError("RestingConfigurationScreensDvRhy", 2, "Invalid layout");
                }

                // View positions 0 to 3 are stored as they are; anything else becomes 3.
                s = (Spinner) findViewById( R.id.dvrhyview2 );
                if (s != null) {
                    spd = s.getSelectedItemPosition();
                    {
                        int v;

                        if (spd == 0) {
                            v = 0;
                        } else if (spd == 1) {
                            v = 1;
                        } else if (spd == 2) {
                            v = 2;
                        } else if (spd == 3) {
                            v = 3;
                        } else {
                            v = 3;
                        }
                        params.setDvRhyView(v);
                    }
                } else {
                    logger.logOemError("RestingConfigurationScreensDvRhy", 2, "Invalid layout");
                }

                // Scale positions 0 to 2 are stored as they are; anything else becomes 2.
                s = (Spinner) findViewById( R.id.dvrhyscale2 );
                if (s != null) {
                    scal = s.getSelectedItemPosition();
                    {
                        int v;

                        if (scal == 0) {
                            v = 0;
                        } else if (scal == 1) {
                            v = 1;
                        } else if (scal == 2) {
                            v = 2;
                        } else {
                            v = 2;
                        }
                        params.setDvRhyScale(v);
                    }
                } else {
                    logger.logOemError("RestingConfigurationScreensDvRhy", 2, "Invalid layout");
                }
                CheckBox b;

                // Checkbox states are copied straight into the two boolean settings.
                b = (CheckBox) findViewById(R.id.dvrhygrid2);
                if (b != null) {
                    inv = b.isChecked();
                    params.setDvRhyGrid(inv);
                } else {
                    logger.logOemError("RestingConfigurationScreensDvRhy", 2, "Invalid layout");
                }

                b = (CheckBox) findViewById(R.id.dvrhyshowtoolbar2);
                if (b != null) {
                    pc = b.isChecked();
                    params.setDvRhyShowToolbar(pc);
                } else {
                    logger.logOemError("RestingConfigurationScreensDvRhy", 2, "Invalid layout");
                }

                // Only a successful save closes the screen. On failure the screen stays open with
                // the edits still showing, and OK can be pressed again.
                if (params.saveConfig( context, logger )) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    logger.logOemError("RestingConfigurationScreensDvRhy", 100, "Write Param");
                }
            } else {
                // Nothing is written when no configuration object exists.
                logger.logOemError("RestingConfigurationScreensDvRhy", 100, "Invalid Param");
            }
        }
    };

    /**
     * Closes without copying the widgets into params. Lead changes that onActivityResult saved
     * earlier stay written.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        public void onClick( View v ) {
            Intent intent = new Intent();
            setResult( RESULT_OK, intent );
            finish();
        }
    };

    /**
     * Loads the stored configuration and shows each setting in its widget. A failed load or any
     * exception closes the screen before any button is wired.
     */
    protected void onCreate( Bundle icicle ) {
        super.onCreate( icicle );

        // Created first because loadConfig, every error path and onDestroy use them.
        context = new PlatformAdapter(this );
        logger = new CardiologyLogger( context );
        logger.logOutgoingService2("RestingConfigurationScreensDvRhy");
        setContentView(R.layout.cfgrestscreensdvrhy);

        try {
            params = new RestingConfig();
            if (params.loadConfig( context, logger )) {
                Spinner s;
                CheckBox b;
                Button c;

                s = (Spinner) findViewById( R.id.dvrhygain2 );
                if (s != null) {
                    // This is the inverse of the OK table: stored gains 5, 10, 20 and 50 select
                    // positions 0 to 3, and any other gain selects position 1.
                    if (params.getDvRhyGain() == 5) {
                        s.setSelection(0);
                    } else if (params.getDvRhyGain() == 10) {
                        s.setSelection(1);
                    } else if (params.getDvRhyGain() == 20) {
                        s.setSelection(2);
                    } else if (params.getDvRhyGain() == 50) {
                        s.setSelection(3);
                    } else {
                        s.setSelection(1);
                    }
                } else {
                    logger.logOemError("RestingConfigurationScreensDvRhy", 1, "Invalid layout");
                }

                s = (Spinner) findViewById( R.id.dvrhyspeed2 );
                if (s != null) {
                    // Stored speeds 1, 2, 5, 10, 25, 50 and 100 select positions 0 to 6; any other
                    // value selects position 1.
                    if (params.getDvRhySpeed() == 1) {
                        s.setSelection(0);
                    } else if (params.getDvRhySpeed() == 2) {
                        s.setSelection(1);
                    } else if (params.getDvRhySpeed() == 5) {
                        s.setSelection(2);
                    } else if (params.getDvRhySpeed() == 10) {
                        s.setSelection(3);
                    } else if (params.getDvRhySpeed() == 25) {
                        s.setSelection(4);
                    } else if (params.getDvRhySpeed() == 50) {
                        s.setSelection(5);
                    } else if (params.getDvRhySpeed() == 100) {
                        s.setSelection(6);
                    } else {
                        s.setSelection(1);
                    }
                } else {
                    logger.logOemError("RestingConfigurationScreensDvRhy", 2, "Invalid layout");
                }

                s = (Spinner) findViewById( R.id.dvrhyview2 );
                if (s != null) {
                    // Views 0 to 3 select the same position; any other value selects 3.
                    if (params.getDvRhyView() == 0) {
                        s.setSelection(0);
                    } else if (params.getDvRhyView() == 1) {
                        s.setSelection(1);
                    } else if (params.getDvRhyView() == 2) {
                        s.setSelection(2);
                    } else if (params.getDvRhyView() == 3) {
                        s.setSelection(3);
                    } else {
                        s.setSelection(3);
                    }
                } else {
                    logger.logOemError("RestingConfigurationScreensDvRhy", 2, "Invalid layout");
                }

                // A missing leads button is skipped without logging, unlike the spinners and
                // checkboxes.
                c = (Button) findViewById(R.id.dvrhyadjld);
                if (c != null) {
                    c.setOnClickListener( new DvRhyLeadsClickListener(this) );
                }

                s = (Spinner) findViewById( R.id.dvrhyscale2 );
                if (s != null) {
                    // Scales 0 to 2 select the same position. Any other stored scale leaves the
                    // spinner's selection unchanged.
                    if (params.getDvRhyScale() == 0) {
                        s.setSelection(0);
                    } else if (params.getDvRhyScale() == 1) {
                        s.setSelection(1);
                    } else if (params.getDvRhyScale() == 2) {
                        s.setSelection(2);
                    }
                } else {
                    logger.logOemError("RestingConfigurationScreensDvRhy", 2, "Invalid layout");
                }

                b = (CheckBox)findViewById(R.id.dvrhygrid2);
                if (b != null) {
                    b.setChecked(params.isDvRhyGrid());
                } else {
                    logger.logOemError("RestingConfigurationScreensDvRhy", 2, "Invalid layout");
                }

                b = (CheckBox)findViewById(R.id.dvrhyshowtoolbar2);
                if (b != null) {
                    b.setChecked(params.isDvRhyShowToolbar());
                } else {
                    logger.logOemError("RestingConfigurationScreensDvRhy", 2, "Invalid layout");
                }

                c = (Button) findViewById(R.id.cancel);
                if (c != null) {
                    c.setOnClickListener( cancelListener );
                }

                c = (Button) findViewById(R.id.ok);
                if (c != null) {
                    c.setOnClickListener( okListener );
                }

            } else  {
                // Without a readable configuration the screen closes at once, and no listener is
                // attached.
                logger.logOemError( "RestingConfigurationScreensDvRhy",  10, "Read Param");
                finish();
            }
        } catch (Exception e) {
            // Any exception while loading or binding is logged, and the screen closes.
            logger.logExceptionMessage("RestingConfigurationScreensDvRhy" );
            finish();
        }
    }

    /**
     * Pairs with the logOutgoingService2 call in onCreate.
     */
    protected void onDestroy() {
        logger.logIncomingService("RestingConfigurationScreensDvRhy");
        super.onDestroy();
    }
}
