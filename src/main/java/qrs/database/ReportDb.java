/*
 * Stores ECG reports in the report table under table id 7. Adding inserts a fixed-size record
 * under the next free number. Updating deletes the record with the sample's endTime and reinserts
 * the new data under that number. Listing walks the table with readRecord and readNextRecord
 * through one ReportRecordBuffer and turns each record into a new SampleBuffer.
 */
package qrs.database;

import qrs.report.SampleBuffer;
import utility.Logger.CardiologyLogger;

/**
 * ReportDb is used to create, store, and retrieve ECG reports.
 **/
public class ReportDb extends RecordDb
{

  /// Definition Objects & Attributes ///

  private static int reportRecordType = 7;
  /**
   * Payload length passed to every insert; insertLongRecord stores 24 bytes more.
   */
  private static int reportRecordSize = 393296;

  /// Initialization and Configuration ///

  /**
   * Constructor.
   **/
  public ReportDb(RecordDatabaseHelper inputFileManager, CardiologyLogger parentLogger)
  {
    super( inputFileManager, DatabaseType.RPTDATA_DB, reportRecordType, parentLogger );
  }

  /// Public Method ///

  /**
   * List data retrieval.
   **/
  public int listReports(long expectedReportCount, SampleBuffer[] reportArray, long currentReportCount)
  {
    int reportCount = 0;

    try
    {
      ReportRecordBuffer reportInfoRecord = new ReportRecordBuffer();
      boolean ok = this.readRecord(0, reportInfoRecord, null);

      // The count is limited by currentReportCount; with a null reportArray the records are
      // counted but not copied.
      while( ok && (reportCount < currentReportCount) )
      {
        // Copy Parameter List:
        if( reportCount < currentReportCount )
        {
          if( reportArray != null  )
          {
            reportArray[reportCount] = new SampleBuffer();
            reportInfoRecord.readReport(reportArray[reportCount]);
          }
          reportCount++;
        }
        else
        {
          logger.logOemError("QrsReportDb", 0, "too many reports - increase array size or reduce filter");
        }

        ok = this.readNextRecord(0, reportInfoRecord, null);
      }
    }
    catch (Exception exception)
    {
      logger.logMemoryError(toString(), 0);
    }

    return (reportCount);
  }

  /**
   * Adds a new report record.
   **/
  public boolean addReport(SampleBuffer report)
  {
    assert( report != null );

    boolean ok = false;

    try
    {
      ok = this.insertLongRecord( report, ReportDb.reportRecordSize );
    }
    catch (Exception exception)
    {
      logger.logExceptionMessage("QrsReportDb::Add");
    }

    return (ok);
  }

  /**
   * Replaces an existing report record with the updated one.
   **/
  public boolean updateReport(SampleBuffer updatedSample)
  {
    assert( updatedSample != null );

    boolean ok = false;

    try
    {
      // Fails without inserting when no existing record with the sample's endTime can be deleted.
      ok = this.addRecord(updatedSample, ReportDb.reportRecordSize );
    }
    catch (Exception exception)
    {
      logger.logExceptionMessage("QrsReportDb::Add");
    }

    return (ok);
  }
}
