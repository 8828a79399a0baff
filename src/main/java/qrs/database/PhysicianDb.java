package qrs.database;

import utility.Logger.CardiologyLogger;

/**
 * Record database holding physician entries.
 **/
public class PhysicianDb extends RecordDb
{

/// Initialization and Configuration ///

  /**
   * Constructor.
   **/
  public PhysicianDb(RecordDatabaseHelper inputFileManager, CardiologyLogger parentLogger)
  {
    // Shares table id 1 with TechnicianDb, so isValidId accepts the same subtypes for both.
    super( inputFileManager, DatabaseType.PHYREC_DB, 1, parentLogger );
  }

}
