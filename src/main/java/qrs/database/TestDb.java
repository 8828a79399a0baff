package qrs.database;

import app.core.CalendarTime;
import app.core.CharString;
import app.core.StorageFile;
import qrs.report.EcgRecord;
import utility.Logger.CardiologyLogger;

/**
 * TestDb is used to create, store, and retrieve ECG tests.
 **/
public class TestDb extends RecordDb
{

  /// Initialization and Configuration ///

  /**
   * Constructor.
   **/
  public TestDb(RecordDatabaseHelper inputFileManager, CardiologyLogger parentLogger)
  {
    // Table id 3 is stamped into each test's subtype on insert.
    super( inputFileManager, DatabaseType.TSTREC_DB, 3, parentLogger );
  }

  /// Public Method ///

  /**
   * Lists tests whose start date lies within the given range
   * (all tests when either date is null).
   **/
  public long listTests(CalendarTime startDate, CalendarTime endDate, EcgRecord[] testArray, int expectedTestCount, boolean includeDeleted)
  {
    // Walks tests in stored order and counts at most expectedTestCount. A deleted test is counted
    // only when includeDeleted is true.
    int testCount = 0;
    CalendarTime testStamp;

    try
    {
      testStamp = new CalendarTime();
      EcgRecord testInfoRecord = new EcgRecord();
      testInfoRecord.startTime = 0;
      testInfoRecord.endTime = 0;
      boolean ok = fetchRecord( DatabaseType.TSTREC_DB, 0, testInfoRecord );

      // Walk the test records:
      while( ok && (testCount < expectedTestCount) )
      {
        // Read Returned Buffer:
        if( ((testInfoRecord.flags & 0x80L) == 128L) )
        {
          // Bit 0x80 of flags holds the deleted state saved by updateTest. It is moved into the
          // state and then cleared.
          testInfoRecord.setState( 1 );
        }
        else
        {
          testInfoRecord.setState( 0 );
        }
        testInfoRecord.flags &= ~0x80L;            // Clear the state bit.

        // Check if Date Matches:
        testStamp.copyFrom( testInfoRecord.getStartStamp() );
        // A null startDate or endDate turns off date filtering. Otherwise both day differences
        // must pass.
        if( (startDate == null) || (endDate == null) ||
            ((testStamp.daysBetween( startDate.getNow() ) >= 0) &&
             (testStamp.daysBetween( endDate.getNow() ) <= 0)) )
        {
          // Copy Parameter List:
          if( testCount < expectedTestCount )
          {
            if( includeDeleted || !testInfoRecord.isDeleted() )
            {
              if( testArray != null  )
              {
                testArray[testCount] = new EcgRecord();
                testArray[testCount].copyFrom( testInfoRecord );
                // After a copy, the next fetch uses a buffer with endTime 0. A skipped record's
                // buffer keeps its own endTime.
                testInfoRecord = new EcgRecord();
                testInfoRecord.startTime = 0;
                testInfoRecord.endTime = 0;
              }
              testCount++;
            }
          }
          else
          {
            logger.logOemError("TestDb", 5, "too many tests - increase array size or reduce filter");
          }
        }

        ok = fetchNextTest( DatabaseType.TSTREC_DB, 0, testInfoRecord );
      }
    }
    catch (Exception exception)
    {
      logger.logMemoryError( toString(), 0 );
    }

    return (testCount);
  }

  /**
   * Adds a test record and logs the event.
   **/
  public boolean addTest(EcgRecord addedTest)
  {
    boolean ok;
    char writeString[] = new char[256];

    assert( this.logger != null );
    assert( addedTest != null );

    // Store the test record:
    ok = this.insertTestRecord( addedTest, 33352L );
    if( ok )
    {
      // insertTestRecord has assigned a positive record number by this point.
      assert( addedTest.endTime > 0 );

      // Log event:
      try
      {
        CharString writeMessage = new CharString();
        writeMessage.setString( "PBIDB: Add patient [ID=" );
        writeMessage.setFrom( addedTest.getPatientId() );
        writeMessage.setString( "] [Name=" );
        writeMessage.appendChars( addedTest.copyPatientName( writeString, writeString.length ) );
        writeMessage.setString( "] (file=" );
        writeMessage.appendChars( addedTest.getDescription() );
        writeMessage.setString( ")" );
        logger.logSystemMessage(writeMessage.toCharArray2());
      }
      catch (Exception exception)
      {
        logger.logExceptionMessage( "TestDb::Add" );
      }
    }
    else
    {
      logger.logResourceString( 25 );
    }

    return( ok );
  }

  /**
   * using the endTime as the recordNumber, updateTest writes new data to an existing test
   **/
  public boolean updateTest(EcgRecord updatedTest)
  {
    boolean ok = false;
    char writeString[] = new char[256];

    assert( this.logger != null );
    assert( updatedTest != null );

    // Record number 0 means the test was never stored, so there is nothing to replace.
    if( updatedTest.getEndTime() > 0 )
    {
      // Keep the deleted state in the stored flags:
      if( updatedTest.isDeleted() )
      {
        // The deleted state is packed into bit 0x80 before saving. A kept test leaves the bit
        // as it already is.
        updatedTest.flags |= 0x80L;
      }

      // Remove old file entry and add updated test:
      if( deleteRecord( updatedTest.getEndTime() ) && this.insertTestRecord( updatedTest, 33352L ) )
      {
        // Log event:
        try
        {
          CharString writeMessage = new CharString();
          writeMessage.setString( "PBIDB: Update patient [ID=" );
          writeMessage.setFrom( updatedTest.getPatientId() );
          writeMessage.setString( "] [Name=" );
          writeMessage.appendChars( updatedTest.copyPatientName( writeString, writeString.length ) );
          writeMessage.setString( "] (file=" );
          writeMessage.appendChars( updatedTest.getDescription() );
          writeMessage.setString( ")" );
          logger.logSystemMessage(writeMessage.toCharArray2());
        }
        catch (Exception exception)
        {
          logger.logExceptionMessage( "TestDb::Update" );
        }
        ok = true;
      }
      else
      {
        logger.logOemError("TestDb", 0, "TEST FILE UPDATE");
      }
    }
    else
    {
      logger.logOemMessage( "INVALID TEST INDEX" );
    }

    return( ok );
  }


  /**
   * Deletes a test record and its archive file.
   */
  public boolean deleteTest(EcgRecord removedTest)
  {
    boolean ok;
    char writeString[] = new char[256];

    assert( removedTest != null );

    // Remove test entry:
    ok = this.deleteRecord( removedTest.getEndTime() );
    if( ok )
    {
      // Log event:
      try
      {
        CharString writeMessage = new CharString();
        writeMessage.setString( "PBIDB: Delete patient [ID=" );
        writeMessage.setFrom( removedTest.getPatientId() );
        writeMessage.setString( "] [Name=" );
        writeMessage.appendChars( removedTest.copyPatientName( writeString, writeString.length ) );
        writeMessage.setString( "] (file=" );
        writeMessage.appendChars( removedTest.getDescription() );
        writeMessage.setString( ")" );
        logger.logSystemMessage(writeMessage.toCharArray2());
      }
      catch (Exception exception)
      {
        logger.logExceptionMessage( "TestDb::Delete" );
      }


      // Remove non-database file entry:
      try
      {
        StorageFile patientFile = new StorageFile();

        // The test's description is used as its archive file name.
        if( patientFile.setFileName( removedTest.getDescription() ) )
        {
          // Delete the file if it exists:
          if( patientFile.deleteFile( 0 ) )
          {
            // Log event:
            try
            {
              CharString writeMessage = new CharString();
              writeMessage.setString( "PBIDB: Delete patient archive (file=" );
              writeMessage.appendChars( removedTest.getDescription() );
              writeMessage.setString( ")" );
              logger.logSystemMessage(writeMessage.toCharArray2());
            }
            catch (Exception exception)
            {
              logger.logExceptionMessage( "TestDb::Delete" );
            }
          }
        }
        else
        {
          logger.logOemError( "TestDb", 1, "TEST FILE DELETE" );
        }
      }
      catch (Exception exception)
      {
        logger.logMemoryError( toString(), 0 );
      }
    }
    else
    {
      logger.logOemError( "TestDb", 2, "TEST DELETE" );
    }

    return( ok );
  }
}
