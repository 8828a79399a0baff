/*
 * Runs ActivityRestView end to end under Robolectric. storeTest writes a synthetic test through
 * QrsTestServer, leaving an SCP file and one database row, and openIntent turns that row into the
 * viewer's extras. answer then plays each screen the viewer starts for result, in the viewer's own
 * order, and feeds its result back, which makes the viewer start the next one. After the report
 * step, the SCP file and the row are read again to prove that the edits, the overread and the
 * interpretation were saved. A second test opens a row whose file does not exist.
 */
package qrs.procs.resting;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.util.ReflectionHelpers;

import app.core.PlatformAdapter;
import app.valnonex.ActivityEcgView;
import app.valnonex.R;
import qrs.database.QrsDatabase;
import qrs.ecg.Channel;
import qrs.ecg.Lead;
import qrs.ecg.LeadType;
import qrs.ecg.ProtocolSession;
import qrs.ecg.Waveform;
import qrs.q1cdlg.ActivityEdit;
import qrs.q1cdlg.ActivityPatient;
import qrs.q2cdlg.ActivityInterpretation;
import qrs.q2cdlg.ActivitySummary;
import qrs.report.EcgRecord;
import qrs.report.EcgReport;
import qrs.scp.ScpRecordFile;
import qrs.test.QrsTestServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityRestViewTest {

    private static final Channel[] LEADS = {Channel.CHAN_I, Channel.CHAN_II, Channel.CHAN_V1, Channel.CHAN_V2,
            Channel.CHAN_V3, Channel.CHAN_V4, Channel.CHAN_V5, Channel.CHAN_V6};
    private static final String FILE = "QRSDB4/files/A561600.scp";

    private final PlatformAdapter adapter = new PlatformAdapter(RuntimeEnvironment.getApplication());

    private static String str(char[] c) {
        String s = new String(c);
        // Char buffers here are NUL-terminated, so the text ends at the first '\0', or at the
        // array end when there is none.
        return s.indexOf(0) >= 0 ? s.substring(0, s.indexOf(0)) : s;
    }

    private static EcgReport emptyReport() {
        EcgReport report = new EcgReport();
        // Each of the eight leads gets 2500 samples, the count the waveform check expects.
        report.initRhythm(LEADS.length, LEADS, 2500, 2000, 5);
        report.addMeasure(LeadType.LEADTYP_STANDARD, 12, 600, 16, 5);
        return report;
    }

    /** A test stored as the acquisition stores it: SCP file and database row; returns the row. */
    private EcgRecord storeTest() {
        EcgReport report = emptyReport();
        // Name parts and code are passed NUL-terminated, like every char buffer in this test.
        report.setNameParts(("Anna\0").toCharArray(), ("\0").toCharArray(), ("Smith\0").toCharArray());
        report.setMedCode("P-1\0".toCharArray());
        for (int c = 0; c < LEADS.length; c++) {
            short[] s = report.getRhythm().getSamples(LEADS[c]);
            for (int i = 0; i < s.length; i++) {
                // Each lead is the same sine shifted by 50 counts per lead index, so the leads
                // differ. V6, at index 7, sits 350 counts above I; at i = 0 it holds 350.
                s[i] = (short) (c * 50 + (int) (800 * Math.sin(i / 9.0)));
            }
        }
        // The same number as in FILE's name.
        report.setSessionStart(561600L);
        assertTrue(new QrsTestServer(adapter).runTest(RuntimeEnvironment.getApplication(), report,
                (FILE + '\0').toCharArray(), 0));
        // runTest must have added exactly one row, which onlyRow asserts and returns.
        return onlyRow();
    }

    private EcgReport readStored() {
        EcgReport report = emptyReport();
        report.setFileName((FILE + '\0').toCharArray());
        assertTrue(new ScpRecordFile(adapter).readRecord(report));
        return report;
    }

    private EcgRecord onlyRow() {
        EcgRecord[] rows = new EcgRecord[4];
        // Lists with no date bounds and expects exactly one row back. rows has room for four, so a
        // stray second row would be counted and fail the check.
        assertEquals(1, new QrsDatabase(adapter).listTests(null, null, rows, rows.length, true));
        return rows[0];
    }

    /** The extras ActivityLocalTests.openTest sends for a listed row. */
    private static Intent openIntent(EcgRecord rec) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityRestView.class);
        // The row's end time serves as the database index and its description as the SCP path. The
        // second test builds a row with just these two fields set.
        intent.putExtra("DbIdx", (int) rec.getEndTime());
        intent.putExtra("ScpFile", new String(rec.getDescription()));
        intent.putExtra("User", "Dr Who");
        return intent;
    }

    interface Step {
        void run(Activity screen);
    }

    /** Starts the screen the viewer asked for, lets step work it, and hands its result back. */
    private static void answer(Activity viewer, Class<? extends Activity> expected, Step step) {
        // Each call consumes one started intent, so the calls must follow the viewer's own order
        // of screens.
        Intent started = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(expected.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(expected, started).setup().get();
        step.run(screen);
        // The screen must have finished itself. Its result code and intent are then delivered to
        // the viewer as the result of that start.
        assertTrue(screen.isFinishing());
        shadowOf(viewer).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Robolectric's TabHost starts no tab activities: start one inside host as its current tab. */
    private static Activity hostTab(Activity host, Class<? extends Activity> tab) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(tab);
        // The parent is set before setup so that the tab's creation already sees its host.
        shadowOf(c.get()).setParent(host);
        c.setup();
        ((ShadowActivityGroup) Shadow.extract(host)).setCurrentActivity(c.get());
        return c.get();
    }

    @Test
    public void storedTestIsViewedEditedOverreadAndSaved() throws Exception {
        EcgRecord row = storeTest();
        Activity viewer = Robolectric.buildActivity(ActivityRestView.class, openIntent(row)).setup().get();

        // The waveform view comes first and shows the test's samples.
        answer(viewer, ActivityEcgView.class, new Step() {
            public void run(Activity s) {
                // The content view's first child is the ECG view, and its private annotations
                // field holds the Waveform it draws.
                Waveform shown = ReflectionHelpers.getField(
                        ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0), "annotations");
                assertEquals(2500, shown.getSampleCount());
                Point[] points = new Point[100];
                for (int i = 0; i < points.length; i++) {
                    points[i] = new Point();
                }
                assertEquals(100, shown.fillLeadPoints(Lead.LEAD_I, 0, 100, 0, 0, 0, points, 100));
                // The samples shown must equal those read back from the stored file, unchanged.
                assertArrayEquals(readStored().getRhythm().getSamples(Channel.CHAN_V6), shown.getSamples(Channel.CHAN_V6));
                // a drag of 100 px to the left, through the window as a finger gives it, moves the trace on 100 px
                View ecg = ((ViewGroup) s.findViewById(android.R.id.content)).getChildAt(0);
                ProtocolSession session = ReflectionHelpers.getField(ecg, "ecgData");
                int start = session.getStartTime();
                // A touch down at x 300 and up at x 200, 50 ms later, is a 100 px drag to the
                // left. The start time must advance by exactly 100.
                s.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 300, 0));
                s.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 200, 300, 0));
                assertEquals(start + 100, session.getStartTime());
                // Each menu click makes the screen finish with a result that sends the viewer to
                // the next screen answered below.
                assertTrue(shadowOf(s).clickMenuItem(R.id.viewedit));
            }
        });
        answer(viewer, ActivityEdit.class, new Step() {
            public void run(Activity s) {
                Activity patient = hostTab(s, ActivityPatient.class);
                ((EditText) patient.findViewById(R.id.pname)).setText("Jane Roe");
                ((EditText) patient.findViewById(R.id.DOB)).setText("12/05/1961");
                assertTrue(shadowOf(s).clickMenuItem(R.id.viewsummary));
            }
        });
        answer(viewer, ActivitySummary.class, new Step() {
            public void run(Activity s) {
                Activity interp = hostTab(s, ActivityInterpretation.class);
                ((EditText) interp.findViewById(R.id.interpretation)).setText("Sinus rhythm");
                interp.findViewById(R.id.ib).performClick();
                assertTrue(shadowOf(s).clickMenuItem(R.id.viewsave));
            }
        });
        // After the save the summary opens again; the reopened edit shows the date of birth typed,
        // and its report item prints the test.
        answer(viewer, ActivitySummary.class, new Step() {
            public void run(Activity s) {
                assertTrue(shadowOf(s).clickMenuItem(R.id.viewedit));
            }
        });
        answer(viewer, ActivityEdit.class, new Step() {
            public void run(Activity s) {
                Activity patient = hostTab(s, ActivityPatient.class);
                assertEquals("12/05/1961", ((EditText) patient.findViewById(R.id.DOB)).getText().toString());
                assertTrue(shadowOf(s).clickMenuItem(R.id.viewreport));
            }
        });
        Intent started = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(ActivityReport.class.getName(), started.getComponent().getClassName());
        Activity report = Robolectric.buildActivity(ActivityReport.class, started).setup().get();
        // The report screen starts its next screen only after a delay, so this polls for up to 500
        // × 10 ms = 5 s.
        for (int i = 0; i < 500 && shadowOf(report).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(10);
        }
        // The started intent must point at report.pdf, and that file must exist at the top of
        // external storage.
        assertEquals("report.pdf", shadowOf(report).getNextStartedActivityForResult().intent.getData().getLastPathSegment());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "report.pdf").exists());

        EcgReport saved = readStored();
        char[] b = new char[64];
        // The name typed into pname is read back whole through readFirstName, with surrounding
        // spaces trimmed.
        assertEquals("Jane Roe", str(saved.readFirstName(b, b.length)).trim());
        assertTrue(saved.isOverread());
        assertEquals("Sinus rhythm", str(saved.readRawData(b, b.length)).trim());
        // The row is fetched again because the one from storeTest predates the save.
        row = onlyRow();
        assertTrue(str(row.getPatientName()).contains("Jane Roe"));
        assertTrue(row.isOverread());
    }

    @Test
    public void missingScpFileEndsWithTheErrorResult() {
        EcgRecord row = new EcgRecord();
        // No file exists at this path, so the viewer must fail during setup: it finishes with
        // RESULT_CANCELED and an ERROR STRING extra.
        row.setEndTime(7L);
        row.setDescription("QRSDB4/files/A7.scp\0".toCharArray());
        Activity viewer = Robolectric.buildActivity(ActivityRestView.class, openIntent(row)).setup().get();
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(viewer).getResultCode());
        assertTrue(shadowOf(viewer).getResultIntent().getStringExtra("ERROR STRING").startsWith("Failed to fetch local test"));
    }
}
