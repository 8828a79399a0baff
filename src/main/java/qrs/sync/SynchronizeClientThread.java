/*
 * Pulls a user's remote test records into the local database on a background worker. The
 * constructor copies the account and password and starts the worker only when both are present.
 * work() then takes the DBWRITE buffer and checks the registry EMR settings. It logs in through
 * RemoteTestDb, lists the remote and local tests, and passes both arrays to syncRecords.
 * syncRecords adds, replaces or deletes local tests one remote record at a time. The report
 * methods and status[0] hold shared state that getStatusMessage turns into progress text while a
 * step runs, and status[0] at 100 means nothing is in progress.
 */
package qrs.sync;

import app.core.CharString;
import app.core.PlatformAdapter;
import app.core.StorageFile;
import app.core.WorkerThread;
import app.wire.ProgressHandler;
import emr.uai.RemoteTestDb;
import qrs.database.QrsDatabase;
import qrs.ecg.ProcessType;
import qrs.ecg.RegistryConfig;
import qrs.report.EcgRecord;
import qrs.report.PatientInfo;
import qrs.procs.abpm.AbpmProcessor;
import qrs.procs.holter.HolterProcessor;
import qrs.procs.spiro.SpiroProcessor;
import qrs.procs.stress.StressProcessor;
import qrs.procs.resting.RestingManager;
import qrs.scp.ScpRecordFile;
import utility.Logger.CardiologyLogger;
import app.valnonex.R;

/**
 * The constructor queues the work itself. The instance fields hold the credentials and the parts
 * of the status text for the step in progress.
 */
public class SynchronizeClientThread extends WorkerThread {

    /**
     * Zero-terminated action words, like every char array in this class. work() or a report method
     * picks one as the action, and getStatusMessage appends it first in the status text.
     */
    private static char[] addCommand = { 'A', 'd', 'd', 0 };
    private static char[] updateCommand = { 'U', 'p', 'd', 'a', 't', 'e', 0 };
    private static char[] deleteCommand = { 'D', 'e', 'l', 'e', 't', 'e', 0 };
    private static char[] getCommand = { 'G', 'e', 't', 0 };

    /**
     * Record file path the EMR setup must hold. work() stores it as the default when the registry
     * has none, and rejects the setup when the stored path differs from it.
     */
    private static char[] recordFilePath = { 'c', ':', '\\', 'q', 'r', 's', 'd', 'b', '4', '\\', 'f', 'i', 'l', 'e', 's', '\\', 'r', 'e', 'c', '.', 's', 'c', 'p', 0 };
    /**
     * Default root folder name. syncRecords uses it when the registry has no root or reading the
     * root throws.
     */
    private static char[] databaseName = { 'Q', 'R', 'S', 'D', 'B', '4', 0 };

    /**
     * Procedure labels chosen by setProcLabel from a record's ProcessType and shown in the status
     * text before the word "test".
     */
    private static char[] restingLabel = { 'R', 'e', 's', 't', 'i', 'n', 'g', ' ', 'E', 'C', 'G', 0 };
    private static char[] stressLabel = { 'S', 't', 'r', 'e', 's', 's', ' ', 'E', 'C', 'G', 0 };
    private static char[] holterLabel = { 'H', 'o', 'l', 't', 'e', 'r', ' ', 'E', 'C', 'G', 0 };
    private static char[] abpmLabel = { 'A', 'B', 'P', 'M', 0 };
    private static char[] pftLabel = { 'P', 'F', 'T', 0 };

    private static int accessDeniedCode = R.string.emr_access_denied;
    /**
     * Only process types listed here are synchronized. With QRSPROC_RESTING as the sole entry,
     * syncRecords passes over every remote record of any other type without logging anything.
     */
    private static ProcessType[] procTypes = { ProcessType.QRSPROC_RESTING} ;
    /**
     * Zero-terminated separators. pathSeparator both joins the record path and splits it into
     * directories; isPlainFileKey refuses keys holding either separator.
     */
    private static char[] pathSeparator = { '/', 0 };
    private static char[] backSeparator = { '\\', 0 };

    private PlatformAdapter context;
    private ProgressHandler handler;
    private CardiologyLogger logger;
    private CharString userAccount;
    private CharString userPassword;
    /**
     * status[0] is the progress percentage. Below 100, getStatusMessage reports the current step;
     * 100 means idle and yields null. The same array is handed to replaceTestData during a
     * download.
     */
    private int[] status = new int[2];
    private CharString statusMessage;
    /**
     * action, procLabel and recordName are the parts of the status text. They are set just before
     * handler.sendEmptyMessage(1) and read by getStatusMessage; a null part is left out of the
     * text.
     */
    private char[] action;
    private char[] procLabel;
    private CharString recordName;

    // constructor
    public SynchronizeClientThread(PlatformAdapter pcInterface, ProgressHandler progressHandler,
            CharString emrUserAccount, CharString emrUserPassword,
            CardiologyLogger msgLogger) {
        super();
        assert(pcInterface != null);
        assert(progressHandler != null);
        assert(msgLogger != null);
        //  initialize
        context = pcInterface;
        handler = progressHandler;
        logger = msgLogger;
        statusMessage = null;
        action = null;
        procLabel = null;
        recordName = null;
        // Starting at 100 makes getStatusMessage return null until work() begins a step.
        status[0] = 100;
        //  save account info
        try {
            // Credentials are copied into CharString objects created here, so the worker reads
            // these instances and not the caller's.
            if (emrUserAccount != null) {
                userAccount = new CharString();
                userAccount.setFrom(emrUserAccount);
            }
            else {
                userAccount = null;
            }
            if (emrUserPassword != null) {
                userPassword = new CharString();
                userPassword.setFrom(emrUserPassword);
            }
            else {
                userPassword = null;
            }
        }
        catch (Exception e) {
            // A failure while copying clears both credentials, which also keeps the worker from
            // starting below.
            userAccount = null;
            userPassword = null;
            logger.logMemoryError(this.toString(), 0);
        }
        // The worker starts only when both credentials are held. Otherwise nothing runs, an error
        // is logged, and getStatusMessage keeps returning null.
        if ((userAccount != null) && (userPassword != null)) {
            startWorker(this);
        }
        else {
            logger.logSystemError("SynchronizeClientThread: Invalid User / Password");
        }
    }  // SynchronizeClientThread

    //  this function fetches all records from the cloud and deletes,
    //  updates and adds records in the local client database as necessary
    private int syncRecords(QrsDatabase localDb, EcgRecord[] localArray, int localCount,
           RemoteTestDb remoteDb, EcgRecord[] remoteArray, int remoteCount) {
        assert(localDb != null);
        assert(localArray != null);
        assert(remoteDb != null);
        assert(remoteArray != null);
        // Returns the count of local changes made from remote records: replacements that pass the
        // type check, successful deletes and successful adds. work() reports that count to the
        // user.
        status[0] = 100;
        int updateTotal = 0;
        // The handler first gets the number of remote records to step through, then sendItem gives
        // the index of each one as the loop reaches it.
        handler.sendCount(remoteCount);
        try {
            EcgRecord remoteRec;
            EcgRecord localRec;
            int remoteIndex;
            int localIndex;
            int index;
            // One file helper and one processor per procedure type are created here and reused for
            // every record in the loop.
            StorageFile recFile = new StorageFile();
            RestingManager restingManager = new RestingManager(context);
            StressProcessor stressProcessor = new StressProcessor(context);
            HolterProcessor holterProcessor = new HolterProcessor(context);
            AbpmProcessor abpmProcessor = new AbpmProcessor(context);
            SpiroProcessor spiroProcessor = new SpiroProcessor(context);
            //  get root
            char[] rootPath = new char[512];
            try {
                RegistryConfig registry = new RegistryConfig(context);
                CharString rootPathName = registry.getRoot();
                // A stored root is copied in, bounded by the 512-char buffer. Otherwise the
                // default name is copied up to its terminator and written back with setRoot, so a
                // later run reads it from the registry.
                if (rootPathName != null) {
                    rootPathName.copyTo(rootPath, rootPath.length);
                }
                else {
                    //  use the default database name and store it
                    index = 0;
                    while(databaseName[index] != 0) {
                        rootPath[index] = databaseName[index];
                        index += 1;
                    }
                    rootPath[index] = 0;
                    registry.setRoot(rootPath);
                }
            }
            catch (Exception e) {
                //  memory error
                logger.logMemoryError(this.toString(), 0);
                //  use the default database name
                index = 0;
                // When the registry access throws, the default name is used for this pass only and
                // nothing is stored.
                while(databaseName[index] != 0) {
                    rootPath[index] = databaseName[index];
                    index += 1;
                }
                rootPath[index] = 0;
            }
            // loop through cloud records
            remoteIndex = 0;
            // Records are handled in server order. The loop also ends as soon as sleepAndCheck(0)
            // returns true, leaving the remaining records untouched for this pass.
            while((remoteIndex < remoteCount) && (sleepAndCheck(0) == false)) {
                handler.sendItem(remoteIndex);
                remoteRec = remoteArray[remoteIndex];
                //  check record
                index = 0;
                // Linear search of procTypes. Finishing with index equal to procTypes.length means
                // the record's type is not listed.
                while((index < procTypes.length) && (remoteRec.getProcType() != procTypes[index])) {
                    index += 1;
                }
                // A listed type with a plain key is synchronized. A listed type with a bad key is
                // only logged by the else branch. An unlisted type falls through both, so it is
                // skipped silently.
                if ((index < procTypes.length) && isPlainFileKey(remoteRec)) {
                    // loop through local records for a match
                    localIndex = 0;
                    // Linear search using sameAs. The first matching local record is used, so any
                    // later duplicates are never examined. Each remote record costs up to
                    // localCount comparisons.
                    while((localIndex < localCount) &&
                        (remoteRec.sameAs(localArray[localIndex]) == false)) {
                        localIndex += 1;
                    }
                    if (localIndex < localCount) {
                        localRec = localArray[localIndex];
                    }
                    else {
                        //  no match found
                        localRec = null;
                    }
                    // act on differences
                    try {
                        //  form the record path
                        CharString scpPath = new CharString();
                        // Builds root/files/CR_<key>.scp. For example, root QRSDB4 and file key
                        // 123 give QRSDB4/files/CR_123.scp.
                        scpPath.appendChars(rootPath);
                        scpPath.appendChars(pathSeparator);
                        scpPath.setString("files");
                        scpPath.appendChars(pathSeparator);
                        //  write the rest of the file name
                        scpPath.setString("CR_");
                        scpPath.setFrom(remoteRec.getFileKey());
                        scpPath.setString(".scp");
                        //  now form the directories
                        index = scpPath.indexOf(pathSeparator);
                        while(index >= 0) {
                            // Prefixes ending at index 3 or lower are not created, so a separator
                            // within the first four characters never triggers directory creation.
                            if (index > 3) {
                                CharString dirPath = scpPath.substring(0, index);
                                if (dirPath != null) {
                                    if (recFile.isDirectoryFromChars(dirPath.toCharArray2()) == false) {
                                        recFile.makeDirectoriesFromChars(dirPath.toCharArray2());
                                    }
                                }
                                else {
                                    //  memory error
                                    logger.logMemoryError(this.toString(), 0);
                                }
                            }
                            // Stepping past the separator just found lets indexOfFrom find the
                            // next one. The loop ends when none is left.
                            index += 1;
                            index = scpPath.indexOfFrom(pathSeparator, index);
                        }
                        //  store the record file path
                        remoteRec.setDescription(scpPath.toCharArray2());
                        //  take care of any record discrepencies
                        if (localRec != null) {
                            // Decision for a matched local record: a live remote record replaces
                            // it only when isLaterThan says the remote is newer, and a remote
                            // record marked deleted removes it.
                            if (remoteRec.isDeleted() == false) {
                                //  update local with remote
                                if (remoteRec.isLaterThan(localRec)) {
                                    // deleteTest runs before the download. When replaceTestData or
                                    // the type check then fails, the test stays absent locally
                                    // until a later pass adds it again through the no-match
                                    // branch.
                                    reportUpdate(remoteRec);
                                    //  replace the local record
                                    localDb.deleteTest(localRec);
                                    //  update remote record with new info
                                    status[0] = 0;
                                    // status[0] is set to 0 for the download and to 99 once it
                                    // succeeds, so the status text reads 99 % while the record is
                                    // processed and added.
                                    if (remoteDb.replaceTestData(remoteRec, status) != false) {
                                        // add record to local database
                                        status[0] = 99;
                                        //  check if the correct record type
                                        if (isProcTypeMatch(remoteRec) != false) {
                                            //  accept this record
                                            if (remoteRec.getProcType() == ProcessType.QRSPROC_RESTING) {
                                                // Each processor gets the record path and waveform
                                                // with the same constant arguments 32768 and 0. Only
                                                // the branch for the record's own type runs.
                                                restingManager.analyzeRecording(null, remoteRec.getDescription(), remoteRec.getWaveform(),
                                                    32768, 0);
                                            }
                                            else if (remoteRec.getProcType() == ProcessType.QRSPROC_STRESS) {
                                                stressProcessor.process(null, remoteRec.getDescription(), remoteRec.getWaveform(),
                                                    32768, 0);
                                            }
                                            else if (remoteRec.getProcType() == ProcessType.QRSPROC_HOLTER) {
                                                holterProcessor.process(null, remoteRec.getDescription(), remoteRec.getWaveform(),
                                                    32768, 0);
                                            }
                                            else if (remoteRec.getProcType() == ProcessType.QRSPROC_ABPM) {
                                                abpmProcessor.process(null, remoteRec.getDescription(), remoteRec.getWaveform(),
                                                    32768, 0);
                                            }
                                            else if (remoteRec.getProcType() == ProcessType.QRSPROC_SPIRO) {
                                                spiroProcessor.process(null, remoteRec.getDescription(), remoteRec.getWaveform(),
                                                    32768, 0);
                                            }
                                            //  add this test
                                            localDb.addTest(remoteRec);
                                            //  increment count
                                            updateTotal += 1;
                                        }
                                        else {
                                            //  log the error
                                            CharString verifyMessage = new CharString();
                                            verifyMessage.setString("Failed to verify remote test record [");
                                            verifyMessage.setFrom(remoteRec.getFileKey());
                                            verifyMessage.setString("]");
                                            //  report error
                                            logger.logSystemError(verifyMessage.toCharArray2());
                                        }
                                    }
                                    else {
                                        //  log the error
                                        CharString failedMessage = new CharString();
                                        failedMessage.setString("Failed to download test record [");
                                        failedMessage.setFrom(remoteRec.getFileKey());
                                        failedMessage.setString("]");
                                        //  report error
                                        logger.logSystemError(failedMessage.toCharArray2());
                                    }
                                    //  reset status counter
                                    status[0] = 100;
                                }
                                else {
                                    //  check if local record is an historic record
                                    if (localRec.getTimestamp().date.year == 0) {
                                        logger.logOemError("SynchronizeClientThread",
                                            0, localRec.getPatientId());
                                        logger.logOemError("SynchronizeClientThread",
                                            1, "Legacy Record on Server and Client");
                                    }
                                    //  else local record is newer than remote
                                    //  .. idle
                                }
                            }
                            else {
                                // Remote record marked deleted. Only a delete that deleteTest
                                // reports as successful adds to the count.
                                reportDelete(remoteRec);
                                //  delete local record
                                if (localDb.deleteTest(localRec) != false) {
                                    updateTotal += 1;
                                }
                                else {
                                    logger.logSystemError("Failed or partial record delete.");
                                }
                            }
                        }
                        else {
                            //  add remote to local since no match
                            if (remoteRec.isDeleted() == false) {
                                // Remote record with no local match. It goes through the same
                                // download, verify and process steps as an update but without a
                                // local delete, and a remote record marked deleted here is
                                // ignored.
                                reportAdd(remoteRec);
                                //  update remote record with new info
                                status[0] = 0;
                                if (remoteDb.replaceTestData(remoteRec, status) != false) {
                                    // add record to local database
                                    status[0] = 99;
                                    //  check if the correct record type
                                    if (isProcTypeMatch(remoteRec) != false) {
                                        //  accept this record
                                        if (remoteRec.getProcType() == ProcessType.QRSPROC_RESTING) {
                                            restingManager.analyzeRecording(null, remoteRec.getDescription(), remoteRec.getWaveform(),
                                                32768, 0);
                                        }
                                        else if (remoteRec.getProcType() == ProcessType.QRSPROC_STRESS) {
                                            stressProcessor.process(null, remoteRec.getDescription(), remoteRec.getWaveform(),
                                                32768, 0);
                                        }
                                        else if (remoteRec.getProcType() == ProcessType.QRSPROC_HOLTER) {
                                            holterProcessor.process(null, remoteRec.getDescription(), remoteRec.getWaveform(),
                                                32768, 0);
                                        }
                                        else if (remoteRec.getProcType() == ProcessType.QRSPROC_ABPM) {
                                            abpmProcessor.process(null, remoteRec.getDescription(), remoteRec.getWaveform(),
                                                32768, 0);
                                        }
                                        else if (remoteRec.getProcType() == ProcessType.QRSPROC_SPIRO) {
                                            spiroProcessor.process(null, remoteRec.getDescription(), remoteRec.getWaveform(),
                                                32768, 0);
                                        }
                                        //  add this test
                                        if (localDb.addTest(remoteRec) != false) {
                                            //  increment count
                                            updateTotal += 1;
                                        }
                                        else {
                                            // A failed add is logged and not counted, unlike the
                                            // update branch above.
                                            logger.logOemMessage("Add local test from cloud");
                                        }
                                    }
                                    else {
                                        //  log the error
                                        CharString verifyMessage = new CharString();
                                        verifyMessage.setString("Failed to verify remote test record [");
                                        verifyMessage.setFrom(remoteRec.getFileKey());
                                        verifyMessage.setString("]");
                                        //  report error
                                        logger.logSystemError(verifyMessage.toCharArray2());
                                    }
                                }
                                else {
                                    //  log the error
                                    CharString failedMessage = new CharString();
                                    failedMessage.setString("Failed to download test record [");
                                    failedMessage.setFrom(remoteRec.getFileKey());
                                    failedMessage.setString("]");
                                    //  report error
                                    logger.logSystemError(failedMessage.toCharArray2());
                                }
                                //  reset status counter
                                status[0] = 100;
                            }
                            //  else idle
                        }
                    }
                    catch (Exception e) {
                        //  memory error
                        logger.logMemoryError(this.toString(), 0);
                    }
                }
                else if (index < procTypes.length) {
                    try {
                        CharString keyMessage = new CharString();
                        keyMessage.setString("Invalid test record file key [");
                        keyMessage.setFrom(remoteRec.getFileKey());
                        keyMessage.setString("]");
                        logger.logSystemError(keyMessage.toCharArray2());
                    }
                    catch (Exception e) {
                        //  memory error
                        logger.logMemoryError(this.toString(), 0);
                    }
                }
                //  increment remote index
                remoteIndex += 1;
            }
        }
        catch (Exception e) {
            //  memory error
            logger.logMemoryError(this.toString(), 0);
        }
        //  reset status counter
        status[0] = 100;
        // This message follows every pass, including one that threw, because it sits outside the
        // try.
        handler.sendEmptyMessage(10);
        return updateTotal;
    }  // syncRecords

    /**
     * Sets all three status parts from the remote record and then signals the handler with message
     * 1. getStatusMessage shows them only while status[0] is below 100.
     */
    private void reportAdd(EcgRecord remoteRec) {
        //  set up for text report
        action = addCommand;
        setProcLabel(remoteRec.getProcType());
        setRecordName(remoteRec);
        handler.sendEmptyMessage(1);
    }  // reportAdd

    /**
     * A type with no label gives null. getStatusMessage then leaves out both the label and the
     * "test" suffix.
     */
    private void setProcLabel(ProcessType procType) {
        // set procedure information
        if (procType == ProcessType.QRSPROC_RESTING) {
            procLabel = restingLabel;
        } else if (procType == ProcessType.QRSPROC_STRESS) {
            procLabel = stressLabel;
        } else if (procType == ProcessType.QRSPROC_HOLTER) {
            procLabel = holterLabel;
        } else if (procType == ProcessType.QRSPROC_ABPM) {
            procLabel = abpmLabel;
        } else if (procType == ProcessType.QRSPROC_SPIRO) {
            procLabel = pftLabel;
        } else {
            procLabel = null;
        }
    }  // setProcLabel
    /**
     * Same steps as reportAdd with the Update action. It is called before the local delete and the
     * download of a newer remote record.
     */
    private void reportUpdate(EcgRecord remoteRec) {
        //  set up for text report
        action = updateCommand;
        setProcLabel(remoteRec.getProcType());
        setRecordName(remoteRec);
        handler.sendEmptyMessage(1);
    }  // reportUpdate

    /**
     * Same steps as reportAdd with the Delete action. status[0] is not lowered on this path, so
     * getStatusMessage may not show it.
     */
    private void reportDelete(EcgRecord remoteRec) {
        //  set up for text report
        action = deleteCommand;
        setProcLabel(remoteRec.getProcType());
        setRecordName(remoteRec);
        handler.sendEmptyMessage(1);
    }  // reportDelete

    //  a file key must name a single file inside the files folder
    private boolean isPlainFileKey(EcgRecord rec) {
        try {
            CharString fileKey = new CharString();
            fileKey.setFrom(rec.getFileKey());
            // Refuses a key holding either '/' or '\\', for example a/b or a\b. A failure while
            // copying the key also counts as not plain, and syncRecords then logs the record as
            // having an invalid key.
            return (fileKey.indexOf(pathSeparator) < 0) && (fileKey.indexOf(backSeparator) < 0);
        }
        catch (Exception e) {
            return false;
        }
    }  // isPlainFileKey

    /**
     * The patient id serves as the record name in the status text. If copying it fails, the name
     * becomes null and is left out.
     */
    private void setRecordName(EcgRecord remoteRec) {
        try {
            recordName = new CharString();
            recordName.setFrom(remoteRec.getPatientId());
        }
        catch (Exception e) {
            recordName = null;
        }
    }  // setRecordName

    //  Method to check if record type is correct
    private boolean isProcTypeMatch(EcgRecord rec) {
        // Reads the procedure type from the SCP file at the record's description path, so the file
        // must already be downloaded. An exception counts as a mismatch.
        boolean procTypeMatch = false;
        assert(rec != null);
        try {
            //  Run a quick check on the procedure type
            ScpRecordFile scpFile = new ScpRecordFile(context);
            ProcessType fileProcType = scpFile.getProcedureType(rec.getDescription());
            if (fileProcType == rec.getProcType()) {
                procTypeMatch = true;
            }
        }
        catch (Exception e) {
            //  memory error
            logger.logMemoryError(this.toString(), 0);
        }
        return procTypeMatch;
    }  // isProcTypeMatch

    //  Method to perform queued work
    @Override
    protected void work() {
        RemoteTestDb remoteDb;
        QrsDatabase localDb;
        PatientInfo userInfo;
        EcgRecord[] remoteArray;
        EcgRecord[] localArray;
        int updateTotal;
        byte[] dataBuffer;
        int remoteCount;
        int localCount;
        boolean invalidSetup;
        dataBuffer = null;
        updateTotal = 0;
        // Stop and entry housekeeping comes before any database access. The outgoing log entry
        // pairs with the incoming entry at the end of work().
        onStop();
        logger.logOutgoingThread("SynchronizeClientThread");
        CharString emrTestResults;
        // read db key
        dataBuffer = context.createSmallBuffer("DBWRITE");
        if (dataBuffer != null) {
            //  validate emr settings
            invalidSetup = false;
            try {
                RegistryConfig settings = new RegistryConfig(context);
                CharString recordFile = settings.getRecordFile();
                // With no record file stored, the five default values are written and read back. A
                // setup that was never configured therefore passes the checks below.
                if (recordFile == null) {
                    // set default settings
                    settings.setRecordFile(recordFilePath);
                    settings.setRecordFormat(4L);
                    settings.setRecordTemplate(5L);
                    settings.setReferenceFormat(4L);
                    settings.setReferenceTemplate(3L);
                    recordFile = settings.getRecordFile();
                }
                if (recordFile == null) {
                    invalidSetup = true;
                }
                //  double check configuration
                if (recordFile.equalsChars(recordFilePath) == false) {
                    logger.logOemMessage("EMR: Invalid 'Record File'");
                    invalidSetup = true;
                }
                if (invalidSetup == false) {
                    if (settings.getRecordFormat() != 4L) {
                        logger.logOemMessage("EMR: Invalid 'Record Format'");
                        invalidSetup = true;
                    }
                }
                if (invalidSetup == false) {
                    if (settings.getRecordTemplate() != 5L) {
                        logger.logOemMessage("EMR: Invalid 'Record Template'");
                        invalidSetup = true;
                    }
                }
                if (invalidSetup == false) {
                    if (settings.getReferenceFormat() != 4L) {
                        logger.logOemMessage("EMR: Invalid 'Reference Format'");
                        invalidSetup = true;
                    }
                }
                if (invalidSetup == false) {
                    if (settings.getReferenceTemplate() != 3L) {
                        logger.logOemMessage("EMR: Invalid 'Reference Template'");
                        invalidSetup = true;
                    }
                }
            }
            catch (Exception e) {
                logger.logMemoryError(this.toString(), 0);
                invalidSetup = true;
            }
            if (invalidSetup == false) {
                //  fetch record from server
                try {
                    remoteDb = new RemoteTestDb(context);
                    localDb = new QrsDatabase(context);
                    userInfo = new PatientInfo();
                    // status[0] at 0 makes getStatusMessage show the account fetch, for example
                    // "Get Account Data < 0 % >".
                    status[0] = 0;
                    //  report the account fetch
                    action = getCommand;
                    // A failed allocation only drops the name from the status text; the fetch
                    // still goes ahead.
                    try {
                        recordName = new CharString();
                        recordName.setString("Account Data");
                    }
                    catch (Exception e) {
                        recordName = null;
                    }
                    handler.sendEmptyMessage(1);
                    // The fetch fills userInfo. Its accountId then selects the remote tests.
                    if (remoteDb.fetchTestRecord(userAccount, userPassword, userInfo) != false) {
                        try {
                            recordName = new CharString();
                            recordName.setString("Test List");
                        }
                        catch (Exception e) {
                            recordName = null;
                        }
                        handler.sendEmptyMessage(1);
                        //   accept test data array
                        remoteCount = remoteDb.searchTests((int) userInfo.accountId, null, null, null,
                            1000000, true);
                        localCount = (int) localDb.listTests(null, null, null,
                            1000000, true);
                        // Set to 100 so the status text goes quiet between listing and syncing;
                        // syncRecords moves it below 100 again for each download.
                        status[0] = 100;
                        try {
                            remoteArray = new EcgRecord[remoteCount+1];
                            localArray = new EcgRecord[localCount+1];
                            remoteCount = remoteDb.searchTests((int) userInfo.accountId, null, null, remoteArray,
                                remoteCount, true);
                            localCount = (int) localDb.listTests(null, null, localArray,
                                localCount, true);
                            updateTotal = syncRecords(localDb, localArray, localCount, remoteDb, remoteArray, remoteCount);
                        }
                        catch (Exception e) {
                            //  memory error
                            logger.logMemoryError(this.toString(), 0);
                        }
                    }
                    else {
                        //  access denied
                        logger.logResourceString(accessDeniedCode);
                    }
                }
                catch (Exception e) {
                    //  exception generated
                    logger.logMemoryError(this.toString(), 0);
                }
                // The summary is logged whenever the setup was valid, giving the count from
                // syncRecords, or 0 when login, listing or allocation failed.
                try {
                    emrTestResults = new CharString();
                    emrTestResults.setLong((long) updateTotal);
                    emrTestResults.setString(" patient records synchronized on PC");
                    //  report results to user
                    logger.logSystemMessage(emrTestResults.toCharArray2());
                }
                catch (Exception e) {
                    //  memory error
                    logger.logMemoryError(this.toString(), 0);
                }
            }
            else {
                logger.logSystemError("invalid emr setup");
            }
            //  release db key
            context.releaseBuffer(dataBuffer);
        }
        else {
            //  report error to user
            logger.logSystemError("Database Access Denied");
        }
        // Logged on every path, including a denied buffer or an invalid setup, so each outgoing
        // entry gets a matching incoming one.
        logger.logIncomingThread("SynchronizeClientThread");
        busyWait(0);
    }  // work

    //  this method returns status (used in near real-time to display status)
    //  returns null if transaction is complete
    public CharString getStatusMessage() {
        //  initialize the string
        if (status[0] < 100) {
            // The text is rebuilt on every call from the current parts. For example, while an add
            // of a resting test for patient P1 is processed after download, it reads "Add Resting
            // ECG test P1 < 99 % >".
            try {
                statusMessage = new CharString();
                if (action != null) {
                    statusMessage.appendChars(action);
                    statusMessage.setString(" ");
                }
                if (procLabel != null) {
                    statusMessage.appendChars(procLabel);
                    statusMessage.setString(" ");
                    //  add the standard suffix
                    statusMessage.setString("test");
                    statusMessage.setString(" ");
                }
                // When the name is missing, the text goes straight from the label part to the
                // percentage.
                if (recordName != null) {
                    statusMessage.setFrom(recordName);
                }
                statusMessage.setString(" < ");
                statusMessage.setLong((long) status[0]);
                statusMessage.setString(" % >");
            }
            catch (Exception e) {
                // If building the text fails, null is returned, the same as when no step is in
                // progress.
                statusMessage = null;
            }
        }
        else {
            // status[0] at 100 means no step is in progress. This holds before the worker starts,
            // between steps and after the pass ends.
            statusMessage = null;
        }
        return statusMessage;
    }  // getStatusMessage

}  // SynchronizeClientThread
