package qrs.database;

import qrs.ecg.ExtendedSettings;
import qrs.report.SampleBuffer;

/**
 * ReportRecordBuffer holds the raw data of one report record:
 * a 4-byte timestamp followed by the report label.
 **/
public class ReportRecordBuffer extends ExtendedSettings
{
  /**
   *  raw report data
   **/
  public byte[] reportBytes = new byte[10000];

  /**
   * Constructor.
   */
  public ReportRecordBuffer()
  {
    // ExtendedSettings Values:
    this.endTime = 0;
    this.extraValue = 0;
    this.pageType = 0;
    this.state = 0;
    this.startTime = 0;

    // Date and time:
    this.settings.date.day = 0;
    this.settings.date.month = 0;
    this.settings.date.year = 0;
    this.settings.time.hour = 0;
    this.settings.time.minute = 0;
    this.settings.time.second = 0;
    this.settings.time.hundredths = 0;
  }  
   
  // Reads a little-endian 32-bit value starting at index.
  private long readLongAt(byte srcArray[], int index)
  {
    assert( srcArray != null );
    // Little-endian, but the top byte is not masked, so its sign carries into the result: bytes 01
    // 00 00 80 give -2147483647.
    int int32 = (srcArray[index + 3] << 8) | (srcArray[index + 2] & 0xFF);
    int32 = (int32 << 8) | (srcArray[index + 1] & 0xFF);
    int32 = (int32 << 8) | (srcArray[index] & 0xFF);
    return( int32 );
  }
  
  /**
   * Fill the sample with the timestamp and label of this record.
   **/
  public boolean readReport(SampleBuffer destinationSample)
  {
    long timestamp = 0;
    int index = 0;
    // The label is always exactly 64 characters from bytes 4 to 67, with no search for a
    // terminator. Bytes above 127 widen to chars from 0xFF80 up.
    char reportName[] = new char[64];

    timestamp = readLongAt( reportBytes, 0 );
    index += 4;

    destinationSample.setTimestamp( timestamp );

    index = 4;
    for( byte letter, rowIndex = 0; rowIndex < reportName.length; rowIndex++ )
    {
      letter = reportBytes[index];
      reportName[rowIndex] = (char)letter;
      index++;
    }
    
    // Set label:
    destinationSample.setLabel( reportName  );

    return(true);
  }

}
