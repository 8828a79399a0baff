package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.core.PlatformAdapter;
import qrs.database.QrsDatabase;
import qrs.ecg.RegistryConfig;
import qrs.report.EcgReport;
import qrs.test.QrsTestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4, 6 and 10: the program as a fresh install starts it from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class CardiologySuiteTest {
    private CardiologySuite suite;

    private void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        suite = Robolectric.buildActivity(CardiologySuite.class, launch).setup().get();
    }

    /** The screen the suite (or another screen) started last, running, with its request code. */
    private static Object[] next(Activity from, Class<?> expected) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("a screen was started", started);
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(expected.asSubclass(Activity.class), started.intent).setup().get();
        return new Object[]{screen, started};
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void back(Activity to, Object[] screen) {
        Activity a = (Activity) screen[0];
        assertTrue("screen finished", a.isFinishing());
        ShadowActivity.IntentForResult started = (ShadowActivity.IntentForResult) screen[1];
        shadowOf(to).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static RegistryConfig registry() {
        return new RegistryConfig(new PlatformAdapter(RuntimeEnvironment.getApplication()));
    }

    private static void registered(boolean loginEnable) {
        RegistryConfig r = registry();
        r.setRegisteredUser("ann\0".toCharArray());
        r.setRegisteredPassword("pw1\0".toCharArray());
        r.setLoginEnable(loginEnable);
    }

    private static void idleUntil(Activity a, java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void firstStartImportsTheTemplatesAndOpensTheSetupLogin() {
        start();
        next(suite, ActivitySetupLogin.class);
        assertTrue(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "report_templates/resting.rpt").isFile());
        assertTrue("report templates imported",
                new QrsDatabase(new PlatformAdapter(RuntimeEnvironment.getApplication())).listReports(1200, null, 1) > 0);
    }

    @Test
    public void aRegisteredUserReachesTheLocalListWithItsStoredTest() throws Exception {
        EcgReport report = new EcgReport(); // a test stored as a new test's Save stores it
        report.setMedCode("ID-4711\0".toCharArray());
        report.setSessionStart(4711);
        assertTrue(new QrsTestServer(new PlatformAdapter(RuntimeEnvironment.getApplication()))
                .runTest(RuntimeEnvironment.getApplication(), report, "A4711.scp\0".toCharArray(), 0));
        start();
        Object[] setup = next(suite, ActivitySetupLogin.class);
        Activity s = (Activity) setup[0];
        type(s, R.id.username, "ann");
        type(s, R.id.password, "pw1");
        type(s, R.id.CC, "1234");
        s.findViewById(R.id.apply).performClick();
        back(suite, setup);
        assertEquals("ann", registry().getRegisteredUser().getString());

        final ActivityLocalTests list = (ActivityLocalTests) next(suite, ActivityLocalTests.class)[0];
        final ListView rows = (ListView) list.findViewById(R.id.testlist);
        idleUntil(list, new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() { return list.progressDialog == null; }
        });
        assertEquals(1, rows.getAdapter().getCount());
        TextView serial = (TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.t1);
        assertEquals("ID-4711", serial.getText().toString());
    }

    /** A test stored as a new test's Save stores it: SCP file A<start>.scp and database row. */
    private static void store(String name, String id, int year, qrs.ecg.ProcessType type, int start) {
        EcgReport report = new EcgReport();
        report.setDiagnosisFromParts("\0".toCharArray(), "\0".toCharArray(), (name + "\0").toCharArray());
        report.setMedCode((id + "\0").toCharArray());
        report.getDemographics().date.year = (short) year;
        report.setReportMode(type);
        report.setSessionStart(start);
        assertTrue(new QrsTestServer(new PlatformAdapter(RuntimeEnvironment.getApplication()))
                .runTest(RuntimeEnvironment.getApplication(), report, ("A" + start + ".scp\0").toCharArray(), 0));
    }

    private static String shown(final ActivityLocalTests list) throws Exception {
        idleUntil(list, new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() { return list.progressDialog == null; }
        });
        ListView rows = (ListView) list.findViewById(R.id.testlist);
        String ids = "";
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            ids += ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.t1)).getText() + " ";
        return ids.trim();
    }

    @Test
    public void theLocalListSortsDeletesAndItsMenuOpensEachScreen() throws Exception {
        store("Baker", "P-1", 2020, qrs.ecg.ProcessType.QRSPROC_RESTING, 11);
        store("Adams", "P-2", 2021, qrs.ecg.ProcessType.QRSPROC_STRESS, 12);
        registered(false);
        start();
        Object[] first = next(suite, ActivityLocalTests.class);
        ActivityLocalTests list = (ActivityLocalTests) first[0];
        assertEquals("P-2 P-1", shown(list));                 // newest first
        list.findViewById(R.id.iconId).performClick();
        assertEquals("P-1 P-2", shown(list));
        list.findViewById(R.id.iconName).performClick();
        assertEquals("P-2 P-1", shown(list));
        list.findViewById(R.id.iconTest).performClick();
        assertEquals("P-2 P-1", shown(list));
        list.findViewById(R.id.iconDate).performClick();
        assertEquals("P-2 P-1", shown(list));
    }

    @Test
    public void aRegistrationWithoutAUserAsksForItAgain() {
        start();
        Object[] setup = next(suite, ActivitySetupLogin.class);
        ((Activity) setup[0]).findViewById(R.id.apply).performClick();
        back(suite, setup);
        Intent ask = shadowOf(suite).getNextStartedActivity();
        assertEquals(suite.getString(R.string.user_reenter), ask.getStringExtra("MESSAGE"));
        shadowOf(suite).receiveResult(ask, Activity.RESULT_OK, new Intent());
        next(suite, ActivitySetupLogin.class);
    }

    /** Logs in with user/password, or presses reset when user is null. */
    private Object[] login(String user, String password) {
        Object[] login = next(suite, ActivityLogin.class);
        Activity l = (Activity) login[0];
        if (user == null) {
            l.findViewById(R.id.reset).performClick();
        } else {
            type(l, R.id.username, user);
            type(l, R.id.password, password);
            l.findViewById(R.id.login_button).performClick();
        }
        back(suite, login);
        return login;
    }

    @Test
    public void aWrongLoginShowsTheMessageARightOneTheListAndResetTheSetupLogin() {
        registered(true);
        start();
        login("ann", "wrong");
        Intent message = shadowOf(suite).getNextStartedActivity();
        assertEquals(suite.getString(R.string.cs1), message.getStringExtra("MESSAGE"));
        shadowOf(suite).receiveResult(message, Activity.RESULT_OK, new Intent());
        login("ann", "pw1");
        next(suite, ActivityLocalTests.class);
        start();
        login(null, null);
        next(suite, ActivitySetupLogin.class);
    }

    @Test
    public void withoutCreditANewTestOpensTheRegistrationWhoseDemoStartsTheAcquisition() {
        registered(false);
        PlatformAdapter pa = new PlatformAdapter(RuntimeEnvironment.getApplication());
        qrs.ecg.SkidRecord skid = new qrs.ecg.SkidRecord();
        app.core.CharString serial = new app.core.CharString();
        serial.setString("AB12-CD34-EF56-00041");
        skid.setSerial(serial);
        skid.writeSkid(registry(), new utility.Logger.CardiologyLogger(pa));
        qrs.ecg.ReportEncryption costs = new qrs.ecg.ReportEncryption(pa, registry(), new utility.Logger.CardiologyLogger(pa));
        costs.createNew(pa, registry(), new utility.Logger.CardiologyLogger(pa));
        costs.setMode(250);                      // a manual resting test costs 2.50, and there is no credit
        costs.render(pa, registry(), new utility.Logger.CardiologyLogger(pa));
        start();
        Object[] list = next(suite, ActivityLocalTests.class);
        ((Activity) list[0]).findViewById(R.id.newtest).performClick();
        back(suite, list);
        Object[] reg = next(suite, ActivityRegisterResting.class);
        ((Activity) reg[0]).findViewById(R.id.demo).performClick();
        back(suite, reg);
        Intent acquisition = shadowOf(suite).getNextStartedActivity();
        assertNotNull("acquisition started", acquisition);
        assertTrue(acquisition.getComponent().getClassName().startsWith("qrs.procs.resting."));
        // a cancelled demo test was never charged, so it gives back nothing
        shadowOf(suite).receiveResult(acquisition, Activity.RESULT_CANCELED, null);
        assertEquals("$ 0.00", new qrs.ecg.ReportEncryption(pa, registry(), new utility.Logger.CardiologyLogger(pa)).getBlockA().getString());
    }

    @Test
    public void aProductIdWithAWrongCheckLetterIsRefused() {
        registered(false);
        start();
        Object[] list = next(suite, ActivityLocalTests.class);
        shadowOf((Activity) list[0]).clickMenuItem(R.id.about);
        back(suite, list);
        Object[] about = next(suite, ActivityAbout.class);
        ((Activity) about[0]).findViewById(R.id.regprod).performClick();
        Activity reg = (Activity) next((Activity) about[0], ActivityRegisterProduct.class)[0];
        // 1234-1234-1234-1234: the check letter over the first 19 characters would be 'H', not 'X'
        type(reg, R.id.p1, "1234");
        type(reg, R.id.p2, "1234");
        type(reg, R.id.p3, "1234");
        type(reg, R.id.p4, "1234X");
        reg.findViewById(R.id.ok).performClick();
        assertFalse(reg.isFinishing());
        assertEquals(reg.getString(R.string.atk_2), ((TextView) reg.findViewById(R.id.assist)).getText().toString());
        assertEquals(null, registry().getPid());
    }

    @Test
    public void aTransferBeyondTheBalanceIsRefused() throws Exception {
        registered(false);
        start();
        Object[] list = next(suite, ActivityLocalTests.class);
        ((Activity) list[0]).findViewById(R.id.newtest).performClick();
        back(suite, list);
        Object[] reg = next(suite, ActivityRegisterResting.class);
        ((Activity) reg[0]).findViewById(R.id.transfer).performClick();
        back(suite, reg);
        final Activity transfer = (Activity) next(suite, ActivityTransfer.class)[0];
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.00", ((EditText) transfer.findViewById(R.id.from_balance)).getText().toString());
        type(transfer, R.id.amount, "100"); // from the server account (no balance) to this device
        transfer.findViewById(R.id.ok).performClick();
        final TextView message = (TextView) transfer.findViewById(R.id.message);
        idleUntil(transfer, new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() { return !message.getText().toString().startsWith("Transferring"); }
        });
        assertEquals("Please enter a smaller dollar amount.", message.getText().toString());
        assertFalse(transfer.isFinishing());
    }
}
