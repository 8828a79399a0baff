package utility.Logger;

import app.core.PrefsStore;
import app.core.StorageFile;

import java.util.ArrayList;

/********************************************************************************************
 * This will perform the task of reading the log file, blocking off each line and keeping
 * the entries that pass the present filter.
 ********************************************************************************************/
class LoadLogRunnable implements Runnable {
	final ActivityLogger logActivity;
	
	LoadLogRunnable( ActivityLogger ctx ) {
		logActivity = ctx;
	}

	@Override
	public void run() {
		try {
			// Each buffer has 512 slots, enough for 511 chars plus the closing '\0'.
			char[] logFile = new char[512], lineBuff = new char[512];
			byte[] rawData;
			// A new list replaces the old one, so entries from an earlier load never carry over.
			logActivity.logEntries = new ArrayList();
			int i, j;
			
			try {
				PrefsStore prefs = new PrefsStore( logActivity.context, ActivityLogger.logFolderName );
				StorageFile logFiler = new StorageFile();
				char[] prefsFileName = prefs.readString(ActivityLogger.fileKey);
				if( prefsFileName != null ) {
					// Fill in the local name with all the path information.
					for( i=0; (i<(logFile.length-1))&&(prefsFileName[i]!='\0'); i++ ) {
						logFile[i] = prefsFileName[i];
					}
					logFile[i] = '\0';
					logFiler.setFileName(logFile);
					logFiler.loadFileData( logActivity.logger );
					// Now we can read in the logfile.
					rawData = logFiler.getData();
					i = 0;
					j = 0;
					// Splits the data on '\n', and each byte becomes one char. Blank lines are
					// skipped, and a final line with no '\n' is not added.
					for( i=0; i<rawData.length; i++ ) {
						if( rawData[i] == (byte)'\n' ) {
							if( j > 0 ) {
								// Make complete string.
								lineBuff[j] = '\0';
								// Alocate the data record and check filter bits.
								LogEntry entry = new LogEntry(lineBuff);
								if( entry.passesFilter( logActivity.showInfo, logActivity.showDetail, logActivity.showError ) ) {
									logActivity.logEntries.add(entry);
								}
								// Resetting j starts the next line; stale chars past the new '\0'
								// are ignored.
								j = 0;
							} // else, skip the blank line.
						} else if( j < (lineBuff.length-1) ) {
							lineBuff[j] = (char)rawData[i];
							j++;
						}
					}
					// We must up the notification in the UI.
					logActivity.runOnUiThread( logActivity.refreshRunnable );
					return;
				} else {
					assert(false);
				}
			} catch( Exception e ) {
				assert(false);
			}
		} catch( Exception e ) {
			e.printStackTrace();
			logActivity.logger.logException(this.toString());
		}
		logActivity.runOnUiThread( logActivity.refreshRunnable );
		
	}
}
