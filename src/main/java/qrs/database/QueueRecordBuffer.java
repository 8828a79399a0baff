package qrs.database;

import qrs.ecg.ExtendedSettings;

/**
 * QueueRecordBuffer is a scratch record with a large text area, used to
 * find the highest record index.
 **/

public class QueueRecordBuffer extends ExtendedSettings
{

  /**
   *  raw record text
   **/
  public char queueText[] = new char[100000];

  /**
   * Constructor.
   */
  public QueueRecordBuffer()
  {
    // ExtendedSettings Values:
    this.endTime = 0;
    // insertLongRecord sets extraValue to the payload length before the lookup. That length must
    // not exceed the 100000-char queueText.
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
}
