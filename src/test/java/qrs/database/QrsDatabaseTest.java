/*
 * Exercises QrsDatabase through a full test-row lifecycle and through report templates. A row is
 * created by running QrsTestServer on a built EcgReport, which writes the SCP file and adds the
 * row. The row is then listed, edited and marked deleted. It is listed again with and without
 * deleted rows, and finally removed. Templates are counted, added as a SampleBuffer and listed
 * back. Each test starts with no rows and no templates.
 */
package qrs.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.CharString;
import app.core.PlatformAdapter;
import qrs.ecg.DateTime;
import qrs.ecg.ProcessType;
import qrs.report.EcgRecord;
import qrs.report.EcgReport;
import qrs.report.SampleBuffer;
import qrs.test.QrsTestServer;

@RunWith(RobolectricTestRunner.class)
public class QrsDatabaseTest {

    private final QrsDatabase db = new QrsDatabase(new PlatformAdapter(RuntimeEnvironment.getApplication()));

    private static String text(char[] chars) {
        String s = new String(chars);
        return s.indexOf(0) >= 0 ? s.substring(0, s.indexOf(0)) : s;
    }

    private static CharString chars(String s) {
        CharString c = new CharString();
        c.setString(s);
        return c;
    }

    /**
     * Lists up to 10 rows with null for the first two arguments and copies the first n into an
     * exact-size array. includeDeleted decides whether rows marked deleted are returned.
     */
    private EcgRecord[] list(boolean includeDeleted) {
        EcgRecord[] rows = new EcgRecord[10];
        long n = db.listTests(null, null, rows, rows.length, includeDeleted);
        EcgRecord[] result = new EcgRecord[(int) n];
        System.arraycopy(rows, 0, result, 0, (int) n);
        return result;
    }

    @Test
    public void addListUpdateAndDeleteTest() {
        // A finished acquisition: the test server writes the SCP file and adds the row, whose
        // record id is the session start.
        EcgReport report = new EcgReport();
        // The name parts are passed NUL-terminated. Their order only shows up in the formatted
        // name checked further down.
        report.setNameParts("Alexandrina\0".toCharArray(), "Jo\0".toCharArray(), "Doe-Mackintosh\0".toCharArray());
        report.setMedCode("ID-42\0".toCharArray());
        report.setReportMode(ProcessType.QRSPROC_RESTING);
        DateTime start = new DateTime();
        start.date.year = 2026; start.date.month = 12; start.date.day = 15;
        start.time.hour = 9; start.time.minute = 30; start.time.second = 5; start.time.hundredths = 42;
        report.setStartStamp(start);
        // The session start, 561600, serves as the record id and as the file name A561600.scp. The
        // listed row returns it from getEndTime.
        report.setSessionStart(561600L);
        QrsTestServer server = new QrsTestServer(new PlatformAdapter(RuntimeEnvironment.getApplication()));
        assertTrue(server.runTest(RuntimeEnvironment.getApplication(), report, "QRSDB4/files/A561600.scp\0".toCharArray(), 0));

        EcgRecord[] rows = list(false);
        assertEquals(1, rows.length);
        EcgRecord got = rows[0];
        assertEquals(561600L, got.getEndTime());
        assertEquals("ID-42", text(got.getPatientId()));
        // The name line is cut to the row's name field; a listed copy keeps 25 characters.
        assertEquals("Doe-Mackintosh, Alexandri", text(got.getPatientName()));
        assertEquals("QRSDB4/files/A561600.scp", text(got.getDescription()));
        assertEquals(ProcessType.QRSPROC_RESTING, got.getProcType());
        DateTime stamp = got.getStartStamp();
        assertEquals(2026, stamp.date.year);
        assertEquals(12, stamp.date.month);
        assertEquals(15, stamp.date.day);
        assertEquals(9, stamp.time.hour);
        assertEquals(30, stamp.time.minute);
        assertEquals(5, stamp.time.second);
        assertEquals(42, stamp.time.hundredths);

        got.setPatientName(chars("Roe, Jane"));
        // Renaming through updateTest keeps the row's identity, because its end time is still
        // 561600 in the next listing.
        assertTrue(db.updateTest(got));
        rows = list(false);
        assertEquals(1, rows.length);
        assertEquals("Roe, Jane", text(rows[0].getPatientName()));
        assertEquals(561600L, rows[0].getEndTime());

        // The local list deletes by setting the state and updating: the row is then only listed
        // with the status rows.
        rows[0].setState(1);
        assertTrue(db.updateTest(rows[0]));
        assertEquals(0, list(false).length);
        rows = list(true);
        assertEquals(1, rows.length);
        assertTrue(rows[0].isDeleted());

        // The first delete removes the row, even from the listing that includes deleted rows. A
        // second delete of the same record finds nothing and returns false.
        assertTrue(db.deleteTest(rows[0]));
        assertEquals(0, list(true).length);
        assertFalse(db.deleteTest(rows[0]));
    }

    @Test
    public void storesAndListsReportTemplates() {
        // The first start imports templates only while the list is empty.
        assertEquals(0, db.listReports(1200, null, 1));

        SampleBuffer template = new SampleBuffer();
        assertTrue(template.load(4711L, "Resting 12 lead\0".toCharArray(), 3L, 1000L));
        template.samples[0] = 0x5A;
        assertTrue(db.addReport(template));

        assertEquals(1, db.listReports(1200, null, 1));
        SampleBuffer[] reports = new SampleBuffer[8];
        // Given an 8-slot array, the listing fills it and returns 1. The timestamp and the label
        // without its NUL come back as loaded.
        assertEquals(1, db.listReports(0, reports, reports.length));
        assertEquals(4711L, reports[0].getTimestamp());
        assertEquals("Resting 12 lead", text(reports[0].getLabel()));
    }
}
