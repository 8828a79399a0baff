/*
 * Synchronizes the local test database with a server account's test list on a worker thread. The
 * constructor starts the worker only when both credentials were stored; work() takes the "DBWRITE"
 * buffer as a lock, fetches the account, lists remote and local tests and hands both lists to
 * syncTests. syncTests adds, updates or deletes remote records per local test, and the begin
 * methods set the action, process and item labels that getStatus joins with progress[0]. getStatus
 * returns text only while progress[0] is below 100, that is during the account fetch and each
 * remote add or update.
 */
package qrs.sync;

import app.core.CalendarTime;
import app.core.CharString;
import app.core.PlatformAdapter;
import app.core.WorkerThread;
import app.wire.ProgressHandler;
import emr.uai.RemoteTestDb;
import qrs.database.QrsDatabase;
import qrs.ecg.ProcessType;
import qrs.ecg.RegistryConfig;
import qrs.report.EcgRecord;
import qrs.report.PatientInfo;
import utility.Logger.CardiologyLogger;
import app.valnonex.R;

public class SynchronizeServerThread extends WorkerThread {
	// String Constants
	private static char	databaseName[] = new char[] {'Q', 'R', 'S', 'D', 'B', '4', 0};
	/**
	 * Like databaseName above, these arrays end in 0. The root-path copy in syncTests stops at
	 * databaseName's 0, so that terminator must stay.
	 */
	private static char	addLabel[] = new char[] {'A', 'd', 'd', 0};
	private static char	updateLabel[] = new char[] {'U', 'p', 'd', 'a', 't', 'e', 0};
	private static char	deleteLabel[] = new char[] {'D', 'e', 'l', 'e', 't', 'e', 0};
	private static char	getLabel[] = new char[] {'G', 'e', 't', 0};
	private static char	restingLabel[] = new char[] {'R', 'e', 's', 't', 'i', 'n', 'g', ' ', 'E', 'C', 'G', 0};
	private static char	stressLabel[] = new char[] {'S', 't', 'r', 'e', 's', 's', ' ', 'E', 'C', 'G', 0};
	private static char	holterLabel[] = new char[] {'H', 'o', 'l', 't', 'e', 'r', ' ', 'E', 'C', 'G', 0};
	private static char	abpmLabel[] = new char[] {'A', 'B', 'P', 'M', 0};
	private static char	pftLabel[] = new char[] {'P', 'F', 'T', 0};
	
	// String Resources
	private static int	accessDeniedCode = R.string.emr_access_denied;
	
	/**
	 * Ends in 0 like the labels; appended twice when building the renamed SCP path.
	 */
	private static char	pathSeparator[] = new char[] {'/', 0};
	
	/**
	 * Only element 0 is used here; it starts at 100 so getStatus returns null until a transfer
	 * sets it to 0, and the array itself goes to the remote add and update calls.
	 */
	private	int[]	progress;			// Percent progress

	private PlatformAdapter	context;
	private	ProgressHandler	handler;
	private	CardiologyLogger	logger;
	
	private CharString			statusBuffer;		// Status text
	private char[]				actionLabel;		// "Add | Update | Delete | Get"
	private	char[]				procLabel;			// "Resting ECG | Stress ECG | Holter ECG
													// | ABPM | PFT"
	private CharString			itemLabel;			// Item Description Label
	
	// Server-based Synchronization operation
	private	CharString	userName;
	private	CharString	password;
	
	public SynchronizeServerThread(
		PlatformAdapter context,	// Platform Resources
		ProgressHandler	handler,	// Completion Handler
		CharString			name,		// Server username
		CharString			phrase,		// Server password
		CardiologyLogger	logger) {	// Error Logger
		//
		assert context != null;
		assert handler != null;
		assert logger != null;
		//
		this.context = context;
		this.handler = handler;
		this.logger = logger;
		//
		statusBuffer = null;
		actionLabel = null;
		procLabel = null;
		itemLabel = null;
		//
		progress = new int[2];
		progress[0] = 100;
		//
		try {
			// Each credential is appended into a new CharString; if either argument is null or
			// appending throws, the worker is never started and only an error is logged.
			if (name != null) {
				userName = new CharString();
				userName.appendChars(name.toCharArray2());
				}
			else {
				userName = null;
				}
			if (phrase != null) {
				password = new CharString();
				password.appendChars(phrase.toCharArray2());
				}
			else {
				password = null;
				}
			}
		catch (Exception e) {
			// A failure clears both credentials, so the check below skips startWorker.
			userName = null;
			password = null;
			logger.logMemoryError(toString(), 0);
			}
		//
		if (userName != null && password != null) {
			//
			startWorker(this);
			}
		else {
			logger.logSystemError("SynchronizeServerThread: Invalid User / Password");
			}
		return;
		}
	//
	// Synchronization Support
	//
	private int	syncTests(				// Return Number of Synchronized Tests
		final int	procIndex,				// Unique Patient Index
		final QrsDatabase	localDb,		// Local Database Controller
		final EcgRecord[] localTests,		// Local Test List
		final int	localCount,				// Local Test List Count
		final RemoteTestDb	remoteDb,		// Remote Database Controller
		final EcgRecord[] remoteTests,		// Remote Test List
		final int	remoteCount) {			// Remote Test List Count
		//
		int	syncCount;
		// tempBuffer receives each patient name for log text, limited by its 64-char length;
		// rootPath holds the 0-terminated root used to build renamed file paths.
		char[] tempBuffer;
		char[] rootPath;
		//
		tempBuffer = new char[64];
		rootPath = new char[512];
		//
		assert localDb != null;
		assert localTests != null;
		assert remoteDb != null;
		assert remoteTests != null;
		//
		syncCount = 0;
		progress[0] = 100;
		//
		handler.sendCount(remoteCount);
		//
		// Setup Root Path
		//
		
		try {			// Begin Try Constructor
			// The root comes from the registry config. When none is set, databaseName is written into
			// rootPath and stored as the new root. If config access throws, the same default is
			// used for this run but not stored.
			final RegistryConfig registryConfig = new RegistryConfig(context);
			final CharString configRoot = registryConfig.getRoot();
			if (configRoot != null) {
				configRoot.copyTo(rootPath, rootPath.length);
				}
			else {
				// No configure root -- create default
				//
				int	indexV1;
				indexV1 = 0;
				// Copies up to the 0 and then terminates. databaseName must stay shorter than
				// rootPath's 512 chars.
				while (databaseName[indexV1] != 0) {
					rootPath[indexV1] = databaseName[indexV1];
					++indexV1;
					}
				rootPath[indexV1] = 0;
				//
				registryConfig.setRoot(rootPath);
				}
			} 			// End Try Constructor
		catch (Exception e)
		{
			logger.logMemoryError(this.toString(), 0);
			int	indexV1;
			indexV1 = 0;
			while (databaseName[indexV1] != 0) {
				rootPath[indexV1] = databaseName[indexV1];
				++indexV1;
				}
			rootPath[indexV1] = 0;
		}
		//
		for (int indexV1 = 0; indexV1 < localCount; ++indexV1) {
			// Find local test in remote test list
			//
			EcgRecord	localTest = localTests[indexV1];
			EcgRecord   remoteTest = null;
			// Linear search per local test, so the work grows with local count times remote count;
			// the first remote record for which sameAs holds is used and any later match is
			// ignored.
			for (int indexV2 = 0; indexV2 < remoteCount; ++indexV2) {
				if (localTest.sameAs(remoteTests[indexV2])) {
					remoteTest = remoteTests[indexV2];
					break;
					}
				}
			// Outcomes: match with both live may update the remote record; match with the local
			// test deleted removes the remote one; a remote record deleted on the server is only
			// logged; no match with a live local test adds it; no match with a deleted local test
			// is skipped.
			if (remoteTest != null) {
				// UPDATE remote test | DELETE remote test
				//
				if (!remoteTest.isDeleted()) {
					if (!localTest.isDeleted()) {
						// UPDATE Remote Test Record
						//
						if (localTest.isLaterThan(remoteTest) || 
							!remoteTest.isFlagMarked()) {
							// Runs when the local record is later than the remote one or the
							// remote one is not flag-marked; a later, flag-marked remote record is
							// left alone. beginUpdate sets the status labels before progress drops
							// to 0.
							beginUpdate(localTest);
							localTest.procIndex = procIndex;
							progress[0] = 0;
							if (remoteDb.updateTest(localTest, progress)) {
								++syncCount;
								final CharString message = new CharString();
								message.setString("Updated ");
								message.appendChars(localTest.copyPatientName(tempBuffer, 
									tempBuffer.length));
								message.setString(" (");
								message.setFrom(localTest.getPatientId());
								message.setString(") into remote database");
								logger.logSystemMessage(
									message.toCharArray2());
								}
							else {
								final CharString message = new CharString();
								message.setString("Failed to update ");
								message.appendChars(localTest.copyPatientName(tempBuffer, 
									tempBuffer.length));
								message.setString(" (");
								message.setFrom(localTest.getPatientId());
								message.setString(") into remote database");
								logger.logSystemError(
									message.toCharArray2());
								}
							progress[0] = 100;
							}
						else {
							// DO NOT UPDATE REMOTE TEST
							}
						}
					else {
						// DELETE Remote Test Record
						//
						beginDelete(remoteTest);
						// Only a successful removal is counted; a failed one is logged and the
						// loop continues with the local record unchanged.
						if (remoteDb.removeTest(remoteTest)) {
							++syncCount;
							final CharString message = new CharString();
							message.setString("Deleted ");
							message.appendChars(remoteTest.copyPatientName(tempBuffer, tempBuffer.length));
							message.setString(" from remote database");
							logger.logSystemMessage(
								message.toCharArray2());
							}
						else {
							final CharString message = new CharString();
							message.setString("Failed to delete ");
							message.appendChars(remoteTest.copyPatientName(tempBuffer, tempBuffer.length));
							message.setString(" from remote database");
							logger.logSystemError(
								message.toCharArray2());
							}
						}
					}
				else {
					// Remote Test is deleted on Server
					//
					final CharString message = new CharString();
					// Nothing is changed either way: the local test is neither updated nor added
					// again.
					message.setString("Remote test ");
					message.appendChars(remoteTest.copyPatientName(tempBuffer, tempBuffer.length));
					message.setString(" deleted on server. (");
					message.appendChars(localTest.getDescription());
					message.setString(")");
					logger.logOemMessage(
						message.toCharArray2());
					}
				}
			else {
				// Local Test not found in Remote Database
				//
				if (!localTest.isDeleted()) {
					// INSERT into remote database
					//
					beginAdd(localTest);
					localTest.procIndex = procIndex;
					// When the year is 0 the whole timestamp is filled from the start stamp; if
					// that throws, the record is sent with the timestamp as it was.
					if (localTest.getTimestamp().date.year == 0) {
						try {
							final CalendarTime calendarTime = new CalendarTime();
							calendarTime.copyFrom(localTest.getStartStamp());
							localTest.timestamp.date.year = (short) calendarTime.getYear();
							localTest.timestamp.date.month = (byte) calendarTime.getMonth();
							localTest.timestamp.date.day = (byte) calendarTime.getDay();
							localTest.timestamp.time.hour = (byte) calendarTime.getHour();
							localTest.timestamp.time.minute = (byte) calendarTime.getMinute();
							localTest.timestamp.time.second = (byte) calendarTime.getSecond();
							// Milliseconds become hundredths by integer division, so 456 ms gives
							// 45.
							localTest.timestamp.time.hundredths = (byte) (calendarTime.getMillis() / 10);
							}
						catch (Exception e) {
							logger.logMemoryError(toString(), 0);
							}
						}
					progress[0] = 0;
					// A returned serial of 0 counts as failure: no rename, no local update and no
					// increment.
					final int testSno = (int) remoteDb.addTest(localTest, progress);
					if (testSno != 0) {
						// Rename SCP File
						//
						try {					// Begin Try Update
							// With serial 42 the new name is the root followed by
							// /files/CR_42.scp; the file named by the old description is renamed
							// and the description replaced. If this throws, the error is logged
							// and the record is still saved locally and counted.
							final CharString fileName = new CharString();
							fileName.appendChars(rootPath);
							fileName.appendChars(pathSeparator);
							fileName.setString("files");
							fileName.appendChars(pathSeparator);
							fileName.setString("CR_");
							fileName.setLong(testSno);
							fileName.setString(".scp");
							context.renameFile(
								localTest.getDescription(), 
								fileName.toCharArray2());
							localTest.setDescription(fileName.toCharArray2());
							}	// End Try Update
						catch (Exception e) {
							logger.logMemoryError(toString(), 0);
							}
						localDb.updateTest(localTest);
						//
						++syncCount;
						final CharString message = new CharString();
						message.setString("Inserted test ");
						message.appendChars(localTest.copyPatientName(tempBuffer, 
							tempBuffer.length));
						message.setString(" (");
						message.setFrom(localTest.getPatientId());
						message.setString(") into remote database");
						logger.logSystemMessage(
							message.toCharArray2());
						}
					else {
						final CharString message = new CharString();
						message.setString("Failed to insert test ");
						message.appendChars(localTest.copyPatientName(tempBuffer, 
							tempBuffer.length));
						message.setString(" (");
						message.setFrom(localTest.getPatientId());
						message.setString(") into remote database");
						logger.logSystemError(
							message.toCharArray2());
						}
					progress[0] = 100;
					}
				else {
					// Don't insert deleted local test into remote database
					//
					}
				}
			}
		//
		progress[0] = 100;
		handler.sendEmptyMessage(10);
		//
		return(syncCount);
		}
	//
	// Synchronization Actions
	//
	private void	beginAdd(
		EcgRecord testRecord) {
		//
		actionLabel = addLabel;
		// Each begin method sets the action label, then the process label from the record's type
		// and the item label from its patient ID, so getStatus names the record being sent.
		setProcLabel(testRecord.getProcType());
		setItemText(testRecord);
		return;
		}
	/**
	 * Any other process type gives a null label, which getStatus leaves out of the status text.
	 */
	private void	setProcLabel(
		final ProcessType	procType) {
		//
		if (procType == ProcessType.QRSPROC_RESTING)
			procLabel = restingLabel;
		else if (procType == ProcessType.QRSPROC_STRESS)
			procLabel = stressLabel;
		else if (procType == ProcessType.QRSPROC_HOLTER)
			procLabel = holterLabel;
		else if (procType == ProcessType.QRSPROC_ABPM)
			procLabel = abpmLabel;
		else if (procType == ProcessType.QRSPROC_SPIRO)
			procLabel = pftLabel;
		else
			procLabel = null;
		return;
		}
	private void	beginUpdate(
		EcgRecord testRecord) {
		//
		actionLabel = updateLabel;
		setProcLabel(testRecord.getProcType());
		setItemText(testRecord);
		return;
		}
	private void	beginDelete(
		EcgRecord testRecord) {
		//
		actionLabel = deleteLabel;
		setProcLabel(testRecord.getProcType());
		setItemText(testRecord);
		return;
		}
	/**
	 * If building the label throws, itemLabel becomes null and the status text has no item part.
	 */
	private void	setItemText(
		EcgRecord testRecord) {
		//
		try {
			itemLabel = new CharString();
			itemLabel.setFrom(testRecord.getPatientId());
			}
		catch (Exception e) {
			itemLabel = null;
			}
		return;
		}
	//
	// WorkerThread Methods
	//
	@Override
	protected void work() {
		onStop();
		//
		final byte[] dbAccessLock = context.
			createSmallBuffer("DBWRITE");
		// With the buffer the whole sync runs and the buffer is released afterwards; without it
		// nothing is synchronized and only an error is logged.
		if (dbAccessLock != null) {
			int	syncCount = 0;
			try {					// Begin Try Catch
				final RemoteTestDb remoteDb = new RemoteTestDb(context);
				final QrsDatabase localDb = new QrsDatabase(context);
				final PatientInfo patientInfo = new PatientInfo();
				// Progress stays 0 through the account fetch and the count queries, so getStatus
				// reports "Get Account Data < 0 % >" and then the same with Test List.
				progress[0] = 0;
				//
				actionLabel = getLabel;
				try {
					itemLabel = new CharString();
					itemLabel.setString("Account Data");
					}
				catch (Exception e) {
					itemLabel = null;
					}
				handler.sendEmptyMessage(1);
				//
				if (remoteDb.fetchTestRecord(userName, password, patientInfo)) {
					try {
						itemLabel = new CharString();
						itemLabel.setString("Test List");
						}
					catch (Exception e) {
						itemLabel = null;
						}
					handler.sendEmptyMessage(1);
					//
					final int remoteCount = remoteDb.searchTests(
						(int) patientInfo.accountId, 
						null, null, null, 1000000, true);
					final int localCount = (int) localDb.listTests(
						null, null, null, 1000000, true);
					progress[0] = 100;
					//
					try {
						// Each list is queried twice: first with a null array and a limit of
						// 1000000 to get a count, then into arrays of count + 1 entries with the
						// count as the limit; syncTests receives the totals of the second pass.
						final EcgRecord[] remoteTests = new EcgRecord[remoteCount + 1];
						final EcgRecord[] localTests = new EcgRecord[localCount + 1];
						final int remoteTotal = remoteDb.searchTests(
							(int) patientInfo.accountId, 
							null, null, 
							remoteTests, 
							remoteCount, 
							true);
						final int localTotal = (int) localDb.listTests(null, null, 
							localTests, localCount, true);
						// The account id is passed as procIndex and written into each record that
						// is added or updated.
						syncCount = syncTests((int) patientInfo.accountId, 
							localDb, 
							localTests, 
							localTotal, 
							remoteDb, 
							remoteTests, 
							remoteTotal);
						}
					catch (Exception e) {
						logger.logMemoryError(toString(), 0);
						}
					}
				else {
					// Could not get account data from server
					//
					logger.logResourceString(accessDeniedCode);
					}
				}		// End Try Catch
			catch (Exception e) {
				logger.logMemoryError(toString(), 0);
				// A failure outside the listing step resets the count, so the summary below
				// reports 0.
				syncCount = 0;
				}
			// Logged whether or not the account fetch succeeded, e.g. "0 patient records
			// synchronized on Server" after access is denied.
			try {
				final CharString message = new CharString();
				message.setLong(syncCount);
				message.setString(" patient records synchronized on Server");
				logger.logSystemMessage(
					message.toCharArray2());
				}
			catch (Exception e2) {
				logger.logMemoryError(toString(), 0);
				}
			//
			context.releaseBuffer(dbAccessLock);
			}
		else {
			logger.logSystemError("Database Access Denied");
			}
		logger.logIncomingThread("SynchronizeServerThread");
		busyWait(0);
		}
	public CharString	getStatus() {
		// While adding a resting test for patient ID P1 the text is "Add Resting ECG test P1 < 0 %
		// >"; with no process label it is e.g. "Get Account Data < 0 % >". Null is returned at 100
		// or if building the text throws.
		if (progress[0] < 100) {
			try {				// Begin Try Catch
				statusBuffer = new CharString();
				if (actionLabel != null) {
					statusBuffer.appendChars(actionLabel);
					statusBuffer.setString(" ");
					}
				if (procLabel != null) {
					statusBuffer.appendChars(procLabel);
					statusBuffer.setString(" ");
					statusBuffer.setString("test");
					statusBuffer.setString(" ");
					}
				if (itemLabel != null)
					statusBuffer.setFrom(itemLabel);
				statusBuffer.setString(" < ");
				statusBuffer.setLong(progress[0]);
				statusBuffer.setString(" % >");
				} 			// End Try Catch
			catch (Exception e) {
				statusBuffer = null;
				}
			}
		else {
			statusBuffer = null;
			}
		return(statusBuffer);
		}
	}
