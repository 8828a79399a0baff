package qrs.database;

import app.core.CharString;
import app.core.PlatformAdapter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import qrs.ecg.DateTime;
import qrs.ecg.ExtendedSettings;
import qrs.ecg.ProcessType;
import qrs.ecg.ScanSettings;
import qrs.report.EcgRecord;
import qrs.report.SampleBuffer;

import utility.Logger.CardiologyLogger;

public class RecordDatabaseHelper extends SQLiteOpenHelper
{
    private final static int CURRENT_VERSION = 5;

    // Test table
    private final static String TEST_TABLE_NAME = "Test";
    private final static String KEY_FIELD = "ID";
    private final static String TEST_ID_FIELD  = "TID";
    private final static String DATE_FIELD  = "TDATE";
    private final static String PATIENT_ID_FIELD  = "PID";
    private final static String PATIENT_NAME_FIELD  = "PNAME";
    private final static String FILE_NAME_FIELD  = "FNAME";
    private final static String PROC_FIELD  = "PROC";
    private final static String FLAGS_FIELD  = "FLAG";
    private final static String MOD_FIELD = "MDATE";
    private final static String RECORD_STAT_FIELD = "RECSTAT";

    // Report table name
    private final static String REPORT_TABLE_NAME = "Report";

    private final static String RID_FIELD = "RID";       // ID of report
    private final static String SIZE_FIELD = "RSIZE";    // size of report
    private final static String NAME_FIELD = "RNAME";    // name of report
    private final static String TYPE_FIELD = "RTYPE";    // type of report
    private final static String USE_FIELD = "RUSE";      // Use count
    private final static String DATA_FIELD = "RDATA";    // array of data for report

    public PlatformAdapter platform;
    CardiologyLogger logger;

    /// Life Cycle
    RecordDatabaseHelper(PlatformAdapter platform, char[] pathName,
                         char[] keyName, CardiologyLogger logger)
    {
        super(platform.context, "QRSDB", null,
                CURRENT_VERSION);
        this.platform = platform;
        this.logger = logger;
        database = null;
    }

    private int insertReport (SampleBuffer report)
    {
        int err = 0;  // Assume success

        try {
            database = getWritableDatabase();   // Add Info
            if (database == null) {
                err = -2;
            } else {
                ContentValues values = new ContentValues();
                values.put (RID_FIELD, report.getTimestamp());
                values.put (SIZE_FIELD, report.extraValue);
                values.put (NAME_FIELD, fromCharArray(report.getLabel()));
                values.put (TYPE_FIELD, report.getOffset());
                values.put (USE_FIELD, report.length);

                values.put (DATA_FIELD, report.samples);
                database.insert(REPORT_TABLE_NAME, null, values);
                database.close();
            }
        }
        catch (Exception e)  {
            if(e.getMessage() != null)
                logger.logExceptionMessage(e.getMessage());
            logger.logExceptionMessage("Report record not added");
            err = -6;
        }

        return (err);
    }

    private int insertTest (EcgRecord record)
    {
        ContentValues values;
        String dateStr;
        int err = 0;  // Assume success
        char recordDesc[] = new char[256];

        try {
            database = getWritableDatabase();   // Add Info
            if (database == null) {
                err = -2;
            } else {
                values = new ContentValues();
                values.put(TEST_ID_FIELD, record.getEndTime());

                dateStr =   (int) record.getStartStamp().date.month + "." // month
                        + (int) record.getStartStamp().date.day + "." // DoM
                        + (int) record.getStartStamp().date.year + "." // year

                        + (int) record.getStartStamp().time.hour + "." // hour
                        + (int) record.getStartStamp().time.minute + "." // minute
                        + (int) record.getStartStamp().time.second + "." // second
                        + (int) record.getStartStamp().time.hundredths;      //  100ths

                values.put(DATE_FIELD, dateStr);
                values.put (PATIENT_ID_FIELD, fromCharArray(record.getPatientId()));
                values.put (PATIENT_NAME_FIELD,
                        fromCharArray(record.copyPatientName(recordDesc, recordDesc.length)));
                values.put (FILE_NAME_FIELD,
                        fromCharArray(record.getDescription()));

                if (record.getProcType() == ProcessType.QRSPROC_STRESS)
                    values.put (PROC_FIELD, 0);
                else if (record.getProcType() == ProcessType.QRSPROC_RESTING)
                    values.put (PROC_FIELD, 2);
                else if (record.getProcType() == ProcessType.QRSPROC_HOLTER)
                    values.put (PROC_FIELD, 4);
                else if (record.getProcType() == ProcessType.QRSPROC_ABPM)
                    values.put (PROC_FIELD, 5);
                else
                    values.put (PROC_FIELD, 2); // Resting

                values.put(FLAGS_FIELD, record.getFlags());

                dateStr =   (int) record.getTimestamp().date.month + "." // month
                        + (int) record.getTimestamp().date.day + "." // DoM
                        + (int) record.getTimestamp().date.year + "." // year

                        + (int) record.getTimestamp().time.hour + "." // hour
                        + (int) record.getTimestamp().time.minute + "." // minute
                        + (int) record.getTimestamp().time.second + "." // second
                        + (int) record.getTimestamp().time.hundredths;      //  100ths

                values.put(MOD_FIELD, dateStr);

                if (record.containsData())
                    values.put(RECORD_STAT_FIELD, 1);
                else
                    values.put(RECORD_STAT_FIELD, 0);

                database.insert(TEST_TABLE_NAME, null, values);
                database.close();
            }
        } catch (Exception e)  {
            if(e.getMessage() != null)
                logger.logExceptionMessage(e.getMessage());
            logger.logExceptionMessage("Test record not added");
            err = -6;
        }

        return (err);
    }

    private void createTestTable (SQLiteDatabase database)
    {
        logger.logSystemMessage("Creating Test Table");
        try {
            database.execSQL("CREATE TABLE "
                    + TEST_TABLE_NAME + " ("
                    + KEY_FIELD + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + TEST_ID_FIELD + " INTEGER, "
                    + DATE_FIELD + " TEXT, "
                    + PATIENT_ID_FIELD + " TEXT, "
                    + PATIENT_NAME_FIELD + " TEXT, "
                    + FILE_NAME_FIELD + " TEXT, "
                    + PROC_FIELD + " INTEGER, "
                    + FLAGS_FIELD + " INTEGER, "
                    + MOD_FIELD + " TEXT, "
                    + RECORD_STAT_FIELD + " INTEGER)" );
            logger.logSystemMessage("Test Table Created");
        } catch (Exception e) {
            if(e.getMessage() != null)
                logger.logExceptionMessage(e.getMessage());
            logger.logSystemError("Test Table not Created");
        }
    }

    private void createReportTable (SQLiteDatabase database)
    {
        logger.logSystemMessage("Creating Report Table");
        try {
            database.execSQL(
                    "CREATE TABLE "
                    + REPORT_TABLE_NAME + " ("
                    + KEY_FIELD + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + RID_FIELD + " INTEGER, "
                    + SIZE_FIELD + " INTEGER, "
                    + NAME_FIELD + " TEXT, "
                    + TYPE_FIELD + " INTEGER, "
                    + USE_FIELD + " INTEGER, "
                    + DATA_FIELD + " BLOB)");
            logger.logSystemMessage("Report Table Created");
        } catch (Exception e) {
            if(e.getMessage() != null)
                logger.logExceptionMessage(e.getMessage());
            logger.logSystemError("Report Table not Created");
        }
    }

    int deleteTest (DatabaseType type)
    {
        int ErrCode  = 0;

        database = getWritableDatabase();
        if (database == null) {
            ErrCode = -2;
        } else {
            int cnt = database.delete(TEST_TABLE_NAME,
                    TEST_ID_FIELD+ "=?", new String [] {String.valueOf(testId)});
            database.close();
            database = null;
            if (cnt != 1)
                ErrCode = -5;
        }
        return(ErrCode);
    }

    public int readRecord(DatabaseType type, int oldNew,
                          ScanSettings settings, byte[][] buffer)
    {
        int ErrCode;
        long lastKey;
        boolean [] last = new boolean[2];

        lastKey = settings.endTime;
        ErrCode = fetchFirst (type, oldNew, settings, buffer, last);
        if ((ErrCode == 0) &&
                (settings.endTime != lastKey)) {
            ErrCode = 101;
        }
        return(ErrCode);
    }

    public int loadRecord(DatabaseType type, int oldnew,
                          ScanSettings settings, byte[][] buffer, boolean[] last)
    {
        int ErrCode;

        ErrCode = fetchFirst (type, oldnew, settings, buffer, last);
        return(ErrCode);
    }

    public int openCursor (DatabaseType type, int oldnew,
                           ExtendedSettings settings, byte [][] buffer, boolean[] last)
    {
        int ErrCode = 0;

        if (last != null)
            last[0] = false;

        if (settings == null) {
            ErrCode = -1;
        } else {
            database = getWritableDatabase();
            if (database == null) {
                ErrCode = -2;
            } else {
                if (type == DatabaseType.TSTREC_DB) {
                    cursor = database.rawQuery(  "Select * from " + TEST_TABLE_NAME
                            + " where " + TEST_ID_FIELD + " > 999 ", null);
                } else if (type == DatabaseType.RPTDATA_DB) {
                    cursor = database.rawQuery(  "Select * from " + REPORT_TABLE_NAME
                            + " ORDER BY " + RID_FIELD ,  null);
                } else cursor = null;

                if (cursor == null) {
                    database.close();
                    ErrCode = -3;
                } else {
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        database.close();
                        if (last != null) last[0] = true;
                        ErrCode = -4;
                    } else {
                        if (type == DatabaseType.TSTREC_DB) {
                        } else if (type == DatabaseType.RPTDATA_DB) {
                            fillRecord(settings, buffer);
                        }
                    }
                }
            }
        }
        return(ErrCode);
    }

    public int storeRecord (DatabaseType type, ScanSettings settings, long key)
    {
        int ErrCode = 0;

        if (type == DatabaseType.TSTREC_DB) {
            ErrCode = insertTest((EcgRecord) settings);
        } else if (type == DatabaseType.RPTDATA_DB) {
            ErrCode = insertReport((SampleBuffer) settings);
        } else {
            ErrCode = -1;
        }
        return(ErrCode);
    }

    public int putLittleEndianLong (byte [] field, int pos, long value)
    {
        assert (field != null);

        field[pos++] = (byte) (value % 256);
        long temp = value / 256;
        field[pos++] = (byte) (temp % 256);
        temp /= 256;
        field[pos++] = (byte) (temp % 256);
        field[pos++] = (byte) ((temp/256) % 256);
        return(pos);
    }

    String fromCharArray (char [] source)
    {
        String str = new String(source);
        int index = str.indexOf(0);
        if (index >= 0)
            return (str.substring(0, index));
        return (str);
    }



    public void logError (int err)
    {
        if (err == -4) {
            logger.logSystemError("Record not found");
        } else {
            logger.logSystemError("Database Error " + err);
        }
        return;
    }

    void setTestId (long key)
    {
        testId = key;
    }

    void fillRecord (ExtendedSettings settings, byte [][] buffer)
    {
        ReportRecordBuffer rep = (ReportRecordBuffer) settings;
        long value;
        String recordName;
        int pos = 0, index;

        value = cursor.getLong(1);

        settings.setEndTime(value);
        pos = putLittleEndianLong(rep.reportBytes, pos, value);
        settings.pageSubtype = '\u0007';
        settings.extraValue = cursor.getLong(2);

        recordName = cursor.getString(3);
        for (index = 0; (index < 64) && (index < recordName.length()); index++)
            rep.reportBytes[pos++] = (byte) recordName.charAt(index);
        while (index++ < 64)
            rep.reportBytes[pos++] = 0;   // Zero out remaining bytes of string

        value = cursor.getLong(4);
        pos = putLittleEndianLong (rep.reportBytes, pos, value);
        value = cursor.getLong(5);
        pos = putLittleEndianLong (rep.reportBytes, pos, value);

        if (buffer != null)
            buffer[0] = cursor.getBlob(6);

        return;
    }

    /// Members
    SQLiteDatabase database;
    Cursor cursor;
    long testId;

    /// Utility
    // Create an empty, zero-terminated name buffer
    char[] createNameBuffer()
    {
        char[] buf = new char[2];

        buf[0] = 0;

        return (buf);
    }

    /// Overrides
    @Override
    public void onCreate(SQLiteDatabase database)
    {
        createTestTable(database);
        createReportTable(database);
    }

    public int fetchFirst (DatabaseType type, int oldNew,
                           ScanSettings settings, byte [][] buffer, boolean[] last)
    {
        int ErrCode ;
        DateTime date;
        String recordText;

        ErrCode = 0;

        if (last != null) last[0] = false;

        if (settings == null) {
            ErrCode = -1;
        } else {
            EcgRecord record = (EcgRecord) settings;
            char [] tempArray;
            int index;

            // Open the database and query the records
            database = getWritableDatabase();
            if (database == null) {
                ErrCode = -2;
            } else {
                if (type == DatabaseType.TSTREC_DB) {
                    cursor = database.rawQuery(  "Select * from "
                            + TEST_TABLE_NAME + " where " + TEST_ID_FIELD + " >= " +  settings.endTime + " ORDER BY " + TEST_ID_FIELD,
                            null );
                } else {
                    cursor = database.rawQuery(  "Select * from "
                            + TEST_TABLE_NAME + " ORDER BY " + RID_FIELD,
                            null );
                }

                if (cursor == null) {
                    database.close();
                    ErrCode = -3;
                } else {
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        database.close();
                        if (last != null) last[0] = true;
                        ErrCode = -4;
                    } else {
                        // Translate string
                        date = new DateTime();
                        record.setStartTime(0L);
                        record.setEndTime(cursor.getLong(1));

                        recordText = cursor.getString(2);
                        if (recordText != null) {
                            index = 0;
                            date.date.month = 0;
                            while (recordText.charAt(index) != '.')
                                date.date.month = (byte) (date.date.month*10 + recordText.charAt(index++) - '0');
                            date.date.day = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.date.day = (byte) (date.date.day*10 + recordText.charAt(index++) - '0');
                            date.date.year = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.date.year = (short) (date.date.year*10 + recordText.charAt(index++) - '0');
                            date.time.hour = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.time.hour = (byte) (date.time.hour*10 + recordText.charAt(index++) - '0');
                            date.time.minute = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.time.minute = (byte) (date.time.minute*10 + recordText.charAt(index++) - '0');
                            date.time.second = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.time.second = (byte) (date.time.second*10 + recordText.charAt(index++) - '0');
                            date.time.hundredths = 0;
                            index++;
                            while (index < recordText.length())
                                date.time.hundredths = (byte) (date.time.hundredths*10 + recordText.charAt(index++) - '0');

                            record.setStartStamp(date);

                        }

                        CharString string = new CharString();
                        string.setString(cursor.getString(3));
                        record.setPatientId(string);
                        string = new CharString();
                        string.setString(cursor.getString(4));
                        record.setPatientName(string);

                        recordText = cursor.getString(5) + '\0';
                        tempArray = recordText.toCharArray();
                        record.setDescription(tempArray);

                        record.setProcType(cursor.getInt(6));
                        string = new CharString();
                        string.setString(cursor.getString(7));
                        record.setFlagsFromText(string);

                        recordText = cursor.getString(8);
                        if (recordText != null) {
                            index = 0;
                            date.date.month = 0;
                            while (recordText.charAt(index) != '.')
                                date.date.month = (byte) (date.date.month*10 + recordText.charAt(index++) - '0');
                            date.date.day = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.date.day = (byte) (date.date.day*10 + recordText.charAt(index++) - '0');
                            date.date.year = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.date.year = (short) (date.date.year*10 + recordText.charAt(index++) - '0');
                            date.time.hour = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.time.hour = (byte) (date.time.hour*10 + recordText.charAt(index++) - '0');
                            date.time.minute = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.time.minute = (byte) (date.time.minute*10 + recordText.charAt(index++) - '0');
                            date.time.second = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.time.second = (byte) (date.time.second*10 + recordText.charAt(index++) - '0');
                            date.time.hundredths = 0;
                            index++;
                            while (index < recordText.length())
                                date.time.hundredths = (byte) (date.time.hundredths*10 + recordText.charAt(index++) - '0');
                            record.setTimestamp(date);
                        }

                        if (cursor.getInt(9) == 1)
                            record.setState(1);
                        else record.setState(0);
                    }
                }
            }
        }
        return(ErrCode);
    }

    int fetchNext (DatabaseType type, int oldNew,
                   ExtendedSettings settings, byte [][] buffer, boolean [] last)
    {
        int ErrCode = 0;

        if (last != null) last[0] = false;

        if (settings == null) {
            ErrCode = -1;
        } else {
            if (database == null) {
                ErrCode = -2;
            } else {
                if (cursor == null) {
                    database.close();
                    ErrCode = -3;
                } else {
                    if (!cursor.moveToNext()) {
                        cursor.close();
                        database.close();
                        if (last != null) last[0] = true;
                        ErrCode = -4;
                    } else {
                        if (type == DatabaseType.TSTREC_DB) {
                        } else if (type == DatabaseType.RPTDATA_DB) {
                            fillRecord(settings, buffer);
                        }
                    }
                }
            }
        }
        return(ErrCode);
    }

    void clearState ()
    {
        return;
    }
    int fetchNextTest (DatabaseType type, int oldNew,
                       ScanSettings settings, byte [][] buffer, boolean [] last)
    {
        int ErrCode = 0;
        int index;
        DateTime date;
        String recordText;

        if (last != null) last[0] = false;

        if (settings == null) {
            ErrCode = -1;
        } else {
            if (database == null) {
                ErrCode = -2;
            } else {
                EcgRecord record = (EcgRecord) settings;
                if (cursor == null) {
                    database.close();
                    ErrCode = -3;
                } else {
                    if (!cursor.moveToNext()) {
                        cursor.close();
                        database.close();
                        if (last != null) last[0] = true;
                        ErrCode = -4;
                    } else {
                        char [] tempArray;

                        date = new DateTime();
                        record.setStartTime(0L);
                        record.setEndTime(cursor.getLong(1));

                        recordText = cursor.getString(2);
                        if (recordText != null) {
                            index = 0;
                            date.date.month = 0;
                            while (recordText.charAt(index) != '.')
                                date.date.month = (byte) (date.date.month*10 + recordText.charAt(index++) - '0');
                            date.date.day = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.date.day = (byte) (date.date.day*10 + recordText.charAt(index++) - '0');
                            date.date.year = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.date.year = (short) (date.date.year*10 + recordText.charAt(index++) - '0');
                            date.time.hour = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.time.hour = (byte) (date.time.hour*10 + recordText.charAt(index++) - '0');
                            date.time.minute = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.time.minute = (byte) (date.time.minute*10 + recordText.charAt(index++) - '0');
                            date.time.second = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.time.second = (byte) (date.time.second*10 + recordText.charAt(index++) - '0');
                            date.time.hundredths = 0;
                            index++;
                            while (index < recordText.length())
                                date.time.hundredths = (byte) (date.time.hundredths*10 + recordText.charAt(index++) - '0');

                            record.setStartStamp(date);

                        }

                        CharString string = new CharString();
                        string.setString(cursor.getString(3));
                        record.setPatientId(string);
                        string = new CharString();
                        string.setString(cursor.getString(4));
                        record.setPatientName(string);

                        recordText = cursor.getString(5) + '\0';
                        tempArray = recordText.toCharArray();
                        record.setDescription(tempArray);

                        record.setProcType(cursor.getInt(6));
                        string = new CharString();
                        string.setString(cursor.getString(7));
                        record.setFlagsFromText(string);

                        recordText = cursor.getString(8);
                        if (recordText != null) {
                            index = 0;
                            date.date.month = 0;
                            while (recordText.charAt(index) != '.')
                                date.date.month = (byte) (date.date.month*10 + recordText.charAt(index++) - '0');
                            date.date.day = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.date.day = (byte) (date.date.day*10 + recordText.charAt(index++) - '0');
                            date.date.year = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.date.year = (short) (date.date.year*10 + recordText.charAt(index++) - '0');
                            date.time.hour = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.time.hour = (byte) (date.time.hour*10 + recordText.charAt(index++) - '0');
                            date.time.minute = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.time.minute = (byte) (date.time.minute*10 + recordText.charAt(index++) - '0');
                            date.time.second = 0;
                            index++;
                            while (recordText.charAt(index) != '.')
                                date.time.second = (byte) (date.time.second*10 + recordText.charAt(index++) - '0');
                            date.time.hundredths = 0;
                            index++;
                            while (index < recordText.length())
                                date.time.hundredths = (byte) (date.time.hundredths*10 + recordText.charAt(index++) - '0');
                            record.setTimestamp(date);
                        }

                        if (cursor.getInt(9) == 1)
                            record.setState(1);
                        else record.setState(0);
                    }
                }

            }
        }
        return(ErrCode);
    }

    // Drops the Test table and recreates the tables
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
        logger.logSystemMessage("Upgrading Test DB");
        try {
            database.execSQL("DROP TABLE IF EXISTS "
                    + TEST_TABLE_NAME);
            logger.logSystemMessage("Test DB Deleted");
            this.onCreate(database);
        } catch (Exception e) {
            if(e.getMessage() != null)
                logger.logExceptionMessage(e.getMessage());
            logger.logSystemError("Test DB not Created");
        }
    }
}
