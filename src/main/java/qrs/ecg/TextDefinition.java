package qrs.ecg;

import app.core.CharString;
import app.core.InitializationFile;
import utility.Logger.CardiologyLogger;

/* **************************************************************************
   *******                      text definition                       *******
   ************************************************************************** */

/**
 *  This class implements one header text definition.
 */
public class TextDefinition {
	//	 ----------------------  Local Variables  ---------------------------

	/** Keys read from the initialization file. */
	private static final char[]	WIDTH_KEY		= "Width" .toCharArray();	// 'width'
	private static final char[]	LENGTH_KEY		= "Length" .toCharArray();	// 'length'
	private static final char[]	X_OFFSET_KEY	= "XOffset" .toCharArray();	// 'x_offset'
	private static final char[]	Y_OFFSET_KEY	= "YOffset" .toCharArray();	// 'y_offset'
	private static final char[]	STRING_KEY		= "String" .toCharArray();		// 'string'
	private static final char[]	VARIABLE_KEY	= "Variable" .toCharArray();	// 'variable'
	private static final char[]	FONT_KEY		= "Font" .toCharArray();		// 'font'
	private static final char[]	FORMAT_KEY		= "Format" .toCharArray();	// 'format'

	private static final char[]	PAGE_KEY		= "Page" .toCharArray();		// 'page'
	private static final char[]	GROUP_KEY		= "Group" .toCharArray();		// 'group'

	/** Buffer for the text string, may be empty if only showing a substitution. */
	private char[]  buffer						= new char[256];					// buffer for text string

	/** Font information for the text string. */
	private long	font;
	private long	xOffset;										//	x offset for text
	private long	yOffset;										// y offset for text
	private long	width;											//	width of box covering text
	private long	length;											//	length of box covering text
	private long	format;											//	format specifier

	//	----------------------  Constructors  ------------------------------


	public TextDefinition(char[] section, long page,
												long group, long text, CardiologyLogger logger) {
		char	nameText[] = new char[256];

		assert (section != null);
		assert (logger != null);

		try { /* Begin try */

			char[] stringId;				// key string from initialization file.
			CharString keyText; // for assembling key string.
			InitializationFile file; // initialization file.


			// The section key joins the Page and Group labels, the page, group and text numbers,
			// and "Text".
			keyText = new CharString();
			keyText.appendChars(PAGE_KEY);
			keyText.setLong(page);
			keyText.appendChars(GROUP_KEY);
			keyText.setLong(group);
			keyText.setString("Text");
			keyText.setLong(text);
			stringId = keyText.toCharArray2();

			if (stringId != null ) {
				file = new InitializationFile(section, stringId, logger );

			} else {
				file = null;
			}

			//	pull out field information from the section
			font			= file.getInt(FONT_KEY, 0);
			xOffset		= file.getLong(X_OFFSET_KEY, 0);
			yOffset		= file.getLong(Y_OFFSET_KEY, 0);
			width			= file.getLong(WIDTH_KEY, 0);
			length		= file.getLong(LENGTH_KEY, 0);

			// A missing String entry is only logged, and construction goes on.
			if (file.getString(STRING_KEY, null, buffer, buffer.length) == false)	{
				logger.logOemError("TextDefinition", 0, "");
		} /* fi */

			long variable=file.getInt(VARIABLE_KEY, 0);
	// Only variable numbers from 1 to 999 are appended, since at most three digits are written.
	if (variable > 0 && variable < 1000) /* if variable not blank */
			{
				int	size = 0;

				// spin to end of string
				for (size = 0; buffer[size] != 0; size++)
				{
					// keep moving
				}

				// move off end of string
				if (size > 0)				 // text with something in it already
				{
					// A space separates any existing text from the substitution marker.
					buffer[size] = ' ';
					size += 1;
				}

				// Example: variable 42 appended to "HR" gives "HR {%42}" followed by a terminating
				// 0.
				if (size + 5 < buffer.length)		// leave room for {%300}\0
				{
					int idx = 0;

					buffer[size + idx++] = '{';
					buffer[size + idx++] = '%';

					if (variable >= 100)
					{
						// Digits are written without leading zeros. For example, 7 gives {%7} and
						// 305 gives {%305}.
						buffer[size + idx++] = (char) (48 + variable / 100);
					}

					if (variable >= 10)
					{
						buffer[size + idx++] = (char) (48 + variable % 100 / 10);
					}

					buffer[size + idx++] = (char) (variable % 10 + 48);
					buffer[size + idx++] = '}';
					buffer[size + idx++] = 0;
				}
				else
				{
					logger.logOemError("TextDefinition", 1, "string too short");
				}

			}

			// read the format specifier
		format=file.getInt(FORMAT_KEY, 0);
	} catch (Exception e) /* Begin catch */	{

			// Any failure leaves every field at 0 and the text empty, and is then logged.
			font			= 0;						//	clear on error
			xOffset		= 0;
			yOffset		= 0;
			width			= 0;
			length		= 0;
			format		= 0;

			for (int i = 0; i < nameText.length; i++)
			{
				buffer[i] = 0;
			}

			logger.logMemoryError(toString(), 0);
		} /* end catch */
	} /* end constructor */


}	//	**************  end TextDefinition  ***********************************
