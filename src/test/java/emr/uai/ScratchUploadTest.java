package emr.uai;

import static org.junit.Assert.*;

import android.os.Environment;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.CharString;
import app.core.PlatformAdapter;
import emrserver.EmrServer;
import qrs.ecg.*;
import qrs.report.EcgRecord;
import qrs.report.EcgReport;
import qrs.scp.ScpRecordFile;

@RunWith(RobolectricTestRunner.class)
public class ScratchUploadTest {
	private static final Channel[] LEADS = {Channel.CHAN_I, Channel.CHAN_II, Channel.CHAN_V1, Channel.CHAN_V2,
			Channel.CHAN_V3, Channel.CHAN_V4, Channel.CHAN_V5, Channel.CHAN_V6};
	static char[] chars(String s) { return (s + '\0').toCharArray(); }
	static CharString text(String s) { CharString c = new CharString(); c.setString(s); return c; }

	@Test
	public void upload() throws Exception {
		PlatformAdapter ctx = new PlatformAdapter(RuntimeEnvironment.getApplication());
		new RegistryConfig(ctx).setHost(text("127.0.0.1"));
		EmrServer server = new EmrServer("stubs/emrserver/accounts.txt");
		server.start();
		try {
			EcgReport report = new EcgReport();
			report.setRhythmBuffer(chars("QRSDB4/files/A7.scp"));
			report.initSpectrum(LEADS.length, LEADS, 2500, 2000, 5);
			report.addMeasure(LeadType.LEADTYP_STANDARD, 12, 600, 16, 5);
			report.setMedCode(chars("P-1234"));
			report.setSex(Sex.SEX_FEMALE);
			report.setReportMode(ProcessType.QRSPROC_RESTING);
			DateTime taken = new DateTime();
			taken.date.year = 2026; taken.date.month = 3; taken.date.day = 14;
			taken.time.hour = 9; taken.time.minute = 41; taken.time.second = 7;
			report.setDemographics(taken);
			for (int c = 0; c < LEADS.length; c++) {
				short[] s = report.getSpectrum().getSamples(LEADS[c]);
				for (int i = 0; i < s.length; i++) s[i] = (short) (c * 40 + (int) (900 * Math.sin(i / (7.0 + c))));
			}
			LeadSet m = report.getMeasurement(0);
			m.setCounter(3);
			m.header.pDuration = 96; m.header.prInterval = 160; m.header.qrsDuration = 88; m.header.qtInterval = 380;
			m.header.qtcInterval = 410; m.header.pAxis = 45; m.header.axis = 60; m.header.rrInterval = 800;
			{ byte[] bb = m.toBytesWithStatus(new int[2]); LeadSet m2 = new EcgReport().getMeasurement(0);
			  EcgReport r2 = new EcgReport(); r2.addMeasure(LeadType.LEADTYP_STANDARD,12,600,16,5); m2 = r2.getMeasurement(0); m2.read(bb, 0);
			  System.out.println("LS " + m2.header.getPDuration() + " " + m2.header.getPrInterval() + " " + m2.header.getQrsDuration() + " " + m2.header.getAxis()); }
			assertTrue(new ScpRecordFile(ctx).writeRecord(report, chars("QRSDB4/files/A7.scp")));
			EcgReport back = new EcgReport();
			back.setRhythmBuffer(chars("QRSDB4/files/A7.scp"));
			back.addMeasure(LeadType.LEADTYP_STANDARD,12,1000,500,1220);
			System.out.println("READ " + new ScpRecordFile(ctx).readRecord(back) + " " + back.getDemographics().time.second + " orig " + report.getDemographics().time.second);
			EcgRecord rec = new EcgRecord(report);
			rec.setDescription(chars("QRSDB4/files/A7.scp"));
			rec.procIndex = 1001;
			RemoteTestDb db = new RemoteTestDb(ctx);
			long tid = db.addTest(rec, new int[2]);
			System.out.println(new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Acme Devices/Cardiology Suite 4/stwin.log").toPath())));
			assertEquals(1, tid);
			EmrServer.Test t = server.getTest(1);
			System.out.println(t.testDate + " " + t.patientId + " " + t.patientName + " " + t.flag + " " + t.lastModify + " " + t.recordSize + " " + t.data.size() + " " + t.patientInfo + t.ecgInfo + t.vitalInfo);
			System.out.println("ECG " + t.ecgInfo);
			EcgRecord[] list = new EcgRecord[5];
			assertEquals(1, db.searchTests(1001, null, null, list, 5, true));
			list[0].setDescription(chars("QRSDB4/files/B.scp"));
			boolean ok = db.replaceTestData(list[0], new int[2]);
			System.out.println("ENDTIME " + list[0].getEndTime() + " " + new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Acme Devices/Cardiology Suite 4/stwin.log").toPath())));
			assertTrue(ok);
			assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "QRSDB4/files/A7.scp").toPath()),
				Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "QRSDB4/files/B.scp").toPath()));
			assertTrue(list[0].sameAs(rec));
		} finally { server.stop(); }
	}
}
