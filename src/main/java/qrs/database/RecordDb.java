/*
 * Holds the record operations shared by the table classes, each going through one
 * RecordDatabaseHelper for the table type fixed at construction. Every inserted record gets the
 * table id in pageSubtype and recordPosition in startTime, and its endTime serves as its record
 * number. The insert methods choose the next number by looking up the highest stored endTime and
 * adding one. Reads accept only records whose pageSubtype is at least the table id, and addRecord
 * replaces a record by deleting it and then inserting the new data. Helper errors are logged
 * unless the helper reports that no record was found.
 */
package qrs.database;

import app.core.CalendarTime;
import qrs.ecg.ExtendedSettings;
import qrs.ecg.ScanSettings;
import qrs.ecg.DateTime;
import qrs.report.EcgRecord;
import utility.Logger.CardiologyLogger;

public class RecordDb 
{
  public RecordDb(RecordDatabaseHelper inputFileManager, DatabaseType type, int tableId, CardiologyLogger parentLogger)
  {
    assert( inputFileManager != null );
    assert( parentLogger != null );
    dbFile = inputFileManager;
    this.type = type;
    this.fileId = tableId;
    this.logger = parentLogger;

    this.recordPosition = 0;

    setType( type );
  }

  /**
   * Fills the header with the current date and time. hundredths gets milliseconds / 10, e.g. 730 ms
   * stores 73, at most 99, which fits a byte.
   */
  public void readHeader(DateTime header)
  {
    assert( header != null );

    try
    {
      CalendarTime now = new CalendarTime();
      header.date.month = (byte)now.getMonth();
      header.date.day = (byte)now.getDay();
      header.date.year = (short)now.getYear();
      header.time.minute = (byte)now.getMinute();
      header.time.hour = (byte)now.getHour();

      header.time.hundredths = (byte)(now.getMillis() / 10);
      header.time.second = (byte)now.getSecond();
    }
    catch (Exception exception)
    {
      logger.logMemoryError(toString(), 0);
    }
  }

  void setType(DatabaseType newType)
  {
    // Nothing to set up by default.
  }

  public boolean readRecord(int groupId, ExtendedSettings nameBufferReference, byte resultRecordBuffer[][])
  {
    boolean ok = false;
    int error;
    boolean[] noRecord = new boolean[2];

    assert( dbFile != null );
    assert( nameBufferReference != null );

    // Clears the caller's slot first, so it stays null if the helper fills nothing.
    if( resultRecordBuffer != null )
    {
      resultRecordBuffer[0] = null;
    }

    // Read the first record:
    error = dbFile.openCursor(type, groupId, nameBufferReference, resultRecordBuffer, noRecord);
    // Success also needs isValidId to accept the record's pageSubtype.
    if( error == 0 )
    {
      ok = isValidId( nameBufferReference.pageSubtype );
    }
    else if( !noRecord[0] )
    {
      // An empty result is neither an error nor logged; any other failure code is logged.
      dbFile.logError( error );
    }

    return ok;
  }

  public boolean deleteRecord(long expectedRecordId)
  {
    boolean ok;
    assert( dbFile != null );

    try
    {
      int error;
      // A test record is looked up through an EcgRecord, and the helper's test id must be set
      // before deletion; the other tables use a large scratch buffer.
      if( type == DatabaseType.TSTREC_DB )
      {
        EcgRecord testInfoRecord = new EcgRecord();
        // The lookup key is the record number in endTime together with recordPosition in
        // startTime.
        testInfoRecord.endTime = expectedRecordId;
        testInfoRecord.startTime = recordPosition;

        error = dbFile.readRecord( type, 0, testInfoRecord, null );
        if( error == 0 )
        {
          // Passes the endTime the helper read back, so deleteTest acts on the record just found.
          dbFile.setTestId( testInfoRecord.endTime );
          error = dbFile.deleteTest(type);
        }

        if( error != 0 )
        {
          dbFile.logError( error );
        }
        ok = (error == 0);
      }
      else
      {
        TestRecordBuffer testRecord = new TestRecordBuffer();
        assert( 100000L <= testRecord.testText.length );

        testRecord.endTime = expectedRecordId;
        testRecord.startTime = recordPosition;

        error = dbFile.readRecord( type, 0, testRecord, null );
        if( error == 0 )
        {
          error = dbFile.deleteTest(type);
        }

        if( error != 0 )
        {
          dbFile.logError( error );
        }
        ok = (error == 0);
      }

    }
    catch (Exception exception)
    {
      logger.logMemoryError(toString(), 0);
      ok = false;
    }
    return ok;

  }

  public boolean insertTestRecord(ScanSettings inputRecord, long bufferLength)
  {
    boolean ok = false;
    boolean[] noRecord = new boolean[2];
    int error;

    assert( dbFile != null );

    assert( inputRecord != null );
    assert( bufferLength > 0 );

    // Stamp the record header:
    inputRecord.pageType = 0;
    inputRecord.state = 0;
    // The table id goes into pageSubtype, which isValidId later checks on reads.
    inputRecord.pageSubtype = (char)fileId;
    inputRecord.startTime = recordPosition;

    // Set current date and time if none is set:
    if( inputRecord.settings.date.year == 0 )
    {
      // The date and time are filled only when year is 0, so a record that already has a date
      // keeps it.
      readHeader( inputRecord.settings );
    }

    if( inputRecord.endTime == 0 )
    {
      try
      {
        TestRecordBuffer testRecord = new TestRecordBuffer();
        assert( bufferLength <= testRecord.testText.length );

        // Find highest numbered entry in this Database:
        testRecord.endTime = 2147483647L;
        testRecord.startTime = recordPosition;

        // With endTime set to 2147483647, the endTime the helper returns is taken as the highest
        // number and the new one is that plus one. For example, highest 41 gives 42, an empty
        // table gives 1, and any other error leaves 0.
        error = dbFile.loadRecord( type, 0, testRecord, null, noRecord );
        if( error == 0 )
        {
          inputRecord.endTime = testRecord.endTime + 1;
        }
        else if( noRecord[0] )
        {
          inputRecord.endTime = 1;
        }
        else
        {
          inputRecord.endTime = 0;
        }
      }
      catch (Exception exception)
      {
        logger.logMemoryError (toString (), 0);
      }
    }

    // A number of 0 means none could be chosen, so nothing is stored and Bad Index is logged.
    if( inputRecord.endTime > 0 )
    {
      //Add Input Record to the Database:
      error = dbFile.storeRecord( type, inputRecord, bufferLength );
      if (error == 0)
      {
        ok = true;
      }
      else
      {
        dbFile.logError( error );
       }
    }
    else
    {
      logger.logOemError("QRSDatabase", 0, "Bad Index");
    }

    return (ok);
  }

  public boolean insertLongRecord(ExtendedSettings inputRecord, long bufferLength)
  {
    boolean ok = false;
    boolean[] noRecord = new boolean[2];
    int error;

    assert( dbFile != null );

    assert( inputRecord != null );
    assert( bufferLength > 0 );

    // extraValue records the payload length passed in.
    inputRecord.extraValue = bufferLength;
    inputRecord.pageType = 0;
    inputRecord.state = 0;
    inputRecord.pageSubtype = (char)fileId;
    inputRecord.startTime = recordPosition;

    // Set Current Date and time:
    this.readHeader( inputRecord.settings );

    // Unlike insertTestRecord, this method always overwrites the date and time. A non-zero endTime
    // keeps its number, which is how addRecord reinserts a record under its old number.
    if( inputRecord.endTime == 0 )
    {
      // Find the Last Index:
      try
      {
        QueueRecordBuffer longRecord = new QueueRecordBuffer();
        assert( bufferLength <= longRecord.queueText.length );

        longRecord.extraValue = bufferLength;

        longRecord.startTime = recordPosition;

        // Find highest numbered entry in this Database:
        longRecord.endTime = 2147483647L;
        // On a helper error other than an empty table, inputRecord.endTime stays 0, so the store
        // below is skipped.
        error = dbFile.loadRecord( type, 0, longRecord, null, noRecord);
        if( error == 0 )
        {
          inputRecord.endTime = longRecord.endTime + 1;
        }
        else if( noRecord[0] )
        {
          inputRecord.endTime = 1;
        }
        else
        {
          longRecord.endTime = 0;
        }
      }
      catch (Exception exception)
      {
        logger.logMemoryError (toString (), 0);
      }
    }

    // The stored length is 24 plus the payload; for ReportDb's 393296 that is 393320.
    if( inputRecord.endTime > 0 )
    {
      //Add Input Record to the Database:
      error = dbFile.storeRecord( type, inputRecord, 24 + bufferLength );
      if (error == 0)
      {
        ok = true;
      }
      else
      {
        dbFile.logError( error );
      }
    }
    else
    {
      logger.logOemError("QRSDatabase", 1, "Bad Index");
    }

    return (ok);
  }

  /**
   * Get the first entry and its content.
   */
  public boolean fetchRecord(DatabaseType type, int groupId, ScanSettings resultBufferReference)
  {
    boolean ok = false;
    boolean[] noRecord = new boolean[2];

    // The type parameter hides the field, so the caller chooses which table is read.
    assert( dbFile != null );
    assert( resultBufferReference != null );

    // Get the first entry:
    int error = dbFile.fetchFirst(type, groupId, resultBufferReference, null, noRecord);
    // Error codes are logged except when the helper flags an empty result; in both cases success
    // means error 0.
    if( (error == 0) || !noRecord[0] )
    {
      ok = (error == 0);
      if( !ok )
      {
        dbFile.logError( error );
      }
    }

    return (error == 0);
  }

  /**
   * Get the next entry after the current item and its content.
   */
  public boolean readNextRecord(int groupId, ExtendedSettings referenceBuffer, byte resultBuffer[][])
  {
    boolean ok;
    boolean[] noRecord = new boolean[2];
    assert( dbFile != null );
    assert( referenceBuffer != null );

    // Uses the field type, unlike fetchRecord and fetchNextTest, which take the table as a
    // parameter.
    int error = dbFile.fetchNext(type, groupId, referenceBuffer, resultBuffer, noRecord);
    if( error == 0 )
    {
      ok = isValidId( referenceBuffer.pageSubtype );
    }
    else
    {
      if( !noRecord[0] )
      {
        dbFile.logError( error );
      }
      ok = false;
    }

    return (ok);
  }

  public boolean isValidId(long checkRecordId)
  {
    // Example: with fileId 7, a pageSubtype of 7 or 9 passes and 3 fails.
    return (checkRecordId >= fileId);
  }

  public boolean addRecord(ExtendedSettings newRecord, long textLength)
  {
    boolean ok;
    // When the delete fails, nothing is inserted; otherwise the insert keeps the same non-zero
    // endTime, so the record keeps its number.
    ok = deleteRecord( newRecord.endTime );
    if( ok )
    {
      ok = insertLongRecord( newRecord, textLength );
    }

    return (ok);
  }

  public boolean fetchNextTest(DatabaseType type, int groupId, ScanSettings resultBufferReference)
  {
    boolean ok;
    boolean[] noRecord = new boolean[2];

    assert( dbFile != null );
    assert( resultBufferReference != null );

    int error = dbFile.fetchNextTest(type, groupId, resultBufferReference, null, noRecord);
    // An empty result ends the walk quietly; other errors are logged before false is returned.
    if( (error == 0) || !noRecord[0] )
    {
      ok = (error == 0);
      if( !ok )
      {
        dbFile.logError( error );
      }
    }
    else
    {
      ok = false;
    }
    return (ok);
  }

/// Class Members ///

  private DatabaseType type;

  /**
   * Table id from the constructor, written into pageSubtype of each inserted record.
   */
  private long fileId;

  public RecordDatabaseHelper dbFile = null;

  /**
   * Set to 0 in the constructor and not changed in this class; copied into startTime of every
   * lookup and insert.
   */
  private long recordPosition;

  public CardiologyLogger logger = null;
}
