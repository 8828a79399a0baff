/*
 * Drives the launcher screen CardiologySuite under Robolectric through its first-run, login, list,
 * registration, licence and transfer flows. Screens are chained by hand: next builds the screen
 * started last, the test fills fields and clicks, and back returns that screen's result to its
 * starter, which then starts the following screen. State passes between steps through the
 * registry, the tests database and files on external storage. Each test seeds these first and
 * reads them back through fresh RegistryConfig, QrsDatabase and ReportEncryption objects. The
 * transfer test also runs a local EmrServer on the loopback host.
 */
package app.valnonex;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import app.core.CharString;
import app.core.PlatformAdapter;
import emrserver.EmrServer;
import qrs.database.QrsDatabase;
import qrs.ecg.ProcessType;
import qrs.ecg.RegistryConfig;
import qrs.ecg.ReportEncryption;
import qrs.ecg.SkidRecord;
import qrs.procs.resting.ActivityRestingConfiguration;
import qrs.report.EcgRecord;
import qrs.report.EcgReport;
import qrs.test.QrsTestServer;
import utility.Logger.ActivityLogger;
import utility.Logger.CardiologyLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4, 6, 10 and 12: the program as a fresh install starts it from its launcher. */
@RunWith(RobolectricTestRunner.class)
public class CardiologySuiteTest {
    /**
     * The launched suite. start replaces it, so a second start in one test begins a new launch on
     * the stored state.
     */
    private CardiologySuite suite;

    private void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup runs the activity through create, start and resume, so its first screen is already
        // started when this returns.
        suite = Robolectric.buildActivity(CardiologySuite.class, launch).setup().get();
    }

    /** The screen the suite (or another screen) started last, running, with its request code. */
    private static Object[] next(Activity from, Class<?> expected) {
        // Takes the start off the queue, so two calls in a row see two different starts; the
        // non-null check catches a step that started nothing.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("a screen was started", started);
        assertEquals(expected.getName(), started.intent.getComponent().getClassName());
        // The screen is built with the started intent, so it sees the extras its starter put in.
        Activity screen = Robolectric.buildActivity(expected.asSubclass(Activity.class), started.intent).setup().get();
        // The screen and its start record travel together to back.
        return new Object[]{screen, started};
    }

    /** Hands the finished screen's result back to the one that started it. */
    private static void back(Activity to, Object[] screen) {
        Activity a = (Activity) screen[0];
        // Only a screen that called finish has a result to hand back.
        assertTrue("screen finished", a.isFinishing());
        ShadowActivity.IntentForResult started = (ShadowActivity.IntentForResult) screen[1];
        // Delivers the result to the starter's onActivityResult with the original intent, so the
        // request code matches.
        shadowOf(to).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static RegistryConfig registry() {
        // A new RegistryConfig per call reads the stored values, so checks see what the screens
        // wrote.
        return new RegistryConfig(new PlatformAdapter(RuntimeEnvironment.getApplication()));
    }

    private static void registered(boolean loginEnable) {
        RegistryConfig r = registry();
        r.setRegisteredUser("ann\0".toCharArray());
        r.setRegisteredPassword("pw1\0".toCharArray());
        // With login enabled the launcher opens the login screen; without it, the local list.
        r.setLoginEnable(loginEnable);
    }

    private static CardiologyLogger logger() {
        return new CardiologyLogger(new PlatformAdapter(RuntimeEnvironment.getApplication()));
    }

    /** This device's serial (SKID), as the transfer key screen stores it. */
    private static void withSerial() {
        SkidRecord skid = new SkidRecord();
        CharString serial = new CharString();
        serial.setString("AB12-CD34-EF56-00041");
        skid.setSerial(serial);
        // Written straight to the store; the About test reaches the same state through the
        // transfer key screen.
        assertTrue(skid.writeSkid(registry(), logger()));
    }

    /** This device's credit, as About shows it. */
    private static String credit() {
        // Reads the credit as text such as "$ 0.00" from a new licence object, so it reflects what
        // is stored.
        return new ReportEncryption(new PlatformAdapter(RuntimeEnvironment.getApplication()), registry(), logger())
                .getBlockA().getString();
    }

    private static void idleUntil(Activity a, Callable<Boolean> done) throws Exception {
        // Gives up after 10 s without failing; callers assert the outcome themselves.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            // Running the main looper lets posted UI work finish; the sleep gives background
            // threads time between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void firstStartImportsTheTemplatesAndOpensTheSetupLogin() throws Exception {
        start();
        next(suite, ActivitySetupLogin.class);
        // The first start copies the resting template to external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "report_templates/resting.rpt").isFile());
        // The templates must also be listed in the database, not only on disk.
        assertTrue("report templates imported",
                new QrsDatabase(new PlatformAdapter(RuntimeEnvironment.getApplication())).listReports(1200, null, 1) > 0);
        // No error line (memory, system, exception or OEM error) in the log but the licence's own
        // report that no product id or serial is stored yet.
        String log = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "Acme Devices/Cardiology Suite 4/stwin.log").toPath()), StandardCharsets.ISO_8859_1);
        // A line starting with eight digits, '|', nine digits and A, C, E or F is an error line.
        // The lookahead lets through only a line whose rest is exactly "ProductId: 0  read" or
        // "SerialNumber: 0  read". MULTILINE makes ^ and $ match at each line, and the whole log
        // becomes the failure message.
        assertFalse(log, Pattern.compile("^\\d{8}\\|\\d{9}[ACEF](?!(ProductId|SerialNumber): 0  read$)", Pattern.MULTILINE).matcher(log).find());
    }

    @Test
    public void aRegisteredUserReachesTheLocalListWithItsStoredTest() throws Exception {
        EcgReport report = new EcgReport(); // a test stored as a new test's Save stores it
        report.setMedCode("ID-4711\0".toCharArray());
        report.setSessionStart(4711);
        // The test must be stored before the suite starts, since the list loads when it opens.
        assertTrue(new QrsTestServer(new PlatformAdapter(RuntimeEnvironment.getApplication()))
                .runTest(RuntimeEnvironment.getApplication(), report, "A4711.scp\0".toCharArray(), 0));
        start();
        Object[] setup = next(suite, ActivitySetupLogin.class);
        Activity s = (Activity) setup[0];
        type(s, R.id.username, "ann");
        type(s, R.id.password, "pw1");
        // All three setup fields are filled; apply stores the user and password in the registry.
        type(s, R.id.CC, "1234");
        s.findViewById(R.id.apply).performClick();
        // Returning the setup result makes the suite open the local list.
        back(suite, setup);
        assertEquals("ann", registry().getRegisteredUser().getString());

        // The list shows each test by its med code.
        assertEquals("ID-4711", shown((ActivityLocalTests) next(suite, ActivityLocalTests.class)[0]));
    }

    /** A test stored as a new test's Save stores it: SCP file A<start>.scp and database row. */
    private static void store(String name, String id, int year, int month, int day, ProcessType type, int start) {
        EcgReport report = new EcgReport();
        report.setNameParts("\0".toCharArray(), "\0".toCharArray(), (name + "\0").toCharArray());
        report.setMedCode((id + "\0").toCharArray());
        report.getStartStamp().date.year = (short) year;
        report.getStartStamp().date.month = (byte) month;
        report.getStartStamp().date.day = (byte) day;
        report.setReportMode(type);
        report.setSessionStart(start);
        // runTest writes the SCP file and the database row; a false return fails the test at once.
        assertTrue(new QrsTestServer(new PlatformAdapter(RuntimeEnvironment.getApplication()))
                .runTest(RuntimeEnvironment.getApplication(), report, ("A" + start + ".scp\0").toCharArray(), 0));
    }

    private static String shown(final ActivityLocalTests list) throws Exception {
        idleUntil(list, new Callable<Boolean>() {
            // The rows are read only after loading has ended and the dialog is cleared.
            public Boolean call() { return list.progressDialog == null; }
        });
        ListView rows = (ListView) list.findViewById(R.id.testlist);
        String ids = "";
        // Each row is built through the adapter and its t1 text collected, giving for example "P-1
        // P-2".
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            ids += ((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.t1)).getText() + " ";
        return ids.trim();
    }

    @Test
    public void theLocalListSortsDeletesAndItsMenuOpensEachScreen() throws Exception {
        // P-2 is dated before P-1, so date order, newest first, puts P-1 on top.
        store("Adams", "P-2", 2021, 3, 20, ProcessType.QRSPROC_STRESS, 11);
        store("Baker", "P-1", 2021, 4, 2, ProcessType.QRSPROC_RESTING, 12);
        registered(false);
        start();
        Object[] shownList = next(suite, ActivityLocalTests.class);
        ActivityLocalTests list = (ActivityLocalTests) shownList[0];
        assertEquals("P-1 P-2", shown(list));                 // by date, newest first
        int[] sorts = {R.id.iconName, R.id.iconId, R.id.iconTest, R.id.iconDate};
        for (int i = 0; i < sorts.length; i++) {
            list.findViewById(sorts[i]).performClick();
            // Even steps expect P-2 first: the name of P-2 sorts before that of P-1. Odd steps
            // expect P-1 first: the id sort puts P-1 before P-2.
            assertEquals(i % 2 == 0 ? "P-2 P-1" : "P-1 P-2", shown(list));
        }
        File scp = new File(Environment.getExternalStorageDirectory(), "A12.scp");
        assertTrue(scp.isFile());
        // The date sort, last in the loop, leaves P-1 at row 0.
        list.selectedPosition = 0;                             // long press on P-1, then Delete
        list.onContextItemSelected(new RoboMenuItem(201));
        assertEquals("P-2", shown(list));
        // Deleting P-1 removes its file A12.scp, named after its start value 12.
        assertFalse(scp.exists());
        // One row is left; the array has room for two, so a leftover row would show in the count.
        assertEquals(1, new QrsDatabase(new PlatformAdapter(RuntimeEnvironment.getApplication()))
                .listTests(null, null, new EcgRecord[2], 2, false));

        // the menu items, each as its command, and the screen the suite opens for it
        int[] items = {R.id.CfgRest, R.id.CfgLogin, R.id.CfgCRwin, R.id.logs, R.id.about};
        // Commands the list returns in RETURN_COMMAND, paired by index with items and screens.
        int[] commands = {9, 10, 8, 11, 7};
        Class<?>[] screens = {ActivityRestingConfiguration.class, ActivityCfgLogin.class, ActivityCfgCrwin.class,
                ActivityLogger.class, ActivityAbout.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(list).clickMenuItem(items[i]);
            assertEquals(commands[i], shadowOf(list).getResultIntent().getIntExtra("RETURN_COMMAND", 0));
            // The list finishes with the command; handing its result back makes the suite start
            // the matching screen.
            back(suite, shownList);
            ShadowActivity.IntentForResult screen = shadowOf(suite).getNextStartedActivityForResult();
            assertEquals(screens[i].getName(), screen.intent.getComponent().getClassName());
            // Cancelling that screen makes the suite reopen the local list, which the next round
            // uses.
            shadowOf(suite).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
            shownList = next(suite, ActivityLocalTests.class);
            list = (ActivityLocalTests) shownList[0];
        }
    }

    @Test
    public void aRegistrationWithoutAUserAsksForItAgain() {
        start();
        Object[] setup = next(suite, ActivitySetupLogin.class);
        ((Activity) setup[0]).findViewById(R.id.demo).performClick(); // nothing stored: fields stay empty
        assertEquals("", ((EditText) ((Activity) setup[0]).findViewById(R.id.CC)).getText().toString());
        ((Activity) setup[0]).findViewById(R.id.apply).performClick();
        back(suite, setup);
        // With no user stored, the suite shows a message screen next.
        Intent ask = shadowOf(suite).getNextStartedActivity();
        assertEquals(suite.getString(R.string.user_reenter), ask.getStringExtra("MESSAGE"));
        // Confirming the message opens the setup login again.
        shadowOf(suite).receiveResult(ask, Activity.RESULT_OK, new Intent());
        next(suite, ActivitySetupLogin.class);
    }

    /** Logs in with user/password, or presses reset when user is null. */
    private Object[] login(String user, String password) {
        Object[] login = next(suite, ActivityLogin.class);
        Activity l = (Activity) login[0];
        // A null user selects the reset button instead of a login.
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
        // Login is enabled, so the launcher goes to the login screen.
        registered(true);
        start();
        Object[] fill = next(suite, ActivityLogin.class);
        ((Activity) fill[0]).findViewById(R.id.demo).performClick(); // fills the stored login
        assertEquals("pw1", ((EditText) ((Activity) fill[0]).findViewById(R.id.password)).getText().toString());
        // The demo-filled login is left behind; a new launch gives a clean login screen.
        start();
        login("ann", "wrong");
        // A wrong password starts a message screen carrying cs1.
        Intent message = shadowOf(suite).getNextStartedActivity();
        assertEquals(suite.getString(R.string.cs1), message.getStringExtra("MESSAGE"));
        // Confirming the message brings the login back, which the next login call takes.
        shadowOf(suite).receiveResult(message, Activity.RESULT_OK, new Intent());
        login("ann", "pw1");
        next(suite, ActivityLocalTests.class);
        start();
        // Reset leads to the setup login, as on a first start.
        login(null, null);
        next(suite, ActivitySetupLogin.class);
    }

    @Test
    public void withoutCreditANewTestOpensTheRegistrationWhoseDemoStartsTheAcquisition() {
        registered(false);
        PlatformAdapter pa = new PlatformAdapter(RuntimeEnvironment.getApplication());
        withSerial();
        // The licence record is created, its mode set and rendered, in that order, before the
        // suite launches.
        ReportEncryption costs = new ReportEncryption(pa, registry(), logger());
        costs.createNew(pa, registry(), logger());
        costs.setMode(250);                      // a manual resting test costs 2.50, and there is no credit
        costs.render(pa, registry(), logger());
        start();
        Object[] list = next(suite, ActivityLocalTests.class);
        ((Activity) list[0]).findViewById(R.id.newtest).performClick();
        // The list finishes on New test; its result makes the suite open the resting registration.
        back(suite, list);
        Object[] reg = next(suite, ActivityRegisterResting.class);
        ((Activity) reg[0]).findViewById(R.id.demo).performClick();
        // Demo on the registration leads straight to an acquisition in the resting package, even
        // without credit.
        back(suite, reg);
        Intent acquisition = shadowOf(suite).getNextStartedActivity();
        assertNotNull("acquisition started", acquisition);
        assertTrue(acquisition.getComponent().getClassName().startsWith("qrs.procs.resting."));
        // a cancelled demo test was never charged, so it gives back nothing
        shadowOf(suite).receiveResult(acquisition, Activity.RESULT_CANCELED, null);
        assertEquals("$ 0.00", credit());
    }

    /** Text a screen shows, without the terminator the licence store's texts carry. */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    /** The About screen, from the local list's menu. */
    private Activity about() {
        Object[] list = next(suite, ActivityLocalTests.class);
        shadowOf((Activity) list[0]).clickMenuItem(R.id.about);
        back(suite, list);
        return (Activity) next(suite, ActivityAbout.class)[0];
    }

    @Test
    public void aboutShowsTheLicenceRefusesAWrongProductIdAndStoresATransferKeysSerial() {
        registered(false);
        start();
        Activity a = about();
        // A registration with no serial or product id: About shows placeholders.
        assertEquals("1.50", text(a, R.id.version));
        assertEquals("...", text(a, R.id.pid));
        assertEquals("INVALID", text(a, R.id.sn));
        assertEquals("D  - exp -    $ 0.00", text(a, R.id.license));
        assertEquals("*** / *** / ***", text(a, R.id.l1));
        assertEquals("*** / ***", text(a, R.id.l3));
        a.findViewById(R.id.regprod).performClick();
        // This screen was started from About, not the suite, so next reads About's queue.
        Activity reg = (Activity) next(a, ActivityRegisterProduct.class)[0];
        // 1234-1234-1234-1234: the check letter over the first 19 characters would be 'H', not 'X'
        type(reg, R.id.p1, "1234");
        type(reg, R.id.p2, "1234");
        type(reg, R.id.p3, "1234");
        // The fourth field ends with the check letter; with dashes, the first 19 characters are
        // 1234-1234-1234-1234.
        type(reg, R.id.p4, "1234X");
        reg.findViewById(R.id.ok).performClick();
        // A wrong check letter keeps the screen open with atk_2 and stores no product id.
        assertFalse(reg.isFinishing());
        assertEquals(reg.getString(R.string.atk_2), ((TextView) reg.findViewById(R.id.assist)).getText().toString());
        assertEquals(null, registry().getPid());

        a.findViewById(R.id.service).performClick();
        Object[] unlock = next(a, ActivityUnlockTransferKey.class);
        type((Activity) unlock[0], R.id.input, "1234");        // UnlockConfirmListener's own code
        ((Activity) unlock[0]).findViewById(R.id.ok).performClick();
        // The unlock result makes About open the transfer key screen.
        back(a, unlock);
        Object[] key = next(a, ActivityTransferKey.class);
        Activity k = (Activity) key[0];
        assertEquals(4, text(k, R.id.d1).length());              // this device's id
        type(k, R.id.k1, "AB12");
        type(k, R.id.k2, "CD34");
        type(k, R.id.k3, "EF56");
        // The fourth key field has five characters. About shows the four fields joined with '-',
        // giving AB12-CD34-EF56-00041.
        type(k, R.id.k4, "00041");
        k.findViewById(R.id.ok).performClick();
        back(a, key);
        assertEquals("AB12-CD34-EF56-00041", text(a, R.id.sn));

        // the next start issues the serial's product id; registering it as the screen shows it is taken
        start();
        a = about();
        // The product id is read from the registry and must match the screen.
        String pid = registry().getPid().getString();
        assertEquals(pid, text(a, R.id.pid));
        a.findViewById(R.id.regprod).performClick();
        Object[] register = next(a, ActivityRegisterProduct.class);
        ((Activity) register[0]).findViewById(R.id.ok).performClick();
        // OK with the fields as shown registers the shown id, leaving the registry unchanged.
        back(a, register);
        assertEquals(pid, registry().getPid().getString());
    }

    /** The transfer screen as CardiologySuite.startTransfer opens it, moving amount dollars from/to (0 server, 1 device). */
    private static Activity transfer(int balance, int from, int to, String amount) throws Exception {
        // Extras as startTransfer puts them: the account number and the server balance in cents,
        // so 1234 shows as 12.34.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityTransfer.class)
                .putExtra("Account", 1001L).putExtra("Balance", balance);
        Activity t = Robolectric.buildActivity(ActivityTransfer.class, intent).setup().get();
        ((Spinner) t.findViewById(R.id.from)).setSelection(from);
        ((Spinner) t.findViewById(R.id.to)).setSelection(to);
        // Idles so the spinner selections take effect before the amount is typed.
        shadowOf(Looper.getMainLooper()).idle();
        type(t, R.id.amount, amount);
        return t;
    }

    private static void finished(final Activity a) throws Exception {
        // Waits for finish, then fails if it did not come within the 10 s.
        idleUntil(a, new Callable<Boolean>() {
            public Boolean call() { return a.isFinishing(); }
        });
        assertTrue(a.isFinishing());
    }

    /** The account's balance as the suite fetches it after a transfer (ActivityGetAccount). */
    private static int serverBalance() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityGetAccount.class)
                .putExtra("USER", "clinic").putExtra("PASSWORD", "heart2024");
        Activity fetch = Robolectric.buildActivity(ActivityGetAccount.class, intent).setup().get();
        finished(fetch);
        // -1 marks a result without BALANCE.
        return shadowOf(fetch).getResultIntent().getIntExtra("BALANCE", -1);
    }

    @Test
    public void aTransferBeyondTheBalanceIsRefusedAndCreditMovesBetweenTheAccountAndThisDevice() throws Exception {
        registered(false);
        start();
        Object[] list = next(suite, ActivityLocalTests.class);
        ((Activity) list[0]).findViewById(R.id.newtest).performClick();
        back(suite, list);
        Object[] reg = next(suite, ActivityRegisterResting.class);
        ((Activity) reg[0]).findViewById(R.id.transfer).performClick();
        back(suite, reg);
        final Activity transfer = (Activity) next(suite, ActivityTransfer.class)[0];
        // Lets the screen show its balances before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.00", text(transfer, R.id.from_balance));
        type(transfer, R.id.amount, "100"); // from the server account (no balance) to this device
        transfer.findViewById(R.id.ok).performClick();
        final TextView message = (TextView) transfer.findViewById(R.id.message);
        // The transfer runs off the UI thread; the message drops its Transferring text when the
        // transfer ends.
        idleUntil(transfer, new Callable<Boolean>() {
            public Boolean call() { return !message.getText().toString().startsWith("Transferring"); }
        });
        assertEquals("Please enter a smaller dollar amount.", message.getText().toString());
        assertFalse(transfer.isFinishing());

        // With the account 1001 of the EMR stand-in holding 12.34, and this device a serial:
        CharString host = new CharString();
        // Points the app's server host at the loopback address where EmrServer listens.
        host.setString("127.0.0.1");
        registry().setHost(host);
        EmrServer server = new EmrServer("stubs/emrserver/accounts.txt");
        // Up to 601 attempts 100 ms apart, about a minute, before the BindException is rethrown.
        for (int i = 0; ; i++) {
            try {
                server.start();
                break;
            } catch (BindException e) {      // another test run may hold port 80 a moment
                if (i == 600) throw e;
                Thread.sleep(100);
            }
        }
        try {
            // 1234 cents on account 1001, shown as "12.34".
            server.setBalance(1001, 1234);
            withSerial();

            // Server to device, 10 dollars: the account drops from 1234 to 234 cents and the
            // device credit rises to $ 10.00.
            Activity in = transfer(serverBalance(), 0, 1, "10");
            assertEquals("12.34", text(in, R.id.from_balance));
            assertEquals("0.00", text(in, R.id.to_balance));
            in.findViewById(R.id.ok).performClick();
            finished(in);
            assertEquals(234, serverBalance());
            assertEquals("$ 10.00", credit());

            // Device to server, 4 dollars: the from side shows the device's 10.00 and the to side
            // the account's 2.34. The credit falls to $ 6.00.
            Activity out = transfer(serverBalance(), 1, 0, "4");
            assertEquals("10.00", text(out, R.id.from_balance));
            assertEquals("2.34", text(out, R.id.to_balance));
            out.findViewById(R.id.ok).performClick();
            finished(out);
            assertEquals("$ 6.00", credit());  // the stand-in only lets the app draw an account down
        } finally {
            // Stopped even on failure, so the next test can bind the port.
            server.stop();
        }
    }
}
