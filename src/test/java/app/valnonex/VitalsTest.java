/*
 * Runs ActivityTabNew's vitals buttons against simulated Bluetooth SPP devices, with the
 * ListeningAdapter shadow handling the Bluetooth side. Each measurement presses a button and
 * builds the screen the tab started for a result. An optional Host then acts on that screen, and
 * the main looper is pumped until the screen finishes. Its result is passed back to the tab. Every
 * device is registered through add so that tearDown stops it. The last steps save the patient and
 * read the SCP file back through QrsTestServer to check that each reading was stored with the
 * typed names.
 */
package app.valnonex;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.ArrayList;
import java.util.List;

import app.core.PlatformAdapter;
import qrs.report.EcgReport;
import qrs.test.QrsTestServer;
import vitals.BloodPressureMonitor;
import vitals.ListeningAdapter;
import vitals.Oximeter;
import vitals.Scale;
import vitals.SppDevice;
import vitals.Thermometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: new test with vitals read from Bluetooth devices (stand-ins in stubs/vitals). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ListeningAdapter.class)
public class VitalsTest {
    /**
     * Every device made through add is kept here so that tearDown stops it, and none keeps running
     * into the next test.
     */
    private final List<SppDevice> devices = new ArrayList<SppDevice>();
    private ActivityTabNew tab;

    @Before
    public void setUp() {
        // The permissions and the enabled adapter are set before the tab is built, because the tab
        // and the screens it starts use Bluetooth.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        tab = Robolectric.buildActivity(ActivityTabNew.class).setup().get();
    }

    @After
    public void tearDown() {
        for (SppDevice d : devices) d.stop();
    }

    private <T extends SppDevice> T add(T device) {
        devices.add(device);
        return device;
    }

    /**
     * Writes synchronously with commit, so the address is already stored when the next button is
     * pressed. A stored address is the case where the phone contacts the device itself.
     */
    private static void storeDevice(String key, String address) {
        RuntimeEnvironment.getApplication().getSharedPreferences("CurrentUser", 0).edit().putString(key, address).commit();
    }

    /**
     * Runs on the started screen after its setup and before the wait loop. It is used to create a
     * view surface or to make a device connect.
     */
    interface Host { void started(Activity screen) throws Exception; }

    /** Presses a TabNew button, runs the screen it starts until it finishes, hands back its result. */
    private int measure(int buttonId, Host host) throws Exception {
        return measure(buttonId, null, host);
    }

    /** found: a device the phone has no address for yet and finds by discovery. */
    private int measure(int buttonId, SppDevice found, Host host) throws Exception {
        tab.findViewById(buttonId).performClick();
        if (found != null) {
            found.inRange();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowActivity.IntentForResult started = shadowOf(tab).getNextStartedActivityForResult();
        // Robolectric records a started activity but does not launch it, so the named class is
        // built here with the same intent and taken through setup.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class), started.intent).setup();
        Activity a = screen.get();
        if (host != null) host.started(a);
        // The device exchange happens in real time, so the loop drains the main looper every 20 ms
        // until the screen finishes or 30 s pass. After that the assertion fails instead of the
        // test hanging.
        long end = System.currentTimeMillis() + 30000;
        while (!a.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("device screen finished", a.isFinishing());
        ShadowActivity sa = shadowOf(a);
        // Hands the screen's code and data to the tab with the original intent, as the platform
        // would on return. The screen is then destroyed, and the code is returned so callers can
        // tell OK from CANCELED.
        shadowOf(tab).receiveResult(started.intent, sa.getResultCode(), sa.getResultIntent());
        screen.destroy();
        return sa.getResultCode();
    }

    private String text(int id) {
        return ((Button) tab.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric never creates a surface itself, so this host calls surfaceCreated on the
     * SpO2View. The view must be the first child of the content frame.
     */
    private static final Host SURFACE = new Host() {
        public void started(Activity a) { // the host creates the view's surface, which starts its reader
            SpO2View view = (SpO2View) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
            view.surfaceCreated(view.getHolder());
        }
    };

    @Test
    public void readingsFromTheDevicesAreSavedWithTheNames() throws Exception {
        Oximeter oximeter = add(new Oximeter(97, 72, 5)); // found by discovery, its address kept
        oximeter.listen("00:11:22:33:44:01", false);
        assertEquals(Activity.RESULT_OK, measure(R.id.newspo2, oximeter, SURFACE));
        assertEquals("00:11:22:33:44:01", tab.patientInfo.getSpo2Device());
        assertEquals("SpO2 (97)", text(R.id.newspo2));

        ShadowBluetoothDevice.reset(); // each device has its own link
        Thermometer thermometer = add(new Thermometer(386)); // 38.6 C
        thermometer.listen("00:11:22:33:44:02", false);
        // 38.6 C converts to 38.6 × 9 / 5 + 32 = 101.48 F, which is shown rounded as 101.5 and
        // later stored as 1015.
        assertEquals(Activity.RESULT_OK, measure(R.id.newtemperature, thermometer, null));
        assertEquals("Temp (101.5)", text(R.id.newtemperature)); // in F

        // The scale is not found by discovery. It connects to the phone once the weight screen is
        // up, with a 5000 timeout.
        final Scale scale = add(new Scale(185.4));
        assertEquals(Activity.RESULT_OK, measure(R.id.newweight, new Host() {
            public void started(Activity a) throws Exception { scale.connect("00:11:22:33:44:03", 5000); }
        }));
        assertEquals("Weight (185.4)", text(R.id.newweight));

        // no monitor stored: the phone listens and the monitor sends its latest measurement
        final BloodPressureMonitor monitor = add(new BloodPressureMonitor(new int[]{121, 79, 66}, new int[]{138, 90, 71}));
        assertEquals(Activity.RESULT_OK, measure(R.id.newbp, new Host() {
            public void started(Activity a) throws Exception { monitor.connect("00:11:22:33:44:04", 5000); }
        }));
        assertEquals("BP (138 / 90)", text(R.id.newbp));

        ((EditText) tab.findViewById(R.id.last)).setText("Doe");
        ((EditText) tab.findViewById(R.id.first)).setText("Jane");
        ((EditText) tab.findViewById(R.id.pid)).setText("P-17");
        tab.findViewById(R.id.save).performClick();

        EcgReport saved = new EcgReport();
        // The file name is "A", then the session start, then ".scp", with a NUL terminator, so it
        // matches the name the save step gave the file.
        saved.setFileName(("A" + tab.report.getSessionStart() + ".scp\0").toCharArray());
        assertTrue("SCP file read back", new QrsTestServer(new PlatformAdapter(tab)).fetchTest(saved));
        assertEquals("P-17", z(saved.getMedCode()));
        assertEquals("Doe", z(saved.readLastName(new char[64], 64)));
        assertEquals("Jane", z(saved.readFirstName(new char[64], 64)));
        // Only the year is compared, because the test date is the current clock.
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR), saved.getStartStamp().date.year); // test date
        assertEquals(97, saved.getSpo2());
        assertEquals(1015, saved.getTemperature());
        // The tolerance 100 / 16 is integer division and equals 6, so any value from 18534 to
        // 18546 passes for 185.4 lb.
        assertEquals(18540, saved.getWeight(), 100 / 16); // SCP keeps 1/16 lb
        // Systolic sits in the high 16 bits and diastolic in the low ones: 138 × 65536 + 90 =
        // 9044058.
        assertEquals(138 * 65536 + 90, saved.getBloodPressure());
    }

    /**
     * Cuts a C-style buffer at its first NUL. A buffer with no NUL is returned whole.
     */
    private static String z(char[] c) {
        String s = new String(c);
        return s.indexOf(0) >= 0 ? s.substring(0, s.indexOf(0)) : s;
    }

    @Test
    public void aMonitorAskedByThePhoneAndASilentThermometer() throws Exception {
        storeDevice("BloodPressureDevice", "00:11:22:33:44:05");
        add(new BloodPressureMonitor(new int[]{118, 76, 60}, new int[]{126, 84, 64})).listen("00:11:22:33:44:05", false);
        assertEquals(Activity.RESULT_OK, measure(R.id.newbp, null));
        assertEquals("BP (126 / 84)", text(R.id.newbp));

        ShadowBluetoothDevice.reset();
        storeDevice("TemperatureDevice", "00:11:22:33:44:06");
        // The second argument true makes the thermometer silent. The screen ends as CANCELED, and
        // the button keeps its bare label with no reading.
        add(new Thermometer(370)).listen("00:11:22:33:44:06", true);
        assertEquals(Activity.RESULT_CANCELED, measure(R.id.newtemperature, null));
        assertEquals("Temp", text(R.id.newtemperature));
    }
}
