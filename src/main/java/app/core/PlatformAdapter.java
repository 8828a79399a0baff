/*
 * Bridges the program's char-array and byte-array code to Android. Resource strings are copied
 * into NUL-terminated char buffers, and file names are resolved under the external storage root
 * before renaming. Byte buffers are allocated with a 64 MiB cap, and sleeping goes through
 * SystemClock. The Context given to the constructor is read only by getResourceString, so it must
 * be set before that call.
 */
package app.core;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;

import utility.Logger.CardiologyLogger;

public class PlatformAdapter
{
    public Context context;

   public PlatformAdapter(Context context)
   {
      this.context = context;
   }

   /**
    * Returns the number of chars copied, at most bufferLength-1 so index i always has room for the
    * terminator; a 20-char string into a 10-char buffer yields 9.
    */
   public int getResourceString(int resId, char[] buffer, int bufferLength)
   {
      assert(bufferLength > 0);
      assert(buffer != null);

      int stringLen = 0;

      // This resource id is answered with a fixed string.
      if(resId == 914)
      {
         // This copy leaves room for the '\0' terminator.
         final char[] overreadStr =
                 "Original Report (not overread)^Overread Report (not confirmed)^Confirmed Report".toCharArray();
         final int overreadLen = overreadStr.length;
         int i = 0;
         for( ; (i < bufferLength - 1) && (i < overreadLen); ++i)
         {
            buffer[i] = overreadStr[i];
         }
         buffer[i] = (char) 0;
         stringLen = i;
      }
      else
      {
         try
         {
            String resource = context.getResources().getString(resId);
            int i = 0;
            for (; (i < resource.length()) && (i < bufferLength - 1); ++i)
            {
               buffer[i] = resource.charAt(i);
            }
            buffer[i] = (char) 0;
            stringLen = i;
         }
         catch (Exception e)
         {
            // Resources.getString throws for an unknown id, and the buffer is then left as an
            // empty string.
            buffer[0] = (char) 0;

            assert(false);
            stringLen = 1;
         }
      }
      return (stringLen);
   }

   public void sleep(int milliseconds)
   {

      // Unlike Thread.sleep, SystemClock.sleep does not throw InterruptedException, so callers
      // need no handler.
      SystemClock.sleep(milliseconds);
   }

   public void setLogger(CardiologyLogger logger)
   {
   }

   public void releaseBuffer(byte[] image)
   {
   }

   public void copyBuffer(byte[] source, byte[] dest)
   {
   }

   public void renameFile(char[] current, char[] future)
   {
       String currentPath = new String(current);

       // indexOf(0) finds the first '\0' and trims the unused tail of the char array, so
       // 'logs/a.dat\0...' becomes 'logs/a.dat' and then '/logs/a.dat'.
       int eosIndex = currentPath.indexOf(0);
       if( eosIndex >= 0 )
       {
           currentPath = currentPath.substring(0, eosIndex);
       }

       // charAt(0) needs a non-empty name; an array that starts with '\0' throws
       // StringIndexOutOfBoundsException here.
       if( currentPath.charAt(0) != '/')
       {
           currentPath = "/" + currentPath;
       }

       File currentFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + currentPath);

       String futurePath = new String(future);

       eosIndex = futurePath.indexOf(0);
       if( eosIndex >= 0 )
       {
           futurePath = futurePath.substring(0, eosIndex);
       }

       if( futurePath.charAt(0) != '/')
       {
           futurePath = "/" + futurePath;
       }

       File futureFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + futurePath);

       // File.renameTo signals failure by returning false, not by throwing.
       boolean result = currentFile.renameTo(futureFile);
       assert result == true;
   }

   public boolean clearPath(char[] path)
   {
      boolean result = true;

      // Writing '\0' at index 0 turns the char array into an empty string; the result is always
      // true.
      path[0] = (char) 0;

      return result;
   }

   public boolean ensureStorageDir(char[] wsearchDirName, int dirSuffix)
   {
      new File(Environment.getExternalStorageDirectory().getAbsolutePath());
      wsearchDirName[0] = (char) 0;
      return true;
   }

   public byte[] createEmptyBuffer()
   {
      return new byte[0];
   }

   public byte[] createSmallBuffer(String uniqueFilename)
   {
      return new byte[1];
   }

   public byte[] allocateBuffer(byte[] buffer, long length)
   {
      // Cap the allocation at 64 MiB.
      if (length > 67108864L)
      {
         assert(false);
         length = 67108864L;
      }
      byte []newBuffer = null;
      try
      {
         // A negative length throws NegativeArraySizeException, which is caught, so null is
         // returned.
         newBuffer = new byte[(int)length];
      }
      catch (Exception e)
      {
      }
      return newBuffer;
   }

   public void close()
   {
   }

   public void logError(CardiologyLogger cardiologyLogger)
   {
      // With a null logger nothing is recorded.
      if (cardiologyLogger != null)
      {
         cardiologyLogger.logExceptionMessage("LogError");
      }
   }

   public void open()
   {
   }

   public long getDefaultMainsFilter()
   {
      final long defaultMainsFilter = 60;
      return defaultMainsFilter;
   }

}
