package qrs.database;

import qrs.ecg.ScanSettings;

/**
 * TestRecordBuffer is a scratch record with a large text area, used to
 * look up and delete records.
 **/
public class TestRecordBuffer extends ScanSettings
{

  /**
   *  raw record text
   **/
  public char testText[] = new char[100000];

  /**
   * Constructor.
   */
  public TestRecordBuffer()
  {

    // ScanSettings Values:
    this.pageType = 0;
    // All header fields start at 0. Callers set endTime and startTime before a lookup. RecordDb
    // asserts lengths against the 100000-char text area.
    this.pageSubtype = 0;
    this.state = 0;
    this.startTime = 0;
    this.endTime = 0;

    // Date and time:
    this.settings.date.day = 0;
    this.settings.date.month = 0;
    this.settings.date.year = 0;
    this.settings.time.hour = 0;
    this.settings.time.minute = 0;
    this.settings.time.second = 0;
    this.settings.time.hundredths = 0;

  }
}
