package qrs.q1cdlg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.PlatformAdapter;
import app.valnonex.CardiologySuite;
import qrs.database.QrsDatabase;
import qrs.report.SampleBuffer;

@RunWith(RobolectricTestRunner.class)
public class ReportImporterTest {

    @Test
    public void firstStartImportsTheShippedTemplate() {
        Robolectric.buildActivity(CardiologySuite.class).setup();

        SampleBuffer[] reports = new SampleBuffer[8];
        QrsDatabase db = new QrsDatabase(new PlatformAdapter(RuntimeEnvironment.getApplication()));
        assertEquals(1, db.listReports(0, reports, reports.length));
        // The id is the report the resting configuration selects by default.
        assertEquals(1200L, reports[0].getTimestamp());
        String name = new String(reports[0].getLabel());
        assertEquals("Resting 12 Lead", name.substring(0, name.indexOf(0)));
    }
}
