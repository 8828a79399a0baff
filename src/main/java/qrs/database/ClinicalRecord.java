/*
 * Opens a RecordDb bound to DatabaseType.CLNREC_DB, passing the caller's helper and logger
 * through.
 */
package qrs.database;

import utility.Logger.CardiologyLogger;

public class ClinicalRecord extends RecordDb {

    public ClinicalRecord(RecordDatabaseHelper helper, CardiologyLogger logger) {
        super(helper, DatabaseType.CLNREC_DB, 1, logger);
    }
}
