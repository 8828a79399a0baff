/*
 * Runs the cloud screens against a local EmrServer, started before each test and stopped after it,
 * with the registry's host set to the loopback address. Screens are chained by hand: next builds
 * the started screen and remembers its start intent, and back waits for it to finish and returns
 * its result to the starter. Local tests are seeded through QrsTestServer and checked through
 * QrsDatabase and the files; remote ones are checked through the server's own records.
 */
package app.valnonex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import app.core.CharString;
import app.core.PlatformAdapter;
import app.wire.ProgressHandler;
import emrserver.EmrServer;
import qrs.database.QrsDatabase;
import qrs.ecg.Channel;
import qrs.ecg.LeadType;
import qrs.ecg.ProcessType;
import qrs.ecg.RegistryConfig;
import qrs.procs.resting.ActivityRestView;
import qrs.report.EcgRecord;
import qrs.report.EcgReport;
import qrs.sync.SynchronizeServerThread;
import qrs.test.QrsTestServer;
import utility.Logger.ActivityMessageOk;
import utility.Logger.CardiologyLogger;

/** Jobs 11, 13 and 14: the cloud screens against the EMR stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudScreensTest {
	/**
	 * The four leads the stored rhythm holds; saveLocalTest fills each of them.
	 */
	private static final Channel[] LEADS = {Channel.CHAN_I, Channel.CHAN_II, Channel.CHAN_V1, Channel.CHAN_V2};
	/**
	 * Path of the local test's SCP file under external storage.
	 */
	private static final String SCP = "QRSDB4/files/A7.scp";

	private final Context app = RuntimeEnvironment.getApplication();
	private final PlatformAdapter context = new PlatformAdapter(app);
	/**
	 * Start intent per built screen, so back can deliver a result with the matching request.
	 */
	private final Map<Activity, Intent> startedWith = new HashMap<Activity, Intent>();
	private EmrServer server;

	private static String str(char[] c) {
		String s = new String(c);
		// Cuts at the first NUL; a string without one is returned whole.
		return s.indexOf(0) >= 0 ? s.substring(0, s.indexOf(0)) : s;
	}

	private static CharString text(String s) {
		CharString c = new CharString();
		c.setString(s);
		return c;
	}

	/** Another test run may hold port 80 for a moment: retry the bind. */
	@Before
	public void startServer() throws Exception {
		// Set before the server starts, so every request of the app goes to the loopback address.
		new RegistryConfig(context).setHost(text("127.0.0.1"));
		server = new EmrServer("stubs/emrserver/accounts.txt");
		// 600 retries 100 ms apart, then the BindException is rethrown.
		for (int i = 0; ; i++) {
			try {
				server.start();
				return;
			} catch (BindException e) {
				if (i == 600) throw e;
				Thread.sleep(100);
			}
		}
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	private static void idleUntil(Callable<Boolean> done) throws Exception {
		// Waits up to 60 s, then fails unless the condition holds.
		long end = System.currentTimeMillis() + 60000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("done in time", done.call());
	}

	/** Runs the screen that from started last. */
	private <T extends Activity> T next(Activity from, Class<T> expected) {
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(expected.getName(), started.intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(expected, started.intent).setup().get();
		startedWith.put(screen, started.intent);
		return screen;
	}

	/** Waits until screen has finished and hands its result to from. */
	private Intent back(Activity from, final Activity screen) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() { return screen.isFinishing(); }
		});
		Intent result = shadowOf(screen).getResultIntent();
		// Uses the intent remembered by next, so the starter sees its own request code.
		shadowOf(from).receiveResult(startedWith.get(screen), shadowOf(screen).getResultCode(), result);
		return result;
	}

	/** A resting test stored as an acquisition stores it: SCP file and database row. */
	private void saveLocalTest() {
		EcgReport report = new EcgReport();
		report.initRhythm(LEADS.length, LEADS, 2500, 2000, 5);
		report.addMeasure(LeadType.LEADTYP_STANDARD, 12, 600, 16, 5);
		report.setNameParts("Anna\0".toCharArray(), "\0".toCharArray(), "Smith\0".toCharArray());
		report.setMedCode("P-1234\0".toCharArray());
		report.setSessionStart(7);
		report.setReportMode(ProcessType.QRSPROC_RESTING);
		for (int c = 0; c < LEADS.length; c++) {
			short[] s = report.getRhythm().getSamples(LEADS[c]);
			for (int i = 0; i < s.length; i++) {
				// Each lead is a sine with a period of 2π(7 + c) samples, amplitude 900 and offset
				// c × 40, so the leads differ; lead 1 starts at 40.
				s[i] = (short) (c * 40 + (int) (900 * Math.sin(i / (7.0 + c))));
			}
		}
		// The stored file's bytes are later compared with the server's copy and the pulled one.
		assertTrue(new QrsTestServer(context).runTest(app, report, (SCP + '\0').toCharArray(), 10));
	}

	private int localTests() {
		// Counts the stored tests, with room for up to 10.
		return (int) new QrsDatabase(context).listTests(null, null, new EcgRecord[10], 10, true);
	}

	private static byte[] file(String name) throws Exception {
		return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), name).toPath());
	}

	private ActivityGetAccount getAccount(Activity from, String password) {
		Intent intent = new Intent(from, ActivityGetAccount.class).putExtra("USER", "clinic").putExtra("PASSWORD", password);
		// Started for result with request 102 from the given screen, then built by next.
		from.startActivityForResult(intent, 102);
		return next(from, ActivityGetAccount.class);
	}

	@Test
	public void theAccountsTestsAreListedOpenedInTheReviewAndDeleted() throws Exception {
		saveLocalTest();
		// The thread pushes the local test to the account, so the server holds it as test 1; join
		// waits up to 60 s.
		new SynchronizeServerThread(context, new ProgressHandler(), text("clinic"), text("heart2024"),
				new CardiologyLogger(context)).join(60000);
		RegistryConfig r = new RegistryConfig(context);
		r.setRegisteredUser("clinic".toCharArray());
		r.setRegisteredPassword("heart2024".toCharArray());
		// 1234 cents, which the account fetch returns as BALANCE.
		server.setBalance(1001, 1234);
		CardiologySuite suite = Robolectric.buildActivity(CardiologySuite.class).setup().get();
		// Drops the list start, so the next start read is the account fetch.
		shadowOf(suite).getNextStartedActivityForResult();		// the local list of a suite without cloud

		// The account fetch, as startGetAccount starts it, leads to the account's remote list.
		Intent account = back(suite, getAccount(suite, "heart2024"));
		assertEquals(1001, account.getIntExtra("ACCOUNT", 0));
		assertEquals(1234, account.getIntExtra("BALANCE", 0));
		// The costs come from the server as extras alongside the account.
		assertEquals(100, account.getIntExtra("COST_RESTING_MAN", 0));
		assertEquals(1500, account.getIntExtra("COST_HOLTER_CARD", 0));
		// The fetch result makes the suite open the remote list.
		final ActivityRemoteTests list = next(suite, ActivityRemoteTests.class);
		final ListView rows = (ListView) list.findViewById(R.id.testlist);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() { return list.progressDialog == null; }
		});
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("P-1234", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.t1)).getText().toString());

		// Opening it downloads it and opens the review on the download.
		rows.performItemClick(null, 0, 0);
		// Clicking the row starts the download screen; its result makes the list open the review.
		back(list, next(list, ActivityGetTest.class));
		// The download lands in tmp.scp with the server's bytes.
		assertArrayEquals(server.getTest(1).data.toByteArray(), file("tmp.scp"));
		ActivityRestView viewer = next(list, ActivityRestView.class);
		// The review's report field is read by reflection; its med code must be the stored one.
		EcgReport shown = ReflectionHelpers.getField(viewer, "report");
		assertEquals("P-1234", str(shown.getMedCode()));

		// Delete removes it on the server, and the reloaded list is empty.
		shadowOf(list).receiveResult(startedWith.get(viewer), Activity.RESULT_OK, new Intent());
		// Closing the review with OK reloads the list; waiting for the dialog to clear lets the
		// reload finish.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() { return list.progressDialog == null; }
		});
		list.selectedPosition = 0;
		// Item 201 on row 0 starts the delete screen.
		list.onContextItemSelected(new RoboMenuItem(201));
		back(list, next(list, ActivityDeleteTest.class));
		// The server marks test 1 deleted.
		assertTrue(server.getTest(1).deleted);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() { return list.progressDialog == null; }
		});
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	public void aWrongPasswordShowsTheFailureAndKeepsTheLocalTests() throws Exception {
		saveLocalTest();
		// A bare activity hosts the fetch, so no suite flow follows it.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final ActivityGetAccount fetch = getAccount(host, "wrong");
		// The OK button shows once the refused fetch has reported.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() { return fetch.okButton.getVisibility() == View.VISIBLE; }
		});
		assertFalse(fetch.isFinishing());
		assertEquals(fetch.getString(R.string.getaccount3), fetch.titleView.getText().toString());

		Intent sync = new Intent(app, ActivitySynchronizeClient.class).putExtra("ACCOUNT", 1001L)
				.putExtra("USER", "clinic").putExtra("PASSWORD", "wrong");
		ActivitySynchronizeClient client = Robolectric.buildActivity(ActivitySynchronizeClient.class, sync).setup().get();
		// Waits up to 60 s for the sync with wrong credentials to end.
		client.syncTask.join(60000);
		// The failed sync leaves the one local test and its file.
		assertEquals(1, localTests());
		assertTrue(new File(Environment.getExternalStorageDirectory(), SCP).exists());
	}

	@Test
	public void theLoginSettingsAreSavedAndARefusedActivationShowsTheServersText() throws Exception {
		// Stored before the screen opens, so the user field is filled from it.
		new RegistryConfig(context).setRegisteredUser("clinic".toCharArray());
		final ActivityCfgLogin cfg = Robolectric.buildActivity(ActivityCfgLogin.class).setup().get();
		assertEquals("clinic", cfg.usernameField.getText().toString());
		cfg.passwordField.setText("heart2024");
		cfg.findViewById(R.id.activate).performClick();
		final ActivityActivate activate = next(cfg, ActivityActivate.class);
		// The activation screen gets the password typed on the settings screen.
		assertEquals("heart2024", ((TextView) activate.findViewById(R.id.password)).getText().toString());
		activate.accountField.setText("1001");
		activate.nameField.setText("Ann Smith");
		activate.telephoneField.setText("555-0100");
		activate.organizationField.setText("North Clinic");
		activate.emailField.setText("ann@clinic.example");
		activate.email2Field.setText("ann@clinic.example");
		activate.findViewById(R.id.submit).performClick();
		idleUntil(new Callable<Boolean>() {
			// Waits until the activation's outcome starts a message screen.
			public Boolean call() { return shadowOf(activate).peekNextStartedActivityForResult() != null; }
		});
		Intent shown = shadowOf(activate).getNextStartedActivityForResult().intent;
		assertEquals(ActivityMessageOk.class.getName(), shown.getComponent().getClassName());
		// The message carries the server's refusal text.
		assertTrue(shown.getStringExtra("MESSAGE").startsWith("-Activation refuse"));
		assertEquals("Ann Smith", server.activationRequests.get(0).get("Name"));
		// The server recorded the submitted fields.
		assertEquals("clinic", server.activationRequests.get(0).get("user").trim());

		cfg.ccField.setText("4321");
		cfg.loginEnabledBox.setChecked(true);
		cfg.serverEnabledBox.setChecked(true);
		// OK stores the password, the CC and both switches in the registry.
		cfg.findViewById(R.id.ok).performClick();
		RegistryConfig r = new RegistryConfig(context);
		assertEquals("heart2024", r.getRegisteredPassword().getString());
		assertEquals("4321", r.getCc().getString());
		assertTrue(r.isLoginEnable() && r.isServerEnable());
	}

	/** Verify (mending the database from the files), fetch the account, then the sync. */
	private void sync(ActivityCfgCrwin cfg, int button, Class<? extends Activity> worker) throws Exception {
		// Each step must finish before the next is built: verify, account fetch, then the sync
		// worker.
		cfg.findViewById(button).performClick();
		back(cfg, next(cfg, ActivityVerifyLocalDb.class));
		back(cfg, next(cfg, ActivityGetAccount.class));
		back(cfg, next(cfg, worker));
	}

	@Test
	public void aLocalTestIsPushedAndPulledBackIntoAnEmptyDatabase() throws Exception {
		saveLocalTest();
		byte[] scp = file(SCP);
		app.deleteDatabase("QRSDB");		// the file is left: verify puts it back in the database
		Intent intent = new Intent(app, ActivityCfgCrwin.class).putExtra("USER", "clinic").putExtra("PASSWORD", "heart2024");
		ActivityCfgCrwin cfg = Robolectric.buildActivity(ActivityCfgCrwin.class, intent).setup().get();

		// option pushes through ActivitySynchronizeServer.
		sync(cfg, R.id.option, ActivitySynchronizeServer.class);
		assertTrue(server.getTest(1).verified);
		// The server's copy is byte-identical to the local file.
		assertArrayEquals(scp, server.getTest(1).data.toByteArray());

		app.deleteDatabase("QRSDB");
		new File(Environment.getExternalStorageDirectory(), SCP).delete();
		// Removes the database and both local files, so the pull must rebuild everything.
		new File(Environment.getExternalStorageDirectory(), "QRSDB4/files/CR_1.scp").delete();
		// reset pulls through ActivitySynchronizeClient.
		sync(cfg, R.id.reset, ActivitySynchronizeClient.class);
		EcgRecord[] pulled = new EcgRecord[2];
		assertEquals(1, new QrsDatabase(context).listTests(null, null, pulled, 2, true));
		assertEquals("P-1234", str(pulled[0].getPatientId()));
		// The pulled record's description names its new file, whose bytes equal the original.
		assertArrayEquals(scp, file(str(pulled[0].getDescription())));
	}
}
