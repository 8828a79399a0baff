/*
 * Imports report files into the database and tallies the successes and failures. Files are chosen
 * either by scanning a given directory for the report pattern or through a window-based picker set
 * up by StorageFile. Each selected path is parsed into a ReportDefinition, its samples are loaded,
 * and the result is added to the database or, if adding fails, updated there. Progress calls and
 * logging go along with each file, and a final message reports success only if no file failed.
 */
package qrs.q1cdlg;

import app.core.LoggedComponent;
import app.core.PlatformAdapter;
import app.core.StorageFile;

import android.view.Window;

import qrs.database.QrsDatabase;
import qrs.ecg.ReportDefinition;
import qrs.report.SampleBuffer;

public class ReportImporter extends LoggedComponent {

	/**
	 * Zero-terminated, because the path-building loop below stops at the zero char.
	 */
	private static final char[] filePattern = { '*', '.', 'r', 'p', 't', 0 };
	private static final char[] currentDir = { '.', 0 };
	private char[] helpFileName = { 'S', 'T', 'W', 'I', 'N', '.', 'C', 'H',
			'M', 0 };

	public ReportImporter(PlatformAdapter platformAdapter) {
		super(platformAdapter);
	}

	/**
	 * Errors inside the loop are handled per file, and any other exception ends the whole import
	 * with one logged error.
	 */
	public void importReports(Window window, char[] reportDirectory) {
		char[] systemMessage = new char[512];
		char[] message1 = new char[64];
		char[] message2 = new char[64];
		char[] directory = new char[260];
		try {
			long errorCount = 0L;
			StorageFile storage = new StorageFile();
			storage.clearState();

			boolean importReports = true;
			if (reportDirectory != null) {
				// Build "<directory>/*.rpt" as a zero-terminated path
				int i = 0;
				// Stops one short of the buffer end so a terminator always fits. A directory of
				// 259 or more chars leaves no room for '/' or the pattern.
				int j = directory.length - 1;
				char[] src = reportDirectory;
				while (i < j && src[i] != 0) {
					directory[i] = src[i];
					i++;
				}
				if (i < j)
					directory[i++] = '/';
				int k = 0;
				src = filePattern;
				while (i < j && src[k] != 0)
					directory[i++] = src[k++];
				directory[i] = 0;
				importReports = storage.scanDirectory(directory);
				if (!importReports)
					logError(logger);
			} else {
				int progressBarHit = 17;
				getResourceString(progressBarHit, message1, message1.length);
				progressBarHit = 18;
				getResourceString(progressBarHit, message2, message2.length);
				// With no directory given, the file list comes from the window-based selection,
				// started in the current directory with the same pattern.
				importReports = storage.configureWindow(window, message1,
						currentDir, filePattern, message2, logger, true);
				if (!importReports)
					logError(logger);
			}
			if (importReports) {
				ImportProgress progress = new ImportProgress(this, window,
						logger);
				QrsDatabase db = new QrsDatabase(new PlatformAdapter(context));
				int nFiles = 0;
				// Paths are read by index until StorageFile returns null, so the loop ends when
				// there are no more paths.
				for (int i = 0;; ++i) {
					char[] path = storage.getPathSegment(i);
					if (path == null)
						break;
					progress.beginFile(path);
					// Passes the count of successful imports so far plus one, and the index of the
					// file plus one. After one success, the third file reports (2, 3).
					progress.reportProgress(nFiles + 1, i + 1);
					logger.logSystemMessage(path);
					try {
						SampleBuffer samples = new SampleBuffer();
						ReportDefinition report = new ReportDefinition(path, logger);
						// A report with no sections is counted as an error without loading
						// samples.
						if (report.getSectionCount() > 0) {
							boolean success = samples.load(
									report.getId(), report.getName(),
									report.getType(), report.getSize());
							if (success) {
								report.write(samples.samples);
								success = db.addReport(samples);
								// Adding is tried first, and updating only when adding fails, so a
								// report already in the database is replaced rather than
								// duplicated.
								if (!success)
									success = db.updateReport(samples);
								if (success) {
									nFiles++;
								} else {
									db.logError(logger);
									int errorCode = 8;
									logger.logResourceString(errorCode);
									errorCount++;
								}
							} else {
								logger.logMemoryError(toString(), 0);
								errorCount++;
							}
						} else {
							logger.logSystemError(systemMessage);
							errorCount++;
						}
					}
					catch (Exception ex) {
						logger.logMemoryError(toString(), 0);
						errorCount++;
					}
				}
				logger.logSystemMessage(systemMessage);
				// A single failed file is enough for the failure message, even when others were
				// imported.
				if (errorCount > 0L)
					showFailure();
				else
					showSuccess();
				progress.finish();
			}
		} catch (Exception ex) {
			logger.logMemoryError(toString(), 0);
		}
	}

	private void showFailure() {
		logger.logSystemError("Report import failed");
	}

	private void showSuccess() {
		logger.logSystemMessage("Report import complete");
	}
}
