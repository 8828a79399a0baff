package emr.uai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.CharString;
import app.core.PlatformAdapter;
import emrserver.EmrServer;
import qrs.ecg.RegistryConfig;
import qrs.report.PatientInfo;

@RunWith(RobolectricTestRunner.class)
public class RemoteTestDbTest {

	private EmrServer server;
	private RemoteTestDb remoteDb;

	static CharString text(String s) {
		CharString c = new CharString();
		c.setString(s);
		return c;
	}

	static char[] chars(String s) {
		// The remote calls take NUL-terminated char arrays, so one NUL is appended.
		return (s + '\0').toCharArray();
	}

	/**
	 * Cuts the reply at its first NUL. A buffer with no NUL is returned whole.
	 */
	static String str(char[] c) {
		String s = new String(c);
		return s.indexOf(0) >= 0 ? s.substring(0, s.indexOf(0)) : s;
	}

	/** Starts the stand-in and points the registry's Host at it. */
	static EmrServer startServer(PlatformAdapter context) throws Exception {
		// setUp calls this before it builds RemoteTestDb, so the host is already stored whenever
		// the client reads it.
		new RegistryConfig(context).setHost(text("127.0.0.1"));
		EmrServer server = new EmrServer("stubs/emrserver/accounts.txt");
		server.start();
		return server;
	}

	@Before
	public void setUp() throws Exception {
		PlatformAdapter context = new PlatformAdapter(RuntimeEnvironment.getApplication());
		server = startServer(context);
		remoteDb = new RemoteTestDb(context);
	}

	@After
	public void tearDown() throws Exception {
		// Each test starts its own server, so each one is stopped here.
		server.stop();
	}

	@Test
	public void loginFetchesTheAccountAndItsUsage() {
		// Sets account 1001's balance to 1234 cents. That value comes back below through the sex
		// field of PatientInfo.
		server.setBalance(1001, 1234);
		PatientInfo account = new PatientInfo();

		// As GetAccountRunnable: fetch, then the usage lookup with the account id.
		assertTrue(remoteDb.fetchTestRecord(text("clinic"), text("heart2024"), account));
		assertEquals(1001, account.accountId);
		assertEquals("North Clinic", str(account.getCode()));
		assertEquals(1234, account.getSex());          // balance in cents
		assertEquals(50, account.getHeightCm());       // quota
		assertEquals(100, account.getWeightKg());      // resting, manual
		assertEquals(1500, account.getHeartRate());    // holter, cardiologist
		assertEquals(0, remoteDb.lookupTestId((int) account.accountId));
	}

	@Test
	public void activationIsRefusedWithTheServersText() {
		char[] reply = new char[512];
		assertFalse(remoteDb.requestActivation(chars("1001"), chars("clinic"), chars("heart2024"), chars("Ann Smith"),
				chars("555-0100"), chars("North Clinic"), chars("ann@clinic.example"), reply, 512));
		// The refusal text, with its leading '-', is copied into the caller's 512-char buffer. The
		// server's record of the request shows the name arrived.
		assertEquals("-Activation refused", str(reply));
		assertEquals("Ann Smith", server.activationRequests.get(0).get("Name"));
	}
}
