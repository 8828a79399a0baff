package utility.Logger;

/**
 * I store a log entry from the error code file for the application. 
 */
public class LogEntry
{
	/** The type of error logged */
	private LogErrorCode type;
	
	/** The date and time of the error as a string */
	private String date;
	
	/** The text description */
	private String text;

	/**
	 * I am passed a text description of the entry and convert 
	 * that information into class member variables.
	 * @param txt data line from the file
	 */
	public LogEntry(char txt[])
	{
		// Lines shorter than 19 characters throw on indexing and fall back to the placeholder
		// values below.
		try
		{
			// Turn the first 15-bytes representing the time into a date-time string
			StringBuilder builder = new StringBuilder();
			// Reorders "YYYYMMDD|HHMMSS" into "MM/DD/YYYY  HH:MM:SS". txt[8] and the three digits
			// at 15..17 are skipped.
			date = builder.append(txt[4]).append(txt[5]).append("/").append(txt[6]).append(txt[7]).append("/").append(txt[0]).append(txt[1]).append(txt[2]).append(txt[3]).
	        			append("  ").append(txt[9]).append(txt[10]).append(":").append(txt[11]).append(txt[12]).append(":").append(txt[13]).append(txt[14]).toString();

			// Same letter mapping as LogReader, but unknown letters become OEM messages here.
			if (txt[15+3] == 'A') type = LogErrorCode.CODE_MEMERR; 
			else if (txt[15+3] == 'B') type = LogErrorCode.CODE_OEMMSG;
			else if (txt[15+3] == 'C') type = LogErrorCode.CODE_SYSERR;
			else if (txt[15+3] == 'D') type = LogErrorCode.CODE_SYSMSG;
			else if (txt[15+3] == 'E') type = LogErrorCode.CODE_EXCMSG;
			else if (txt[15+3] == 'F') type = LogErrorCode.CODE_OEMERR;
			else
			{
				type = LogErrorCode.CODE_OEMMSG;
			}
			
			// Text runs from index 19 to the first '\0' or the end of the array. A 19-character
			// line gives empty text.
			int i = 15+4;
			while (i < txt.length && txt[i] != 0) i++;
			text = new String(txt, 15+4, i-(15+4));
		}
		catch (Exception e)
		{
			date = "date";
			type = LogErrorCode.CODE_OEMMSG;
			text = "XXX";
		}
	}
	
	/** Return the formatted date and time */
	public String getDate() { return date; }
	
	/** 
	 * Tells whether the entry passes the log viewer's filter, taking one of three flags
	 * depending on the type.
	 * @param showInfo value for info messages
	 * @param showDetail value for the OEM messages and errors
	 * @param showError value for memory errors, system errors and exceptions
	 * @return the flag for this entry's type
	 */
	public boolean passesFilter(boolean showInfo, boolean showDetail, boolean showError)
	{
		// OEMMSG and OEMERR both fall through to showDetail.
		if (type == LogErrorCode.CODE_MEMERR
				|| type == LogErrorCode.CODE_SYSERR) 
			return showError;
		else if (type == LogErrorCode.CODE_SYSMSG)
			return showInfo;
		else if (type == LogErrorCode.CODE_EXCMSG)
			return showError;
		else
			return showDetail;
	}
	
	/** Return the formatted text */
	public String getText() { return text; }
	
	/** Return the error type */
	public LogErrorCode getType() { return type; }
}
