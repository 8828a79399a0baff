/*
 * Keeps one rolling text log file and routes the class's logging calls into it. String overloads
 * append '\0' and forward to char[] overloads, which name a type code and call writeLogEntry.
 * writeLogEntry stamps each entry with the time and a one-letter type code and appends it to the
 * file whose path initLogPath loads or builds from preferences. Once that file passes maxLogSize
 * it is rotated into two numbered copies before the next write. sendLogByEmail uses prepareLogFile
 * to write the log as an HTML file and mails it. The showMessageOk methods log their text before
 * opening a dialog activity.
 */
package utility.Logger;

import app.core.CalendarTime;
import app.core.CharString;
import app.core.HttpConnector;
import app.core.LoggedComponent;
import app.core.PlatformAdapter;
import app.core.PrefsStore;
import app.core.StorageFile;

import android.app.Activity;
import android.content.Intent;

import app.valnonex.R;

/**
 * Relies on members inherited from LoggedComponent, namely getResourceString, clearPath,
 * ensureStorageDir and the logger field, whose code is not in this class.
 */
public class CardiologyLogger extends LoggedComponent {

    /**
     * Every char-array constant ends in Character.MIN_VALUE because each copy loop in this class
     * stops at that terminator rather than at the array length. This one names the preferences
     * store that initLogPath opens.
     */
    private static final char[] logDirName =
            { 'C','S','4','_','l','o','g','s', Character.MIN_VALUE };
    /**
     * Preference keys for the stored log path and the stored size limit; both are written together
     * on first run and read on every run.
     */
    private static final char[] fileKeyName =
            { 'F','i','l','e', Character.MIN_VALUE };
    private static final char[] limitKeyName =
            { 'L','i','m','i','t', Character.MIN_VALUE };
    /**
     * The vendor directory, product directory and file name are appended in this order by
     * initLogPath, and each starts with '/' so they join onto the base path directly.
     */
    private static final char[] vendorDirName =
            { '/','A','c','m','e',' ','D','e','v','i','c','e','s', Character.MIN_VALUE };
    private static final char[] cardiologyDirName =
            {  '/','C','a','r','d','i','o','l','o','g','y',' ','S','u','i','t','e',' ','4', Character.MIN_VALUE };
    private static final char[] logFileName =
            { '/','s','t','w','i','n','.','l','o','g', Character.MIN_VALUE } ;

    /**
     * Direction markers ("> " outgoing, "< " incoming) and category tags are combined by the
     * service and thread logging methods as prefix, tag, two-space spacer, then the message.
     */
    private static final char[] outPrefix =
            { '>',' ', Character.MIN_VALUE };
    private static final char[] inPrefix =
            { '<',' ', Character.MIN_VALUE };
    private static final char[] spacer =
            { ' ',' ', Character.MIN_VALUE };
    private static final char[] serviceTag =
            { 'S','R','V','C', Character.MIN_VALUE };
    private static final char[] threadTag =
            { 'T','H','R','D', Character.MIN_VALUE };

    /**
     * Used both as the last segment of the HTML attachment path and as the attachment name handed
     * to MimeMailer.loadAttachment.
     */
    private static final char[] htmlFileName =
            { 's','t','w','i','n','l','o','g','.','h','t','m','l', Character.MIN_VALUE };

    /**
     * Resource ids resolved through getResourceString in sendLogByEmail for the subject text and
     * for the success or failure text.
     */
    private static int emailSubjectId = R.string.STR107;
    private static int sentMessageId = R.string.STR108;
    private static int failedMessageId = R.string.STR109;

    /**
     * Connection and account values passed unchanged to MimeMailer.send; this class does not read
     * them otherwise.
     */
    private static final char[] mailServer =
            { 'm','a','i','l','e','r','.','e','x','a','m','p','l','e', Character.MIN_VALUE };
    private static final char[] ehloName =
            { 'm','a','i','l','e','r','.','e','x','a','m','p','l','e', Character.MIN_VALUE };
    private static final char[] mailUser =
            { 'd','a','t','a', Character.MIN_VALUE };
    private static final char[] mailSecret =
            { 'Y','O','U','R','_','S','E','C','R','E','T', Character.MIN_VALUE };
    private static final char[] mailTitle =
            { 'C','a','r','d','i','o','l','o','g','y',' ','S','u','i','t','e',' ',
              '(','4','.','0','7',')',' ','L','o','g',' ','F','i','l','e', Character.MIN_VALUE };
    private static final char[] senderAddress =
            { 'C','S','4','0','7','@','m','a','i','l','e','r','.','e','x','a','m','p','l','e', Character.MIN_VALUE };

    /**
     * Rotation threshold compared against StorageFile.getLength in writeLogEntry, in whatever
     * units that method reports; set only by initLogPath.
     */
    private int maxLogSize;
    /**
     * NUL-terminated path of the live log; at most 4095 characters are used so a terminator always
     * fits.
     */
    private char[] logFilePath = new char[4096];

    public CardiologyLogger(PlatformAdapter platform) {

        super(platform,false);

        // initLogPath runs after super() returns because only then is the logFilePath field
        // initializer in place.
        initLogPath();
        // Points the inherited logger field at this instance, which is what sendLogByEmail and
        // prepareLogFile pass on to HttpConnector, MimeMailer and LogReader.
        logger = this;

    } //CardiologyLogger


    /**
     * Writes "label: number" into destination and returns the index of the terminating NUL, which
     * equals the text length. label must be NUL-terminated. For example, label "Err" with number
     * 42 gives "Err: 42" and returns 7.
     */
    public int appendLabelNumber(char[] label, int number, char[] destination, int destiny_size) {

        assert label != null;

        int index = 0;
        // One slot is held back so the terminator written at the end always lands inside
        // destination_size.
        int length = destiny_size - 1;
        while((index < length) && (label[index] != Character.MIN_VALUE)) {
            destination[index] = label[index];
            ++index;
        } //while

        if (index < length) {
            destination[index++] = ':';
        } //if

        if (index < length) {
            destination[index++] = ' ';
        } //if

        // Leading zeros are suppressed. Each digit is written in place, but index only advances
        // once a non-zero digit has been seen, so a zero is overwritten by the next digit. For 42,
        // the ten-thousands, thousands and hundreds slots all hold '0' at the same index until '4'
        // replaces it.
        boolean found = false;
        if (index < length) {
            // Only the lowest five digits survive: for 123456 this digit is (12 % 10) = 2, and the
            // rest continue from 3456, so the output is "23456".
            destination[index] = (char)(((number/10000)%10)+'0');
            if (destination[index] != '0') {
                ++index;
                found = true;
            } //if
            number = (number%10000);
        } //if

        if (index < length) {
            destination[index] = (char)((number/1000)+'0');
            if (!found && (destination[index] != '0')) {
                found = true;
            } //if
            if (found) {
                ++index;
            } //if
            number = (number%1000);
        } //if

        if (index < length) {
            destination[index] = (char)((number/100)+'0');
            if (!found && (destination[index] != '0')) {
                found = true;
            } //if
            if (found) {
                ++index;
            } //if
            number = (number%100);
        } //if

        if (index < length) {
            destination[index] = (char)((number/10)+'0');
            if (!found && (destination[index] != '0')) {
                found = true;
            } //if
            if (found) {
                ++index;
            } //if
            number = (number%10);
        } //if

        // The units digit is written unconditionally, so zero prints as "0" instead of leaving an
        // empty number.
        if (index < length) {
            destination[index++] = (char)(number+'0');
        } //if

        destination[index] = Character.MIN_VALUE;
        return index;

    } //appendLabelNumber


    public void showMessageOk(Activity activity, String message) {

        // The appended '\0' gives the char[] overloads the terminator they scan for. A null String
        // becomes the text "null" through Java string concatenation.
        char[] chars = (message + '\0').toCharArray();
        logSystemMessage(chars);

        // The entry is written before the dialog starts; the dialog's result comes back to the
        // caller's onActivityResult with request code 1001.
        Intent intent = new Intent(activity.getBaseContext(),ActivityMessageOk.class);
        intent.putExtra("MESSAGE",message);
        activity.startActivityForResult(intent,1001);

        return;

    } //showMessageOk


    public void logMemoryError(String message, int code) {

        char[] chars = (message + '\0').toCharArray();
        logMemoryError(chars, code);

    } //logMemoryError


    public void logOemError(String message, int code, String status) {

        char[] statusChars = (status + '\0').toCharArray();
        // Converts only the status to a terminated array here; the next overload converts the
        // message.
        logOemError(message, code, statusChars);

    } //logOemError


    public void logOemError(String message, int code, char[] status) {

        char[] chars = (message + '\0').toCharArray();
        logOemError(chars, code, status);

    } //logOemError


    public boolean showMessageOkCancel(Activity activity, String message, boolean cancelOnFinish) {

        // Returns true as soon as the dialog is launched. The user's choice arrives later through
        // onActivityResult with request code 1000, not through this return value.
        Intent intent = new Intent(activity.getBaseContext(),ActivityMessageOkCancel.class);
        intent.putExtra("MESSAGE",message);
        activity.startActivityForResult(intent,1000);

        return true;

    } //showMessageOkCancel


    /**
     * Writes the log as "<output directory>/stwinlog.html" and mails it as an attachment, with
     * bodyText as the message text. Returns true only when the send succeeded. Any exception leaves mailSent false.
     */
    public boolean sendLogByEmail(Activity activity, char[] bodyText) {

        char[] attachmentPath = new char[1024];
        char[] emailSubject = new char[256];

        // ensureStorageDir fills attachmentPath with a NUL-terminated directory; the scan below
        // finds its end so "/" and the HTML file name can be appended.
        boolean pathFound = ensureStorageDir(attachmentPath,attachmentPath.length);
        if (!pathFound) {
            assert false;
            return false;
        } //if

        int index = 0;
        while ((index < attachmentPath.length) && (attachmentPath[index] != '\0')) {
            ++index;
        } // while

        attachmentPath[index++] = '/';
        int offset = 0;
        while ((index < attachmentPath.length) && (htmlFileName[offset] != '\0')) {
            attachmentPath[index++] = htmlFileName[offset++];
        } //while
        attachmentPath[index] = '\0';

        // prepareLogFile must finish writing and closing the HTML file before the mailer reads it
        // as an attachment.
        boolean fileExists = prepareLogFile(attachmentPath);
        if (!fileExists) {
            assert false;
            return false;
        } //if

        boolean attachmentLoaded = false;
        boolean mailSent = false;
        try {
            HttpConnector connector = new HttpConnector(logger);
            MimeMailer mimeMailer = new MimeMailer(logger);
            // Any failure to load the attachment returns false before a connection is used.
            attachmentLoaded = mimeMailer.loadAttachment(attachmentPath, htmlFileName);
            if (attachmentLoaded) {
                getResourceString(emailSubjectId,emailSubject,emailSubject.length);
                mailSent = mimeMailer.send(connector,mailServer,ehloName,mailUser,mailSecret,true,mailTitle,bodyText,senderAddress);
                if (mailSent) {
                    // attachmentPath is reused as scratch space for the result text, so the path
                    // is no longer held after this point.
                    getResourceString(sentMessageId,attachmentPath,attachmentPath.length);
                } else {
                    getResourceString(failedMessageId,attachmentPath,attachmentPath.length);
                } //if
            } else {
                assert false;
                return false;
            } //if
        } catch (Exception error) {
            assert false;
        } //try

        return mailSent;

    } //sendLogByEmail


    public boolean writeLogEntry(LogErrorCode type, char[] message) {

        // The 512-char buffer caps the message at 511 characters plus its terminator.
        final int size = 512;
        char[] buffer = new char[size];
        char[] copy1Path = new char[size];
        char[] copy2Path = new char[size];

        try {
            StorageFile output = new StorageFile();
            CharString serializer = new CharString();

            // Null or empty messages write nothing but still report true, like every other path
            // through this method.
            if ((message == null) || (message[0] == Character.MIN_VALUE)) {
                assert false;
                return true;
            } //if

            // Builds the fixed-width prefix: year (4), month, day (2 each), "|", hour, minute,
            // second (2 each) and milliseconds (3).
            try {
                CalendarTime calendar = new CalendarTime();
                serializer.setPadded(calendar.getYear(),4);
                serializer.setPadded(calendar.getMonth(),2);
                serializer.setPadded(calendar.getDay(),2);
                serializer.setString("|");
                serializer.setPadded(calendar.getHour(),2);
                serializer.setPadded(calendar.getMinute(),2);
                serializer.setPadded(calendar.getSecond(),2);
                serializer.setPadded(calendar.getMillis(),3);
            } catch (Exception error) {
                // If the clock fails, the same widths are filled with X ("XXXXXXXX|XXXXXXXXX") so
                // every line keeps the same layout.
                serializer.setString("XXXX");
                serializer.setString("XX");
                serializer.setString("XX");
                serializer.setString("|");
                serializer.setString("XX");
                serializer.setString("XX");
                serializer.setString("XX");
                serializer.setString("XXX");
            } //try

            // One letter per entry type: A memory error, B OEM message, C system error, D system
            // message, E exception, F OEM error, and X for anything else.
            if (type == LogErrorCode.CODE_MEMERR) {
                serializer.setString("A");
            } else if (type == LogErrorCode.CODE_OEMMSG) {
                serializer.setString("B");
            } else if (type == LogErrorCode.CODE_SYSERR) {
                serializer.setString("C");
            } else if (type == LogErrorCode.CODE_SYSMSG) {
                serializer.setString("D");
            } else if (type == LogErrorCode.CODE_EXCMSG) {
                serializer.setString("E");
            } else if (type == LogErrorCode.CODE_OEMERR) {
                serializer.setString("F");
            } else {
                serializer.setString("X");
            } //if

            // Copying stops at the first CR or LF as well as at NUL, so each entry stays on one
            // line. "disk full\nretry" is logged as "disk full".
            int messageIndex = 0;
            while ((messageIndex < (buffer.length-1)) && (message[messageIndex] != Character.MIN_VALUE) &&
                    (message[messageIndex] != '\r') && (message[messageIndex] != '\n')) {
                buffer[messageIndex] = message[messageIndex];
                ++messageIndex;
            } //while
            buffer[messageIndex++] = Character.MIN_VALUE;
            serializer.appendChars(buffer);
            serializer.setString("\n");

            if (output.setFileName(logFilePath)) {
                if (output.openReadWrite(null)) {

                    int fileIndex = 0;
                    // The current length doubles as the append position: seekTo(size1) writes at
                    // the end of the file.
                    int size1 = output.getLength();
                    // Once the file exceeds maxLogSize, the path's last char is replaced to name
                    // the copies, so ".../valnonex.log" becomes ".../valnonex.lo1" and ".../valnonex.lo2".
                    if (size1 > maxLogSize) {
                        // Rotate: current log becomes copy "1", previous copy "1" becomes copy "2"
                        size1 = 0;
                        output.closeOutput();
                        fileIndex = 0;
                        while ((fileIndex < (logFilePath.length-1)) && (logFilePath[fileIndex] != Character.MIN_VALUE)) {
                            copy1Path[fileIndex] = logFilePath[fileIndex];
                            ++fileIndex;
                        } //while
                        // Replaces the last character of the path, so the copies share the live
                        // file's name and differ only in their final character.
                        copy1Path[fileIndex-1] = '1';
                        copy1Path[fileIndex] = Character.MIN_VALUE;

                        fileIndex = 0;
                        while ((fileIndex < (logFilePath.length-1)) && (logFilePath[fileIndex] != Character.MIN_VALUE)) {
                            copy2Path[fileIndex] = logFilePath[fileIndex];
                            ++fileIndex;
                        } //while
                        copy2Path[fileIndex-1] = '2';
                        copy2Path[fileIndex] = Character.MIN_VALUE;

                        // Copy 1 must move to copy 2 before the live log overwrites copy 1; in the
                        // other order the previous copy 1 would be lost. The contents previously
                        // in copy 2 are replaced.
                        output.copyFile(copy1Path,copy2Path,true);
                        output.copyFile(logFilePath,copy1Path,true);
                        // After the live file is deleted and reopened for writing, size1 is 0, so
                        // the entry lands at the start of a fresh file.
                        output.deleteFile(0);
                        output.openForWriting(true, null);
                    } //if

                    if (output.seekTo(size1,null)) {
                        output.writeChars(serializer.toCharArray2(), serializer.length());
                    } //if
                    output.closeOutput();
                } //if
            } //if
        } catch (Exception error) {
            assert false;
        } //try

        // Always returns true; write failures are only visible through the assert in the catch
        // block.
        return true;

    } //writeLogEntry


    public boolean logOemError(char[] message, int code, char[] status) {

        final int size = 512;
        char[] buffer = new char[size];
        int index = 0;

        // Produces "message: code" first, then status is appended after two spaces. For example,
        // "Open", 5 and "busy" give "Open: 5  busy".
        index = appendLabelNumber(message,code,buffer,buffer.length);

        // With a null status the entry is just "message: code".
        if (status != null) {

            if ((index < (buffer.length-1))) {
                buffer[index++] = ' ';
            } //if

            if ((index < (buffer.length-1))) {
                buffer[index++] = ' ';
            } //if

            int count = 0;
            // Appending stops one slot short of the buffer end so the terminator below always
            // fits.
            while ((status[count] != Character.MIN_VALUE) && (index < (buffer.length-1))) {
                buffer[index++] = status[count++];
            } //while
            buffer[index] = Character.MIN_VALUE;
        } //if

        return writeLogEntry(LogErrorCode.CODE_OEMERR, buffer);

    } //logOemError


    public void logResourceString(int id) {

        final int length = 256;
        char[] buffer = new char[length];

        // The resource text is logged as a system error (type C), while logSystemResource logs its
        // resource as an OEM message (type B).
        getResourceString(id,buffer,buffer.length);
        logSystemError(buffer);

    } //logResourceString


    public void showMessageOk2(Activity activity, String message) {

        char[] chars = (message + '\0').toCharArray();
        logSystemError(chars);

        if (activity!=null) {
            Intent intent = new Intent(activity.getBaseContext(), ActivityMessageOk.class);
            intent.putExtra("MESSAGE", message);
            activity.startActivityForResult(intent, 1001);
        } //if

        return;

    } //showMessageOk2


    public void logExceptionMessage(String message) {

        // Logged with type letter E.
        char[] chars = (message + '\0').toCharArray();
        logExceptionMessage(chars);

    } //logExceptionMessage


    public boolean logExceptionMessage(char[] message) {

        return writeLogEntry(LogErrorCode.CODE_EXCMSG,message);

    } //logExceptionMessage


    public boolean logMemoryError(char[] message, int code) {

        final int size = 512;
        char[] buffer = new char[size];

        // The returned length is not needed because the buffer is NUL-terminated by
        // appendLabelNumber. Entries are logged with type letter A.
        appendLabelNumber(message,code,buffer,buffer.length);
        return writeLogEntry(LogErrorCode.CODE_MEMERR,buffer);

    } //logMemoryError


    public void logSystemResource(int id) {

        final int length = 256;
        char[] buffer = new char[length];

        getResourceString(id,buffer,buffer.length);
        // Logged with type letter B despite the method's name.
        logOemMessage(buffer);

    } //logSystemResource

    public void logSystemMessage(String message) {

        char[] chars = (message + '\0').toCharArray();
        logSystemMessage(chars);

    } //logSystemMessage


    public boolean logSystemMessage(char[] message) {

        // Logged with type letter D.
        return writeLogEntry(LogErrorCode.CODE_SYSMSG,message);

    } //logSystemMessage


    public void logSystemError(String message) {

        char[] chars = (message + '\0').toCharArray();
        logSystemError(chars);

    } //logSystemError


    public boolean logSystemError(char[] message) {

        // Logged with type letter C.
        return writeLogEntry(LogErrorCode.CODE_SYSERR,message);

    } //logSystemError


    /**
     * Loads the log file path from preferences. On first run it builds "<storage>/Acme
     * Devices/Cardiology Suite 4/valnonex.log", creates each directory level, and stores the path and
     * a 200000 size limit so later runs reuse them.
     */
    public void initLogPath() {

        try {

            // A stored path takes precedence. The directories are only built when the "File" key
            // has no value, so moving storage requires clearing that preference.
            PrefsStore settings = new PrefsStore(this,logDirName);
            StorageFile path = new StorageFile();

            char[] filePath = settings.readString(fileKeyName);
            if (filePath != null) {
                int count = 0;
                while ((count < (logFilePath.length-1)) && (filePath[count] != Character.MIN_VALUE)) {
                    logFilePath[count] = filePath[count];
                    ++count;
                } //while
                logFilePath[count] = Character.MIN_VALUE;
            } else {
                // clearPath supplies the base directory in logFilePath; if it reports false, no
                // path is built and logFilePath keeps whatever clearPath left in it.
                boolean fileExists = clearPath(logFilePath);
                if (fileExists) {

                    int offset = 0;
                    while ((offset < (logFilePath.length-1)) && (logFilePath[offset] != Character.MIN_VALUE)) {
                        ++offset;
                    } //while

                    int index = 0;
                    while ((offset < (logFilePath.length-1)) && (vendorDirName[index] != Character.MIN_VALUE)) {
                        logFilePath[offset++] = vendorDirName[index++];
                    } //while
                    logFilePath[offset] = Character.MIN_VALUE;
                    // Each directory level is checked and created right after it is appended, so
                    // the vendor directory exists before the product directory beneath it is made.
                    boolean pathExists = path.isDirectoryFromChars(logFilePath);
                    if (!pathExists) {
                        path.makeDirectoriesFromChars(logFilePath);
                    } //if

                    index = 0;
                    while ((offset < (logFilePath.length-1)) && (cardiologyDirName[index] != Character.MIN_VALUE)) {
                        logFilePath[offset++] = cardiologyDirName[index++];
                    } //while
                    logFilePath[offset] = Character.MIN_VALUE;
                    pathExists = path.isDirectoryFromChars(logFilePath);
                    if (!pathExists) {
                        path.makeDirectoriesFromChars(logFilePath);
                    } //if

                    index = 0;
                    while ((offset < (logFilePath.length-1)) && (logFileName[index] != Character.MIN_VALUE)) {
                        logFilePath[offset++] = logFileName[index++];
                    } //while
                    logFilePath[offset] = Character.MIN_VALUE;

                    // Persisting the finished path and limit lets later runs take the readString
                    // branch above.
                    settings.writeString(fileKeyName, logFilePath);
                    settings.writeInt(limitKeyName, 200000L);
                } else {
                    assert false;
                } //if
            } //if
            // Read in both branches, so a limit changed in preferences takes effect even when the
            // path was already stored.
            maxLogSize = settings.readInt(limitKeyName, 200000);
        } catch (Exception error) {
            // On any exception the path is emptied and the default limit is used, so the
            // constructor never throws from here.
            assert false;
            logFilePath[0] = Character.MIN_VALUE;
            maxLogSize = 200000;
        } //try

    } //initLogPath


    public void logOemMessage(String message) {

        char[] chars = (message + '\0').toCharArray();
        logOemMessage(chars);

    } //logOemMessage


    public boolean logOemMessage(char[] message) {

        return writeLogEntry(LogErrorCode.CODE_OEMMSG,message);

    } //logOemMessage



    public void logOutgoingService(String message) {

        // Does not log anything.

    } //logOutgoingService


    /**
     * Builds "> " + "SRVC" + two spaces + message and logs it as an OEM message (type B). Returns
     * true once the entry was handed on, and false only if building it threw.
     */
    public boolean logOutgoingService(char[] message) {

        boolean status = false;
        try {
            CharString serializer = new CharString();
            serializer.appendChars(outPrefix);
            serializer.appendChars(serviceTag);
            serializer.appendChars(spacer);
            serializer.appendChars(message);

            char[] output = serializer.toCharArray2();
            logOemMessage(output);
            status = true;
        } catch (Exception error) {
        } //try

        return status;

    } //logOutgoingService


    /**
     * Unlike logOutgoingService(String), this overload converts and forwards the text, so outgoing
     * service traffic is recorded.
     */
    public void logOutgoingService2(String message) {

        char[] chars = (message + '\0').toCharArray();
        logOutgoingService(chars);

    } //logOutgoingService2


    /**
     * Same layout as the outgoing form but with the "< " marker.
     */
    public boolean logIncomingService(char[] message) {

        boolean status = false;
        try {
            CharString serializer = new CharString();
            serializer.appendChars(inPrefix);
            serializer.appendChars(serviceTag);
            serializer.appendChars(spacer);
            serializer.appendChars(message);

            char[] output = serializer.toCharArray2();
            logOemMessage(output);
            status = true;
        } catch (Exception error) {
        } //try

        return status;

    } //logIncomingService


    public void logIncomingService(String message) {

        char[] chars = (message + '\0').toCharArray();
        logIncomingService(chars);

    } //logIncomingService


    /**
     * Uses the "THRD" tag instead of "SRVC"; for example, "ready" becomes "> THRD  ready".
     */
    public boolean logOutgoingThread(char[] message) {

        boolean status = false;
        try {
            CharString serializer = new CharString();
            serializer.appendChars(outPrefix);
            serializer.appendChars(threadTag);
            serializer.appendChars(spacer);
            serializer.appendChars(message);

            char[] output = serializer.toCharArray2();
            logOemMessage(output);
            status = true;
        } catch (Exception error) {
        } //try

        return status;

    } //logOutgoingThread


    public void logOutgoingThread(String message) {

        char[] chars = (message + '\0').toCharArray();
        logOutgoingThread(chars);

    } //logOutgoingThread


    /**
     * Incoming counterpart of logOutgoingThread, marked with "< ".
     */
    public boolean logIncomingThread(char[] message) {

        boolean status = false;
        try {
            CharString serializer = new CharString();
            serializer.appendChars(inPrefix);
            serializer.appendChars(threadTag);
            serializer.appendChars(spacer);
            serializer.appendChars(message);

            char[] output = serializer.toCharArray2();
            logOemMessage(output);
            status = true;
        } catch (Exception error) {
        } //try

        return status;

    } //logIncomingThread


    public void logIncomingThread(String message) {

        char[] chars = (message + '\0').toCharArray();
        logIncomingThread(chars);

    } //logIncomingThread


    /**
     * Renders the log into the file named by attachmentPath through LogReader. Returns true only
     * when the name was accepted and writing finished without an exception; a null path or any
     * exception gives false.
     */
    public boolean prepareLogFile(char[] attachmentPath) {

        if (attachmentPath == null) {
            return false;
        } //if

        try {

            StorageFile attachment = new StorageFile();
            LogReader oemReader = new LogReader(this,logger);

            boolean okToOpen = attachment.setFileName(attachmentPath);
            if (okToOpen) {
                // The file is closed before returning so the mailer reads complete contents.
                oemReader.writeDocument(attachment);
                attachment.closeOutput();
                return true;
            } //if
        } catch (Exception error) {

        } //try

        return false;

    } //prepareLogFile

    // Other names the callers use for the methods above.
    public void logInfo(String message) { logSystemMessage(message); }
    /**
     * logInfo and logAction write type D entries, and trace writes type B.
     */
    public void logAction(String message) { logSystemMessage(message); }
    public void trace(String message) { logOemMessage(message); }
    /**
     * logWarning and logError share the system-error type C, so the two are indistinguishable in
     * the file.
     */
    public void logWarning(String message) { logSystemError(message); }
    public void logError(String message) { logSystemError(message); }
    public void logException(String message) { logExceptionMessage(message); }
    public void logFailure(String message) { logExceptionMessage(message); }
    /**
     * Records a memory-error entry (type A) as "message: code".
     */
    public void reportException(String message, int code) { logMemoryError(message, code); }
    /**
     * All three of these three-argument aliases write the same type F entry, "message: code
     * status".
     */
    public void logError(String message, int code, String status) { logOemError(message, code, status); }
    public void reportError(String message, int code, String status) { logOemError(message, code, status); }
    public void logMessage(String message, int code, String status) { logOemError(message, code, status); }
    /**
     * Passing a null activity still logs the message; only the dialog is skipped.
     */
    public void showAlert(Activity activity, String message) { showMessageOk2(activity, message); }

} //CardiologyLogger
