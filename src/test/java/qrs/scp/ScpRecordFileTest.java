/*
 * Writes a fully filled report to an SCP record with ScpRecordFile.writeRecord and reads it back
 * into a fresh report, field by field and sample by sample. Both sides start from emptyReport, so
 * the reader is handed the same lead, measure and buffer layout the writer used, and only the file
 * name ties the two together. The second test changes the written file in place: one flipped byte
 * in section 1 and then a file cut short inside the header section.
 */
package qrs.scp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.CalendarTime;
import app.core.PlatformAdapter;
import qrs.ecg.AccessType;
import qrs.ecg.AlcoholLevel;
import qrs.ecg.Annotation;
import qrs.ecg.AnnotationCode;
import qrs.ecg.Channel;
import qrs.ecg.DateTime;
import qrs.ecg.EventType;
import qrs.ecg.Lead;
import qrs.ecg.LeadType;
import qrs.ecg.ProcessType;
import qrs.ecg.Race;
import qrs.ecg.Sex;
import qrs.ecg.SmokingStatus;
import qrs.report.EcgReport;

@RunWith(RobolectricTestRunner.class)
public class ScpRecordFileTest {

    private static final Channel[] LEADS = {Channel.CHAN_I, Channel.CHAN_II, Channel.CHAN_V1, Channel.CHAN_V2,
            Channel.CHAN_V3, Channel.CHAN_V4, Channel.CHAN_V5, Channel.CHAN_V6};
    /**
     * The name ends in a NUL like every other text field here; the damage test opens the same
     * relative path, without the NUL, under the external storage directory.
     */
    private static final char[] FILE = "QRSDB4/files/A7.scp\0".toCharArray();

    private final ScpRecordFile scp = new ScpRecordFile(new PlatformAdapter(RuntimeEnvironment.getApplication()));

    // A report as the reader is handed one: file name, 8 leads of 5 s at 500 Hz, one measure set,
    // room for beat and P annotations and episodes.
    private static EcgReport emptyReport() {
        EcgReport report = new EcgReport();
        report.setFileName(FILE);
        report.initRhythm(LEADS.length, LEADS, 2500, 2000, 5);
        report.addMeasure(LeadType.LEADTYP_STANDARD, 12, 600, 16, 5);
        report.initEcgMeasure1(25, LeadType.LEADTYP_STANDARD);
        report.initEcgMeasure2(25);
        report.initBuffer(10);
        return report;
    }

    private static char[] text(String s) {
        return (s + '\0').toCharArray();
    }

    /**
     * Cuts at the first NUL so leftovers after the terminator in a reused buffer are ignored; a
     * string with no NUL comes back whole.
     */
    private static String str(char[] c) {
        String s = new String(c);
        return s.indexOf(0) >= 0 ? s.substring(0, s.indexOf(0)) : s;
    }

    /**
     * Each field gets a distinct non-default value, so a field dropped or swapped in the round
     * trip fails its assertion instead of matching a default.
     */
    private EcgReport writeTestReport() {
        EcgReport report = emptyReport();
        report.setNameParts(text("Anna"), text("Berg"), text("Smith"));
        report.setMedCode(text("P-1234"));
        report.setSex(Sex.SEX_FEMALE);
        report.setRace(Race.RACE_ASIAN);
        report.setSmoking(SmokingStatus.SMOKE_YES);
        report.setAlcohol(AlcoholLevel.ALC_MODERATE);
        report.setAgeDays(15000);
        report.setHeightCm(17500);
        report.setWeight(7500);
        report.setReferringPhysician(text("Dr Refer"));
        report.setAttending(text("Dr Attend"));
        report.setTechnician(text("Tech"));
        report.setRoom(12);
        report.setReportMode(ProcessType.QRSPROC_RESTING);
        report.setQtInterval(402);
        report.setPrInterval(164);
        report.setRrInterval(857);
        report.setAmplitudeE(77);
        report.setLeadTypeSecondary(Lead.LEAD_V5);
        // The stamp is set field by field and checked later as one joined string, so a swapped day
        // and month would show.
        DateTime overread = new DateTime();
        overread.date.year = 2026;
        overread.date.month = 3;
        overread.date.day = 14;
        overread.time.hour = 9;
        overread.time.minute = 41;
        overread.time.second = 7;
        report.setOverreadInterpretation(overread, text("Sinus rhythm"));
        report.sendToDevice(AccessType.AT_UPDATE, new CalendarTime(), text("Dr Attend"));
        for (int c = 0; c < LEADS.length; c++) {
            short[] s = report.getRhythm().getSamples(LEADS[c]);
            for (int i = 0; i < s.length; i++) {
                // Each lead gets its own offset, sine period and a 3000-count spike on every 97th
                // sample. For lead 0: i = 0 gives -150 + 0 + 3000 = 2850, and i = 1 gives -150 +
                // (int)(900 * sin(1/7)) = -150 + 128 = -22. The largest value, 7 * 40 - 150 + 900
                // + 3000 = 4030, still fits a short.
                s[i] = (short) (c * 40 - 150 + (int) (900 * Math.sin(i / (7.0 + c))) + (i % 97 == 0 ? 3000 : 0));
            }
        }
        // Five beats 800 samples apart from sample 600; each P annotation sits 150 samples before
        // its beat with index -1, and only the fourth beat (i = 3) is CC_APB with amplitude 1203,
        // as the read-back expects.
        for (int i = 0; i < 5; i++) {
            Annotation a = new Annotation();
            a.set(i, 600 + i * 800);
            a.setType(i == 3 ? AnnotationCode.CC_APB : AnnotationCode.CC_NORM);
            a.setAmplitude((short) (1200 + i));
            report.getEcgMeasure1().addEntry(a);
            a.set(-1, 450 + i * 800);
            report.getEcgMeasure2().addEntry(a);
        }
        // A single pause episode from 1400 to 3000, whose serialized size is checked as 16 later.
        report.getBuffer().add(EventType.ET_PAUSE, 1400, 3000);
        short[] beat = report.getMeasurement(0).getLeadSamples(Lead.LEAD_V2);
        // A ramp from -700 in steps of 3 makes every average-beat sample different, so a shift or
        // reorder in V2 would fail the array comparison.
        for (int i = 0; i < beat.length; i++) {
            beat[i] = (short) (i * 3 - 700);
        }
        // Both tests depend on this write succeeding, since the reader and the damage test work on
        // the file it leaves.
        assertTrue(scp.writeRecord(report, FILE));
        return report;
    }

    @Test
    public void writtenTestReadsBackTheSame() {
        EcgReport written = writeTestReport();
        EcgReport read = emptyReport();

        assertTrue(scp.readRecord(read));

        char[] b = new char[32];
        assertEquals("Smith", str(read.readLastName(b, 32)));
        assertEquals("Anna", str(read.readFirstName(b, 32)));
        assertEquals("Berg", str(read.readSecondLastName(b, 32)));
        assertEquals("P-1234", str(read.getMedCode()));
        assertEquals(Sex.SEX_FEMALE, read.getSex());
        assertEquals(Race.RACE_ASIAN, read.getRace());
        assertEquals(SmokingStatus.SMOKE_YES, read.getSmoking());
        assertEquals(AlcoholLevel.ALC_MODERATE, read.getAlcohol());
        assertEquals(15000, read.getAgeDays());
        assertEquals(17500, read.getHeightCm());
        assertEquals(7500, read.getWeight());
        assertEquals("Dr Refer", str(read.getReferringPhysician()));
        assertEquals("Dr Attend", str(read.getAttending()));
        assertEquals("Tech", str(read.getTechnician()));
        assertEquals(12, read.getRoom());
        assertEquals(ProcessType.QRSPROC_RESTING, read.getReportMode());
        assertEquals(402, read.getQtInterval());
        assertEquals(164, read.getPrInterval());
        assertEquals(857, read.getRrInterval());
        assertEquals(77, read.getAmplitudeE());
        assertEquals(Lead.LEAD_V5, read.getLeadTypeSecondary());
        assertTrue(read.isOverread());
        assertTrue(str(read.readRawData(null, 0)).startsWith("Sinus rhythm"));
        assertEquals(1, read.getDevice().size());
        assertTrue(read.getDevice().get(0).isUpdate());
        assertEquals("Dr Attend", str(read.getDevice().get(0).getLabel()));
        DateTime when = read.getOverreadStamp();
        assertEquals("2026-3-14 9:41:7", when.date.year + "-" + when.date.month + "-" + when.date.day + " "
                + when.time.hour + ":" + when.time.minute + ":" + when.time.second);
        for (Channel c : LEADS) {
            assertArrayEquals(c.toString(), written.getRhythm().getSamples(c), read.getRhythm().getSamples(c));
        }
        assertArrayEquals(written.getMeasurement(0).getLeadSamples(Lead.LEAD_V2), read.getMeasurement(0).getLeadSamples(Lead.LEAD_V2));
        // beat and P annotations (time, type, index, amplitude) and the episode
        assertEquals(AnnotationCode.CC_APB, read.getEcgMeasure1().getType(3));
        assertEquals(1203, read.getEcgMeasure1().entries[3].getAmplitude());
        // Comparing the serialized bytes checks time, type, index and amplitude of every entry at
        // once, beyond the single fields asserted above.
        assertArrayEquals(written.getEcgMeasure1().toBytes(new int[1]), read.getEcgMeasure1().toBytes(new int[1]));
        assertEquals(5, read.getEcgMeasure2().getCount());
        assertArrayEquals(written.getEcgMeasure2().toBytes(new int[1]), read.getEcgMeasure2().toBytes(new int[1]));
        int[] size = new int[1];
        // Java evaluates the arguments left to right, so the read buffer's toBytes call fills size
        // last and the next assertion checks its size.
        assertArrayEquals(written.getBuffer().toBytes(size), read.getBuffer().toBytes(size));
        assertEquals(16, size[0]); // one episode
        // The procedure type is read straight from the file by name, with no report to fill.
        assertEquals(ProcessType.QRSPROC_RESTING, scp.getProcedureType(FILE));
    }

    @Test
    public void damagedOrTruncatedFileIsRefused() throws Exception {
        EcgReport written = writeTestReport();
        File file = new File(Environment.getExternalStorageDirectory(), "QRSDB4/files/A7.scp");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // A byte inside section 1 (it starts right after the 312-byte header section): its CRC
            // no longer matches, so the demographics are refused while the samples still read.
            raf.seek(312 + 16 + 5);
            int v = raf.read();
            raf.seek(312 + 16 + 5);
            // XOR with 0x55 changes any byte value, so the section's checksum is certain to stop
            // matching.
            raf.write(v ^ 0x55);
        }
        EcgReport read = emptyReport();
        // A bad section does not fail the whole read; readRecord still returns true.
        assertTrue(scp.readRecord(read));
        // Both values are what emptyReport leaves in place, showing that no section 1 field was
        // copied in.
        assertEquals("", str(read.getMedCode()));
        assertEquals(Sex.SEX_NA, read.getSex());
        // V6 is the last lead, so its full match shows the sample data is read in spite of the bad
        // section.
        assertArrayEquals(written.getRhythm().getSamples(Channel.CHAN_V6), read.getRhythm().getSamples(Channel.CHAN_V6));

        // Cut inside the header section: the file is not taken as SCP at all.
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // 200 bytes is less than the 312-byte header section, so the header itself is
            // incomplete.
            raf.setLength(200);
        }
        assertFalse(scp.readRecord(emptyReport()));
    }
}
