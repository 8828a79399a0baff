/*
 * Runs Print from the local test list end to end under Robolectric. storeTest saves a test through
 * QrsTestServer, print opens ActivityLocalTests and picks the item, and the tests then check the
 * outcome. With rhythm data, report.pdf must appear in external storage and a VIEW intent for it
 * must be started for a result. Without rhythm data, neither the file nor any intent may appear.
 * storeTest must run before print, because print asserts that the list holds exactly one row.
 */
package qrs.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import app.core.PlatformAdapter;
import app.valnonex.ActivityLocalTests;
import app.valnonex.R;
import qrs.ecg.Channel;
import qrs.ecg.LeadType;
import qrs.test.QrsTestServer;

/** Print in the local test list (context item 202): report.pdf is written and opened. */
@RunWith(RobolectricTestRunner.class)
public class ReportPrintTest {

    private static final Channel[] LEADS = {Channel.CHAN_I, Channel.CHAN_II, Channel.CHAN_V1, Channel.CHAN_V2,
            Channel.CHAN_V3, Channel.CHAN_V4, Channel.CHAN_V5, Channel.CHAN_V6};

    /**
     * The print writes to this path, and the VIEW intent's data path must equal it.
     */
    private final File pdf = new File(Environment.getExternalStorageDirectory(), "report.pdf");

    /** Stores a test as the acquisition does, with 8 leads of 2 s at 500 samples/s unless flat. */
    private static void storeTest(boolean rhythm) {
        EcgReport report = new EcgReport();
        if (rhythm) {
            report.initRhythm(LEADS.length, LEADS, 1000, 500, 1000);
            for (Channel c : LEADS) {
                short[] s = report.getRhythm().getSamples(c);
                for (int i = 0; i < s.length; i++) {
                    // Draws a 20-sample pulse of 1000 every 400 samples; at 500 samples/s that is
                    // one beat each 0.8 s, matching the 800 ms RR set below.
                    s[i] = (short) (i % 400 < 20 ? 1000 : 0);
                }
            }
        }
        // An RR of 800 ms gives 60000 / 800 = 75 beats per minute, the "HR 75 bpm" the PDF must
        // contain.
        report.addMeasure(LeadType.LEADTYP_STANDARD, 12, 600, 16, 5).header.rrInterval = 800;
        report.setSessionStart(7L);
        // Each part is zero-terminated; the middle part is empty, which is why the PDF text shows
        // two spaces in "Anna  Smith".
        report.setNameParts("Anna\0".toCharArray(), "\0".toCharArray(), "Smith\0".toCharArray());
        assertTrue(new QrsTestServer(new PlatformAdapter(RuntimeEnvironment.getApplication()))
                .runTest(RuntimeEnvironment.getApplication(), report, "QRSDB4/files/A7.scp\0".toCharArray(), 0));
    }

    /** Opens the list, waits for its row and picks Print on it; returns the list screen. */
    private static ShadowActivity print() throws InterruptedException {
        ActivityLocalTests list = Robolectric.buildActivity(ActivityLocalTests.class).setup().get();
        ListView rows = list.findViewById(R.id.testlist);
        // The rows arrive after setup returns: the loop polls up to 500 times, 10 ms each (about 5
        // s), and idles the main looper so that posted adapter updates are applied.
        for (int i = 0; i < 500 && rows.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, rows.getAdapter().getCount());
        // Calls the activity's context-item handler directly with item 202, without opening a
        // menu.
        list.onContextItemSelected(new RoboMenuItem(202));
        return shadowOf(list);
    }

    @Test
    public void printWritesTheReportAndOpensIt() throws Exception {
        storeTest(true);
        ShadowActivity list = print();
        // The activity start may come only after the handler returns, so this polls for up to
        // about 5 s before taking it.
        for (int i = 0; i < 500 && list.peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(10);
        }
        Intent view = list.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(pdf.getAbsolutePath(), view.getData().getPath());

        // ISO-8859-1 maps each byte to one char, so binary PDF content survives the conversion and
        // the string checks see the file byte for byte.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        // Because of endsWith, the file must end exactly with "%%EOF" and a newline.
        assertTrue(text.startsWith("%PDF-") && text.endsWith("%%EOF\n"));
        assertTrue(text.contains("(Anna  Smith"));
        assertTrue(text.contains("HR 75 bpm"));
    }

    @Test
    public void testWithoutRhythmDataIsRefused() throws Exception {
        storeTest(false);
        ShadowActivity list = print();
        // The test stored without initRhythm must be refused before any file is written.
        assertFalse(pdf.exists());
        assertNull(list.peekNextStartedActivityForResult());
    }
}
