/*
 * Opens the QRS record store once, at construction, and sends each public request to one of six
 * table objects. The constructor runs init, which builds a fixed DbConfig and writes default
 * folder preferences where none exist. It then reads the logging flag and library name, and opens
 * a RecordDatabaseHelper that all six tables share. Each public method logs a tag when logging is
 * on and forwards to its table; when the table or the argument is null, it logs a memory error and
 * returns zero or false. If opening fails, every table stays null, so every later call takes that
 * error branch.
 */
package qrs.database;

import app.core.CalendarTime;
import app.core.LoggedComponent;
import app.core.PlatformAdapter;
import app.core.PrefsStore;
import qrs.report.EcgRecord;
import qrs.report.SampleBuffer;
import app.valnonex.R;

/**
 * Provides access to the QRS record databases: tests, queue, reports,
 * physicians, clinics and technicians.
 **/
public class QrsDatabase extends LoggedComponent
{

/// Resource Identifiers ///

  // Log Messages:
  private static int tableLoadMsgId = R.string.STR3620;
  private static int indexLoadMsgId = R.string.STR3621;
  /**
   * Logged at the start of init, before the stored logging flag has been read.
   */
  private static int initMsgId = R.string.STR3622;
  private static int configLoadMsgId = R.string.STR3624;

/// Configuration ///

  private RecordDatabaseHelper fileHandle = null;

  /**
   * Built by loadConfig; init reads folder keys, defaults and settings keys from it.
   */
  private DbConfig config = null;

  /**
   * Starts true so the startup messages get logged; init then replaces it with the stored Logging
   * value, which reads as 0 (off) when nothing is stored.
   */
  private boolean loggingEnabled = true;

  /**
   * The six table objects below are all built on the same fileHandle and are non-null only after
   * init opens it without error.
   */
  private TestDb testDb = null;

  private PhysicianDb physicianDb = null;

  private ClinicalRecord clinicDb = null;

  private TechnicianDb technicianDb = null;

  private QueueDb queueDb = null;

  private ReportDb reportDb = null;

  public QrsDatabase( PlatformAdapter newAdapter )
  {
    super( newAdapter );

    init();
  }

  /**
   * Gets database tables and index ready for use.
   **/
  private void init()
  {
    // Null-terminated library name of at most 255 characters plus terminator, passed to
    // RecordDatabaseHelper when opening.
    char libraryName[] = new char[ 256 ];
    char stateNameBuffer[];

    // Log Start and Config Settings:
    if (loggingEnabled)
    {
      logger.logSystemResource(initMsgId);
    }
    loadConfig();
    assert( config != null );
    
    // Register default table folders:
    try
    {
      // Preferences keyed by the files folder hold one folder entry for the root and one for each
      // table.
      PrefsStore prefs = new PrefsStore( this, config.filesFolder );

      // A default is written only when no value exists, so a folder set earlier is kept.
      if (prefs.readString( config.rootTable.folder ) == null)
      {
        prefs.writeString( config.rootTable.folder, config.rootTable.defaultValue );
      }
      // Walks tables[0] to tables[tableCount-1]; loadConfig fills exactly six entries to match
      // tableCount 6.
      for (int index = 0; index < config.tableCount; index++)
      {
        if (prefs.readString( config.tables[index].folder ) == null)
        {
          prefs.writeString( config.tables[index].folder, config.tables[index].defaultValue );
        }
      }
    }
    catch (Exception exception)
    {
      // On failure the folder preferences are left as they are and startup goes on to read the
      // settings.
      logger.logMemoryError (toString (), 0);
    }

    // Get ConfigValues:
    try
    {
      // Settings are kept in a second store keyed by dbName, separate from the folder store.
      PrefsStore prefs = new PrefsStore( this, config.dbName );

      // Any non-zero stored value turns logging on; a missing entry reads as the default 0.
      loggingEnabled = (prefs.readInt( config.loggingEntry.folder, 0 ) != 0);
      {
        char[] newLibraryName = prefs.readString(config.libraryEntry.folder);
        if( newLibraryName != null )
        {
          int index = 0;
          // Copies up to the first '\0' or 255 characters, whichever comes first, then terminates
          // the buffer; for the default "NA\0" it copies two characters and writes '\0' at index
          // 2.
          while( (index < (libraryName.length - 1)) && (newLibraryName[index] != '\0') )
          {
            libraryName[index] = newLibraryName[index];
            index++;
          }
          libraryName[index] = '\0';
        }
        else
        {
          // With no stored name, the configured default library name is copied the same way.
          int index = 0;
          while( (index < (libraryName.length - 1)) && (config.libraryEntry.defaultValue[index] != '\0') )
          {
            libraryName[index] = config.libraryEntry.defaultValue[index];
            index++;
          }
          libraryName[index] = '\0';
        }
      }
    }
    catch (Exception exception)
    {
      logger.logMemoryError( toString(), 0 );
    }

    // Open:
    try
    {
      fileHandle = new RecordDatabaseHelper(this, config.filesFolder, libraryName, logger );
      stateNameBuffer = fileHandle.createNameBuffer();
      // The helper's name buffer counts as a failure message unless its first character is '\0';
      // only in that case are the tables created.
      if (stateNameBuffer[0] == '\0')
      {
        testDb = new TestDb(fileHandle, logger);
        physicianDb = new PhysicianDb(fileHandle, logger);
        clinicDb = new ClinicalRecord(fileHandle, logger);
        technicianDb = new TechnicianDb(fileHandle, logger);
        queueDb = new QueueDb(fileHandle, logger);
        reportDb = new ReportDb(fileHandle, logger);
      }
      else
      {
        //Failed:
        logger.logSystemError( stateNameBuffer );
        // On failure the helper state is cleared and the helper dropped, so every table stays
        // null.
        fileHandle.clearState();
        fileHandle = null;
      }
    }
    catch (Exception exception)
    {
      // Resets the helper and all tables together so that no table is left holding a half-opened
      // helper.
      fileHandle = null;
      testDb = null;
      physicianDb = null;
      clinicDb = null;
      technicianDb = null;
      queueDb = null;
      reportDb = null;

      logger.logMemoryError( toString(), 0 );
    }
  }

  /**
   * Reading contents of report database.
   **/
  public long listReports(long expectedReportCount, SampleBuffer[] reportArray, long currentReportCount)
  {
    long reportCount = 0L;
    if( loggingEnabled )
    {
      logger.logOemMessage( "Rpt_List" );
    }

    if (reportDb != null)
    {
      // Returns the number of reports ReportDb visited, which its loop keeps at or below
      // currentReportCount.
      reportCount = reportDb.listReports( expectedReportCount, reportArray, currentReportCount);
    }
    else
    {
      logger.logMemoryError( toString(), 0 );
    }

    return (reportCount);
  }


  /**
   * Reading contents of test database.
   **/
  public long listTests(CalendarTime startDate, CalendarTime endDate, EcgRecord[] testArray, int expectedTestCount, boolean includeDeleted)
  {
    long testCount = 0L;
    if( loggingEnabled )
    {
      logger.logOemMessage( "Test_List" );
    }

    if (testDb != null)
    {
      // A null start or end date lists every test; the count never exceeds expectedTestCount.
      testCount = testDb.listTests( startDate, endDate, testArray, expectedTestCount, includeDeleted );
    }
    else
    {
      logger.logMemoryError( toString(), 0 );
    }

    return (testCount);
  }

  /**
   * Add report to end of database.
   **/
  public boolean addReport(SampleBuffer sample)
  {
    boolean ok = false;
    if( loggingEnabled )
    {
      logger.logOemMessage( "Rpt_Add" );
    }

    // A null sample is handled like a missing table: nothing is stored and false is returned.
    if( (reportDb != null) && (sample != null) )
    {
      ok = reportDb.addReport( sample );
    }
    else
    {
      logger.logMemoryError( toString(), 0 );
    }

    return (ok);
  }

  /**
   * Add test to end of database.
   **/
  public boolean addTest(EcgRecord newTest)
  {
    boolean ok = false;
    if( loggingEnabled )
    {
      logger.logOemMessage( "Test_Add" );
    }

    if( (testDb != null) && (newTest != null) )
    {
      ok = testDb.addTest( newTest );
    }
    else
    {
      logger.logMemoryError( toString(), 0 );
    }

    return (ok);
  }

  /**
   * using the endTime as the recordNumber, updateReport writes new data to an existing report
   **/
  public boolean updateReport(SampleBuffer sample)
  {
    boolean ok = false;
    if( loggingEnabled )
    {
      logger.logOemMessage( "Rpt_Update" );
    }

    if( (reportDb != null) && (sample != null) )
    {
      // ReportDb replaces the report by deleting the record with the sample's endTime and
      // reinserting it, so this fails when that delete fails.
      ok = reportDb.updateReport( sample );
    }
    else
    {
      logger.logMemoryError( toString(), 0 );
    }

    return (ok);
  }


  /**
   * using the endTime as the recordNumber, updateTest writes new data to an existing test
   **/
  public boolean updateTest(EcgRecord updatedTest)
  {
    boolean ok = false;
    if( loggingEnabled )
    {
      logger.logOemMessage( "Test_Update" );
    }

    if( (testDb != null) && (updatedTest != null) )
    {
      // TestDb packs the deleted state into flags bit 0x80, deletes the record with this endTime
      // and inserts the new data.
      ok = testDb.updateTest( updatedTest );
    }
    else
    {
      logger.logMemoryError( toString(), 0 );
    }

    return (ok);
  }


  /**
   * Deletes test record from test database.
   **/
  public boolean deleteTest(EcgRecord deleteTest)
  {
    boolean ok = false;
    if( loggingEnabled )
    {
      logger.logOemMessage( "Test_Delete" );
    }

    if( (testDb != null) && (deleteTest != null) )
    {
      // After the record is removed, TestDb also deletes the archive file named by the test's
      // description.
      ok = testDb.deleteTest( deleteTest );
    }
    else
    {
      logger.logMemoryError( toString(), 0 );
    }

    return (ok);
  }

  /// Helper Functions ///

  /**
   * Define files on disk that this database contains.
   **/
  void loadConfig()
  {
     if( loggingEnabled )
     {
       logger.logSystemResource( configLoadMsgId );
     }

     // Rebuilds the whole configuration from constants; nothing here is read from storage.
     config = new DbConfig();

     config.dbName = "CS4_QRSDB\0".toCharArray();
     config.filesFolder = "CS4_QRSDB_FILES\0".toCharArray();

     // tableIndex moves on after each table entry, and init seeds folders in this same order.
     int tableIndex = 0;

     config.rootTable = new DbTableEntry();
     config.rootTable.label = "ROOT\0".toCharArray();
     config.rootTable.folder = "ROOT\0".toCharArray();
     config.rootTable.defaultValue = "QRSDB4\0".toCharArray();

     // Must equal the number of entries filled below, since init reads tables[0] to
     // tables[tableCount-1]; the array has room for 15.
     config.tableCount = 6;

     config.tables[tableIndex] = new DbTableEntry();
     config.tables[tableIndex].label = "Test\0".toCharArray();
     config.tables[tableIndex].folder = "Test\0".toCharArray();
     config.tables[tableIndex].defaultValue = "Test\0".toCharArray();
     tableIndex++;

     config.tables[tableIndex] = new DbTableEntry();
     config.tables[tableIndex].label = "Queue\0".toCharArray();
     config.tables[tableIndex].folder = "Queue\0".toCharArray();
     config.tables[tableIndex].defaultValue = "Queue\0".toCharArray();
     tableIndex++;

     config.tables[tableIndex] = new DbTableEntry();
     config.tables[tableIndex].label = "Report\0".toCharArray();
     config.tables[tableIndex].folder = "Report\0".toCharArray();
     config.tables[tableIndex].defaultValue = "Report\0".toCharArray();
     tableIndex++;

     config.tables[tableIndex] = new DbTableEntry();
     config.tables[tableIndex].label = "Physician\0".toCharArray();
     config.tables[tableIndex].folder = "Physician\0".toCharArray();
     config.tables[tableIndex].defaultValue = "Physician\0".toCharArray();
     tableIndex++;
     
     config.tables[tableIndex] = new DbTableEntry();
     config.tables[tableIndex].label = "Clinic\0".toCharArray();
     config.tables[tableIndex].folder = "Clinic\0".toCharArray();
     config.tables[tableIndex].defaultValue = "Clinic\0".toCharArray();
     tableIndex++;

     config.tables[tableIndex] = new DbTableEntry();
     config.tables[tableIndex].label = "Technician\0".toCharArray();
     config.tables[tableIndex].folder = "Technician\0".toCharArray();
     config.tables[tableIndex].defaultValue = "Technician\0".toCharArray();
     tableIndex++;

     // Logging flag (default: off):
     config.loggingEntry = new DbTableEntry();
     config.loggingEntry.label = "Logging\0".toCharArray();
     config.loggingEntry.folder = "Logging\0".toCharArray();
     config.loggingEntry.defaultValue = "0\0".toCharArray();

     // Library name (default: "NA"):
     config.libraryEntry = new DbTableEntry();
     config.libraryEntry.label = "Library\0".toCharArray();
     config.libraryEntry.folder = "Library\0".toCharArray();
     config.libraryEntry.defaultValue = "NA\0".toCharArray();
  }
}
