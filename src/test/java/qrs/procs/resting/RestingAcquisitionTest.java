/*
 * Drives a resting acquisition through its screens under Robolectric and checks what was stored.
 * acquire saves a short channel length and starts RestingManager.startAcquisition from a plain
 * suite activity. It then answers configuration, electrodes and demographics in that order before
 * waiting for the acquisition to finish. The Step hook lets tests answer extra screens started
 * while connecting. answer, click and OK are shared with RestingConfigurationTest. A Bluetooth
 * recorder, built per test and stopped after each one, lets the non-demo tests connect, fail and
 * rediscover.
 */
package qrs.procs.resting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.core.CalendarTime;
import app.core.CharString;
import app.core.PlatformAdapter;
import app.valnonex.R;
import ecgrecorder.EcgRecorder;
import qrs.database.QrsDatabase;
import qrs.ecg.LeadType;
import qrs.ecg.PermissionFlags;
import qrs.report.EcgRecord;
import qrs.report.EcgReport;
import qrs.scp.ScpRecordFile;
import utility.Logger.CardiologyLogger;

@RunWith(RobolectricTestRunner.class)
public class RestingAcquisitionTest {

    interface Step {
        void run(Activity screen) throws Exception;
    }

    static final Step OK = new Step() {
        public void run(Activity s) { click(s, R.id.ok); }
    };

    /**
     * Kept in a field so that stopRecorder can stop it even when a test fails midway. Demo tests
     * leave it null.
     */
    private EcgRecorder recorder;

    @After
    public void stopRecorder() {
        if (recorder != null) recorder.stop();
    }

    /**
     * Opens the screen that parent started last, lets step work it, and hands its result back.
     */
    static Activity answer(Activity parent, Class<?> expected, Step step) throws Exception {
        // Takes the next started-for-result intent. A null means the parent started no screen, and
        // the message then names the parent.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertNotNull("no screen started after " + parent.getClass().getSimpleName(), started);
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        // Built from the intent's component class rather than from expected, so the class check
        // above is what ties the two together.
        ActivityController<Activity> screen = Robolectric.buildActivity(activityClass(started.intent), started.intent).setup();
        step.run(screen.get());
        // A step must leave the screen finishing; only then are its result code and intent
        // delivered back to the parent.
        assertTrue(expected.getSimpleName() + " did not finish", screen.get().isFinishing());
        shadowOf(parent).receiveResult(started.intent, shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
        // Returned so callers can inspect the intent the screen was started with.
        return screen.get();
    }

    @SuppressWarnings("unchecked")
    static Class<Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /**
     * Starts the tab screens as the tab host would (Robolectric's tab host starts none) and keeps
     * the selected one the current activity.
     */
    static Activity[] openTabs(final ActivityDemog demog) throws Exception {
        final Activity[] tabs = new Activity[6];
        for (int i = 0; i < tabs.length; i++) {
            // Tabs are tagged T1 to T6, and each spec's content intent is the one a real tab host
            // would start.
            Intent content = shadowOf(shadowOf(demog.getTabHost()).getSpecByTag("T" + (i + 1))).getContentAsIntent();
            ActivityController<Activity> tab = Robolectric.buildActivity(activityClass(content), content);
            // The parent is set before setup so that each tab sees ActivityDemog during its
            // creation.
            shadowOf(tab.get()).setParent(demog);
            tabs[i] = tab.setup().get();
        }
        demog.getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tag) {
                // Maps a tag to its tab, so "T3" gives index 2. Keeping the current activity in
                // step with the selection lets the host reach the selected tab.
                shadowOf(demog).setCurrentActivity(tabs[Integer.parseInt(tag.substring(1)) - 1]);
            }
        });
        return tabs;
    }

    static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    static void idleUntil(Activity screen, boolean finished, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // With finished true, this waits for the screen to finish; with false, it waits until the
        // screen starts a screen for result. When the time runs out it returns without failing,
        // leaving that to the caller's asserts.
        while (System.currentTimeMillis() < end && (finished ? !screen.isFinishing()
                : shadowOf(screen).peekNextStartedActivityForResult() == null)) {
            // idle runs everything queued on the main looper, and the 20 ms sleep gives other
            // threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static String text(char[] chars) {
        String s = new String(chars);
        return s.indexOf(0) >= 0 ? s.substring(0, s.indexOf(0)) : s;
    }

    /**
     * Starts an acquisition as CardiologySuite does, goes through configuration, electrodes and
     * demographics (entering the patient), then lets recording run its course.
     */
    static Activity acquire(Activity suite, int level, boolean demo, final Step onConnection) throws Exception {
        PlatformAdapter adapter = new PlatformAdapter(suite);
        RestingManager manager = new RestingManager(adapter);
        // A short recording: 4 s of "Channel Length".
        RestingConfig config = new RestingConfig();
        config.loadConfig(adapter, new CardiologyLogger(adapter));
        // Saved before the acquisition starts, so the acquisition reads the 4 s from stored
        // settings.
        config.setChannelLength(4);
        config.saveConfig(adapter, new CardiologyLogger(adapter));
        PermissionFlags flags = new PermissionFlags();
        // Level 2 lets the test be saved; level 1 records the test without keeping it.
        flags.level = level;
        CharString user = new CharString();
        user.setString("Tech");
        // Must return true; the acquisition screen it starts is answered next.
        assertTrue(manager.startAcquisition(suite, 105, flags, false, demo, user));
        return answer(suite, ActivityRestingAcquisition.class, new Step() {
            public void run(Activity acq) throws Exception {
                answer(acq, ActivityRestingConfiguration.class, new Step() {
                    public void run(Activity s) { click(s, R.id.ibok); }
                });
                answer(acq, ActivityShowElectrodes.class, OK);
                answer(acq, ActivityDemog.class, new Step() {
                    public void run(Activity s) throws Exception {
                        // Only the first tab, the patient tab, is filled. Its ID and name are read
                        // back by assertSaved.
                        Activity patient = openTabs((ActivityDemog) s)[0];
                        ((EditText) patient.findViewById(R.id.PID)).setText("P-77");
                        ((EditText) patient.findViewById(R.id.pname)).setText("Jane Roe");
                        click(s, R.id.start);
                    }
                });
                // Runs after start is clicked, while the acquisition connects; the non-demo tests
                // answer the troubleshooting screens here.
                if (onConnection != null) {
                    onConnection.run(acq);
                }
                // Allows up to 60 s for recording and saving to finish the acquisition screen.
                idleUntil(acq, true, 60);
            }
        });
    }

    /**
     * The acquisition ended with the test saved: an SCP file that reads back with the patient and
     * a heart rate, and a database row.
     */
    static void assertSaved(Activity acquisition) {
        assertEquals(Activity.RESULT_OK, shadowOf(acquisition).getResultCode());
        File[] files = new File(Environment.getExternalStorageDirectory(), "QRSDB4/files").listFiles();
        assertNotNull(files);
        // Exactly one file may exist, so the test's storage must start empty.
        assertEquals(1, files.length);
        EcgReport report = new EcgReport();
        report.setFileName(("QRSDB4/files/" + files[0].getName() + "\0").toCharArray());
        report.addMeasure(LeadType.LEADTYP_STANDARD, 12, 240, 240, 2440);
        assertTrue(new ScpRecordFile(new PlatformAdapter(acquisition)).readRecord(report));
        assertEquals("P-77", text(report.getMedCode()));
        assertEquals("Jane Roe", text(report.readFirstName(new char[32], 32)));
        // The sources beat at 72 per minute.
        assertEquals(72, report.getMeasurement(0).getHeader().getHeartRate(), 2);
        EcgRecord[] rows = new EcgRecord[4];
        CalendarTime from = new CalendarTime();
        // A window from yesterday to tomorrow contains the new row whatever the time of day.
        from.addDays(-1);
        CalendarTime to = new CalendarTime();
        to.addDays(1);
        assertEquals(1, new QrsDatabase(new PlatformAdapter(acquisition)).listTests(from, to, rows, rows.length, true));
    }

    static void grantBluetooth() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        // The permissions are granted and the default adapter enabled so that the non-demo path
        // can reach the recorder.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @Test
    public void demoAcquisitionSavesTheTest() throws Exception {
        assertSaved(acquire(Robolectric.buildActivity(Activity.class).setup().get(), 2, true, null));
    }

    /**
     * Below level 2 of the licence the test is recorded but not kept, and the acquisition counts
     * as not done.
     */
    @Test
    public void withoutPermissionTheTestIsNotSaved() throws Exception {
        Activity acquisition = acquire(Robolectric.buildActivity(Activity.class).setup().get(), 1, true, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(acquisition).getResultCode());
        File[] files = new File(Environment.getExternalStorageDirectory(), "QRSDB4/files").listFiles();
        // The files directory may never have been made, so null counts as empty.
        assertTrue(files == null || files.length == 0);
    }

    /**
     * No recorder is known yet: the connection fails, the troubleshoot screen and then discovery
     * follow, and the recorder found there records the test.
     */
    @Test
    public void recorderChosenByDiscoverySavesTheTest() throws Exception {
        grantBluetooth();
        Activity suite = Robolectric.buildActivity(Activity.class).setup().get();
        recorder = new EcgRecorder(suite, "64:6E:6C:00:00:42", "QRS Card 0042", "0042");
        recorder.power(true);
        assertSaved(acquire(suite, 2, false, new Step() {
            public void run(Activity acq) throws Exception {
                // false here waits until the acquisition starts a screen, which in this test
                // follows the failed connection.
                idleUntil(acq, false, 10);
                Activity troubleshoot = answer(acq, ActivityExamineRecorder.class, OK);
                // The troubleshoot screen must have been started with MESSAGE 2.
                assertEquals(2, troubleshoot.getIntent().getIntExtra("MESSAGE", 0));
                answer(acq, ActivityExamineRecorder2.class, new Step() {
                    public void run(Activity discovery) {
                        recorder.announce();
                        // The announcement is delivered through the main looper before OK picks
                        // the recorder that was found.
                        shadowOf(Looper.getMainLooper()).idle();
                        click(discovery, R.id.ok);
                    }
                });
            }
        }));
        RestingConfig config = new RestingConfig();
        config.loadConfig(new PlatformAdapter(suite), new CardiologyLogger(new PlatformAdapter(suite)));
        // The recorder picked in discovery must have become the stored active address.
        assertEquals("64:6E:6C:00:00:42", text(config.getActiveAddress()));
    }

    @Test
    public void recorderThatDoesNotAnswerLeadsToTroubleshooting() throws Exception {
        grantBluetooth();
        Activity suite = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformAdapter adapter = new PlatformAdapter(suite);
        new RestingManager(adapter);
        RestingConfig config = new RestingConfig();
        config.loadConfig(adapter, new CardiologyLogger(adapter));
        // A stored address makes the acquisition try this recorder; because it is powered off, it
        // will not answer.
        config.setActiveAddress("64:6E:6C:00:00:43\0".toCharArray());
        config.saveConfig(adapter, new CardiologyLogger(adapter));
        recorder = new EcgRecorder(suite, "64:6E:6C:00:00:43", "QRS Card 0043", "0043");
        recorder.power(false);
        acquire(suite, 2, false, new Step() {
            public void run(Activity acq) throws Exception {
                idleUntil(acq, false, 10);
                Activity troubleshoot = answer(acq, ActivityExamineRecorder.class, new Step() {
                    public void run(Activity s) { click(s, R.id.cancel); }
                });
                // The same MESSAGE 2 as when no recorder was known.
                assertEquals(2, troubleshoot.getIntent().getIntExtra("MESSAGE", 0));
                // Declining returns to the configuration screen.
                assertEquals(ActivityRestingConfiguration.class.getName(),
                        shadowOf(acq).peekNextStartedActivityForResult().intent.getComponent().getClassName());
                // The acquisition is finished by hand so that answer's finishing check holds,
                // since the test stops at the configuration screen.
                acq.finish();
            }
        });
    }
}
