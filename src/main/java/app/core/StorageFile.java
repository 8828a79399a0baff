package app.core;

import android.os.Environment;
import android.view.Window;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import utility.Logger.CardiologyLogger;

/**
 * File names are taken relative to the external storage root. Reads go through
 * data or randomAccess, writes through randomAccess or outputStream; randomAccess takes precedence
 * in each method that checks it.
 */
public class StorageFile {

    /**
     * Returned by getPathSegment, so each call overwrites the array handed out by the previous
     * one.
     */
    char[] outputPath = new char[256];
    int listIndex;
    String fileExtension;
    FilenameFilter extensionFilter = new ExtensionFilter(this);

    /**
     * File opened by openReadWrite()
     */
    RandomAccessFile randomAccess = null;

    /**
     * Path and file names saved by scanDirectory()
     */
    char[] pathChars = null;

    /**
     * Flag to tell whether this is being used for directory scan
     */
    boolean inDirectoryScan = false;

    /**
     * Name set by setFileName()
     */
    String fileName = null;

    /**
     * Byte image of file for reading
     */
    byte[] data = null;

    /**
     * Number of bytes in data
     */
    int dataLength = 0;

    /**
     * Read position in data
     */
    int position = 0;

    /**
     * Output stream writing
     */
    FileOutputStream outputStream = null;

    /**
     * List used by listDirectory()
     */
    String[] fileNames = null;

    /**
     * Characters copied by copyFromBuffer() when no data is loaded
     */
    char[] sourceChars;

    /**
     * Copies up to byteCount bytes from the loaded data, starting at the
     * current position, into byteBuffer.
     *
     * @return the number of bytes copied. Less than byteCount implies end of data.
     */
    public long readBytes(int byteCount,        // Number of bytes to be read
                          byte[] byteBuffer,    // Save bytes here.
                          CardiologyLogger exception)
    {
        int i;

        // Stops at dataLength; position advances, so consecutive calls continue where the last
        // ended. byteBuffer must hold byteCount bytes.
        for (i = 0; (i < byteCount) && (position < dataLength); i++) {
            byteBuffer[i] = data[position++];
        }
        return i;
    }

    /**
     * Lists the files of the named directory accepted by filter and returns
     * the first one, or null. The number of files is stored in bufferSize[0].
     */
    public String listDirectory(String name,
                                FilenameFilter filter,
                                int[] bufferSize)
    {
        assert bufferSize != null;

        String result;

        File directory;
        directory = new File(Environment.getExternalStorageDirectory(),
                             name);
        assert directory.isDirectory();
        // File.list returns null when the path is not a directory or cannot be read; the count is
        // then 0.
        fileNames = directory.list(filter);
        if (fileNames != null) {
            bufferSize[0] = fileNames.length;
        }
        else {
            bufferSize[0] = 0;
        }
        // Reset so nextFile returns the second name first. nextFile needs a non-null list.
        listIndex = 0;
        if ((fileNames != null) && (fileNames.length > 0))
            result = fileNames[listIndex];
        else
            result = null;
        return result;
    }

    /**
     * Closes the output stream and the file opened by openReadWrite if they are open.
     */
    public void closeOutput() {
        if (randomAccess != null) {
            try {
                randomAccess.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            randomAccess = null;
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared even after a failed close, so writeBytes then reports false.
            outputStream = null;
        }
    }

    /**
     * Deletes the file named by fileName when directory is 0.
     *
     * @return true if the file was deleted
     */
    public boolean deleteFile(int directory) {

        boolean result = false;
        // Any other directory value returns false without touching the file.
        if (directory == 0) {
            try {
                File file = new File(Environment.getExternalStorageDirectory(), fileName);
                result = file.delete();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean loadFile(int directory, int length, CardiologyLogger exception) {

        boolean result = true;

        assert exception != null;

        File rootDirectory = Environment.getExternalStorageDirectory();
        // A leading '/' is dropped so the name stays under the root. An empty fileName throws
        // here, outside the try.
        if (fileName.charAt(0) == '/')
            fileName = fileName.substring(1);
        File file = new File(rootDirectory, fileName);
        // File.length is 0 for a missing file; opening it then throws and the result is false. The
        // int cast cannot hold lengths over Integer.MAX_VALUE.
        dataLength = (int)file.length();
        data = new byte[dataLength];
        try {
            FileInputStream inputStream = new FileInputStream(file);
            // One read call only; a short read gives false. Unlike loadFileData, position is not
            // reset.
            int byteCount = inputStream.read(data, 0, dataLength);
            inputStream.close();
            if (byteCount != dataLength) {
                    result =  false;
            }
        }
        catch (Exception e) {
            if (e.getMessage() != null) {
                exception.logExceptionMessage(e.getMessage());
            }
            exception.logExceptionMessage("ReadOpen");
            result =  false;
        }
        return result;
    }

    /**
     * Throws no exceptions.
     *
     * Pre-conditions
     *   :1: Either randomAccess or data is valid (has been loaded).
     *
     * Post-conditions
     *   :1: Move the randomAccess or data file position to the indicated location.
     *   :2: Return false if the position was beyond the end of data.
     *
     * Implemented with
     *   :1: RandomAccessFile
     */
    public boolean seekTo(int position, CardiologyLogger exception) {

        boolean result = true;
        // An open randomAccess is used even when data is loaded.
        if (randomAccess != null) {
            try {
                randomAccess.seek((long)position);
            }
            catch (IOException e) {
                e.printStackTrace();
                result = false;
            }
        }
        else if (position <= dataLength) {
            this.position = position;
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Not supported; always returns false.
     */
    public boolean configureWindow(Window window,
                                   char[] lookPath,
                                   char[] base,
                                   char[] bold,
                                   char[] italic,
                                   CardiologyLogger exception,
                                   boolean rawOrientationFlag)
    {
        return false;
    }

    /**
     * Sets the file name and tells whether that file exists under external storage.
     */
    public boolean exists(char[] name) {
        setFileName(name);
        return new File(Environment.getExternalStorageDirectory(), fileName).exists();
    }

    public boolean isDirectory(String name) {

        File directory = new File(Environment.getExternalStorageDirectory(),
                name);
        return(directory.isDirectory());
    }

    /**
     * Opens the file named by fileName, reads its size and loads the whole
     * file into RAM.
     *
     * Pre-conditions
     *   :1: exception is not null.
     *
     * Implemented with
     *   :1: FileInputStream.read(), File.length
     */
    public boolean loadFileData(CardiologyLogger exception) {

        boolean result;

        assert exception != null;

        result = false;
        File rootDirectory = Environment.getExternalStorageDirectory();
        File file = new File(rootDirectory, fileName);
        dataLength = (int)file.length();
        data = new byte[dataLength];
        try {
            FileInputStream inputStream = new FileInputStream(file);
            try {
                // Reset before reading so readBytes starts at byte 0 of the new data.
                position = 0;
                int byteCount = inputStream.read(data, 0, dataLength);
                if (byteCount == dataLength) {
                    result = true;
                }
            }
            finally {
                inputStream.close();
            }
        }
        catch (Exception e) {
            exception.logOemMessage("ReadOpen: " + e.getMessage());
        }
        return result;
    }

    /**
     * Opens the file named by fileName for writing.
     *
     * @return false if the file could not be opened
     */
    public boolean openForWriting(boolean asciiFlag,
            CardiologyLogger exception)
    {
        boolean result = true;

        assert exception != null;

        File rootDirectory = Environment.getExternalStorageDirectory();
        if (fileName.charAt(0) == '/')
            fileName = fileName.substring(1);
        File file = new File(rootDirectory, fileName);
        try {
            // Opening truncates an existing file to zero length.
            outputStream = new FileOutputStream(file);
        }
        catch (Exception e) {
            if (e.getMessage() != null) {
                exception.logExceptionMessage(e.getMessage());
            }
            exception.logExceptionMessage("WriteOpen");
            result =  false;
        }
        return result;
    }

    /**
     * Copies "length" bytes starting at startTextPosition from the loaded data,
     * or from sourceChars when no data is loaded, into rawData.
     *
     * @return true if something was available to copy
     */
    public boolean copyFromBuffer(byte[] rawData,
                                  int startTextPosition,
                                  int length)
    {
        boolean result = false;

        assert(rawData != null);
        assert(sourceChars != null);

        // data wins over sourceChars when both are set. The caller keeps startTextPosition +
        // length inside the source and length within rawData.
        if ((rawData != null) &&
            ((sourceChars != null) || (data != null)))
        {
            // Stream the data requested
            if (data != null) {
                for (int i = 0; i < length; i++) {
                    rawData[i] = data[startTextPosition + i];
                }
            }
            else {
                for (int i = 0; i < length; i++) {
                    // The byte cast keeps the low 8 bits of each char.
                    rawData[i] = (byte)sourceChars[startTextPosition + i];
                }
            }
            result = true;
        }
        return result;
    }

    public boolean writeBytes(byte[] rawData, long length) {

        boolean result = true;

        // length is cast to int; rawData must hold at least that many bytes.
        if (randomAccess != null) {
            try {
                randomAccess.write(rawData, 0, (int)length);
            }
            catch (IOException e) {
                result = false;
            }
        }
        else {
            if (outputStream != null) {
                try {
                    outputStream.write(rawData, 0, (int) length);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
            }
            else
                result = false;
        }
        return result;
    }

    /**
     * Set the file name from a null-terminated character array
     *
     * Pre-conditions
     *   :1: fileNameFromChars is null-terminated.
     *
     * Post-conditions
     *   :1: fileName is set using the fileNameFromChars.
     *   :2: returns true if completed
     */
    public boolean setFileName(char[] fileNameFromChars)
    {
        boolean result = true;

        int i;
        // The name ends at the first '\0' or at the array end: {'a','b','\0','x'} gives "ab".
        for (i = 0; (i < fileNameFromChars.length) &&
            (fileNameFromChars[i] != '\0'); i++) {}
        fileName = new String(fileNameFromChars);
        fileName = fileName.substring(0, i);
        return result;
    }

    /**
     * Writes the low bytes of the first "length" characters.
     */
    public boolean writeChars(char[] rawData, int length)
    {
        boolean result = false;
        int i;

        if (randomAccess != null) {
            byte[] dataBuffer = new byte[length];
            for (i = 0; i < length; i++) {
                // The byte cast keeps the low 8 bits: 0x00E9 becomes 0xE9 and 0x20AC becomes 0xAC.
                dataBuffer[i] = (byte)rawData[i];
            }
            if (writeBytes(dataBuffer,length))
                result = true;
        }
        else if (outputStream != null) {
            try {
                byte[] byteBuffer = new byte[length];
                for (i = 0; i < length; i++) {
                    byteBuffer[i] = (byte)rawData[i];
                }
                outputStream.write(byteBuffer, 0, length);
                result = true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Copies the file named by srcConverted to destConverted. Both names are
     * null terminated.
     */
    public boolean copyFile(char[] srcConverted,
                            char[] destConverted,
                            boolean fullDuplex)
    {
        boolean result = false;
        byte[] buf = new byte[1024];
        InputStream in;

        try {
            // Extract file names
            String sourceName = new String(srcConverted);
            // indexOf(0) finds the NUL char; a name without one is used whole. Like the other
            // names here, both are taken under external storage.
            int i = sourceName.indexOf(0);
            if (i >= 0) sourceName = sourceName.substring(0, i);
            String destName = new String(destConverted);
            i = destName.indexOf(0);
            if (i >= 0) destName = destName.substring(0, i);


            in = new FileInputStream(new File(Environment.getExternalStorageDirectory(), sourceName));
            OutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), destName));
            int len;
            // Copies in 1024-byte chunks until read returns -1; any exception gives false.
            len = in.read(buf);
            while (len != -1) {
                out.write(buf, 0, len);
                len = in.read(buf);
            }

            in.close();
            out.flush();
            out.close();
            result = true;
        }
        catch (Exception e) {
        }
        return result;
    }

    public boolean makeDirectories(String name) {

        boolean result;
        String testName;
        File newDirectory = new File(Environment.getExternalStorageDirectory(), name);
        // mkdir creates one level only and returns false if the directory already exists. On
        // failure the part before the last '/' is created before the retry: "a/b/c" creates
        // "a/b" (and so "a"), then "a/b/c".
        if (newDirectory.mkdir()) {
            // Directory creation has been successful
            result = true;
        }
        else if ((testName = name).indexOf('/') > 0) {
            // Creating parent directories needed
            if (makeDirectories(testName.substring(0, (testName.lastIndexOf('/')))) == true) {
                // Parent exists now, retry the new directory
                result = newDirectory.mkdir();
            } else {
                // Unable to make parent directory
                result = false;
            }
        }
        else {
            // Not possible to make directories
            result = false;
        }
        return result;
    }

    /**
     * Opens the file named by fileName for reading and writing, creating it if needed.
     */
    public boolean openReadWrite(CardiologyLogger exception) {

        boolean result = true;

        assert exception != null;

        File rootDirectory = Environment.getExternalStorageDirectory();
        File file = new File(rootDirectory, fileName);
        try {
            // Mode "rw" creates the file when absent; FileNotFoundException also covers a file
            // that cannot be opened.
            randomAccess = new RandomAccessFile(file, "rw");
        } catch (FileNotFoundException e) {
            // There was no file
            try {
                // Leaves outputStream open next to randomAccess; writeBytes and writeChars then
                // use randomAccess.
                outputStream = new FileOutputStream(file);
                randomAccess = new RandomAccessFile(file, "rw");
            } catch (Exception e1) {
            if (e1.getMessage() != null) {
                    exception.logExceptionMessage(e1.getMessage());
                }
                exception.logExceptionMessage("ReadWriteOpen");
                result =  false;
            }
        }
        return result;
    }

    /**
     * Checks whether the null-terminated name is a directory
     *
     * Pre-conditions
     *   :1: chars is null terminated.
     *
     * Post-conditions
     *   :1: true if the name is a directory
     */
    public boolean isDirectoryFromChars(char[] chars)
    {
        boolean result;

        String name = new String(chars);
        // Unlike copyFile, a NUL at index 0 is not cut off. This only tests the name; fileName is
        // not changed.
        int i = name.indexOf(0);
        if (i > 0)
            name = name.substring(0, i);
        result = isDirectory(name);
        return result;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Returns pathChars for index 0. After scanDirectory(), a non-zero index
     * returns the scanned directory joined with the file name it selects.
     * Otherwise returns null.
     *
     * @param index Entry needed
     * @return whole buffer (index = 0), directory and file name, or null
     */
    public char[] getPathSegment(int index) {

        // Copy of the first string in pathChars
        char seekPositionBuffer[] = new char[256];
        char[] result = null;

        if (pathChars == null) {
            result = null;
        }
        else if (inDirectoryScan) {
            if (pathChars[0] == 0) {
                // Nothing scanned, return null
            }
            else {
                int i, j, slash;
                for (i = 0; i < seekPositionBuffer.length &&
                        pathChars[i] != 0; i++) {
                    seekPositionBuffer[i] = pathChars[i];
                }
                // Copy final 0 to buffer
                if (i < seekPositionBuffer.length) {
                    assert pathChars[i] == 0;
                    seekPositionBuffer[i] = pathChars[i];
                    i++;
                }
                // With a single name no joined path is built, and a non-zero index then returns
                // null.
                if (pathChars[i] != 0 && index != 0) {
                    // Find the directory separator before this position
                    for (slash = i; slash > 0 && pathChars[slash] != (char)'/'; slash--) {}

                    // Skip forward to the string selected by index
                    for (; index != 1; index--) {
                        // Skip the string
                        for (; pathChars[i] != 0; i++) {}
                        i++;
                        if (pathChars[i] == 0) {
                            return null;
                        }
                    }

                    // Copy the directory including the separator
                    for (j = 0; j <= slash; j++) {
                        outputPath[j] = pathChars[j];
                    }
                    // Append the selected name and null terminate
                    for (; pathChars[i] != 0; i++, j++) {
                        outputPath[j] = pathChars[i];
                    }
                    outputPath[j] = 0;

                    result = outputPath;

                }
                else if (index == 0) {
                    result = pathChars;  // return whole path
                }
            }
        }  // in directory scan mode
        else if (index == 0) {
            result = pathChars;  // return whole path if not in scan mode
        }
        return result;
    }

    public int getLength() {
        int result;
        if (randomAccess != null) {
            try {
                result = (int) randomAccess.length();
            } catch (IOException e) {
                e.printStackTrace();
                result = 0;
            }
        }
        else
            result = dataLength;
        return result;
    }

    /**
     * Creates the directories named by the null-terminated chars.
     */
    public boolean makeDirectoriesFromChars(char[] chars)
    {
        boolean result;

        String name = new String(chars);
        int i = name.indexOf(0);
        if (i > 0)
            name =  name.substring(0, i);
        result = makeDirectories(name);
        return result;
    }

    /**
     * Returns the next file name in the list built by listDirectory().
     *
     * @return file name or null if end-of-list reached
     */
    public String nextFile() {
        String result;
        if (++listIndex < fileNames.length)
            result = fileNames[listIndex];
        else
            result = null;
        return result;
    }

    /**
     * Lists the ".rpt" files in the directory of the null-terminated path and
     * stores their names in pathChars after the directory, each null terminated.
     * Entries are then read with getPathSegment().
     *
     * @param path Null-terminated path whose directory is scanned
     * @return false if the filled buffer ends before the directory name
     */
    public boolean scanDirectory(char[] path) {

        boolean result = true;
        int[] fileCount = new int[2];
        int i, j;
        String name;

        // A new array each time, so arrays returned earlier by getPathSegment(0) keep their old
        // contents.
        pathChars = new char[1024 * 256];
        // Find the terminating 0, or end of the array, whichever comes first
        for (i = 0; (i < (pathChars.length - 1) && path[i] != 0); i++) {
            pathChars[i] = path[i];
        }
        pathChars[i] = 0;
        // Extract the path to the search directory
        for (i = i - 1; i > 0 && pathChars[i] != (char)'/'; i--) {}
        char[] directory = new char[i];
        for (i = 0; i < directory.length; i++) {
            directory[i] = path[i];
        }

        //
        // Get the list of report files in the directory
        //
        inDirectoryScan = true;
        fileExtension = ".rpt";
        // i equals directory.length here, so the names are written right after this '/', over the
        // file name of the copied path.
        pathChars[i] = (char)'/';
        name = listDirectory(new String(directory), extensionFilter, fileCount);

        //
        // Copy the file names into pathChars after the directory
        //
        for (j = i + 1; name != null && (j + name.length()) < 1024*256; j++) {
            // Each name is null terminated
            for (i = 0; i < name.length(); i++, j++) {
                pathChars[j] = name.charAt(i);
            }
            // Each name is NUL terminated and the outer j++ steps past it. The loop ends when a
            // name would reach the buffer end.
            pathChars[j] = 0;
            name = nextFile();
        }
        // A second NUL marks the end of the list for getPathSegment.
        pathChars[j] = 0;
        if (j == directory.length + 1)
            pathChars[j + 1] = 0;

        if ((j + 2) <= directory.length)
            result = false;
        return result;
    }

    /**
     * Does nothing.
     */
    public void clearState() {
    }

}
