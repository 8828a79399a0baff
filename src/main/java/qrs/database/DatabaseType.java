/*
 * Names the record tables a RecordDb can serve, plus an invalid value.
 */
package qrs.database;

public enum DatabaseType
{
  TSTREC_DB,
  QUEREC_DB,
  RPTDATA_DB,
  PHYREC_DB,
  CLNREC_DB,
  TCHREC_DB,
  INVALID_DB;
}
