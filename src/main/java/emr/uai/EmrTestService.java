/*
 * Client for a remote SOAP service that stores tests, patient details, ECG and vital data, and
 * test data files. Each public method builds a request envelope with the inherited writeEnvelope,
 * adds one operation element named by a '\0'-terminated char array, fills its fields, sends it and
 * reads back the one value at <Operation>Response/<Operation>Result. The constructor loads the
 * namespace, host and service path that the requests and the getHost and getRequestUri overrides
 * depend on. Failures are logged through the inherited logger and returned as false, 0, -2 or null
 * instead of thrown. Data files move in slices of up to 32766 bytes: updateDataFile base64-encodes
 * them with encodeBase64, and getDataFile asks for the total length, then decodes each slice with
 * decodeBase64 and writes it to disk.
 */
package emr.uai;

import app.core.CalendarTime;
import app.core.CharString;
import app.core.HttpConnector;
import app.core.PlatformAdapter;
import app.core.SoapClient;
import app.core.StorageFile;
import app.core.XmlSection;

import qrs.ecg.ProcessType;
import qrs.ecg.RegistryConfig;
import qrs.ecg.Sex;

import utility.Logger.CardiologyLogger;

public class EmrTestService extends SoapClient {

    /**
     * Operation names, used both as the request element name and to build the Response/Result
     * lookup path; every char array in this class ends in a '\0' terminator.
     */
    private static char[] getTestListName = "GetTestList\0".toCharArray();
    private static char[] insertTestName = "InsertTest\0".toCharArray();
    private static char[] updateTestName = "UpdateTest\0".toCharArray();
    private static char[] testExistsName = "TestExists\0".toCharArray();
    private static char[] deleteTestName = "DeleteTest\0".toCharArray();
    private static char[] updatePatientInfoName = "UpdatePatientInfo\0".toCharArray();
    private static char[] updateEcgInfoName = "UpdateEcgInfo\0".toCharArray();
    private static char[] updateVitalInfoName = "UpdateVitalInfo\0".toCharArray();
    private static char[] updateDataFileName = "UpdateDataFile\0".toCharArray();
    private static char[] getDataFileName = "GetDataFile\0".toCharArray();
    private static char[] verifyTestName = "VerifyTest\0".toCharArray();
    private static char[] getDataFileLenName = "GetDataFileLen\0".toCharArray();

    /**
     * Largest slice in bytes per request. It is a multiple of three (3 × 10922), so each slice but
     * the last base64-encodes without '=' padding and encodeBase64 returns exactly the next byte
     * position. A full slice encodes to 43688 characters, which fits the maxChunkSize * 2 buffers.
     */
    private static int maxChunkSize = 32766;

    /**
     * Set by the constructor from RegistryConfig or from defaults; all three become null if the
     * constructor catches an exception.
     */
    private CharString serviceNamespace;
    private CharString serviceHost;
    private CharString servicePath;

    /**
     * Suffixes that logError prints after the operation name to show which stage failed: building
     * the envelope, getting a reply, or finding the Result value in the reply.
     */
    private static char[] packetCreationError = " Packet Creation Failed\0".
            toCharArray();
    private static char[] packetReceiptError = " Packet Receipt Failed\0".
            toCharArray();
    private static char[] responseUnwrapError = " Response Unwrap Failed\0".
            toCharArray();
    private static char[] xmlnsName = "xmlns\0".toCharArray();
    private static char[] accountName = "Account\0".toCharArray();
    private static char[] tidName = "TID\0".toCharArray();
    private static char[] offsetName = "offset\0".toCharArray();
    private static char[] lengthName = "length\0".toCharArray();

    private static char[] ecgInterpretationName = "EcgInterpretation\0".
            toCharArray();
    private static char[] ecgPDurationName = "EcgPDuration\0".toCharArray();
    private static char[] ecgPQIntervalName = "EcgPQInterval\0".toCharArray();
    private static char[] ecgQrsDurationName = "EcgQRSDuration\0".toCharArray();
    private static char[] ecgQTcName = "EcgQTc\0".toCharArray();
    private static char[] ecgPAxisName = "EcgPAxis\0".toCharArray();
    private static char[] ecgRAxisName = "EcgRAxis\0".toCharArray();
    private static char[] ecgTAxisName = "EcgTAxis\0".toCharArray();
    private static char[] ecgAverageHrName = "EcgAverageHr\0".toCharArray();

    private static char[] temperatureName = "Temperature\0".toCharArray();
    private static char[] systolicBloodPressureName = "SystolicBloodPressure\0".
            toCharArray();
    private static char[] diastolicBloodPressureName = "DiastolicBloodPressure\0".
            toCharArray();
    private static char[] spO2Name = "SpO2\0".toCharArray();

    private static char[] lastModifyName = "LastModify\0".toCharArray();
    private static char[] flagName = "flag\0".toCharArray();
    private static char[] testDateName = "TestDate\0".toCharArray();
    private static char[] testTypeName = "TestType\0".toCharArray();
    private static char[] recordSizeName = "RecordSize\0".toCharArray();
    private static char[] patientIdName = "PatientId\0".toCharArray();
    private static char[] patientNameName = "PatientName\0".toCharArray();
    private static char[] patientDobName = "PatientDob\0".toCharArray();
    private static char[] patientSexName = "PatientSex\0".toCharArray();
    private static char[] patientHeightName = "PatientHeight\0".toCharArray();
    private static char[] patientWeightName = "PatientWeight\0".toCharArray();

    private static char[] bufferName = "buffer\0".toCharArray();

    /**
     * TestType codes that insertTest sends, one for each ProcessType value it handles.
     */
    private static char[] stressTypeCode = "0\0".toCharArray();
    private static char[] preAddTypeCode = "1\0".toCharArray();
    private static char[] restingTypeCode = "2\0".toCharArray();
    private static char[] hiResTypeCode = "3\0".toCharArray();
    private static char[] holterTypeCode = "4\0".toCharArray();
    private static char[] abpmTypeCode = "5\0".toCharArray();
    private static char[] spiroTypeCode = "6\0".toCharArray();

    /**
     * decimalPoint separates the tenths digit in the temperature text; zeroValue and emptyValue
     * are the first offset and buffer values in updateDataFile, before each slice replaces them.
     */
    private static char[] decimalPoint = ".\0".toCharArray();
    private static char[] zeroValue = "0\0".toCharArray();
    private static char[] emptyValue = "\0".toCharArray();

    public EmrTestService(PlatformAdapter adapter, HttpConnector connector,
                          CardiologyLogger log) {
        super(connector, log);
        // Each of the three settings is copied from the config when present; otherwise a default
        // is set and also stored back through the matching config setter.
        RegistryConfig config = null;

        try {
            config = new RegistryConfig(adapter);

            serviceNamespace = new CharString();
            CharString s = config.getNameSpace();
            if (s != null) {
                serviceNamespace.appendChars(s.toCharArray2());
            } else {
                serviceNamespace.setString("http://emr-service.example/");

                config.setNameSpace(serviceNamespace);
            }

            serviceHost = new CharString();
            s = config.getHost();
            if (s != null) {
                serviceHost.appendChars(s.toCharArray2());
            } else {
                serviceHost.setString("emr-service.example");

                config.setHost(serviceHost);
            }

            servicePath = new CharString();
            s = config.getService();
            if (s != null) {
                servicePath.appendChars(s.toCharArray2());
            } else {
                servicePath.setString("/qrsdb/EmrService.asmx");

                config.setService(servicePath);
            }
        } catch (Exception ex) {
            // After an exception all three settings are null, so getHost and getRequestUri return
            // null and requests carry a null namespace.
            logger.logExceptionMessage("UAIAccountService");
            serviceNamespace = null;
            serviceHost = null;
            servicePath = null;
        }
    }

    /**
     * Maps one base64 character to its 6-bit value: A-Z give 0-25, a-z 26-51, 0-9 52-61, '+' 62
     * and '/' 63. Padding '=' gives 0, so it adds no bits in decodeBase64. Any other character
     * trips the assertion, and with assertions disabled the result stays -1.
     */
    private byte decodeBase64Digit(char digit) {
        byte result = -1;

        if (digit >= 'A' && digit <= 'Z') {
            result = (byte) ((long) digit - (long) 'A');
        } else if (digit >= 'a' && digit <= 'z') {
            result = (byte) ((long) digit - (long) 'a' + 26);
        } else if (digit >= '0' && digit <= '9') {
            result = (byte) ((long) digit - (long) '0' + 52);
        } else if (digit == '+') {
            result = 62;
        } else if (digit == '/') {
            result = 63;
        } else if (digit == '=') {
            result = 0;
        } else {
            assert (false);
        }

        return result;
    }

    // Returns the input position following the last encoded group.
    private int encodeBase64(byte[] input, int offset, int length,
                             char[] output) {
        // Encodes input[offset, offset + length) as base64 into output from index 0 and ends it
        // with a 0 char, so output needs four chars per started group of three plus one. Example:
        // bytes 77, 97, 110 split into 19, 22, 5, 46 and become "TWFu". Because the loop steps by
        // three, a length that is not a multiple of three returns a position past offset + length:
        // 5 bytes from offset 0 return 6. A zero or negative length writes only the terminator.
        byte[] temp = new byte[4];
        int encoded = 0;
        byte input0;
        byte input1;
        byte input2;
        int i;

        for (i = offset;
                     i < offset + length;
                     i += 3) {
            // Bytes left from this group onward; a value below 3 means this is a short last group
            // and the missing input bytes count as 0.
            int remainder = offset + length - i;

            input0 = input[i];
            if (remainder > 1) {
                input1 = input[i + 1];
            } else {
                input1 = 0;
            }
            if (remainder > 2) {
                input2 = input[i + 2];
            } else {
                input2 = 0;
            }

            // Splits the 24 bits into four 6-bit values; the masks drop the sign bits that Java's
            // shifts of signed bytes carry in.
            temp[0] = (byte) ((input0 >> 2) & 0x3F);
            temp[1] = (byte) (((((input0 << 4) & 0x30) + ((input1 >> 4) & 0x0F)) & 0x3F));
            temp[2] = (byte) (((((input1 << 2) & 0x3C) + ((input2 >> 6) & 0x03)) & 0x3F));
            temp[3] = (byte) (input2 & 0x3F);

            // Turns each 6-bit value into its ASCII code: +65 gives 'A'-'Z', +71 gives 'a'-'z' (26
            // + 71 = 97), -4 gives '0'-'9' (52 - 4 = 48), 62 becomes '+' (43) and 63 becomes '/'
            // (47).
            for (int j = 0; j < 4; j++) {

                assert (temp[j] >= 0);

                if (temp[j] < 26) {
                    temp[j] += 65;
                } else if (temp[j] < 52) {
                    temp[j] += 71;
                } else if (temp[j] < 62) {
                    temp[j] -= 4;
                } else if (temp[j] == 62) {
                    temp[j] = 43;
                } else if (temp[j] == 63) {
                    temp[j] = 47;
                } else {
                    assert (false);
                }

                if (remainder < 2) {
                    temp[2] = 61;
                }
                if (remainder < 3) {
                    temp[3] = 61;
                }
            }

            output[encoded++] = (char) temp[0];
            output[encoded++] = (char) temp[1];
            // For a short last group the third and fourth characters are written as '=' (61) here:
            // one leftover byte ends the text in "==", two leftover bytes in "=".
            if (remainder > 1) {
                output[encoded++] = (char) temp[2];
            } else {
                output[encoded++] = 61;
            }
            if (remainder > 2) {
                output[encoded++] = (char) temp[3];
            } else {
                output[encoded++] = 61;
            }
        }

        // The 0 after the last character marks where the encoded text ends in the reused buffer.
        output[encoded] = 0;

        return i;
    }

    /**
     * Appends the pieces in turn to build soap:Envelope/soap:Body/<name>Response/<name>Result and
     * returns the text findValue finds there; for GetTestList the path ends in
     * GetTestListResponse/GetTestListResult. An exception is swallowed and gives null, the same as
     * a missing value, and callers log that as an unwrap or transmission error.
     */
    private CharString extractResult(XmlSection envl, char[] name) {
        assert (envl != null);
        assert (name != null);

        CharString value = null;

        try {
            CharString fullName = new CharString();
            fullName.setString("soap:Envelope/soap:Body/");
            fullName.appendChars(name);
            fullName.setString("Response/");
            fullName.appendChars(name);
            fullName.setString("Result");

            value = envl.findValue(fullName, null);
        } catch (Exception ex) {
        }

        return value;
    }

    /**
     * Decodes the base64 characters input[0, inputEnd) into output, four characters to three
     * bytes: byte0 = d0<<2 | d1>>4, byte1 = d1<<4 | d2>>2, byte2 = d2<<6 | d3. It stops as soon as
     * the input runs out and leaves a partial byte in place. Because '=' decodes to zero, padding
     * adds zero bytes at the end, so the caller has to know the real byte count; getDataFile
     * writes only chunkSize bytes. Example: "TWFu" gives 77, 97, 110.
     */
    private void decodeBase64(char[] input, int inputEnd, byte[] output) {
        int inputOffset = 0;
        int outputOffset = 0;
        byte temp;

        while (inputOffset < inputEnd) {
            temp = (byte) decodeBase64Digit(input[inputOffset]);
            assert (temp < 64);

            ++inputOffset;

            output[outputOffset] = (byte) (temp << 2);
            if (inputOffset >= inputEnd) {
                break;

            }
            temp = (byte) decodeBase64Digit(input[inputOffset]);
            assert (temp < 64);

            ++inputOffset;

            // The two shifted parts never share a bit, so += joins them the same way a bitwise or
            // would.
            output[outputOffset] += (byte) (temp >> 4);
            ++outputOffset;

            output[outputOffset] = (byte) (temp << 4);
            if (inputOffset >= inputEnd) {
                break;
            }

            temp = (byte) decodeBase64Digit(input[inputOffset]);
            assert (temp < 64);

            ++inputOffset;

            output[outputOffset] += (byte) (temp >> 2);
            ++outputOffset;

            output[outputOffset] = (byte) (temp << 6);

            if (inputOffset >= inputEnd) {
                break;
            }

            temp = (byte) decodeBase64Digit(input[inputOffset]);
            assert (temp < 64);

            ++inputOffset;

            output[outputOffset] = (byte) (temp + output[outputOffset]);

            ++outputOffset;
        }
    }

    /**
     * Zeros the first len chars, so a later scan for a 0 char finds the end of any shorter text
     * copied in afterwards.
     */
    private void clearChars(char[] buffer, long len) {
        for (int idx = 0; idx < len; idx++) {
            buffer[idx] = 0;
        }
    }

    /**
     * Reports an error through the logger. method is the operation name and message is the
     * failure text.
     */
    private void logError(char[] method, char[] message) {
        assert (logger != null);
        assert (method != null);

        // The error code passed is 0 in each case; only the method name and the message change.
        logger.logOemError(method, 0, message);
    }

    /**
     * Uses the same Result path as extractResult, but passes the caller's value array and length
     * to queryStringPath and returns its success flag instead of a new string; an exception gives
     * false. getDataFile uses it so each slice lands in one preallocated buffer.
     */
    private boolean callWithBuffer(XmlSection envl, char[] name, char[] value,
                                   int length) {
        assert (envl != null);
        assert (name != null);

        boolean result = false;

        try {
            CharString fullName = new CharString();
            fullName.setString("soap:Envelope/soap:Body/");
            fullName.appendChars(name);
            fullName.setString("Response/");
            fullName.appendChars(name);
            fullName.setString("Result");

            result = envl.queryStringPath(fullName, null, value, length);
        } catch (Exception ex) {
        }

        return result;
    }

    /**
     * Asks GetDataFileLen for the stored size of test tid's data file and parses the reply as a
     * long. Any failure logs and returns 0, and getDataFile treats 0 as nothing to download.
     */
    private long getDataFileLength(long tid) {
        assert (logger != null);

        long len = 0;

        try {
            XmlSection env = new XmlSection(logger);
            XmlSection params = writeEnvelope(env);

            if (params != null) {
                XmlSection function = params.addChild(getDataFileLenName);

                if (function != null) {
                    // Called on each operation element with the xmlns name and the configured
                    // namespace before any field is added.
                    function.matches(xmlnsName, serviceNamespace);
                    function.loadSection(tidName, (int) tid);

                    XmlSection response = sendRequest(env);
                    if (response != null) {
                        CharString value = extractResult(response,
                                getDataFileLenName);
                        if (value != null) {
                            len = value.parseLong();
                        } else {
                            logger.logOemMessage("GetDataFileLen: transmission error");
                        }
                    } else {
                        logError(getDataFileLenName, packetReceiptError);
                    }
                } else {
                    logError(getDataFileLenName, packetCreationError);
                }
            } else {
                logError(getDataFileLenName, packetCreationError);
            }
        } catch (Exception ex) {
            logger.logMemoryError(this.toString(), 0);
            return 0;
        }

        return len;
    }

    /**
     * Sends UpdateTest with the test id, patient name, flag, modification time and record size,
     * and returns the Result parsed as an int. Returns -2 when the envelope cannot be built, no
     * reply arrives, the Result is missing, or an exception is thrown.
     */
    public int updateTest(long tid, char[] pname, long flag, CalendarTime date,
                          int recSize) {
        assert (date != null);
        assert (pname != null);

        try {
            XmlSection env = new XmlSection(logger);
            XmlSection params = writeEnvelope(env);

            if (params != null) {
                XmlSection function = params.addChild(updateTestName);
                if (function != null) {
                    function.matches(xmlnsName, serviceNamespace);

                    function.loadSection(tidName, (int) tid);

                    function.addChildWithValue(patientNameName, pname);

                    function.loadSection(flagName, (int) flag);

                    // Formats date as year-month-dayThour:minute:second, with every part after the
                    // year padded to two digits by a leading '0' when below 10; a month of 3 and a
                    // second of 5 give "-03-" and ":05". If formatting throws, sectionAt is never
                    // reached, so LastModify is left out and the request is still sent.
                    try {
                        CharString lastModified = new CharString();

                        lastModified.setLong((long) date.getYear());
                        lastModified.setString("-");
                        if (date.getMonth() < 10) {
                            lastModified.setString("0");
                        }
                        lastModified.setLong((long) date.getMonth());
                        lastModified.setString("-");
                        if (date.getDay() < 10) {
                            lastModified.setString("0");
                        }
                        lastModified.setLong((long) date.getDay());
                        lastModified.setString("T");
                        if (date.getHour() < 10) {
                            lastModified.setString("0");
                        }
                        lastModified.setLong((long) date.getHour());
                        lastModified.setString(":");
                        if (date.getMinute() < 10) {
                            lastModified.setString("0");
                        }
                        lastModified.setLong((long) date.getMinute());
                        lastModified.setString(":");
                        if (date.getSecond() < 10) {
                            lastModified.setString("0");
                        }
                        lastModified.setLong((long) date.getSecond());

                        function.sectionAt(lastModifyName, lastModified);
                    } catch (Exception ex) {
                        logger.logMemoryError(this.toString(), 0);
                    }

                    function.loadSection(recordSizeName, recSize);

                    // Stays -2 unless a Result is parsed, so callers see the same failure value as
                    // from the outer branches.
                    int tid2 = -2;
                    XmlSection response = sendRequest(env);
                    if (response != null) {
                        CharString value = extractResult(response,
                                updateTestName);
                        if (value != null) {
                            tid2 = (int) value.parseLong();
                        } else {
                            logError(updateTestName, responseUnwrapError);
                        }
                    } else {
                        logError(updateTestName, packetReceiptError);
                    }

                    return tid2;
                } else {
                    logError(updateTestName, packetCreationError);
                }
            } else {
                logError(updateTestName, packetCreationError);
            }

            return -2;
        } catch (Exception ex) {
            logger.logMemoryError(this.toString(), 0);
            return -2;
        }
    }

    /**
     * Creates a test record from the account aid, test type, test date, patient id and name, flag,
     * modification time and record size. Returns the new test id parsed from the Result, or 0 on
     * any failure.
     */
    public long insertTest(long aid, ProcessType ptype, CalendarTime date,
                           char[] pid, char[] pname, long flag,
                           CalendarTime lastModified, int recSize) {
        assert (date != null);
        assert (lastModified != null);
        assert (pid != null);
        assert (pname != null);

        long tid = 0;

        try {
            XmlSection env = new XmlSection(logger);
            XmlSection params = writeEnvelope(env);
            if (params != null) {
                XmlSection function = params.addChild(insertTestName);

                if (function != null) {
                    function.matches(xmlnsName, serviceNamespace);

                    function.loadSection(accountName, (int) aid);

                    try {
                        // Maps each ProcessType to its code "0" through "6". Any other value trips
                        // the assertion, and with assertions disabled no TestType element is
                        // added.
                        if (ptype == ProcessType.QRSPROC_STRESS) {
                            function.addChildWithValue(testTypeName,
                                    stressTypeCode);
                        } else if (ptype == ProcessType.QRSPROC_PREADD) {
                            function.addChildWithValue(testTypeName,
                                    preAddTypeCode);
                        } else if (ptype == ProcessType.QRSPROC_RESTING) {
                            function.addChildWithValue(testTypeName,
                                    restingTypeCode);
                        } else if (ptype == ProcessType.QRSPROC_HIRES) {
                            function.addChildWithValue(testTypeName,
                                    hiResTypeCode);
                        } else if (ptype == ProcessType.QRSPROC_HOLTER) {
                            function.addChildWithValue(testTypeName,
                                    holterTypeCode);
                        } else if (ptype == ProcessType.QRSPROC_ABPM) {
                            function.addChildWithValue(testTypeName,
                                    abpmTypeCode);
                        } else if (ptype == ProcessType.QRSPROC_SPIRO) {
                            function.addChildWithValue(testTypeName,
                                    spiroTypeCode);
                        } else {
                            assert (false);
                        }
                    } catch (Exception ex) {
                        logger.logMemoryError(this.toString(), 0);
                    }

                    try {
                        // Same two-digit padded timestamp layout as in updateTest, here for the
                        // test date; if it throws, TestDate is left out.
                        CharString testDate = new CharString();

                        testDate.setLong((long) date.getYear());
                        testDate.setString("-");
                        if (date.getMonth() < 10) {
                            testDate.setString("0");
                        }
                        testDate.setLong((long) date.getMonth());
                        testDate.setString("-");
                        if (date.getDay() < 10) {
                            testDate.setString("0");
                        }
                        testDate.setLong((long) date.getDay());
                        testDate.setString("T");
                        if (date.getHour() < 10) {
                            testDate.setString("0");
                        }
                        testDate.setLong((long) date.getHour());
                        testDate.setString(":");
                        if (date.getMinute() < 10) {
                            testDate.setString("0");
                        }
                        testDate.setLong((long) date.getMinute());
                        testDate.setString(":");
                        if (date.getSecond() < 10) {
                            testDate.setString("0");
                        }
                        testDate.setLong((long) date.getSecond());

                        function.sectionAt(testDateName, testDate);
                    } catch (Exception ex) {
                        logger.logMemoryError(this.toString(), 0);
                    }

                    function.addChildWithValue(patientIdName, pid);

                    function.addChildWithValue(patientNameName, pname);

                    function.loadSection(flagName, (int) flag);

                    try {
                        // A year from 1990 upward is the only check made; the month, day and time
                        // of the chosen value are used as given.
                        CharString lastModified2 = new CharString();

                        // Fall back to the test date when no valid modification date is given
                        if (lastModified.getYear() >= 1990) {
                            lastModified2.setLong((long) lastModified.getYear());
                            lastModified2.setString("-");
                            if (lastModified.getMonth() < 10) {
                                lastModified2.setString("0");
                            }
                            lastModified2.setLong((long) lastModified.
                                                  getMonth());
                            lastModified2.setString("-");
                            if (lastModified.getDay() < 10) {
                                lastModified2.setString("0");
                            }
                            lastModified2.setLong((long) lastModified.getDay());
                            lastModified2.setString("T");
                            if (lastModified.getHour() < 10) {
                                lastModified2.setString("0");
                            }
                            lastModified2.setLong((long) lastModified.getHour());
                            lastModified2.setString(":");
                            if (lastModified.getMinute() < 10) {
                                lastModified2.setString("0");
                            }
                            lastModified2.setLong((long) lastModified.
                                                  getMinute());
                            lastModified2.setString(":");
                            if (lastModified.getSecond() < 10) {
                                lastModified2.setString("0");
                            }
                            lastModified2.setLong((long) lastModified.
                                                  getSecond());
                        } else {
                            lastModified2.setLong((long) date.getYear());
                            lastModified2.setString("-");
                            if (date.getMonth() < 10) {
                                lastModified2.setString("0");
                            }
                            lastModified2.setLong((long) date.getMonth());
                            lastModified2.setString("-");
                            if (date.getDay() < 10) {
                                lastModified2.setString("0");
                            }
                            lastModified2.setLong((long) date.getDay());
                            lastModified2.setString("T");
                            if (date.getHour() < 10) {
                                lastModified2.setString("0");
                            }
                            lastModified2.setLong((long) date.getHour());
                            lastModified2.setString(":");
                            if (date.getMinute() < 10) {
                                lastModified2.setString("0");
                            }
                            lastModified2.setLong((long) date.getMinute());
                            lastModified2.setString(":");
                            if (date.getSecond() < 10) {
                                lastModified2.setString("0");
                            }
                            lastModified2.setLong((long) date.getSecond());
                        }

                        function.sectionAt(lastModifyName, lastModified2);
                    } catch (Exception ex) {
                        logger.logMemoryError(this.toString(), 0);
                    }

                    function.loadSection(recordSizeName, recSize);

                    // tid stays 0 unless the Result parses, so 0 is the failure value callers
                    // receive.
                    XmlSection response = sendRequest(env);
                    if (response != null) {
                        CharString value = extractResult(response,
                                insertTestName);
                        if (value != null) {
                            tid = value.parseLong();
                        } else {
                            logError(insertTestName, responseUnwrapError);
                        }
                    } else {
                        logError(insertTestName, packetReceiptError);
                    }
                } else {
                    logError(insertTestName, packetCreationError);
                }
            } else {
                logError(insertTestName, packetCreationError);
            }
        } catch (Exception ex) {
            logger.logMemoryError(this.toString(), 0);
        }

        return tid;
    }

    /**
     * Gives the configured host to the SoapClient base class; null if the constructor caught an
     * exception.
     */
    @Override
    protected CharString getHost() {
        return serviceHost;
    }

    /**
     * Requests the tests of account aid and returns the Result text as it is, unparsed, or null on
     * any failure.
     */
    public CharString getTestList(long aid) {
        try {
            XmlSection env = new XmlSection(logger);
            XmlSection params = writeEnvelope(env);

            if (params != null) {
                XmlSection function = params.addChild(getTestListName);

                if (function != null) {
                    function.matches(xmlnsName, serviceNamespace);
                    function.loadSection(accountName, (int) aid);

                    XmlSection response = sendRequest(env);
                    if (response != null) {
                        try {
                            CharString value = extractResult(response,
                                                                getTestListName);
                            // A missing Result is logged and then returned as null like the other
                            // failures.
                            if (value == null) {
                                logError(getTestListName,
                                            responseUnwrapError);
                            }

                            return value;
                        } catch (Exception ex) {
                            logger.logMemoryError(this.toString(), 0);
                            return null;
                        }
                    } else {
                        logError(getTestListName, packetReceiptError);
                        return null;
                    }
                } else {
                    logError(getTestListName, packetCreationError);
                    return null;
                }
            } else {
                logError(getTestListName, packetCreationError);
            }
        } catch (Exception ex) {
            logger.logMemoryError(this.toString(), 0);
        }

        return null;
    }

    /**
     * Sends UpdateVitalInfo for test tid: temperature as fixed-point text, both blood pressures
     * and SpO2 as integers, plus the modification time. Returns true only when the Result starts
     * with "1"; each failure logs and returns false.
     */
    public boolean updateVitalInfo(long tid, double temperature, long sbp,
                                   long dbp, int spO2, CalendarTime lastModified) {
        assert (tid > 0);
        assert (lastModified != null);

        boolean result = false;

        try {
            XmlSection env = new XmlSection(logger);
            XmlSection params = writeEnvelope(env);

            if (params != null) {
                XmlSection function = params.addChild(updateVitalInfoName);

                if (function != null) {
                    function.matches(xmlnsName, serviceNamespace);

                    function.loadSection(tidName, (int) tid);

                    // Temperature in tenths, written with one decimal place
                    int temperatureInt = (int) (10 * temperature + 0.5);

                    try {
                        CharString temp = new CharString();

                        // Writes tenths as digits with a decimal point and at least two integer
                        // digits. A thousands digit is added only at 1000 tenths or more. Example:
                        // 37.26 gives 373, written "37.3"; 9.5 gives 95, written "09.5".
                        if (temperatureInt >= 1000) {
                            temp.setLong((long) (temperatureInt / 1000));
                        }
                        // Each step removes the digit just written, so hundreds, tens and then
                        // tenths follow in order.
                        temperatureInt %= 1000;
                        temp.setLong((long) (temperatureInt / 100));
                        temperatureInt %= 100;
                        temp.setLong((long) (temperatureInt / 10));
                        temperatureInt %= 10;
                        temp.appendChars(decimalPoint);
                        temp.setLong((long) temperatureInt);

                        function.sectionAt(temperatureName, temp);
                    } catch (Exception ex) {
                        logger.logMemoryError(this.toString(), 0);
                    }

                    function.loadSection(systolicBloodPressureName, (int) sbp);

                    function.loadSection(diastolicBloodPressureName, (int) dbp);

                    function.loadSection(spO2Name, spO2);

                    // Same padded timestamp layout as the other update calls; if formatting
                    // throws, LastModify is left out.
                    try {
                        CharString lastMod = new CharString();

                        lastMod.setLong((long) lastModified.getYear());
                        lastMod.setString("-");
                        if (lastModified.getMonth() < 10) {
                            lastMod.setString("0");
                        }
                        lastMod.setLong((long) lastModified.getMonth());
                        lastMod.setString("-");
                        if (lastModified.getDay() < 10) {
                            lastMod.setString("0");
                        }
                        lastMod.setLong((long) lastModified.getDay());
                        lastMod.setString("T");
                        if (lastModified.getHour() < 10) {
                            lastMod.setString("0");
                        }
                        lastMod.setLong((long) lastModified.getHour());
                        lastMod.setString(":");
                        if (lastModified.getMinute() < 10) {
                            lastMod.setString("0");
                        }
                        lastMod.setLong((long) lastModified.getMinute());
                        lastMod.setString(":");
                        if (lastModified.getSecond() < 10) {
                            lastMod.setString("0");
                        }
                        lastMod.setLong((long) lastModified.getSecond());

                        function.sectionAt(lastModifyName, lastMod);
                    } catch (Exception ex) {
                        logger.logMemoryError(this.toString(), 0);
                    }

                    XmlSection response = sendRequest(env);
                    if (response != null) {
                        CharString value = extractResult(response,
                                updateVitalInfoName);
                        if (value != null) {
                            // Returns at once on a parsed Result; the branches that log fall
                            // through to the final return with false.
                            result = value.startsWithString("1");

                            return result;
                        } else {
                            logError(updateVitalInfoName, responseUnwrapError);
                        }
                    } else {
                        logError(updateVitalInfoName, packetReceiptError);
                    }
                } else {
                    logError(updateVitalInfoName, packetCreationError);
                }
            } else {
                logError(updateVitalInfoName, packetCreationError);
            }
        } catch (Exception ex) {
            logger.logMemoryError(this.toString(), 0);
        }

        return result;
    }

    /**
     * Sends the ECG measurements for test tid. interpretation is optional and left out when null,
     * while every numeric field is sent as given. Returns true only when the Result starts with
     * "1"; failures log and return false.
     */
    public boolean updateEcgInfo(long tid, CharString interpretation,
                                 int pDuration, int pqInterval,
                                 int qrsDuration, int qtc, int pAxis,
                                 int rAxis, int tAxis, int averageHr,
                                 CalendarTime lastModified) {
        assert (tid > 0);
        assert (lastModified != null);

        boolean result = false;

        try {
            XmlSection env = new XmlSection(logger);
            XmlSection params = writeEnvelope(env);

            if (params != null) {
                XmlSection function = params.addChild(updateEcgInfoName);

                if (function != null) {
                    function.matches(xmlnsName, serviceNamespace);

                    function.loadSection(tidName, (int) tid);

                    if (interpretation != null) {
                        function.sectionAt(ecgInterpretationName, interpretation);
                    }

                    function.loadSection(ecgPDurationName, pDuration);

                    function.loadSection(ecgPQIntervalName, pqInterval);

                    function.loadSection(ecgQrsDurationName, qrsDuration);

                    function.loadSection(ecgQTcName, qtc);

                    function.loadSection(ecgPAxisName, pAxis);

                    function.loadSection(ecgRAxisName, rAxis);

                    function.loadSection(ecgTAxisName, tAxis);

                    function.loadSection(ecgAverageHrName, averageHr);

                    try {
                        CharString lastMod = new CharString();

                        lastMod.setLong((long) lastModified.getYear());
                        lastMod.setString("-");
                        if (lastModified.getMonth() < 10) {
                            lastMod.setString("0");
                        }
                        lastMod.setLong((long) lastModified.getMonth());
                        lastMod.setString("-");
                        if (lastModified.getDay() < 10) {
                            lastMod.setString("0");
                        }
                        lastMod.setLong((long) lastModified.getDay());
                        lastMod.setString("T");
                        if (lastModified.getHour() < 10) {
                            lastMod.setString("0");
                        }
                        lastMod.setLong((long) lastModified.getHour());
                        lastMod.setString(":");
                        if (lastModified.getMinute() < 10) {
                            lastMod.setString("0");
                        }
                        lastMod.setLong((long) lastModified.getMinute());
                        lastMod.setString(":");
                        if (lastModified.getSecond() < 10) {
                            lastMod.setString("0");
                        }
                        lastMod.setLong((long) lastModified.getSecond());

                        function.sectionAt(lastModifyName, lastMod);
                    } catch (Exception ex) {
                        logger.logMemoryError(this.toString(), 0);
                    }

                    XmlSection response = sendRequest(env);
                    if (response != null) {
                        CharString value = extractResult(response,
                                updateEcgInfoName);
                        if (value != null) {
                            result = value.startsWithString("1");

                            return result;
                        } else {
                            logError(updateEcgInfoName, responseUnwrapError);
                        }
                    } else {
                        logError(updateEcgInfoName, packetReceiptError);
                    }
                } else {
                    logError(updateEcgInfoName, packetCreationError);
                }
            } else {
                logError(updateEcgInfoName, packetCreationError);
            }
        } catch (Exception ex) {
            logger.logMemoryError(this.toString(), 0);
        }

        return result;
    }

    /**
     * Sends patient details for test tid. dob is optional and left out when null; height and
     * weight are sent as given. Returns true only when the Result starts with "1"; failures log
     * and return false.
     */
    public boolean updatePatientInfo(long tid, CharString dob, Sex sex,
                                     int height, int weight,
                                     CalendarTime lastModified) {
        boolean result = false;

        assert (tid > 0);
        assert (lastModified != null);

        try {
            XmlSection env = new XmlSection(logger);
            XmlSection params = writeEnvelope(env);

            if (params != null) {
                XmlSection function = params.addChild(updatePatientInfoName);

                if (function != null) {
                    function.matches(xmlnsName, serviceNamespace);

                    function.loadSection(tidName, (int) tid);

                    if (dob != null) {
                        function.sectionAt(patientDobName, dob);
                    }

                    // Sex is coded 1 for male, 2 for female and 0 for any other value, null
                    // included.
                    if (sex == Sex.SEX_MALE) {
                        function.loadSection(patientSexName, 1);
                    } else if (sex == Sex.SEX_FEMALE) {
                        function.loadSection(patientSexName, 2);
                    } else {
                        function.loadSection(patientSexName, 0);
                    }

                    function.loadSection(patientHeightName, height);

                    function.loadSection(patientWeightName, weight);

                    try {
                        CharString lastMod = new CharString();

                        lastMod.setLong((long) lastModified.getYear());
                        lastMod.setString("-");
                        if (lastModified.getMonth() < 10) {
                            lastMod.setString("0");
                        }
                        lastMod.setLong((long) lastModified.getMonth());
                        lastMod.setString("-");
                        if (lastModified.getDay() < 10) {
                            lastMod.setString("0");
                        }
                        lastMod.setLong((long) lastModified.getDay());
                        lastMod.setString("T");
                        if (lastModified.getHour() < 10) {
                            lastMod.setString("0");
                        }
                        lastMod.setLong((long) lastModified.getHour());
                        lastMod.setString(":");
                        if (lastModified.getMinute() < 10) {
                            lastMod.setString("0");
                        }
                        lastMod.setLong((long) lastModified.getMinute());
                        lastMod.setString(":");
                        if (lastModified.getSecond() < 10) {
                            lastMod.setString("0");
                        }
                        lastMod.setLong((long) lastModified.getSecond());

                        function.sectionAt(lastModifyName, lastMod);
                    } catch (Exception ex) {
                        logger.logMemoryError(this.toString(), 0);
                    }

                    XmlSection response = sendRequest(env);
                    if (response != null) {
                        CharString value = extractResult(response,
                                updatePatientInfoName);
                        if (value != null) {
                            result = value.startsWithString("1");

                            return result;
                        } else {
                            logError(updatePatientInfoName, responseUnwrapError);
                        }
                    } else {
                        logError(updatePatientInfoName, packetReceiptError);
                    }
                } else {
                    logError(updatePatientInfoName, packetCreationError);
                }
            } else {
                logError(updatePatientInfoName, packetCreationError);
            }
        } catch (Exception ex) {
            logger.logMemoryError(this.toString(), 0);
        }

        return result;
    }

    /**
     * Uploads fileName for test tid as base64 slices of up to maxChunkSize bytes, reusing one
     * envelope whose offset and buffer values are replaced before each send. When progress is
     * non-null, progress[0] gets the percentage already sent before each request. Returns true
     * when each request's Result starts with "0"; the first slice that fails ends the loop with
     * false.
     */
    public boolean updateDataFile(long tid, char[] fileName, int[] progress) {
        assert (logger != null);
        assert (fileName != null);

        boolean result = false;

        try {
            StorageFile dataFile = new StorageFile();

            // Naming, loading and reading the file each log the same "Data file missing" message
            // on failure, so the log does not tell these steps apart.
            if (dataFile.setFileName(fileName)) {
                if (dataFile.loadFile((int) 0, 0, logger)) {
                    if (dataFile.getData() != null) {
                        try {
                            // Holds one slice's base64 text (43688 chars for 32766 bytes) plus the
                            // 0 terminator.
                            char[] encodedData = new char[maxChunkSize * 2];

                            XmlSection env = new XmlSection(logger);
                            XmlSection params = writeEnvelope(env);

                            if (params != null) {
                                XmlSection function = params.addChild(
                                        updateDataFileName);

                                if (function != null) {
                                    function.matches(xmlnsName, serviceNamespace);

                                    // The offset and buffer children are created once here and
                                    // only their values change per round, so the same envelope is
                                    // sent again each time.
                                    XmlSection offsetSection = function.
                                            addChildWithValue(offsetName,
                                                              zeroValue);

                                    XmlSection bufferSection = function.
                                            addChildWithValue(bufferName,
                                                              emptyValue);

                                    function.loadSection(tidName, (int) tid);

                                    // position is the next byte to encode, as returned by
                                    // encodeBase64; sent is the byte offset reported to the
                                    // service and matches position while slices are full.
                                    int position = 0;
                                    int sent = 0;
                                    int chunkSize = maxChunkSize;
                                    int remaining = dataFile.getLength();

                                    result = true;
                                    // The loop runs once more after the last data slice: remaining
                                    // is then 0, so chunkSize becomes length minus position, which
                                    // is 0 or negative, an empty buffer is sent at offset = file
                                    // length, and the loop ends. With 40000 bytes: offset 0
                                    // carries 32766 bytes, offset 32766 carries 7234 (encodeBase64
                                    // returns 40002), then chunkSize is -2 and an empty buffer
                                    // goes out at offset 40000; progress reads 0, 81 and 100.
                                    while (chunkSize > 0 && result) {
                                        if (progress != null) {
                                            // The assertion expects the caller's progress value
                                            // never to be above the new percentage, so progress[0]
                                            // should start at 0 or lower.
                                            assert (progress[0] <= sent * 100 /
                                                    dataFile.getLength());
                                            progress[0] = sent * 100 /
                                                    dataFile.getLength();
                                        }

                                        // Cleared before each send, so a missing reply or a
                                        // missing Result ends the loop.
                                        result = false;
                                        if (remaining < chunkSize) {
                                            // Only the final short slice, and then the empty
                                            // closing request, take this branch; full slices keep
                                            // maxChunkSize.
                                            chunkSize = dataFile.getLength() -
                                                    position;
                                        }

                                        // encodeBase64 writes into encodedData from index 0, and
                                        // its return value becomes the start of the next slice.
                                        position = encodeBase64(dataFile.getData(),
                                                position, chunkSize, encodedData);

                                        bufferSection.resetValue(encodedData);
                                        offsetSection.setValueFromInt(sent);

                                        XmlSection response = sendRequestStream(
                                                env);
                                        if (response != null) {
                                            CharString value = extractResult(
                                                    response,
                                                    updateDataFileName);
                                            if (value != null) {
                                                // This operation reports success with a Result
                                                // starting with "0", unlike the "1" the other update
                                                // calls check.
                                                result =
                                                        value.startsWithString("0");
                                            } else {
                                                logger.logOemMessage(
                                                        "UpdateDataFile: transmission error");
                                            }
                                        } else {
                                            logError(updateDataFileName,
                                                    packetReceiptError);
                                        }

                                        // Both counters move on even after a failed send; the loop
                                        // condition then stops on result.
                                        remaining -= chunkSize;

                                        sent += chunkSize;
                                    }
                                } else {
                                    logError(updateDataFileName,
                                                packetCreationError);
                                }
                            } else {
                                logError(updateDataFileName,
                                            packetCreationError);
                            }
                        } catch (Exception ex) {
                            logger.logMemoryError(this.toString(), 0);
                        }
                    } else {
                        logger.logOemMessage("UpdateDataFile: Data file missing");
                    }
                } else {
                    logger.logOemMessage("UpdateDataFile: Data file missing");
                }
            } else {
                logger.logOemMessage("UpdateDataFile: Data file missing");
            }
        } catch (Exception ex) {
            logger.logMemoryError(this.toString(), 0);
        }

        return result;
    }

    /**
     * Gives the configured service path to the SoapClient base class as the request URI; null if
     * the constructor caught an exception.
     */
    @Override
    protected CharString getRequestUri() {
        return servicePath;
    }

    /**
     * Asks the service to delete test tid; returns true only when the Result starts with "1", and
     * false after any logged failure.
     */
    public boolean deleteTest(long tid) {
        boolean result = false;

        assert (tid > 0);

        try {
            XmlSection env = new XmlSection(logger);
            XmlSection params = writeEnvelope(env);

            if (params != null) {
                XmlSection function = params.addChild(deleteTestName);

                if (function != null) {
                    function.matches(xmlnsName, serviceNamespace);

                    function.loadSection(tidName, (int) tid);

                    XmlSection response = sendRequest(env);
                    if (response != null) {
                        CharString value = extractResult(response,
                                deleteTestName);
                        if (value != null) {
                            result = value.startsWithString("1");
                        } else {
                            logError(deleteTestName, responseUnwrapError);
                        }
                    } else {
                        logError(deleteTestName, packetReceiptError);
                    }
                } else {
                    logError(deleteTestName, packetCreationError);
                }
            } else {
                logError(deleteTestName, packetCreationError);
            }
        } catch (Exception ex) {
            logger.logMemoryError(this.toString(), 0);
        }

        return result;
    }

    /**
     * Downloads test tid's data file into fileName. It first gets the total length, then requests
     * slices of up to maxChunkSize bytes by offset and length, base64-decodes each one and writes
     * it to the file. A length of 0 logs and returns false before the file is named or opened.
     * Returns true when every slice is received and written; the first failure ends the loop with
     * false.
     */
    public boolean getDataFile(long tid, char[] fileName, int[] progress) {
        assert (logger != null);
        assert (fileName != null);

        boolean result = false;
        // This is a separate request made before the file is opened; its 0 failure value also
        // covers an empty stored file.
        long len = getDataFileLength(tid);

        if (len > 0) {
            try {
                StorageFile dataFile = new StorageFile();

                if (dataFile.setFileName(fileName)) {
                    // Once the file is open, the finally block below closes the output on every
                    // path, including the return from the inner catch.
                    if (dataFile.openForWriting(true, logger)) {
                        try {
                            char[] encodedData = new char[maxChunkSize * 2];
                            // Sized like encodedData, which leaves room for the zero bytes from
                            // padding and the trailing partial byte that decodeBase64 writes after
                            // a slice's real data.
                            byte[] decodedData = new byte[maxChunkSize * 2];

                            XmlSection env;

                            env = new XmlSection(logger);
                            XmlSection params = writeEnvelope(env);

                            if (params != null) {
                                XmlSection function = params.addChild(
                                        getDataFileName);

                                if (function != null) {
                                    function.matches(xmlnsName, serviceNamespace);

                                    // The offset and length children are created once and updated
                                    // each round; length starts at maxChunkSize and is lowered
                                    // only for the final short slice.
                                    XmlSection offsetSection =
                                            function.loadSection(offsetName, 0);

                                    XmlSection lengthSection =
                                            function.loadSection(lengthName,
                                            maxChunkSize);

                                    function.loadSection(tidName, (int) tid);

                                    long sent = 0;
                                    long chunkSize = maxChunkSize;
                                    long remaining = len;

                                    result = true;
                                    // Example with len 40000: the first request asks for offset 0,
                                    // length 32766, the second for offset 32766, length 7234;
                                    // remaining then reaches 0 and the loop ends, with progress
                                    // set to 0 and then 81.
                                    while (remaining > 0 && result) {
                                        if (progress != null) {
                                            progress[0] = (int) (sent * 100 /
                                                                 len);
                                        }

                                        result = false;
                                        if (remaining < chunkSize) {
                                            // The length element is changed only when fewer bytes
                                            // than a full slice remain, and chunkSize follows it
                                            // so the write below uses the same count.
                                            lengthSection.setValueFromInt((int) remaining);
                                            chunkSize = remaining;
                                        }
                                        offsetSection.setValueFromInt((int) sent);

                                        XmlSection response = sendRequest(env);
                                        if (response != null) {
                                            // Zeroing the whole buffer leaves a 0 after the copied
                                            // text whenever that text is shorter than the buffer,
                                            // and the scan below needs that 0 to measure the
                                            // encoded length.
                                            clearChars(encodedData,
                                                    maxChunkSize * 2);

                                            if (callWithBuffer(response,
                                                    getDataFileName,
                                                    encodedData,
                                                    maxChunkSize * 2)) {
                                                int encodedDataLength = 0;

                                                // Counts characters up to the first 0 to get the
                                                // length of the base64 text that was copied in.
                                                while (encodedData[
                                                        encodedDataLength] !=
                                                        0) {
                                                    ++encodedDataLength;
                                                }
                                                decodeBase64(encodedData,
                                                        encodedDataLength,
                                                        decodedData);

                                                // Writes only chunkSize bytes, which drops the zero
                                                // bytes that '=' padding adds at the end; a
                                                // 7234-byte slice decodes to 7236 bytes.
                                                if (dataFile.writeBytes(
                                                        decodedData,
                                                        chunkSize)) {
                                                    result = true;
                                                }
                                            } else {
                                                logger.logOemMessage(
                                                        "GetDataFile: transmission error");
                                            }
                                        } else {
                                            logError(getDataFileName,
                                                    packetReceiptError);
                                        }

                                        // sent becomes the offset of the next request.
                                        remaining -= chunkSize;
                                        sent += chunkSize;
                                    }
                                } else {
                                    logError(getDataFileName,
                                                packetCreationError);
                                }
                            } else {
                                logError(getDataFileName, packetCreationError);
                            }
                        } catch (Exception ex) {
                            logger.logMemoryError(this.toString(), 0);
                            return result;
                        } finally {
                            dataFile.closeOutput();
                        }
                    } else {
                        logger.logOemMessage("GetDataFile: Create Data file");
                    }
                } else {
                    logger.logOemMessage("GetDataFile: Create Data file");
                }
            } catch (Exception ex) {
                logger.logMemoryError(this.toString(), 0);
            }
        } else {
            logger.logOemMessage("GetDataFile: Zero length Data file");
        }

        return result;
    }

    /**
     * Sends VerifyTest for test tid; returns true only when the Result starts with "1", and false
     * after any logged failure.
     */
    public boolean verifyTest(long tid) {
        boolean result = false;

        assert (tid > 0);

        try {
            XmlSection env = new XmlSection(logger);
            XmlSection params = writeEnvelope(env);

            if (params != null) {
                XmlSection function = params.addChild(verifyTestName);

                if (function != null) {
                    function.matches(xmlnsName, serviceNamespace);

                    function.loadSection(tidName, (int) tid);

                    XmlSection response = sendRequest(env);
                    if (response != null) {
                        CharString value = extractResult(response,
                                verifyTestName);

                        if (value != null) {
                            result = value.startsWithString("1");
                        } else {
                            logError(verifyTestName, responseUnwrapError);
                        }
                    } else {
                        logError(verifyTestName, packetReceiptError);
                    }
                } else {
                    logError(verifyTestName, packetCreationError);
                }
            } else {
                logError(verifyTestName, packetCreationError);
            }
        } catch (Exception ex) {
            logger.logMemoryError(this.toString(), 0);
        }

        return result;
    }

}
