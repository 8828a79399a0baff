/*
 * Reconciles the local test database with the SCP files in storage, in two passes on a worker
 * thread. First, every listed record whose described file is missing, unloadable or empty is
 * deleted. Then each file in QRSDB4/files is read through QrsTestServer and added when no record
 * has the same end time. Progress is shared through the activity's itemCount and currentItem,
 * which the progress tasks read on the UI thread. completeTask is posted last.
 */
package app.valnonex;

import app.core.PlatformAdapter;
import app.core.StorageFile;
import qrs.database.QrsDatabase;
import qrs.report.EcgRecord;
import qrs.report.EcgReport;
import qrs.test.QrsTestServer;

class VerifyDatabaseRunnable implements Runnable {
    VerifyDatabaseRunnable( ActivityVerifyLocalDb o ) {
        this.o = o;
    }

    public void run() {
        EcgRecord entry;
        EcgReport report;

        QrsDatabase db = new QrsDatabase( new PlatformAdapter( o ) );
        QrsTestServer server = new QrsTestServer( new PlatformAdapter( o ) );

        // Begin with local database.
        // Verify that all local records are found on persistent storage;
        // local records missing SCP files are deleted locally.
        EcgRecord[] records = new EcgRecord[ 500 ];
        // At most 500 records are listed, and the count returned becomes the length of the first
        // pass.
        o.itemCount = (int) db.listTests( null, null, records, 500, true );
        o.logger.logInfo( "Verify database entries contain valid SCP files" );
        // Ensure QRSDB4 directory exists.
        try {
            StorageFile sd = new StorageFile();
            // Only QRSDB4 is made here. QRSDB4/files is checked separately in the second pass.
            if ( !sd.isDirectory( "QRSDB4" ) )
                sd.makeDirectories( "QRSDB4" );
        }
        catch ( Exception e ) {
            o.logger.logError( "Update Directory" );
        }

        for ( o.currentItem = 0; o.currentItem < o.itemCount; o.currentItem++ ) {
            // Progress is posted before each record, so the bar shows the record now being
            // examined.
            o.runOnUiThread( o.entryProgressTask );
            entry = records[ o.currentItem ];
            StorageFile testFile = new StorageFile();
            boolean exists = false;
            if ( testFile.exists( entry.getDescription() ) )
                exists = testFile.loadFile( 0, 0, o.logger );
            if ( !exists || testFile.getLength() <= 0 ) {
                // Delete local db record because SCP file is missing.
                o.logger.logWarning( "Delete local DB record containing file " + entry.getDescription() + " (not found)." );
                db.deleteTest( entry );
            }
        }
        // Posted once more with currentItem equal to itemCount, so the bar reaches its maximum.
        o.runOnUiThread( o.entryProgressTask );

        // Add any *.SCP files not included in local database.
        // (A failure to list files implies local database won't be changed.)
        o.logger.logInfo( "Verify all 'A*.SCP' and 'CR_*.SCP' files in QRSDB4/files included in local DB." );
        records = new EcgRecord[ 500 ];
        // The records are listed again after the deletions, so the match below sees only the
        // records that remain.
        int recordCount = (int) db.listTests( null, null, records, 500, true );
        StorageFile sd = new StorageFile();
        if ( sd.isDirectory( "QRSDB4/files" ) ) {
            String file;
            int[] filesFound = new int[ 1 ];
            // listDirectory returns the first name and puts the count in filesFound[0]. nextFile
            // moves to the next name. The loop stops at that count or at a null name.
            file = sd.listDirectory( "QRSDB4/files", o.fileFilter, filesFound );
            o.itemCount = filesFound[ 0 ];
            for ( o.currentItem = 0; o.currentItem < o.itemCount && file != null; o.currentItem++, file = sd.nextFile() ) {
                o.runOnUiThread( o.fileProgressTask );
                // The path is NUL-terminated because the report takes a C-style char array.
                String filePath = "QRSDB4/files/" + file + '\0';
                report = new EcgReport();
                report.setFileName( filePath.toCharArray() );
                // Files the server cannot read are skipped without a log entry.
                if ( server.fetchTest( report ) ) {
                    entry = new EcgRecord( report );
                    // Add entry to local db if not found
                    if ( file.charAt( 0 ) == 'A' ) {
                        // The digits after "A", up to the first dot, are the session start. For
                        // example, "A12345.scp" gives 12345, which becomes the entry's end time,
                        // matching how SaveTestClickListener names files.
                        String sessionStart = file.substring( 1 );
                        int index = sessionStart.indexOf( '.' );
                        if ( index > 0 )
                            sessionStart = sessionStart.substring( 0, index );
                        entry.setEndTime( Long.parseLong( sessionStart ) );
                        // This is a linear search by end time. If index reaches recordCount,
                        // nothing matched and the entry is added.
                        for ( index = 0; index < recordCount; index++ ) {
                            if ( records[ index ].getEndTime() == entry.getEndTime() )
                                break;
                        }
                        if ( index == recordCount ) {
                            db.addTest( entry );
                            o.logger.logInfo( "Add " + sessionStart + " to local database" );
                        }
                    }
                    else if ( file.charAt( 0 ) == 'C' && file.charAt( 1 ) == 'R' && file.charAt( 2 ) == '_' ) {
                        // "CR_678.scp" gives "678". Here the end time comes from the fetched
                        // report itself. The assert is evaluated only when assertions are enabled.
                        String sessionStart = file.substring( 3 );
                        int index = sessionStart.indexOf( '.' );
                        if ( index > 0 )
                            sessionStart = sessionStart.substring( 0, index );
                        assert( entry.getEndTime() == Long.parseLong( sessionStart ) );
                        for ( index = 0; index < recordCount; index++ ) {
                            if ( records[ index ].getEndTime() == entry.getEndTime() )
                                break;
                        }
                        if ( index == recordCount ) {
                            db.addTest( entry );
                            o.logger.logInfo( "Add " + sessionStart + " to local database" );
                        }
                    }
                    else
                        o.logger.logWarning( "File " + entry.getDescription() + " does not begin with 'A' or 'CR_'." );
                }
            }
            // Final file progress, posted with currentItem equal to itemCount.
            o.runOnUiThread( o.fileProgressTask );
        }
        else
            o.logger.logWarning( "QRSDB4 directory missing" );
        // Posted after both passes. It is also posted when QRSDB4/files is missing, in which case
        // only the first pass ran.
        o.runOnUiThread( o.completeTask );
    }

    private final ActivityVerifyLocalDb o;
}
