package qrs.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.CharString;
import app.core.PlatformAdapter;
import app.wire.ProgressHandler;
import emr.uai.RemoteTestDb;
import emrserver.EmrServer;
import qrs.database.QrsDatabase;
import qrs.ecg.Channel;
import qrs.ecg.DateTime;
import qrs.ecg.LeadSet;
import qrs.ecg.LeadType;
import qrs.ecg.ProcessType;
import qrs.ecg.RegistryConfig;
import qrs.ecg.Sex;
import qrs.report.EcgRecord;
import qrs.report.EcgReport;
import qrs.test.QrsTestServer;
import utility.Logger.CardiologyLogger;

@RunWith(RobolectricTestRunner.class)
public class SynchronizeThreadsTest {

	private static final Channel[] LEADS = {Channel.CHAN_I, Channel.CHAN_II, Channel.CHAN_V1, Channel.CHAN_V2,
			Channel.CHAN_V3, Channel.CHAN_V4, Channel.CHAN_V5, Channel.CHAN_V6};

	private final Context app = RuntimeEnvironment.getApplication();
	private final PlatformAdapter context = new PlatformAdapter(app);

	private static CharString text(String s) {
		CharString c = new CharString();
		c.setString(s);
		return c;
	}

	private static char[] chars(String s) {
		// Adds the terminating zero that the report's char[] setters are given here.
		return (s + '\0').toCharArray();
	}

	private static String str(char[] c) {
		String s = new String(c);
		return s.indexOf(0) >= 0 ? s.substring(0, s.indexOf(0)) : s;
	}

	private static byte[] file(String name) throws Exception {
		return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), name).toPath());
	}

	/** Saves a resting test the way an acquisition does: SCP file plus local database row. */
	private void saveLocalTest() {
		EcgReport report = new EcgReport();
		report.setFileName(chars("QRSDB4/files/A7.scp"));
		report.initRhythm(LEADS.length, LEADS, 2500, 2000, 5);
		report.addMeasure(LeadType.LEADTYP_STANDARD, 12, 600, 16, 5);
		report.setNameParts(chars("Anna"), chars("Berg"), chars("Smith"));
		report.setMedCode(chars("P-1234"));
		report.setSex(Sex.SEX_FEMALE);
		report.setHeightCm(175);
		report.setWeight(75);
		report.setTemperature(1000);	// a temperature of 100.0 F, in tenths
		report.setReportMode(ProcessType.QRSPROC_RESTING);
		DateTime taken = new DateTime();
		taken.date.year = 2026;
		taken.date.month = 3;
		taken.date.day = 14;
		taken.time.hour = 9;
		taken.time.minute = 41;
		taken.time.second = 23;
		report.setStartStamp(taken);
		report.setSessionStart(7L);
		LeadSet measured = report.getMeasurement(0);	// as the analysis leaves it: PR and QRS duration
		measured.setCounter(12);
		measured.header.prInterval = 160;
		measured.header.qrsDuration = 96;
		for (int c = 0; c < LEADS.length; c++) {
			short[] s = report.getRhythm().getSamples(LEADS[c]);
			for (int i = 0; i < s.length; i++) {
				s[i] = (short) (c * 40 + (int) (900 * Math.sin(i / (7.0 + c))));
			}
		}
		assertTrue(new QrsTestServer(context).runTest(app, report, chars("QRSDB4/files/A7.scp"), 10));
	}

	private EcgRecord[] localTests() {
		EcgRecord[] tests = new EcgRecord[10];
		// listTests fills at most 10 slots and returns how many it filled; the copy trims the
		// array so callers see only real rows.
		int n = (int) new QrsDatabase(context).listTests(null, null, tests, 10, true);
		EcgRecord[] result = new EcgRecord[n];
		System.arraycopy(tests, 0, result, 0, n);
		return result;
	}

	private void push() throws Exception {
		// start() is not called here, so the thread must already be running once it is
		// constructed; join waits for it for at most 60 s.
		new SynchronizeServerThread(context, new ProgressHandler(), text("clinic"), text("heart2024"),
				new CardiologyLogger(context)).join(60000);
	}

	@Test
	public void localTestIsPushedThenPulledIntoAnEmptyDatabaseAndDeleted() throws Exception {
		new RegistryConfig(context).setHost(text("127.0.0.1"));
		// The server reads its accounts from this file; the test expects the pushed test to land
		// in account 1001.
		EmrServer server = new EmrServer("stubs/emrserver/accounts.txt");
		server.start();
		try {
			saveLocalTest();
			EcgRecord local = localTests()[0];
			// Flag text "4" marks the row for a cardiologist interpretation, which the push must
			// turn into the request {1001, 1} checked below.
			local.setFlagsFromText(text("4"));	// cardiologist interpretation scheduled
			assertTrue(new QrsDatabase(context).updateTest(local));
			// The bytes are taken before the push because the row is then renamed to CR_1.scp;
			// both the server copy and the pulled file must match them.
			byte[] scp = file("QRSDB4/files/A7.scp");

			push();
			EmrServer.Test remote = server.getTest(1);
			assertTrue(remote.verified);
			assertEquals(1001, remote.account);
			assertEquals("P-1234", remote.patientId);
			// The start stamp goes out in ISO form, with month, day and second zero-padded.
			assertEquals("2026-03-14T09:41:23", remote.testDate);
			assertArrayEquals(scp, remote.data.toByteArray());
			// These fields travel as text: sex as "2", PR 160, QRS 96, and the temperature of 1000
			// tenths as "100.0".
			assertEquals("2", remote.patientInfo.get("PatientSex"));
			assertEquals("160", remote.ecgInfo.get("EcgPQInterval"));
			assertEquals("96", remote.ecgInfo.get("EcgQRSDuration"));
			assertEquals("100.0", remote.vitalInfo.get("Temperature"));
			assertArrayEquals(new long[] {1001, 1}, server.interpretationRequests.get(0));
			EcgRecord pushed = localTests()[0];
			assertEquals("QRSDB4/files/CR_1.scp", str(pushed.getDescription()));
			DateTime modified = pushed.getTimestamp();	// filled from the start when it had none
			assertEquals("2026-3-14", modified.date.year + "-" + modified.date.month + "-" + modified.date.day);

			// Pull into an empty local database.
			new File(Environment.getExternalStorageDirectory(), "QRSDB4/files/CR_1.scp").delete();
			// With the file and the database both gone, the pull is the only source of both.
			app.deleteDatabase("QRSDB");
			new SynchronizeClientThread(context, new ProgressHandler(), text("clinic"), text("heart2024"),
					new CardiologyLogger(context)).join(60000);
			EcgRecord[] pulled = localTests();
			assertEquals(1, pulled.length);
			// The pulled row is compared with the row read before the push, whose flags were set
			// to "4".
			assertTrue(pulled[0].sameAs(local));
			assertEquals(str(local.getPatientName()), str(pulled[0].getPatientName()));
			assertEquals(ProcessType.QRSPROC_RESTING, pulled[0].getProcType());
			assertEquals("QRSDB4/files/CR_1.scp", str(pulled[0].getDescription()));
			assertArrayEquals(scp, file("QRSDB4/files/CR_1.scp"));

			// A local test marked deleted is deleted on the server by the next push.
			pulled[0].setState(1);
			assertTrue(new QrsDatabase(context).updateTest(pulled[0]));
			push();
			assertTrue(server.getTest(1).deleted);
			// After the deleting push, a search for account 1001 must find no tests.
			assertEquals(0, new RemoteTestDb(context).searchTests(1001, null, null, null, 10, true));
		} finally {
			server.stop();
		}
	}
}
