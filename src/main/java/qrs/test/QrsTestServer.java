/*
 * Stores ECG reports as record files and test database rows and reads them back, each call
 * building its own ScpRecordFile or QrsDatabase. processTestFile writes the report to its own file
 * name when validateFormat accepts it and updates the database row only when mod is 1. runTest
 * writes to the given name and, once the write succeeds and the row is added, moves the report's
 * session start to the row's end time. fetchTest reads a report from its validated file, and
 * checkFileName validates a name against a SignalInfo.
 */
package qrs.test;

import android.content.Context;

import app.core.LoggedComponent;
import app.core.PlatformAdapter;
import qrs.database.QrsDatabase;
import qrs.ecg.SignalInfo;
import qrs.report.EcgRecord;
import qrs.report.EcgReport;
import qrs.scp.ScpRecordFile;

public class QrsTestServer extends LoggedComponent {

	private static final char[] FILE_NAME_CHARS = "report.pdf\0".toCharArray();

	public QrsTestServer(PlatformAdapter adapt) {
		super(adapt);
	}

	/**
	 * Returns false only for a missing or empty file name or a failed update; a name failing
	 * validation or a failed write still returns true.
	 */
	public boolean processTestFile(Context context, EcgReport report, long pcb, long mod) {
		final QrsDatabase db = new QrsDatabase(new PlatformAdapter(context));
		if ((report != null) && (report.getFileName() != null) && (report.getFileName().length > 0)) {
			final ScpRecordFile outFile = new ScpRecordFile(new PlatformAdapter(context));
			if (outFile.validateFormat(report.getFileName(), null)) {
				outFile.writeRecord(report, report.getFileName());
			}
			if (mod == 1) {
				if (!db.updateTest(new EcgRecord(report)))
					return false;
			}
			return true;
		} else {
			logger.logOemError(toString(), 1, "UpdateTestRecord: Invalid file name");
			return false;
		}
	}

	public boolean runTest(final Context context, EcgReport report, char[] fileName, int seconds) {
		final QrsDatabase db = new QrsDatabase(new PlatformAdapter(context));
		boolean rv = true;
		final ScpRecordFile outFile = new ScpRecordFile(this);
		// The result reflects only the file write; a failed database add leaves it true and only
		// skips the session start update.
		if (!outFile.writeRecord(report, fileName)) {
			rv = false;
		} else {
			final EcgRecord rec = new EcgRecord(report);
			if (db.addTest(rec)) {
				report.setSessionStart(rec.getEndTime());
			}
		}
		return rv;
	}

	public boolean fetchTest(EcgReport report) {
		// Returns false when the name is missing or empty, fails validation, or the read fails.
		if ((report != null) && (report.getFileName() != null) && (report.getFileName().length > 0)) {
			final ScpRecordFile inpFile = new ScpRecordFile(this);
			if ((inpFile != null) && inpFile.validateFormat(report.getFileName(), null)) {
				return inpFile.readRecord(report);
			}
		} else {
			logger.logOemError(toString(), 1, "FetchTest: Invalid file name");
		}
		return false;
	}

	/**
	 * Always returns false; it logs only when report is null.
	 */
	public boolean fetchTestLegacy(EcgReport report, long lCFG) {
		if (report == null)
			logger.logOemError(toString(), 1, "QrsmrsDllServer::FetchTest: cfg or t NULL");
			return false;
	}

	public boolean checkFileName(char[] fileName, SignalInfo inf) {
		if ((fileName == null) || (inf == null))
			return false;
		final ScpRecordFile inpFile = new ScpRecordFile(new PlatformAdapter(context));
		if ((inpFile != null) && inpFile.validateFormat(fileName, inf))
			return true;
		return false;
	}
}
