/*
 * Checks that each resting configuration sub-screen writes its setting to stored configuration
 * when closed with OK. It also checks that reset restores the defaults and that the report choice
 * lists templates from the database. The configuration screen is opened in setup the way
 * RestingManager.startConfiguration starts it. stored() reloads the settings afresh, so every
 * check reads persisted values rather than screen state. Because the screen helpers come from
 * RestingAcquisitionTest, each sub-screen must be answered in the order it is started.
 */
package qrs.procs.resting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static qrs.procs.resting.RestingAcquisitionTest.OK;
import static qrs.procs.resting.RestingAcquisitionTest.answer;
import static qrs.procs.resting.RestingAcquisitionTest.click;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.PlatformAdapter;
import app.valnonex.R;
import qrs.database.QrsDatabase;
import qrs.ecg.Lead;
import qrs.report.SampleBuffer;
import utility.Logger.CardiologyLogger;

@RunWith(RobolectricTestRunner.class)
public class RestingConfigurationTest {
    private Activity suite;
    private PlatformAdapter adapter;
    private Activity configuration;

    @Before
    public void openConfiguration() {
        suite = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new PlatformAdapter(suite);
        // As CardiologySuite command 9 opens it.
        new RestingManager(adapter).startConfiguration(suite, 108);
        configuration = Robolectric.buildActivity(ActivityRestingConfiguration.class,
                org.robolectric.Shadows.shadowOf(suite).getNextStartedActivity()).setup().get();
    }

    private RestingConfig stored() {
        RestingConfig config = new RestingConfig();
        // A new RestingConfig each time, and the load must succeed, so every check sees only what
        // was saved.
        assertTrue(config.loadConfig(adapter, new CardiologyLogger(adapter)));
        return config;
    }

    /**
     * Opens a sub-screen with the button, lets step change it, and closes it with OK.
     */
    private void change(Activity from, int button, Class<?> screen, final RestingAcquisitionTest.Step step) throws Exception {
        // The click starts the sub-screen; answer then opens it, runs step and OK, and returns its
        // result to from.
        click(from, button);
        answer(from, screen, new RestingAcquisitionTest.Step() {
            public void run(Activity s) throws Exception {
                step.run(s);
                click(s, R.id.ok);
            }
        });
    }

    private static void select(Activity s, int spinner, int position) {
        ((Spinner) s.findViewById(spinner)).setSelection(position);
    }

    @Test
    public void eachScreenSavesItsSettingAndResetRestoresDefaults() throws Exception {
        change(configuration, R.id.configure_tasks, ActivityRestingConfigurationTasks.class, new RestingAcquisitionTest.Step() {
            public void run(Activity s) { ((CheckBox) s.findViewById(R.id.show_electrodes)).setChecked(false); }
        });
        // OK on the tasks screen has already saved the unchecked box.
        assertFalse(stored().isShowElectrodeWindow());
        change(configuration, R.id.configure_acq, ActivityRestingConfigurationAcq.class, new RestingAcquisitionTest.Step() {
            public void run(Activity s) {
                ((EditText) s.findViewById(R.id.chanlen)).setText("7");
                ((EditText) s.findViewById(R.id.averagecycles)).setText("");	// left empty: keeps its value
            }
        });
        assertEquals(7, stored().getChannelLength());
        change(configuration, R.id.configure_filter, ActivityRestingConfigurationFilter.class, new RestingAcquisitionTest.Step() {
            public void run(Activity s) { select(s, R.id.mains, 1); }
        });
        // Mains position 1 stores 50.
        assertEquals(50, stored().getMainsFilter());

        click(configuration, R.id.configure_screens);
        answer(configuration, ActivityRestingConfigurationScreens.class, new RestingAcquisitionTest.Step() {
            public void run(Activity screens) throws Exception {
                change(screens, R.id.configure_acq, ActivityRestingConfigurationScreensAcq.class, new RestingAcquisitionTest.Step() {
                    public void run(Activity s) throws Exception {
                        // Gain position 3 stores 50, which is checked once the nested screens
                        // close.
                        select(s, R.id.acqgain2, 3);
                        click(s, R.id.acqadjld);
                        answer(s, ActivityRestingConfigurationLeads.class, new RestingAcquisitionTest.Step() {
                            public void run(Activity leads) {
                                // The 12-lead view (the default): first lead V1.
                                select(leads, R.id.channel1, 6);
                                click(leads, R.id.ok);
                            }
                        });
                    }
                });
                // Read while the screens menu is still open, so the acquisition sub-screen's own
                // OK must have saved it.
                assertEquals(50, stored().getAcqGain());
                assertEquals(Lead.LEAD_V1, stored().getAcqLead(3, 0));
                change(screens, R.id.configure_dvpag, ActivityRestingConfigurationScreensDvPag.class, new RestingAcquisitionTest.Step() {
                    // Speed position 6 stores 100.
                    public void run(Activity s) { select(s, R.id.dvpagspeed2, 6); }
                });
                assertEquals(100, stored().getDvPagSpeed());
                change(screens, R.id.configure_dvrhy, ActivityRestingConfigurationScreensDvRhy.class, new RestingAcquisitionTest.Step() {
                    public void run(Activity s) throws Exception {
                        // Scale position 2 stores 2.
                        select(s, R.id.dvrhyscale2, 2);
                        click(s, R.id.dvrhyadjld);
                        answer(s, ActivityRestingConfigurationLeads.class, new RestingAcquisitionTest.Step() {
                            public void run(Activity leads) {
                                // The 3-lead view (the default): first lead V1.
                                select(leads, R.id.channel1, 6);
                                click(leads, R.id.ok);
                            }
                        });
                    }
                });
                assertEquals(2, stored().getDvRhyScale());
                assertEquals(Lead.LEAD_V1, stored().getDvRhyLead(1, 0));
                // The screens menu is left with cancel; the values its sub-screens saved were
                // already checked above.
                click(screens, R.id.ibcancel);
            }
        });

        // Reset writes the defaults at once, so the reload shows each changed value back at its
        // default: channel length 7 returns to 10, mains 50 to the adapter's default and gain 50
        // to 10.
        click(configuration, R.id.reset);
        RestingConfig reset = stored();
        assertTrue(reset.isShowElectrodeWindow());
        assertEquals(10, reset.getChannelLength());
        assertEquals(adapter.getDefaultMainsFilter(), reset.getMainsFilter());
        assertEquals(10, reset.getAcqGain());
        assertEquals(25, reset.getDvPagSpeed());
        assertEquals(1, reset.getDvRhyScale());
        assertEquals(Lead.LEAD_V6, reset.getAcqLead(2, 5));	// the 6-lead view: V1 to V6
    }

    @Test
    public void reportChoiceListsImportedTemplates() throws Exception {
        QrsDatabase db = new QrsDatabase(adapter);
        String[] names = {"Standard 12 lead", "Rhythm strip"};
        for (int i = 0; i < names.length; i++) {
            // As ReportImporter stores an imported template.
            SampleBuffer report = new SampleBuffer();
            // Templates get ids 2001 and 2002 with NUL-terminated names, and load must accept each
            // one before addReport stores it.
            assertTrue(report.load(2001 + i, (names[i] + "\0").toCharArray(), 0, 16));
            assertTrue(db.addReport(report));
        }
        change(configuration, R.id.configure_report, ActivityRestingConfigurationReport.class, new RestingAcquisitionTest.Step() {
            public void run(Activity s) {
                CheckBox first = (CheckBox) s.findViewById(R.id.report1);
                CheckBox second = (CheckBox) s.findViewById(R.id.report2);
                // Each checkbox shows the template id, a dot and two spaces, then the template
                // name.
                assertEquals("2001.  Standard 12 lead", first.getText().toString());
                assertEquals("2002.  Rhythm strip", second.getText().toString());
                // Only two templates exist, so the third checkbox is hidden.
                assertEquals(View.GONE, s.findViewById(R.id.report3).getVisibility());
                first.setChecked(false);
                second.setChecked(true);
            }
        });
        long[] chosen = new long[32];
        // The chosen ids fill the array in order. Only 2002 is chosen, so the entry after it is 0.
        stored().copyReportIds(chosen, chosen.length);
        assertEquals(2002, chosen[0]);
        assertEquals(0, chosen[1]);
    }
}
