package app.core;

import utility.Logger.CardiologyLogger;

/**
 * Reads one section of an initialization file once, at construction, into at most 256 key/value
 * entries. Lookups search those entries in file order, so for a duplicate key the first one wins.
 */
public class InitializationFile extends StorageFile
{
   // Default font: face name followed by the numeric font fields.
   private static final char   defaultFont[]  = "Arial,14,0,0,0,600,0,0,0,0,0,0,0,0,0\0".toCharArray();

   char[]       fileName2     = new char[256];
   char[]       sectionName   = new char[64];

   KeyValue[]   entries       = new KeyValue[256];

   CardiologyLogger logger;

   int          entryCount;

   //
   // Constructor.  fileName should be a full or relative path+name of the
   // initialization file to read.  sectionName is the name of the section
   // within which we will  look for keys and associated values.  The
   // constructor sets up the initialization file for reading.
   //
   public InitializationFile(final char[] fileName, final char[] sectionName,
                             CardiologyLogger logger)
   {
      char line[] = new char[256];
      this.logger = logger;

      // Initialize our array of entries.
      for (int i = 0; i < entries.length; ++i)
      {
         entries[i] = new KeyValue();
      }

      // The section name is copied up to 63 characters plus '\0'; a longer name is truncated
      // before matching.
      int i = 0;
      while ((sectionName[i] != '\0') && (i < this.sectionName.length - 1))
      {
         this.sectionName[i] = sectionName[i];
         ++i;
      }
      this.sectionName[i] = '\0';
      this.entryCount = 0;

      try
      {
         i = 0;
         while ((fileName[i] != '\0') && (i < fileName2.length - 1))
         {
            fileName2[i] = fileName[i];
            ++i;
         }

         fileName2[i] = '\0';

         if (setFileName(fileName2))
         {



            // Open the file and read it
            if (loadFile(0, 0, logger) == true)
            {
               //
               // Get the contents of the file.
               //
               byte buf[] = getData();
               int bytesRead = getLength();

               int j;

               // Scans for '[' and compares the following characters with the section name,
               // ignoring ASCII letter case only. ']' must follow the name directly, so "[Display
               // ]" does not match "Display". Only the first matching section is read; later ones
               // with the same name are ignored.
               for (i = 0; i < bytesRead; ++i)
               {
                  if (buf[i] != (byte) '[')
                  {
                     continue;
                  }
                  ++i;

                  //
                  // See if their section name +the closing square bracket
                  // is here.
                  //
                  for (j = 0; this.sectionName[j] != '\0'; ++j, ++i)
                  {
                     char ch1 =  (char)buf[i];
                     char ch2 = this.sectionName[j];
                     if ((ch1 >= 'a') && (ch1 <= 'z'))
                     {
                        ch1 -= (char) ('a' - 'A');
                     }
                     if ((ch2 >= 'a') && (ch2 <= 'z'))
                     {
                        ch2 -= (char) ('a' - 'A');
                     }
                     if (ch1 != ch2)
                     {
                        break;
                     }
                  }
                  if ((buf[i] != (byte) ']') || (this.sectionName[j] != '\0'))
                  {
                     continue;
                  }
                  ++i;

                  //
                  // Reading section contents, we're now pointing to the
                  // start of the first line in the section.
                  //
                  while (i < bytesRead)
                  {
                     //
                     // Get the next line, record if it has an '='
                     // anywhere.  Stop at the line end or when the line
                     // buffer is full.
                     //
                     boolean hasEquals = false;

                     j = 0;
                     // A line longer than 255 characters is split, and the rest is read as the
                     // next line.
                     while ((i < bytesRead) &&
                            (buf[i] != '\r') &&
                            (buf[i] != '\n') &&
                            (j < line.length - 1))
                     {
                        line[j] = (char)buf[i];
                        hasEquals |= line[j] == '=';
                        ++i;
                        ++j;
                     }
                     line[j] = '\0';

                     //
                     // Skip past the end of line character sequence.
                     //
                     if ((i < bytesRead) && (buf[i] == '\r'))
                     {
                        ++i;
                     }
                     if ((i < bytesRead) && (buf[i] == '\n'))
                     {
                        ++i;
                     }

                     //
                     // Skip any leading whitespace, then see if there's
                     // an initial '[' meaning we're back at the beginning of
                     // the next section and have done.
                     //
                     for (j = 0;
                          (line[j] != '\0') &&
                                  ((line[j] == ' ') || (line[j] == '\t'));
                          ++j)
                     {
                        // empty
                     }
                     if (line[j] == '[')
                     {
                        break;
                     }

                     //
                     // Lines without an '=' are blank lines or comments;
                     // skip them.
                     //
                     if (hasEquals == false)
                     {
                        continue;
                     }

                     //
                     // Else put it in the list of entries if it'll fit.
                     //
                     if (entryCount < entries.length)
                     {
                        // Example: "  Height = 14" gives key "Height" and value "14". 'Name="A B"
                        // x' gives value "A B", because a closing quote ends the value. A key
                        // longer than 31 characters is cut, and its leftover characters become the
                        // start of the value.
                        int pos = j;
                        //
                        // Keyname is everything up until whitespace or
                        // a '=' sign.
                        //
                        j = 0;
                        while ((line[pos] != '=') &&
                               (line[pos] != ' ') &&
                               (line[pos] != '\t') &&
                               (j < 31))
                        {
                           entries[entryCount].key[j] = line[pos];
                           ++j;
                           ++pos;
                        }
                        entries[entryCount].key[j] = '\0';

                        if (line[pos] == '=')
                        {
                           ++pos;
                        }
                        //
                        // Skip whitespace before (optional) '=' separator
                        //
                        while ((line[pos] != '\0') &&
                               ((line[pos] == ' ') || (line[pos] == '\t')))
                        {
                           ++pos;
                        }
                        //
                        // If there is an '=' sign after trailing whitespace
                        // of keyname, consume it and any whitespace
                        // following, and get what's remaining, assuming
                        // that it's the value string.
                        // If it's not an '=' sign, assume we already have
                        // the value but with a leading whitespace to ignore.
                        //

                        if (line[pos] == '=')
                        {
                           ++pos;
                        }
                        while ((line[pos] != '\0') &&
                               ((line[pos] == ' ') || (line[pos] == '\t')))
                        {
                           ++pos;
                        }
                        //
                        // Move over a quote character in case our value
                        // is enclosed in double quotes.
                        //
                        if (line[pos] == '"')
                        {
                           ++pos;
                        }
                        j = 0;
                        while ((line[pos] != '\0') &&
                               (line[pos] != '"'))
                        {
                           entries[entryCount].value[j] = line[pos];
                           ++j;
                           ++pos;
                        }
                        entries[entryCount].value[j] = '\0';

                        ++entryCount;
                     }
                     else    // Else too many entries for space allocated
                     {
                        // Once 256 entries are stored, reading stops with a log entry; the entries
                        // already read stay available.
                        if (logger != null)
                        {
                           logger.logOemError("InitializationFile", 0, "too many entries");
                        }
                        break;
                     }
                  }
                  // We've finished with the section.  Let's get out of here.
                  break;
               }
               closeOutput();
            }
         }
      }
      catch (Exception e)
      {
         // Any exception ends parsing. Entries stored before it remain usable, and lookups for the
         // rest fall back to defaults.
         if (logger != null)
         {
            logger.logExceptionMessage("InitializationFile");
         }
      }
   }

   /**
    * Reads the first integer in the entry's value. Leading non-digits are skipped, then an
    * optional '-' and digits are read up to the first non-digit. Example: "  -42ms" gives -42, and
    * "- 5" gives 0. A present entry with no digits gives 0, not defaultValue; defaultValue is used
    * only when the key is absent. Overflow wraps without notice.
    */
   public long getLong(char[] entryName, long defaultValue)
   {
      long value;
      int idx;
      boolean isNegative;

      char[] buffer = new char[64];

      assert(entryName != null);

      if (getString(entryName, null, buffer, buffer.length) == true)
      {
         //
         // Skip to the first digit or a leading '-' sign.
         //
         idx = 0;
         while ((buffer[idx] != '\0') && (buffer[idx] != '-') &&
                ((buffer[idx] < '0') || (buffer[idx] > '9')))
         {
            ++idx;
         }
         value = 0;
         if (buffer[idx] == '-')
         {
            isNegative = true;
            ++idx;
         }
         else
         {
            isNegative = false;
         }
         while ((buffer[idx] >= '0') && (buffer[idx] <= '9'))
         {
            value *= 10;
            value += (buffer[idx] - (char) '0');
            ++idx;
         }
         if (isNegative)
         {
            value = 0 - value;
         }
      }
      else
      {
         value = defaultValue;
      }

      return (value);
   }

   /**
    * Parses a comma-separated spec taken from the entry, or from defaultFont when the entry is
    * absent. The fields are face name, height, width, escapement, orientation, weight, italic,
    * underline, strikeOut, charSet, outPrecision, clipPrecision, quality and pitchAndFamily, then
    * an optional printer width. Non-digit characters in numeric fields are dropped, so "-5" reads
    * as 5, and missing fields read as 0. Always returns true.
    */
   public boolean parseFontSpec(char[] fontSpec, Font font, int[] pToPrinterChars)
   {
      int j;

      char[] buffer = new char[128];

      getString(fontSpec, defaultFont, buffer, buffer.length);

      //
      // Parse the resulting buffer into the logfont structure
      //
      j = 0;
      // The face name runs up to the first comma. The whole spec was already cut to 127 characters
      // by the 128-char buffer.
      for (int i = 0; buffer[j] != '\0' && buffer[j] != ','; ++j, ++i)
      {
         font.faceName[i] = buffer[j];
      }
      font.faceName[j] = '\0';
      if (buffer[j] == ',')
      {
         ++j;
      }

      font.height = 0;
      while ((buffer[j] != '\0') && (buffer[j] != ','))
      {
         if ((buffer[j] >= '0') && (buffer[j] <= '9'))
         {
            font.height = font.height * 10 + buffer[j] - '0';
         }
         ++j;
      }
      if (buffer[j] == ',')
      {
         ++j;
      }

      font.width = 0;
      while ((buffer[j] != '\0') && (buffer[j] != ','))
      {
         if ((buffer[j] >= '0') && (buffer[j] <= '9'))
         {
            font.width = font.width * 10 + buffer[j] - '0';
         }
         ++j;
      }
      if (buffer[j] == ',')
      {
         ++j;
      }

      font.escapement = 0;
      while ((buffer[j] != '\0') && (buffer[j] != ','))
      {
         if ((buffer[j] >= '0') && (buffer[j] <= '9'))
         {
            font.escapement = font.escapement * 10 + buffer[j] - '0';
         }
         ++j;
      }
      if (buffer[j] == ',')
      {
         ++j;
      }

      font.orientation = 0;
      while ((buffer[j] != '\0') && (buffer[j] != ','))
      {
         if ((buffer[j] >= '0') && (buffer[j] <= '9'))
         {
            font.orientation = font.orientation * 10 + buffer[j] - '0';
         }
         ++j;
      }
      if (buffer[j] == ',')
      {
         ++j;
      }


      font.weight = 0;
      while ((buffer[j] != '\0') && (buffer[j] != ','))
      {
         if ((buffer[j] >= '0') && (buffer[j] <= '9'))
         {
            font.weight = font.weight * 10 + buffer[j] - '0';
         }
         ++j;
      }
      if (buffer[j] == ',')
      {
         ++j;
      }


      // From here on the fields are bytes and keep only the low 8 bits, so "300" becomes 44.
      font.italic = 0;
      while ((buffer[j] != '\0') && (buffer[j] != ','))
      {
         if ((buffer[j] >= '0') && (buffer[j] <= '9'))
         {
            font.italic = (byte) (font.italic * 10 + buffer[j] - '0');
         }
         ++j;
      }
      if (buffer[j] == ',')
      {
         ++j;
      }


      font.underline = 0;
      while ((buffer[j] != '\0') && (buffer[j] != ','))
      {
         if ((buffer[j] >= '0') && (buffer[j] <= '9'))
         {
            font.underline = (byte) (font.underline * 10 + buffer[j] - '0');
         }
         ++j;
      }
      if (buffer[j] == ',')
      {
         ++j;
      }

      font.strikeOut = 0;
      while ((buffer[j] != '\0') && (buffer[j] != ','))
      {
         if ((buffer[j] >= '0') && (buffer[j] <= '9'))
         {
            font.strikeOut = (byte) (font.strikeOut * 10 + buffer[j] - '0');
         }
         ++j;
      }
      if (buffer[j] == ',')
      {
         ++j;
      }

      font.charSet = 0;
      while ((buffer[j] != '\0') && (buffer[j] != ','))
      {
         if ((buffer[j] >= '0') && (buffer[j] <= '9'))
         {
            font.charSet = (byte) (font.charSet * 10 + buffer[j] - '0');
         }
         ++j;
      }
      if (buffer[j] == ',')
      {
         ++j;
      }

      font.outPrecision = 0;
      while ((buffer[j] != '\0') && (buffer[j] != ','))
      {
         if ((buffer[j] >= '0') && (buffer[j] <= '9'))
         {
            font.outPrecision = (byte) (font.outPrecision * 10 + buffer[j] - '0');
         }
         ++j;
      }
      if (buffer[j] == ',')
      {
         ++j;
      }

      font.clipPrecision = 0;
      while ((buffer[j] != '\0') && (buffer[j] != ','))
      {
         if ((buffer[j] >= '0') && (buffer[j] <= '9'))
         {
            font.clipPrecision = (byte) (font.clipPrecision * 10 + buffer[j] - '0');
         }
         ++j;
      }
      if (buffer[j] == ',')
      {
         ++j;
      }

      font.quality = 0;
      while ((buffer[j] != '\0') && (buffer[j] != ','))
      {
         if ((buffer[j] >= '0') && (buffer[j] <= '9'))
         {
            font.quality = (byte) (font.quality * 10 + buffer[j] - '0');
         }
         ++j;
      }
      if (buffer[j] == ',')
      {
         ++j;
      }

      font.pitchAndFamily = 0;
      while ((buffer[j] != '\0') && (buffer[j] != ','))
      {
         if ((buffer[j] >= '0') && (buffer[j] <= '9'))
         {
            font.pitchAndFamily = (byte) (font.pitchAndFamily * 10 + buffer[j] - '0');
         }
         ++j;
      }
      if (buffer[j] == ',')
      {
         ++j;
      }

      // If pointer to chars-to-printer-widths array is present, fill it
      // on the assumption that we have a character width following
      if (pToPrinterChars != null)
      {
         // If the spec has no field after pitchAndFamily, pToPrinterChars[0] stays 0.
         pToPrinterChars[0] = 0;
         while ((buffer[j] != '\0') && (buffer[j] != ','))
         {
            if ((buffer[j] >= '0') && (buffer[j] <= '9'))
            {
               pToPrinterChars[0] *= 10;
               pToPrinterChars[0] += buffer[j] - '0';
            }
            ++j;
         }
         if (buffer[j] == ',')
         {
            ++j;
         }
      }

      return true;
   }

   /**
    * Copies the value for entryName into buf, cut to bufLen - 1 characters and always
    * '\0'-terminated. Key comparison is exact and case-sensitive, unlike section matching, and
    * entryName must be '\0'-terminated. Returns false whenever the default or an empty string was
    * copied.
    */
   public boolean getString(char[] entryName, final char[] defaultValue,
                            char[] buf, int bufLen)
   {
      boolean entryFound;

      assert(entryName != null);
      assert(buf != null);
      assert(bufLen > 0);

      entryFound = false;

      for (int j = 0; j < entryCount; ++j)             // Step through the entries in section
      {
         int i = 0;
         while (entryName[i] == entries[j].key[i])
         {
            if (entryName[i] == '\0')   // Entry keyname matched
            {
               int k = 0;
               while ((entries[j].value[k] != '\0') &&
                      (k < bufLen - 1))
               {
                  buf[k] = entries[j].value[k];
                  ++k;
               }
               buf[k] = '\0';
               entryFound = true;
               break;
            }
            ++i;
         }
         if (entryFound == true)       // If we found what we were looking for
         {
            break;
         }
      }

      //
      // If no entry was found, copy the default value, or an empty string
      // if there is no default value.
      //
      if (entryFound == false)
      {
         if (defaultValue == null)
         {
            buf[0] = '\0';
         }
         else
         {
            int i = 0;
            while ((defaultValue[i] != '\0') &&
                   (i < bufLen - 1))
            {
               buf[i] = defaultValue[i];
               ++i;
            }
            buf[i] = '\0';
         }
      }

      return entryFound;
   }

   /**
    * Returns the long result unchanged; values outside int range are not clamped.
    */
   public long getInt(char[] entryName, int defaultValue)
   {
      assert(entryName != null);

      return getLong(entryName, (long)defaultValue);
   }
}
