package qrs.database;

import utility.Logger.CardiologyLogger;

/**
 * Record database holding queue entries.
 **/
public class QueueDb extends RecordDb
{

/// Initialization and Configuration ///

  /**
   * Constructor.
   **/
  public QueueDb(RecordDatabaseHelper inputFileManager, CardiologyLogger parentLogger)
  {
    // Table id 2 is stamped into each queue record's subtype on insert.
    super(inputFileManager, DatabaseType.QUEREC_DB, 2, parentLogger);
  }
}
