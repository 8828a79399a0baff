package utility.Logger;

import app.core.CalendarTime;
import app.core.CharString;
import app.core.HtmlTableWriter;
import app.core.PlatformAdapter;
import app.core.PrefsStore;
import app.core.StorageFile;

import android.graphics.Color;

import qrs.ecg.DateTime;

/**
 * Write a table of the error log entries.
 * 
 * The constructor writes the title and the column headers, 
 * 'writeContent()' then writes one row for each line of the log file.
 */
public class LogReader extends HtmlTableWriter
{
	/** Columns in the log file viewer - date, type and description */
	private static char columnNames[][] = { "Date\0".toCharArray(), "Type\0".toCharArray(), "Description\0".toCharArray() };
	
	/** Preferences store for logging area */
	private static final char logFolder[] = "CS4_logs\0".toCharArray();
	
	/** Preferences key for log file name */
	private static final char fileName[] = "File\0".toCharArray();

	/** Logging-levels that are to be shown in color and their correspondings colors */
	private static final LogErrorCode levelCodes[] = { LogErrorCode.CODE_SYSMSG, LogErrorCode.CODE_OEMMSG, LogErrorCode.CODE_OEMERR, LogErrorCode.CODE_SYSERR, LogErrorCode.CODE_MEMERR, LogErrorCode.CODE_EXCMSG };
	/**
	 * Entries match levelCodes by index. highlightColors is the same grey for every level, so only
	 * the text color differs.
	 */
	private static final int textColors[] = { Color.rgb(0,0,0), Color.rgb(128,128,128), Color.rgb(0,0,255), Color.rgb(0,0,128),  Color.rgb(0,0,64), Color.rgb(64,128,128) };
	private static final int highlightColors[] = { Color.rgb(128,128,128), Color.rgb(128,128,128), Color.rgb(128,128,128), Color.rgb(128,128,128), Color.rgb(128,128,128), Color.rgb(128,128,128) };
	
	/** Code characters shown in the type column */
	private static final char memoryCodeChar[] = "M\0".toCharArray();
	/**
	 * Each letter is shown for the code that writeContent maps from the file letter. Lowercase 'o'
	 * marks OEM messages and uppercase 'O' marks OEM errors. Like the other char arrays here, it
	 * ends in '\0', the terminator writeContent also puts after each description.
	 */
	private static final char infoCodeChar[] = "I\0".toCharArray();
	private static final char exceptionCodeChar[] = "X\0".toCharArray();
	private static final char oemMsgCodeChar[] = "o\0".toCharArray();
	private static final char oemErrCodeChar[] = "O\0".toCharArray();
	private static final char sysErrCodeChar[] = "E\0".toCharArray();
	
	// Activity object and database access
    private PlatformAdapter platform;

	/**
	 * Constructor.
	 * @param pl Activity object
	 * @param cw the logger for error messages.
	 */
    public LogReader(PlatformAdapter pl, CardiologyLogger cw)
    {
      super(cw);
      
      // Temporary buffer
  	  char tmp[] = new char[512];

  	  // writeContent later uses platform to open the preferences store.
  	  assert pl != null;
  	  platform = pl;
  	  
  	  // The start section contains the table header (title)
      try
      {
    	  // Construct the title from a pre-stored string and the current time and date
    	  CharString title = new CharString();
    	  CalendarTime now = new CalendarTime();
    	  now.formatDateTimeFull(tmp, tmp.length);
    	  title.setString("Cardiology Suite Log File - ");
    	  title.appendChars(tmp);
    	  setTitle(title.toCharArray2());
    	  
    	  // Now output the column names
    	  for (int i = 0; i < columnNames.length; i++) 
    		  addCell(columnNames[i]);
      }
      catch (Exception except)
      {
    	  // If this fails, the title or some column headers may be missing, but the object is
    	  // still built.
    	  logger.logMemoryError(this.toString(), 0);
      }      
      
      return;
    }
    
    /**
     * Read the log file and write one table row for each of its lines.
     */
    @Override
    public void writeContent(StorageFile cw)
    {
  	    // Buffer for the formatted date and time
	    char tmp[] = new char[512];
  	    char description[] = new char[256];	

    	try
  	    {
	  	    // Date and time of the current line
	  	    DateTime when = new DateTime();
	  	    CalendarTime alp = new CalendarTime();
	  	    StorageFile logfile = new StorageFile();

  	    	// Get the name of the file from the preference database
  		    PrefsStore dbAdapt = new PrefsStore(platform, logFolder);
  		    // With no stored file name, only the title and the headers are written.
  		    char fName[] = dbAdapt.readString(fileName);
	
	  	    if (fName != null)
	  	    {
	  	    	// Load the whole file
	  	    	if ((logfile.setFileName(fName)) && (logfile.loadFile(0, 0, null) == true))
	  	    	{
	  	    		// Loop through the file one-line at a time		
	  	    		int offset = 0, value;
	  	    		int len = 0;
	  	    		
	  	    		// Sanity check
	  	    		byte chunck[] = logfile.getData();
	  	    		len = logfile.getLength();
	  	    		// A missing or empty buffer writes no rows. len, not the array size, bounds
	  	    		// the parse.
	  	    		if (chunck != null && len > 0)
	  	    		{
	  	    		  // A record needs 18 header bytes, a code letter and text, so fewer than 21
	  	    		  // remaining bytes ends the table.
	  	    		  while ((offset + 20) < len)
	  	    		  {
	  	    			// Extract the date and time information
	  	    			value = (int)(chunck[offset++]-'0');
	  	    			value = value * 10 + (int)(chunck[offset++]-'0');
	  	    			value = value * 10 + (int)(chunck[offset++]-'0');
	  	    			value = value * 10 + (int)(chunck[offset++]-'0');
	  	    			when.date.year = (short)value;
	  	    			value = (int)(chunck[offset++]-'0');
	  	    			value = value * 10 + (int)(chunck[offset++]-'0');
	  	    			when.date.month = (byte)value;
	  	    			value = (int)(chunck[offset++]-'0');
	  	    			value = value * 10 + (int)(chunck[offset++]-'0');
	  	    			when.date.day = (byte)value;
	  	    			// A missing separator ends the whole table, not just this row. Rows
	  	    			// already written stay.
	  	    			if (chunck[offset++] != '|') return;
	  	    			value = (int)(chunck[offset++]-'0');
	  	    			value = value * 10 + (int)(chunck[offset++]-'0');
	  	    			when.time.hour = (byte)value;
	  	    			value = (int)(chunck[offset++]-'0');
	  	    			value = value * 10 + (int)(chunck[offset++]-'0');
	  	    			when.time.minute = (byte)value;
	  	    			value = (int)(chunck[offset++]-'0');
	  	    			value = value * 10 + (int)(chunck[offset++]-'0');
	  	    			when.time.second = (byte)value;
	  	    			value = (int)(chunck[offset++]-'0');
	  	    			value = value * 10 + (int)(chunck[offset++]-'0');
	  	    			value = value * 10 + (int)(chunck[offset++]-'0');
	  	    			// The three-digit field is divided by 10, so "456" is stored as 45.
	  	    			when.time.hundredths = (byte)(value/10);
	  	    			alp.copyFrom(when);

		  	    		// The logging code is a letter - for some codes these sre not logically order
		  	    		LogErrorCode code = LogErrorCode.CODE_MEMERR;
		  	    		char codeStr[] = null;
		  	    		// The code letter sits at byte 18 of the record. The letters do not follow
		  	    		// the order of levelCodes.
		  	    		if (chunck[offset] == 'A') 
		    			{
	  	    				code = LogErrorCode.CODE_MEMERR;
	  	    				codeStr = memoryCodeChar;
		    			}
		    			else if (chunck[offset] == 'B')
		    			{
		    				code = LogErrorCode.CODE_OEMMSG;
		    				codeStr = oemMsgCodeChar;
		    			}
		    			else if (chunck[offset] == 'C')
		    			{
		    				code = LogErrorCode.CODE_SYSERR;
		    				codeStr = sysErrCodeChar;
		    			}
		    			else if (chunck[offset] == 'D')
		    			{
		    				code = LogErrorCode.CODE_SYSMSG;
		    				codeStr = infoCodeChar;
		    			}
		    			else if (chunck[offset] == 'E')
		    			{
		    				code = LogErrorCode.CODE_EXCMSG;
		    				codeStr = exceptionCodeChar;
		    			}
		    			else if (chunck[offset] == 'F')
		    			{
		    				code = LogErrorCode.CODE_OEMERR;
		    				codeStr = oemErrCodeChar;
		    			}
		    			else
		    			{
		    				// Any other letter is shown as an exception.
		    				code = LogErrorCode.CODE_EXCMSG;
		    				codeStr = exceptionCodeChar;
		    			}
	  	    			// The letter is skipped whether or not it was known.
	  	    			offset++;

	  	    			// Extract the remaining text description 
	  	    			int i = 0;
	  	    			while (i < description.length && offset < len && 
	  	    					chunck[offset] != 0 && chunck[offset] != '\n' && chunck[offset] != '\r')
	  	    			{
	  	    				description[i++] = (char)chunck[offset++];
	  	    			}
	  	    			// At most 255 characters are kept, so the terminator always fits.
	  	    			if (i >= description.length) i = description.length-1;
	  	    			description[i] = 0;
	  	    			// Text beyond the kept characters is skipped up to the end of the line.
	  	    			while (offset < len && chunck[offset] != 0 && chunck[offset] != '\n' && chunck[offset] != '\r')
	  	    				offset++;
	  	    			
	  	    			// Any run of CR and LF is consumed, so CRLF endings and blank lines both
	  	    			// advance to the next record.
	  	    			while (offset < len && (chunck[offset] == '\n' || chunck[offset] == '\r'))
	  	    				offset++;

	  	    			// Write out one line of the file
		  	    	    writeRowStart(cw);
		  	    	    // Every code set above is in levelCodes, so this red default applies only
		  	    	    // if an entry is removed from that table.
		  	    	    int rgb = Color.rgb(255, 0, 0);
		  	    	    int h_rgb = Color.rgb(255, 0, 0);
		  	    	    for (i=0; i<levelCodes.length; i++)
		  	    	    	if (code == levelCodes[i])
		  	    	    	{
		  	    	    		rgb = textColors[i];
		  	    	    		h_rgb = highlightColors[i];
		  	    	    		break;
		  	    	    	}
		  	    	    // Write the days date
		  	    	    alp.formatDateTime(tmp, tmp.length);	
		  	    	    writeCell(cw, tmp, h_rgb, rgb);
		  	    	    // Write the logging status code
		  	    	    writeCell(cw, codeStr, h_rgb, rgb);
		  	    	    // Write out the text description and finish row
		  	    	    writeCell(cw, description, h_rgb, rgb);
		  	    	    writeRowEnd(cw);
	  	    		 } 
		  	    	} // if
	  	    		else
	  	    			assert false;
  	    	  }
  	          }
  	    } 
  	    catch (Exception except)
  	    {
  	    	// Rows written before the failure stay in the output.
  	    	logger.logMemoryError(this.toString(), 0);
  	    }
    }
}
