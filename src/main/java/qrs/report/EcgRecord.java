/*
 * Holds one ECG test entry as fixed-size zero-terminated char arrays and a flag word, on top of
 * the start stamp (settings), start/end times and page state it inherits from ScanSettings. A
 * record is filled in one of three ways: from an EcgReport by the second constructor, from another
 * record by copyFrom, or field by field through the setters. clear empties it, and the no-argument
 * constructor calls clear. endTime also serves as the record's number, which getFileKey turns into
 * text. sameAs matches two records by patient id and start stamp. isLaterThan orders them by the
 * separate modification timestamp.
 */
package qrs.report;

import app.core.CharString;
import app.core.CalendarTime;

import qrs.ecg.DateTime;
import qrs.ecg.ProcessType;
import qrs.ecg.ScanSettings;

/**
 * Compact ECG record with timestamps, serial number, flags and texts.
 */
public class EcgRecord extends ScanSettings {
    /* Bit Masks */
    private static int FLAG_OVERREAD = 0x0000001;
    /**
     * The four masks are distinct single bits (1, 2, 4, 8), so any mix of them fits in flags and
     * each isX test reads only its own bit.
     */
    private static int FLAG_CONFIRMED = 0x0000002;
    private static int FLAG_SCHEDULED = 0x0000004;
    private static int FLAG_MARKED = 0x0000008;
    /* Test description */
    public char[] description = new char[504];

    /**
     * Receives the report's modified stamp, not its start stamp, and isLaterThan compares only
     * this field; the start stamp lives in the inherited settings.
     */
    public DateTime timestamp =
    	new DateTime();

    /**
     * Holds up to 16 characters; a shorter id is padded with '\0', but a full 16-character id has
     * no terminator, so readers must also stop at the array length.
     */
    public char[] patientId = new char[16];

    /**
     * The constructor and copyFrom store at most one of confirmed, scheduled or overread here, but
     * parseFlags can store any decimal number.
     */
    public long flags;

    /**
     * Holds QRSPROC_LAST after clear or when setProcType receives a number outside 0 to 6.
     */
    public ProcessType procType;

    /**
     * Both constructors, clear and copyFrom fill this with '\0'; copyFrom does not take the source
     * record's waveform.
     */
    public char[] waveform = new char[32768];
    /* Date text. */
    public char[] patientName = new char[26];
    /* Account the test is uploaded under. */
    public int procIndex;
    /* List header shown above the row: 0 none, 1 name, 2 date, 3 id, 4 test. */
    public int listHeader;
    
    /**
     * Creates a new EcgRecord with default values.
     */
    public EcgRecord() {
        // Clearing with 0 leaves endTime at 0, so getFileKey reflects 0 until clear or copyFrom
        // sets another end time.
        clear(0L);
    }

    /**
     * Creates a new EcgRecord from an EcgReport.
     */
    public EcgRecord(final EcgReport report) {
        // The assert runs only when assertions are enabled; otherwise a null report fails with a
        // NullPointerException at the first call on it.
        assert report != null;

        // The report's session start becomes endTime, which later keys the record's file through
        // getFileKey.
        endTime = report.getSessionStart();

        // The start stamp is copied field by field into the inherited settings object, so the
        // record keeps no reference to the report's stamp.
        settings.date.year = report.getStartStamp().date.year;
        settings.date.month = report.getStartStamp().date.month;
        settings.date.day = report.getStartStamp().date.day;
        settings.time.hour = report.getStartStamp().time.hour;
        settings.time.minute = report.getStartStamp().time.minute;
        settings.time.second = report.getStartStamp().time.second;
        settings.time.hundredths = report.getStartStamp().time.hundredths;

        timestamp.date.year = report.getModifiedStamp().date.year;
        timestamp.date.month = report.getModifiedStamp().date.month;
        timestamp.date.day = report.getModifiedStamp().date.day;
        timestamp.time.hour = report.getModifiedStamp().time.hour;
        timestamp.time.minute = report.getModifiedStamp().time.minute;
        timestamp.time.second = report.getModifiedStamp().time.second;
        timestamp.time.hundredths = report.getModifiedStamp().time.hundredths;

        setDescription(report.getFileName());

        // Serial number
        {
            // The copy stops at the first '\0' in the report's code, and the second loop pads the
            // rest with '\0'; for example "AB" followed by '\0' yields A, B and 14 zeros. The code
            // must hold a '\0' or have at least 16 characters.
            char[] ch = report.getMedCode();
            int i = 0;

            while (i < patientId.length) {
                if (ch[i] != '\0') {
                    patientId[i] = ch[i];
                } else {
                    break;
                }
                i++;
            }

            while (i < patientId.length) {
                patientId[i] = '\0';
                i++;
            }
        }
        // The name line "last, first middle" is cut to patientName's length; the formatter needs room
        // for three 31-character parts.
        {
            CharString nameLine = new CharString();
            nameLine.appendChars(report.formatNameCommaSeparated(new char[128], 128));
            // setPatientName keeps at most 26 characters and zero-pads the rest, so a name line of
            // 26 or more characters is stored without a terminator.
            setPatientName(nameLine);
        }
        procType = report.getReportMode();
        // Flags are rebuilt from zero with a fixed precedence: confirmed beats scheduled, which
        // beats overread. A report that is both confirmed and overread gives flags 2. The marked
        // bit is never taken from the report.
        flags = 0;

        if (report.isConfirmed()) {
            flags |= FLAG_CONFIRMED;
        } else {
            if (report.isScheduled()) {
                flags |= FLAG_SCHEDULED;
            } else {
                if (report.isOverread()) {
                    flags |= FLAG_OVERREAD;
                }
            }
        }

        for (int i = 0; i < waveform.length; i++) {
            waveform[i] = '\0';
        }
    }

    // Private methods.
    /* Read flag info from string. */
    private void parseFlags(final char[] flagInfo) {
        // Reads leading decimal digits and stops at the first non-digit, so the array must hold
        // one, such as '\0', before its end. For "12x", flags goes 0 → 1 → 12, which is marked (8)
        // plus scheduled (4). A null array leaves flags 0.
        int i = 0;
        flags = 0;

        while ((flagInfo != null)
          && (flagInfo[i] >= '0')
          && (flagInfo[i] <= '9')) {
            flags = flags * 10 + flagInfo[i] - '0';
            i++;
        }
    }

    /** Sets the page state: 0 is vacant, anything else holds data. */
    @Override
    public void setState(final int newState) {
        // Any nonzero input is stored as 1, so containsData, which tests state == 1, is true after
        // setState(7) as well as setState(1).
        if (newState == 0) {
            state = 0;
        } else {
            state = 1;
        }
    }

    // Public methods.
    /** Decodes flags information from text and stores it. */
    public void setFlagsFromText(final CharString flagInfo) {
        // A null argument leaves the current flags untouched, because parseFlags is not called.
        if (null != flagInfo) {
            parseFlags(flagInfo.toCharArray2());
        }
    }

    /** Sets timestamp of record. */
    public void setTimestamp(final DateTime newTimestamp) {
        if (null != newTimestamp) {
            timestamp.date.year = newTimestamp.date.year;
            timestamp.date.month = newTimestamp.date.month;
            timestamp.date.day = newTimestamp.date.day;
            timestamp.time.hour = newTimestamp.time.hour;
            timestamp.time.minute = newTimestamp.time.minute;
            timestamp.time.second = newTimestamp.time.second;
            timestamp.time.hundredths = newTimestamp.time.hundredths;
        }
    }

    /** Sets record label. */
    public void setDescription(final char[] newDescription) {
        // Copies until '\0' or 504 characters, then pads with '\0'. A null argument therefore
        // blanks the whole description, which is how clear uses it.
        int i = 0;

        while ((i < description.length)
          && (newDescription != null)
          && (newDescription[i] != '\0')) {
            description[i] = newDescription[i];
            i++;
        }

        while (i < description.length) {
            description[i] = '\0';
            i++;
        }
    }

    /** Returns true when the page holds data. */
    public boolean containsData() {
        return state == 1;
    }

    /** Compares serial number and start timestamp of two records. */
    public boolean sameAs(final EcgRecord compEcgRecord) {
        boolean resultval = false;

        // A null record never matches.
        if (compEcgRecord != null) {
            { // Compare serial numbers.
                int i = 0;

                // If the other id starts with '\0', the loop stops at once and the check below
                // compares only position 0, so an empty id matches only an empty id. Otherwise the
                // loop runs to 16 and all positions must be equal.
                while (i < patientId.length) {
                    if (compEcgRecord.patientId[0] == '\0') {
                        break;
                    } else {
                        if (patientId[i] != compEcgRecord.patientId[i]) {
                            return resultval;
                        }
                    }
                    i++;
                }

                if ((i < patientId.length)
                  && (patientId[i] != compEcgRecord.patientId[i])) {
                    // Different serial numbers are no match.
                    return resultval;
                }
            }

            // Start stamps must agree down to the second; hundredths are not compared.
            if ((settings.date.year == compEcgRecord.settings.date.year)
              && (settings.date.month == compEcgRecord.settings.date.month)
              && (settings.date.day == compEcgRecord.settings.date.day)
              && (settings.time.hour == compEcgRecord.settings.time.hour)
              && (settings.time.minute == compEcgRecord.settings.time.minute)
              && (settings.time.second == compEcgRecord.settings.time.second)) {
                resultval = true;
            }
        }

        return resultval;
    }

    /** Formats start timestamp of the test. */
    public char[] formatInto(final char[] text, final int len) {
        // Any exception from building or formatting the copy leaves text beginning with '\0', so
        // the caller gets an empty string rather than an error; text needs at least one element
        // for that write.
        try {
            CalendarTime newDateTime = new CalendarTime();

            // Formats a CalendarTime copied from the start stamp, so the record's settings are not
            // touched.
            newDateTime.copyFrom(getStartStamp());

            newDateTime.formatDateTime(text, len);
        } catch (Exception e) {
            text[0] = '\0';
        }

        return text;
    }

    /** Start time to compare in list. */
    @Override
    public long getStartTime() {
        // Returns the inherited startTime field, not the start stamp held in settings.
        return startTime;
    }

    /** Sets process type. */
    public void setProcType(final int newProcType) {
        // Numbers 0 to 6 select a process type; any other value, including negatives, falls to
        // QRSPROC_LAST, the same value clear uses, e.g. 7 gives QRSPROC_LAST.
        if (newProcType == 0) {
            procType = ProcessType.QRSPROC_STRESS;
        } else if (newProcType == 1) {
            procType = ProcessType.QRSPROC_PREADD;
        } else if (newProcType == 2) {
            procType = ProcessType.QRSPROC_RESTING;
        } else if (newProcType == 3) {
            procType = ProcessType.QRSPROC_HIRES;
        } else if (newProcType == 4) {
            procType = ProcessType.QRSPROC_HOLTER;
        } else if (newProcType == 5) {
            procType = ProcessType.QRSPROC_ABPM;
        } else if (newProcType == 6) {
            procType = ProcessType.QRSPROC_SPIRO;
        } else {
            procType = ProcessType.QRSPROC_LAST;
        }
    }

    /** Clears the record and sets the end time. */
    public void clear(final long newEndTime) {
        // clear leaves the start stamp in settings, startTime and state as they were.
        setDescription(null);

        timestamp.date.year = 0;
        timestamp.date.month = 0;
        timestamp.date.day = 0;
        timestamp.time.hour = 0;
        timestamp.time.minute = 0;
        timestamp.time.second = 0;
        timestamp.time.hundredths = 0;

        for (int i = 0; i < patientId.length; i++) {
            patientId[i] = '\0';
        }

        for (int i = 0; i < patientName.length; i++) {
            patientName[i] = '\0';
        }

        flags = 0;
        procType = ProcessType.QRSPROC_LAST;

        for (int i = 0; i < waveform.length; i++) {
            waveform[i] = '\0';
        }

        endTime = newEndTime;
    }

    /** Sets serial number associated with test. */
    public void setPatientId(final CharString num) {
        {
            // Copies at most 16 characters of num and pads the rest with '\0'. A null num clears
            // the id; a 20-character id keeps its first 16 with no terminator.
            int i = 0;

            while (i < patientId.length) {
                if ((num != null) && (i < num.length())) {
                    patientId[i] = num.charAt(i);
                } else {
                    break;
                }
                i++;
            }

            while (i < patientId.length) {
                patientId[i] = '\0';
                i++;
            }
        }
    }

    /** Sets start timestamp of the test. */
    public void setStartStamp(final DateTime newDateTime) {
        // A null stamp is ignored and the current start stamp is kept.
        if (null != newDateTime) {
            settings.date.year = newDateTime.date.year;
            settings.date.month = newDateTime.date.month;
            settings.date.day = newDateTime.date.day;
            settings.time.hour = newDateTime.time.hour;
            settings.time.minute = newDateTime.time.minute;
            settings.time.second = newDateTime.time.second;
            settings.time.hundredths = newDateTime.time.hundredths;
        }
    }

    /** Compares two ECG test records. Returns true if newer. */
    public boolean isLaterThan(final EcgRecord compEcgRecord) {
        // Compares the modification timestamps field by field from year to second. At each level,
        // > decides true and >= allows going one level deeper, so the first differing field
        // decides. Equal stamps return false, and hundredths are ignored. For example, on the same
        // date, 10:05:00 against 10:04:59 is true at the minute level.
        boolean resultval = false;

        if (compEcgRecord != null) {
            if (timestamp.date.year > compEcgRecord.timestamp.date.year) {
                resultval = true;
            } else {
                if (timestamp.date.year >= compEcgRecord.timestamp.date.year) {
                    if (timestamp.date.month > compEcgRecord.timestamp.date.month) {
                        resultval = true;
                    } else {
                        if (timestamp.date.month >= compEcgRecord.timestamp.date.month) {
                            if (timestamp.date.day > compEcgRecord.timestamp.date.day) {
                                resultval = true;
                            } else {
                                if (timestamp.date.day >= compEcgRecord.timestamp.date.day) {
                                    if (timestamp.time.hour > compEcgRecord.timestamp.time.hour) {
                                        resultval = true;
                                    } else {
                                        if (timestamp.time.hour >= compEcgRecord.timestamp.time.hour) {
                                            if (timestamp.time.minute > compEcgRecord.timestamp.time.minute) {
                                                resultval = true;
                                            } else {
                                                if (timestamp.time.minute >= compEcgRecord.timestamp.time.minute) {
                                                    if (timestamp.time.second > compEcgRecord.timestamp.time.second) {
                                                        resultval = true;
                                                    } else {
                                                        if (timestamp.time.second < compEcgRecord.timestamp.time.second) {
                                                            ; // record_a < record_b.
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return resultval;
    }

    /** Copies the date text into the given buffer. */
    public char[] copyPatientName(
            final char[] text,
            final int size) {
        int i = 0;

        // At most size-1 characters are copied and a terminator is always written, so size must be
        // at least 1. A full 26-character text has no terminator, so the copy also stops there.
        while ((i < patientName.length) && (patientName[i] != '\0') && (i < size - 1)) {
            text[i] = patientName[i];
            i++;
        }

        // The terminator goes at index i, which is at most size-1, so text must have at least size
        // elements. With size 5 and "SMITH, J", text gets "SMIT" and '\0'.
        text[i] = '\0';

        return text;
    }

    /** Returns the end time. */
    @Override
    public long getEndTime() {
        return endTime;
    }

    /** Returns the record number as text, the key of the record's file name. */
    public CharString getFileKey() {
        // The key is only as distinct as endTime, so two records with the same end time give the
        // same key.
        CharString key = new CharString();
        key.setLong(endTime);
        return key;
    }

    /** Sets the date text. */
    public void setPatientName(final CharString newName) {
        // Copies up to 26 characters and zero-pads the rest; a null name blanks the field.
        int i = 0;

        while ((i < patientName.length) && (newName != null)
          && (i < newName.length())) {
            patientName[i] = newName.charAt(i);
            i++;
        }

        while (i < patientName.length) {
            patientName[i] = '\0';
            i++;
        }

    }

    /** Copies another ECG record into this object. */
    public void copyFrom(final EcgRecord newEcgRecord) {
        int i;
        
        assert newEcgRecord != null;

        // Copies end time, both stamps, description, id, name, process type and state. The
        // waveform is zeroed instead of copied.
        endTime = newEcgRecord.getEndTime();

        // getStartStamp builds a new DateTime on each call, so this block reads seven separate
        // copies rather than the source's settings.
        settings.date.year = newEcgRecord.getStartStamp().date.year;
        settings.date.month = newEcgRecord.getStartStamp().date.month;
        settings.date.day = newEcgRecord.getStartStamp().date.day;
        settings.time.hour = newEcgRecord.getStartStamp().time.hour;
        settings.time.minute = newEcgRecord.getStartStamp().time.minute;
        settings.time.second = newEcgRecord.getStartStamp().time.second;
        settings.time.hundredths = newEcgRecord.getStartStamp().time.hundredths;

        timestamp.date.year = newEcgRecord.getTimestamp().date.year;
        timestamp.date.month = newEcgRecord.getTimestamp().date.month;
        timestamp.date.day = newEcgRecord.getTimestamp().date.day;
        timestamp.time.hour = newEcgRecord.getTimestamp().time.hour;
        timestamp.time.minute = newEcgRecord.getTimestamp().time.minute;
        timestamp.time.second = newEcgRecord.getTimestamp().time.second;
        timestamp.time.hundredths = newEcgRecord.getTimestamp().time.hundredths;

        setDescription(newEcgRecord.getDescription());

        // Serial number
        {
            // getPatientId returns the source's own array; the copy stops at its first '\0' and
            // pads with '\0' as in the constructor.
            char[] ch = newEcgRecord.getPatientId();
            i = 0;

            while (i < patientId.length) {
                if (ch[i] != '\0') {
                    patientId[i] = ch[i];
                } else {
                    break;
                }
                i++;
            }

            while (i < patientId.length) {
                patientId[i] = '\0';
                i++;
            }
        }

        // Passing size 26 lets copyPatientName write at most 25 characters plus a terminator, so a
        // full 26-character source name arrives cut to 25.
        newEcgRecord.copyPatientName(patientName, patientName.length);

        procType = newEcgRecord.getProcType();

        // Flags are rebuilt from the source's status tests with the same precedence as the
        // constructor, plus the marked bit. Other bits are dropped: source flags 3 (overread and
        // confirmed) become 2, and flags 12 stay 12.
        flags = 0;

        if (newEcgRecord.isConfirmed()) {
            flags |= FLAG_CONFIRMED;
        } else {
            if (newEcgRecord.isScheduled()) {
                flags |= FLAG_SCHEDULED;
            } else {
                if (newEcgRecord.isOverread()) {
                    flags |= FLAG_OVERREAD;
                }
            }
        }

        if (newEcgRecord.isFlagMarked()) {
            flags |= FLAG_MARKED;
        }

        for (i = 0; i < waveform.length; i++) {
            waveform[i] = '\0';
        }

        // State is copied directly, without going through setState.
        state = newEcgRecord.state;
    }

    /** Returns label describing the test. */
    public char[] getDescription() {
        // Returns the internal array, so a caller's changes alter this record; the same holds for
        // the name, id and waveform getters.
        return description;
    }

    /** Reads the description as text; null on failure. */
    public CharString getDescriptionAv() {
        CharString resultval = null;

        try {
            resultval = new CharString();
            resultval.appendChars(description);
        } catch (Exception e) {
            // Any exception while building the text yields null, so callers must check the result
            // before use.
            resultval = null; // invalidate
        }

        return resultval;
    }

    /** Returns start timestamp of the test. */
    public DateTime getStartStamp() {
        // Builds a new DateTime from settings on each call.
        return new DateTime(settings);
    }

    /** Returns timestamp of record. */
    public DateTime getTimestamp() {
        return new DateTime(timestamp);
    }

    /** Returns the date text. */
    public char[] getPatientName() {
        return patientName;
    }

    /** Returns serial number associated with test. */
    public char[] getPatientId() {
        return patientId;
    }

    /** Returns process type. */
    public ProcessType getProcType() {
        return procType;
    }

    /** Sets marked flag in internal flags structure. */
    public void setFlagMarked() {
        flags |= FLAG_MARKED;
    }

    /** Returns flags information. */
    public long getFlags() {
        return flags;
    }

    /** Returns true when the overread flag is set. */
    public boolean isOverread() {
        // Each test masks one bit, so flags 12 reports scheduled and marked as true and overread
        // and confirmed as false.
        return (flags & FLAG_OVERREAD) == FLAG_OVERREAD;
    }

    /** Returns true when test is marked. */
    public boolean isFlagMarked() {
        return (flags & FLAG_MARKED) == FLAG_MARKED;
    }

    /** Returns true when the confirmed flag is set. */
    public boolean isConfirmed() {
        return (flags & FLAG_CONFIRMED) == FLAG_CONFIRMED;
    }

    /** Returns true when the scheduled flag is set. */
    public boolean isScheduled() {
        return (flags & FLAG_SCHEDULED) == FLAG_SCHEDULED;
    }

    /** Returns recorded waveform. */
    public char[] getWaveform() {
        return waveform;
    }
}
