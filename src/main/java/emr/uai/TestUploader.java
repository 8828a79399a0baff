/*
 * Moves test records between the local record files read through ScpRecordFile and a remote
 * EmrTestService, and reads the service's test list back into EcgRecord objects. Each public
 * method builds its own HttpConnector and EmrTestService, so the logger and platform context set
 * by the constructor are the only state shared between calls, and no call order is needed.
 * queryTests splits the list text at caret, tilde and dot separators, then filters by the deleted
 * flag and an inclusive time range. addTest and updateTest read the file into an EcgReport, send
 * metadata, patient, wave and vital data, upload the file, then verify and re-send the flags with
 * the marked flag set, deleting the remote test when the upload or verification fails. Exceptions
 * are caught and logged, and the caller gets zero or false instead.
 */
package emr.uai;

import app.core.CalendarTime;
import app.core.CharString;
import app.core.HttpConnector;
import app.core.PlatformAdapter;
import app.core.StorageFile;
import qrs.ecg.LeadSet;
import qrs.ecg.LeadType;
import qrs.report.EcgRecord;
import qrs.report.EcgReport;
import qrs.scp.ScpRecordFile;
import utility.Logger.CardiologyLogger;

/// This class uploads the test record data to the remote database.

public class TestUploader
{
    /**
     * Each pattern ends in a 0 char, the same terminated form the other char arrays in this
     * package pass to CharString; crPrefix marks where updateTest reads the remote id, and the
     * other three split the test list at record, field and date-part level.
     */
    private static char[] crPrefix = new char[] {'C','R','_',0};
    private static char[] caretSeparator = new char[] {'^',0};
    private static char[] tildeSeparator = new char[] {'~',0};
    private static char[] dotSeparator = new char[] {'.',0};
    /**
     * Both fields are set once in the constructor and passed on to every HttpConnector and
     * EmrTestService the methods create.
     */
    private CardiologyLogger log;          ///< Debugging log.
    private PlatformAdapter connection;  ///< Platform context.


// ********************************************************************************
/// Class constructor.
/// @param ctx Platform context.
/// @param msg Debugging log.

    public TestUploader(PlatformAdapter ctx, CardiologyLogger msg)
    {
        // These checks only run when Java assertions are enabled; without them a null reaches the
        // first method call that uses the field.
        assert ctx != null;
        assert msg != null;

        log = msg;
        connection = ctx;
    }


// ********************************************************************************************
/// This method queries the database based on the time range.
/// @param accountId Account whose tests are listed.
/// @param from Starting timestamp, earliest test to be scanned.
/// @param to Ending timestamp, latest test to be scanned.
/// @param info Array of test information matching the search criteria
///   set to null to get the count of matches.
/// @param maxCount Maximum array size.
/// @param includeDeleted True to include deleted (hidden) tests, false otherwise.
/// @return Number of matching tests within the time range.

    public long queryTests(long accountId, CalendarTime from, CalendarTime to,
                           EcgRecord[] info, int maxCount, boolean includeDeleted)
    {
        HttpConnector session;
        EmrTestService station;
        CharString str,rec,fld,part,copy;
        int separator;
        CalendarTime stamp;
        int counter = 0;
        int ndx,timeNdx;
        EcgRecord item;

        try {
            stamp = new CalendarTime();
            session = new HttpConnector(log);
            station = new EmrTestService(connection,session,log);

            // The whole list arrives as one CharString; a null or empty result ends the loop at
            // once, so the count stays 0.
            str = station.getTestList(accountId);

            // Each pass consumes one caret-separated record from the front of str, so the loop
            // ends when str is used up, is empty, or the array limit is reached.
            while (true) {
                if (str == null) break;                          // check for empty string
                if (str.length() <= 0) break;
                // The limit is checked before parsing, so it caps the count even when info is
                // null; with maxCount 0 the method returns 0 without reading any record, and
                // records past the limit are neither stored nor counted.
                if (counter >= maxCount) {
                    log.logOemMessage("too many tests - increase array size or reduce filter");
                    break;
                }

                // An exception inside this block costs only the current record, because str has
                // already been advanced past it by the time fields are parsed.
                try {
                    item = new EcgRecord();

                    // For "a^b" the first pass takes "a" and leaves "b"; the next pass finds no
                    // caret, takes "b" and sets str to null, which ends the loop on the following
                    // check.
                    separator = str.indexOf(caretSeparator);          // extract next caret field
                    if (separator >= 0) {
                        rec = str.substring(0,separator);
                        separator += 1;
                        str = str.substringFrom(separator);
                    }
                    else {
                        rec = str;
                        str = null;
                    }

                    if (rec == null) {
                        log.logMemoryError(toString(),0);
                        break;
                    }

                    // ndx is the field position within the record; the fields are assigned by
                    // position, not by any name in the text.
                    ndx = 0;

                    while (true) {
                        if (rec == null) break;

                        // Same split as for records, one level down: "x~y~z" yields "x", "y", then
                        // "z" with rec set to null.
                        separator = rec.indexOf(tildeSeparator);        // extract next field
                        if (separator >= 0) {
                            fld = rec.substring(0,separator);
                            separator += 1;
                            rec = rec.substringFrom(separator);
                        }
                        else {
                            fld = rec;
                            rec = null;
                        }

                        if (fld == null) {
                            log.logMemoryError(toString(),0);
                            break;
                        }

                        // Field 0 is stored with setEndTime; removeTest and replaceTestData later
                        // read it back with getEndTime as the remote id.
                        if (ndx == 0) {
                            item.setEndTime(fld.parseLong());             // extract test index
                        }
                        else if (ndx == 1) {
                            // The text is copied into a fresh CharString through a char array
                            // before being stored; a failure here is logged and leaves only this
                            // field unset.
                            try {
                                copy = new CharString();
                                copy.appendChars(fld.toCharArray2());
                                item.setPatientId(copy);
                            }
                            catch(Exception e1) {
                                log.logMemoryError(toString(),0);
                            }
                        }
                        else if (ndx == 2) {                            // extract start time
                            // The start time is a dot-separated run of year, month, day, hour,
                            // minute, second and a last part; parts beyond the seventh are read
                            // and ignored, and missing parts leave those fields as the new
                            // EcgRecord set them.
                            timeNdx = 0;

                            while (true) {
                                if (fld == null) break;

                                separator = fld.indexOf(dotSeparator);        // extract next field
                                if (separator >= 0) {
                                    part = fld.substring(0,separator);
                                    separator += 1;
                                    fld = fld.substringFrom(separator);
                                }
                                else {
                                    part = fld;
                                    fld = null;
                                }

                                if (part == null) {
                                    log.logMemoryError(toString(),0);
                                    break;
                                }

                                if (timeNdx == 0) {
                                    // The parsed long is narrowed to short or byte, so only its
                                    // low bits are stored.
                                    item.settings.date.year = (short) part.parseLong();
                                }
                                else if (timeNdx == 1) {
                                    item.settings.date.month = (byte) part.parseLong();
                                }
                                else if (timeNdx == 2) {
                                    item.settings.date.day = (byte) part.parseLong();
                                }
                                else if (timeNdx == 3) {
                                    item.settings.time.hour = (byte) part.parseLong();
                                }
                                else if (timeNdx == 4) {
                                    item.settings.time.minute = (byte) part.parseLong();
                                }
                                else if (timeNdx == 5) {
                                    item.settings.time.second = (byte) part.parseLong();
                                }
                                else if (timeNdx == 6) {
                                    // The last part is divided by 10 before narrowing, e.g. a part
                                    // of 450 is stored as 45.
                                    item.settings.time.hundredths = (byte) (part.parseLong() / 10);
                                }

                                timeNdx += 1;
                            }
                        }
                        else if (ndx == 3) {
                            // Field 3 is parsed as a number and narrowed to int for the processing
                            // type.
                            item.setProcType((int) fld.parseLong());
                        }
                        else if (ndx == 4) {
                            try {
                                copy = new CharString();
                                copy.appendChars(fld.toCharArray2());
                                item.setPatientName(copy);
                            }
                            catch(Exception e1) {
                                log.logMemoryError(toString(),0);
                            }
                        }
                        else if (ndx == 5) {
                            try {
                                copy = new CharString();
                                copy.appendChars(fld.toCharArray2());
                                // Field 5 goes through setFlagsFromText as text; field 7 later
                                // assigns item.flags from a number.
                                item.setFlagsFromText(copy);
                            }
                            catch(Exception e1) {
                                log.logMemoryError(toString(),0);
                            }
                        }
                        else if (ndx == 6) {                            // extract modified time
                            // The modified time uses the same seven-part layout as the start time
                            // but fills item.timestamp instead of item.settings.
                            timeNdx = 0;

                            while (true) {
                                if (fld == null) break;

                                separator = fld.indexOf(dotSeparator);        // extract next field
                                if (separator >= 0) {
                                    part = fld.substring(0,separator);
                                    separator += 1;
                                    fld = fld.substringFrom(separator);
                                }
                                else {
                                    part = fld;
                                    fld = null;
                                }

                                if (part == null) {
                                    log.logMemoryError(toString(),0);
                                    break;
                                }

                                if (timeNdx == 0) {
                                    item.timestamp.date.year = (short) part.parseLong();
                                }
                                else if (timeNdx == 1) {
                                    item.timestamp.date.month = (byte) part.parseLong();
                                }
                                else if (timeNdx == 2) {
                                    item.timestamp.date.day = (byte) part.parseLong();
                                }
                                else if (timeNdx == 3) {
                                    item.timestamp.time.hour = (byte) part.parseLong();
                                }
                                else if (timeNdx == 4) {
                                    item.timestamp.time.minute = (byte) part.parseLong();
                                }
                                else if (timeNdx == 5) {
                                    item.timestamp.time.second = (byte) part.parseLong();
                                }
                                else if (timeNdx == 6) {
                                    item.timestamp.time.hundredths = (byte) (part.parseLong() / 10);
                                }

                                timeNdx += 1;
                            }
                        }
                        else if (ndx == 7) {                            // extract flags
                            item.flags = (int) fld.parseLong();
                        }

                        // Fields after position 7 are still split off but match no branch, so they
                        // are skipped.
                        ndx += 1;
                    }                                                // end of data field extraction

                    // The range check below uses this copy of the start stamp, not the modified
                    // timestamp from field 6.
                    stamp.copyFrom(item.getStartStamp());

                    // Hidden tests are dropped before the range check unless includeDeleted is true.
                    // Dropped records are not counted.
                    if (!includeDeleted && item.isDeleted()) continue;

                    // The range is applied only when both ends are given, and both ends are
                    // inclusive: a record stamped exactly at from or at to gives a difference of 0
                    // and is kept.
                    if (from != null && to != null) {
                        if (stamp.diffTenths(from) < 0) continue;    // check if too early
                        if (to.diffTenths(stamp) < 0) continue;      // check if too late
                    }

                    // With info null the method only counts matches; otherwise each match is
                    // copied into a new EcgRecord at the next free slot, so slots fill in list
                    // order from 0.
                    if (info != null) {
                        info[counter] = new EcgRecord();
                        info[counter].copyFrom(item);
                    }

                    counter += 1;
                }
                catch(Exception e1) {
                    // A failed record is logged and not counted, and the loop goes on with the
                    // next one.
                    log.logMemoryError(toString(),0);
                }
            }
        }
        catch(Exception e1) {
            // A failure outside the per-record block, such as building the service or fetching the
            // list, returns 0 even if some slots of info were already filled.
            counter = 0;
            log.logMemoryError(toString(),0);
        }

        return(counter);                                  // return with matching test count
    }


// ********************************************************************************************
/// This method uploads a new test record.
/// @param params Patient information.
/// @param progress Receives the percentage done in element 0.
/// @return Data file recordId, or zero if unsuccessful.

    public long addTest(EcgRecord params, int[] progress)
    {
        assert params != null;

        // Zero means failure both here and to RemoteTestDb, which treats only a positive value as
        // a new record id.
        long testId = 0;
        int compressSize = 0;
        ScpRecordFile scpFile;
        EcgReport report;
        CalendarTime stamp,mod;
        HttpConnector session;
        EmrTestService station;

        try {
            scpFile = new ScpRecordFile(connection);
            report = new EcgReport();
            stamp = new CalendarTime();
            mod = new CalendarTime();
            session = new HttpConnector(log);
            station = new EmrTestService(connection,session,log);
            // The report is given the file name and one measurement set before readRecord fills it
            // from that file.
            report.setSessionStart(0L);
            report.setFileName(params.getDescription());
            report.addMeasure(LeadType.LEADTYP_STANDARD,12,1000,500,1220);

            // When the file cannot be read nothing is sent and 0 is returned.
            if (scpFile.readRecord(report)) {
                try {
                    // compressSize is the byte length of the file as loaded by StorageFile; if the
                    // name or load fails, or anything throws, it stays 0 and the upload still goes
                    // ahead with that size.
                    StorageFile rec = new StorageFile();

                    if (rec.setFileName(params.getDescription())) {
                        if (rec.loadFileData(log)) {
                            compressSize = rec.getLength();
                        }
                    }

                    // closeOutput runs whether or not the load succeeded, but is skipped if an
                    // earlier call in this block throws.
                    rec.closeOutput();
                }
                catch(Exception e1) {
                    compressSize = 0;
                }

                stamp.copyFrom(report.getStartStamp());
                mod.copyFrom(report.getModifiedStamp());

                // params.procIndex is sent first and the start and modified stamps come from the
                // report just read; a positive result is the new remote id used by every following
                // call.
                testId = station.insertTest(params.procIndex,params.getProcType(),stamp,
                                            params.getPatientId(),params.getPatientName(),
                                            params.getFlags(),mod,compressSize);

                if (testId > 0) {
                    station.updatePatientInfo(testId,report.buildReportText(),report.getSex(),
                                              report.getHeightCm(),report.getWeight(),mod);

                    // Wave measurements are sent only when measurement set 0 exists and holds at
                    // least one entry.
                    LeadSet meas = report.getMeasurement(0);

                    if (meas != null && meas.getCounter() > 0) {
                        station.updateEcgInfo(testId,report.getWaveText(),meas.header.getPDuration(),
                                              meas.header.getPrInterval(),meas.header.getQrsDuration(),
                                              meas.header.getQtcInterval(),meas.header.getPAxis(),
                                              meas.header.getQrsAxis(),meas.header.getTAxis(),
                                              meas.header.getHeartRate(),mod);
                    }

                    // getTemperature is scaled by 10, e.g. 1234 is sent as 123.4. getBloodPressure
                    // packs two 16-bit halves, e.g. 0x00030002 is sent as 3 and 2.
                    station.updateVitalInfo(testId,report.getTemperature() / 10.0,
                                            report.getBloodPressure() / 0x10000,
                                            report.getBloodPressure() % 0x10000,
                                            report.getSpo2(),mod);

                    // A failed file upload deletes the remote test and sets the id to 0, so the
                    // method returns 0.
                    if (!station.updateDataFile(testId,params.getDescription(),progress)) {   // upload data buffer
                        log.logSystemError("data file upload failed");

                        station.deleteTest(testId);
                        testId = 0;
                    }

                    // After a successful check the marked flag is set on params and the flags are
                    // sent again; a zero result from that update, or a failed check, deletes the
                    // remote test and returns 0.
                    if (station.verifyTest(testId)) {
                        params.setFlagMarked();

                        if (station.updateTest(testId,params.getPatientName(),params.getFlags(),
                                               mod,compressSize) != 0) {
                            log.logOemMessage("Verified Test Upload");
                        }
                        else {
                            log.logSystemError("data file verify update failed");

                            station.deleteTest(testId);
                            testId = 0;
                        }
                    }
                    else {
                        log.logSystemError("data file verify failed");
                        station.deleteTest(testId);
                        testId = 0;
                    }
                log.logSystemMessage("Inserted test into remote database");
                }
                else {
                    // When insertTest gives no positive id, the method returns 0 without any
                    // further calls.
                    log.logSystemError("Could not insert test into remote database");
                }
            }
            else {
                log.logSystemError("Could not transfer SCP data");
            }
        }
        catch (Exception e1) {
            log.logMemoryError(toString(),0);
            testId = 0;
        }

        return(testId);
    }


// ********************************************************************************************
/// This method removes a test record.
/// @param params Patient information.
/// @return True if successful, false otherwise.

    public boolean removeTest(EcgRecord params)
    {
        // True means only that deleteTest returned without throwing.
        boolean isRemoved = false;
        HttpConnector session;
        EmrTestService station;

        assert params != null;

        try {
            session = new HttpConnector(log);
            station = new EmrTestService(connection,session,log);
            // The remote id comes from getEndTime, the field queryTests fills from position 0 of
            // each record.
            station.deleteTest(params.getEndTime());

            isRemoved = true;
        }
        catch (Exception e1) {
            log.logMemoryError(toString(),0);
        }

        return(isRemoved);
    }


// ********************************************************************************************
/// This method uploads data for an existing test record.
/// @param params Patient information.
/// @param progress Receives the percentage done in element 0.
/// @return True if successful, false otherwise.

    public boolean updateTest(EcgRecord params, int[] progress)
    {
        assert params != null;

        // The remote id is not taken from params; it is parsed from the digits after "CR_" in
        // getDescriptionAv below.
        long testId = 0;
        int compressSize = 0;
        ScpRecordFile scpFile;
        EcgReport report;
        CalendarTime stamp,mod;
        HttpConnector session;
        EmrTestService station;

        try {
            scpFile = new ScpRecordFile(connection);
            report = new EcgReport();
            stamp = new CalendarTime();
            mod = new CalendarTime();
            session = new HttpConnector(log);
            station = new EmrTestService(connection,session,log);

            CharString buf = params.getDescriptionAv();
            int np = -1;

            // A null text leaves np at -1, which takes the invalid file name branch.
            if (buf != null) {                                 // search for first entry
                np = buf.indexOf(crPrefix);
            }

            if (np >= 0) {
                assert buf != null;
                // The prefix "CR_" is three characters long, so np moves to the first char after
                // it.
                np += 3;                                 // skip over the prefix

                // Digits are folded in from the left: for "CR_123." the id becomes 1, then 12,
                // then 123, and the loop stops at the dot; if no digit follows the prefix, the id
                // stays 0.
                while (buf.charAt(np) >= '0' && buf.charAt(np) <= '9') {
                    testId = 10 * testId + buf.charAt(np) - '0';
                    np += 1;
                }

                // From here the steps match addTest, except that the existing remote test is
                // updated instead of a new one inserted.
                report.setSessionStart(0L);
                report.setFileName(params.getDescription());
                report.addMeasure(LeadType.LEADTYP_STANDARD,12,1000,500,1220);

                if (scpFile.readRecord(report)) {
                    try {
                        StorageFile rec = new StorageFile();

                        if (rec.setFileName(params.getDescription())) {
                            if (rec.loadFileData(log)) {
                                compressSize = rec.getLength();
                            }
                        }

                        rec.closeOutput();
                    }
                    catch(Exception e1) {
                        compressSize = 0;
                    }

                    stamp.copyFrom(report.getStartStamp());
                    mod.copyFrom(report.getModifiedStamp());

                    // When daysBetween from the modified stamp to the current time is negative,
                    // the current time is sent as the modified time instead.
                    if (mod.daysBetween(stamp.getNow()) < 0) {      // check for incomplete
                        mod.copyFrom(stamp.getNow());
                    }

                    // Only a positive result counts as success here, while the second update after
                    // verification accepts any nonzero result.
                    if (station.updateTest(testId,params.getPatientName(),params.getFlags(),
                                           mod,compressSize) > 0) {
                        station.updatePatientInfo(testId,report.buildReportText(),report.getSex(),
                                                  report.getHeightCm(),report.getWeight(),mod);

                        LeadSet meas = report.getMeasurement(0);

                        if (meas != null && meas.getCounter() > 0) {
                            station.updateEcgInfo(testId,report.getWaveText(),meas.header.getPDuration(),
                                                  meas.header.getPrInterval(),meas.header.getQrsDuration(),
                                                  meas.header.getQtcInterval(),meas.header.getPAxis(),
                                                  meas.header.getQrsAxis(),meas.header.getTAxis(),
                                                  meas.header.getHeartRate(),mod);
                        }

                        // Same temperature scaling and blood pressure split as in addTest.
                        station.updateVitalInfo(testId,report.getTemperature() / 10.0,
                                                report.getBloodPressure() / 0x10000,
                                                report.getBloodPressure() % 0x10000,
                                                report.getSpo2(),mod);

                        // A failed file upload deletes the remote test and zeroes the id, so the
                        // method returns false.
                        if (!station.updateDataFile(testId,params.getDescription(),progress)) {   // upload data buffer
                            log.logSystemError("data file upload failed");

                            station.deleteTest(testId);
                            testId = 0;
                        }

                        // The marked flag is set on params only after a successful check; a failed
                        // check or a zero result from the flag update deletes the remote test.
                        if (station.verifyTest(testId)) {
                            params.setFlagMarked();

                            if (station.updateTest(testId,params.getPatientName(),params.getFlags(),
                                                   mod,compressSize) != 0) {
                                log.logOemMessage("Verified Test Upload");
                            }
                            else {
                                log.logSystemError("data file verify update failed");

                                station.deleteTest(testId);
                                testId = 0;
                            }
                        }
                        else {
                            log.logSystemError("data file verify failed");
                            station.deleteTest(testId);
                            testId = 0;
                        }
                    }
                    else {
                        log.logSystemError("Could not update test on remote database");
                        testId = 0;
                    }
                }
                else {
                    log.logSystemError("Could not transfer SCP data");
                    testId = 0;
                }
            }
            else {
                // No "CR_" prefix in the text means no remote id, so nothing is read or sent.
                log.logSystemError("Update: Invalid file name");
                testId = 0;
            }
        }
        catch (Exception e1) {
            log.logMemoryError(toString(),0);
            testId = 0;
        }

        // The boolean result is derived from the id: any path that zeroed it, including a parsed
        // id of 0, returns false.
        return(testId > 0);
    }


// ********************************************************************************************
/// This method uploads data for the replaced channels in an existing test record.
/// @param params Patient information.
/// @param progress Receives the percentage done in element 0.
/// @return True if successful, false otherwise.

    public boolean replaceTestData(EcgRecord params, int[] progress)
    {
        // Stays false unless getDataFile reports success.
        boolean isSuccess = false;
        HttpConnector session;
        EmrTestService station;

        assert params != null;

        try {
            session = new HttpConnector(log);
            station = new EmrTestService(connection,session,log);
            // The data is fetched by record id. No report or metadata is read
            // or updated.
            isSuccess = station.getDataFile(params.getEndTime(),params.getDescription(),progress);
        }
        catch (Exception e1) {
            // Any exception while building the session or fetching the file leaves the result
            // false.
            log.logMemoryError(toString(),0);
        }

        return(isSuccess);
    }
}
