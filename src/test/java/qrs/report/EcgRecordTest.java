/*
 * Checks two EcgRecord conversions: flag text read as a decimal bit mask, and the patient name
 * copied into a caller's char buffer, cut to its field and zero-terminated.
 */
package qrs.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.core.CharString;

public class EcgRecordTest {

    private static CharString chars(String s) {
        CharString c = new CharString();
        c.setString(s);
        return c;
    }

    @Test
    public void flagsTextIsReadAsDecimalBits() {
        EcgRecord rec = new EcgRecord();
        // 13 is binary 1101, so three bits are set and one is clear; the asserts tie the set ones
        // to overread, scheduled and flag-marked, and the clear one to confirmed.
        rec.setFlagsFromText(chars("13"));
        assertEquals(13, rec.getFlags());
        assertTrue(rec.isOverread() && rec.isScheduled() && rec.isFlagMarked());
        assertFalse(rec.isConfirmed());

        // Only the number before the semicolon counts: "2;8" gives 2, the single bit that
        // isConfirmed reports.
        rec.setFlagsFromText(chars("2;8"));
        assertEquals(2, rec.getFlags());
        assertTrue(rec.isConfirmed());
    }

    @Test
    public void patientNameIsCutToItsFieldAndTerminated() {
        EcgRecord rec = new EcgRecord();
        rec.setPatientName(chars("Abcdefghijklmnopqrstuvwxyz0123"));
        char[] buf = new char[256];
        // The 30-character name keeps only its first 26 characters, and a zero follows at index
        // 26.
        rec.copyPatientName(buf, buf.length);
        assertEquals("Abcdefghijklmnopqrstuvwxyz", new String(buf, 0, 26));
        assertEquals(0, buf[26]);

        char[] small = new char[5];
        // With a 5-char buffer the copy stops after 4 characters, so the terminator still fits in
        // the last slot.
        rec.copyPatientName(small, small.length);
        assertEquals("Abcd\0", new String(small));
    }
}
