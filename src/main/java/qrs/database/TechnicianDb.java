package qrs.database;

import utility.Logger.CardiologyLogger;

/**
 * Record database holding technician entries.
 **/
public class TechnicianDb extends RecordDb
{

/// Initialization and Configuration ///

  /**
   * Constructor.
   **/
  public TechnicianDb(RecordDatabaseHelper inputFileManager, CardiologyLogger parentLogger)
  {
    super( inputFileManager, DatabaseType.TCHREC_DB, 1, parentLogger );
  }

}
