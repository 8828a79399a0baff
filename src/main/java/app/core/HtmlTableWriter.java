package app.core;

import utility.Logger.CardiologyLogger;

/**
 * Base class for writing an HTML table to a file.
 * Writes out a table with up to 32 columns
 * from column headers and content supplied by subclasses.
 * Includes basic formatting support.
 * Subclasses must supply method for arranging rows and cells.
 */
public abstract class HtmlTableWriter {
  
  
  /**
   * Every tag and attribute array is zero-terminated, because writeString and the length loops
   * scan for the 0. Tag names carry no angle brackets; the writers add them.
   */
  private static char[] htmlTag = new char[] { 'H', 'T', 'M', 'L', 0 };
  private static char[] headTag = new char[] { 'H', 'E', 'A', 'D', 0 };
  private static char[] bodyTag = new char[] { 'B', 'O', 'D', 'Y', 0 };
  private static char[] captionTag = new char[] { 'C', 'A', 'P', 'T', 'I', 'O', 'N', 0 };
  private static char[] boldTag = new char[] { 'B', 0 };
  private static char[] tableTag = new char[] { 'T', 'A', 'B', 'L', 'E', 0 };
  private static char[] thTag = new char[] { 'T', 'H', 0 };
  private static char[] tdTag = new char[] { 'T', 'D', 0 };
  private static char[] trTag = new char[] { 'T', 'R', 0 };
  private static char[] theadTag = new char[] { 'T', 'H', 'E', 'A', 'D', 0 };
  private static char[] tbodyTag = new char[] { 'T', 'B', 'O', 'D', 'Y', 0 };
  private static char[] tfootTag = new char[] { 'T', 'F', 'O', 'O', 'T', 0 };
  private static char[] borderAttr = new char[] { 'B', 'O', 'R', 'D', 'E', 'R', '=', '1', 0 };
  private static char[] cellSpacingAttr = new char[] { 'C', 'E', 'L', 'L', 'S', 'P', 'A', 'C', 'I', 'N', 'G', '=', '0', 0};
  private static char[] titleTag = new char[] { 'T', 'I', 'T', 'L', 'E', 0 };
  private static char[] fontTag = new char[] { 'F', 'O', 'N', 'T', 0 };
  private static char[] fontStyleAttr = new char[] { 's', 't', 'y', 'l', 'e', '=', 'F', 'O', 'N', 'T', '-', 'S', 'I', 'Z', 'E', ':', '1', '0', 'p', 't', 0 };
  private static char[] faceAttr = new char[] { 'F', 'A', 'C', 'E', '=', '"', 'A', 'r', 'i', 'a', 'l', '"', 0 };
  private static char[] colorAttr = new char[] { 'C', 'O', 'L', 'O', 'R', 0 };
  private static char[] bgColorAttr = new char[] { 'B', 'G', 'C', 'O', 'L', 'O', 'R', 0 };
  private static char[] borderColorAttr = new char[] { 'B', 'O', 'R', 'D', 'E', 'R', 'C', 'O', 'L', 'O', 'R', 0 };
  /**
   * Same text that writeFontTag produces for color 0, prebuilt for the header cells.
   */
  private static char[] fontOpenTag = new char[] { '<', 'F', 'O', 'N', 'T', ' ', 's', 't', 'y', 'l', 'e', '=', 'F', 'O', 'N', 'T', '-', 'S', 'I', 'Z', 'E', ':', '1', '0', 'p', 't', ' ', 'F', 'A', 'C', 'E', '=', '"', 'A', 'r', 'i', 'a', 'l', '"', ' ', 'C', 'O', 'L', 'O', 'R', '=', '#', '0', '0', '0', '0', '0', '0', '>', 0};
  private static char[] thCloseTag = new char[] { '<', '/', 'F', 'O', 'N', 'T', '>', 0 };
  private static char[] ltBracket = new char[] { '<', 0 };
  private static char[] closeTagStart = new char[] { '<', '/', 0};
  private static char[] gtBracket = new char[] { '>', 0 };
  private static char[] newline = new char[] { '\r', '\n', 0 };
  private static char[] space = new char[] { ' ', 0 };
  private static char[] equals = new char[] { '=', 0 };
  private static char[] hash = new char[] { '#', 0 };

  /**
   * Converts integer to the equivalent hex char.
   * @param val Integer value from 0 to 15.
   * @return Corresponding hex char.
   */
  private char toHexDigit(int val) {
    char subject;
    // Only the low four bits are used, so any int yields a digit from 0 to F. For example, 0x1C
    // gives 'C'.
    val &= 0x0F;

    if (val > 9) {
      val -= 10;
      subject = (char)('A' + val);
    }
    else {
      subject = (char)('0' + val);
    }

    return subject;
  }  

  /**
   * Writes a font tag with color set to the designated value.
   * @param file The stream to which to write.
   * @param color The font color.
   */
  private void writeFontTag(StorageFile file, int color) {
    // For color 0xFF0000 this writes <FONT style=FONT-SIZE:10pt FACE="Arial" COLOR=#FF0000>.
    assert(file != null);
    writeChars(file, ltBracket, 1);
    writeString(file, fontTag);
    writeChars(file, space, 1);
    writeString(file, fontStyleAttr);
    writeChars(file, space, 1);
    writeString(file, faceAttr);
    writeChars(file, space, 1);
    writeHexAttribute(file, colorAttr, color);
    writeChars(file, gtBracket, 1);
  }

  /**
   * Writes a table header cell with color attributes set as designated.
   * @param file The stream to which to write.
   * @param backColor Cell background color.
   * @param borderColor Cell border color.
   */
  private void writeHeaderCell(StorageFile file, int backColor, int borderColor) {
    assert(file != null);
    writeChars(file, ltBracket, 1);
    writeString(file, thTag);
    writeChars(file, space, 1);
    writeHexAttribute(file, bgColorAttr, backColor);
    writeChars(file, space, 1);
    writeHexAttribute(file, borderColorAttr, borderColor);
    writeChars(file, gtBracket, 1);
  }

  /**
   * Writes an HTML tag.
   * @param file The stream to which to write.
   * @param tag The tag to write.
   */
  private void writeOpenTag(StorageFile file, char[] tag) {
    assert(file != null);
    assert(tag != null);

    writeChars(file, ltBracket, 1);
    
    int n;
    // Counts up to the terminator, so tag must contain a 0 or the scan runs past the array.
    for (n = 0; tag[n] != 0; n++);
    
    writeChars(file, tag, n);
    writeChars(file, gtBracket, 1);
    // Each opening tag ends its line, so nested sections start on new lines.
    writeChars(file, newline, 2);
  }

  /**
   * Writes out an attribute with a color parameter in hex format
   * given a name and a value.
   * @param file The stream to which to write.
   * @param name Name of the attribute - without leading space or trailing =.
   * @param data Integer containing color in R, G, B format.
   * 1 byte for blue, 
   * next byte for green,
   * next byte for red,
   * highest order byte ignored.
   */
  private void writeHexAttribute(StorageFile file, char[] name, int data) {
    char[] value = new char[6];

    assert(file != null);
    assert(name != null);

    writeString(file, name);
    writeString(file, equals);
    writeString(file, hash);

    // Six nibbles from bits 23 down to 0; the top byte is dropped. 0x12C0C0C0 is written as
    // #C0C0C0.
    value[0] = toHexDigit((int)((0x00F00000 & data) >> 20));
    value[1] = toHexDigit((int)((0x000F0000 & data) >> 16));
    value[2] = toHexDigit((int)((0x0000F000 & data) >> 12));
    value[3] = toHexDigit((int)((0x00000F00 & data) >> 8));
    value[4] = toHexDigit((int)((0x000000F0 & data) >> 4));
    value[5] = toHexDigit((int)(0x0000000F & data));

    writeChars(file, value, 6);
  }

  /**
   * Writes a cell with color attributes set as designated.
   * @param file The stream to which to write.
   * @param borderColor Cell border color.
   */
  private void writeDataCell(StorageFile file, int borderColor) {
    assert(file != null);
    writeChars(file, ltBracket, 1);
    writeString(file, tdTag);
    writeChars(file, space, 1);
    writeHexAttribute(file, borderColorAttr, borderColor);
    writeChars(file, gtBracket, 1);
  }

  /**
   * Writes out a closing HTML tag.
   * @param file The stream to which to write.
   * @param tag Tag to close.
   */
  private void writeCloseTag(StorageFile file, char[] tag) {
    assert(file != null);
    assert(tag != null);
    // A length of 2 copies "</" without its terminator.
    writeChars(file, closeTagStart, 2);
    writeString(file, tag);
    writeChars(file, gtBracket, 1);
    writeChars(file, newline, 2);
  }

  /**
   * Writes caller-supplied buffer up to
   * caller-supplied size to storage file.
   * @param file The stream to which to write.
   * @param chars Characters to write.
   * @param length Number of characters to write.
   */
  private void writeChars(StorageFile file, final char[] chars, int length) {
    // Copies into a 1024-char scratch buffer. length must be below 1024 and no greater than
    // chars.length. No terminator is needed, because only length chars are written.
    char[] write = new char[1024];

    assert(file != null);
    assert(chars != null);
    assert(length < 1024);


    for (int n = 0; n < length; n++) {
      write[n] = chars[n];
    }

    file.writeChars(write, length);
  }

  /**
   * Writes a string up until the string terminating char.
   * @param file The stream to which to write.
   * @param chars String to write.
   */
  private void writeString(StorageFile file, char[] chars) {

    assert(file != null);
    assert(chars != null);

    int n = 0;

    // Writes everything before the terminator and has no 1024 limit, unlike writeChars.
    while (chars[n] != 0) {
      n++;
    }


    file.writeChars(chars, n);
  }

  /**
   * Writes caller-supplied head section 
   * to storage file.
   * @param file The stream to which to write.
   */
  private void writeHtmlHead(StorageFile file) {
    assert(file != null);

    // Lengths are measured here because writeChars needs an explicit count. titleText holds at
    // most 63 chars, well under writeChars' limit.
    int nt=0, nte=0;

    while (titleTag[nt] != 0) {
      nt++;
    }
    
    while (titleText[nte] != 0) {
      nte++;
    }

    writeOpenTag(file, headTag);
    writeChars(file, ltBracket, 1);
    writeChars(file, titleTag, nt);
    writeChars(file, gtBracket, 1);
    writeChars(file, titleText, nte);
    writeChars(file, closeTagStart, 2);
    writeChars(file, titleTag, nt);
    writeChars(file, gtBracket, 1);
    writeChars(file, newline, 2);
    writeCloseTag(file, headTag);
  }

  /**
   * Writes caller-supplied 
   * header row with default color and font settings.
   * @param file The stream to which to write.
   */
  private void writeRows(StorageFile file) {
    assert(file != null);

    writeRowStart(file);
    // One header row from the cells gathered by addCell: gray 0xC0C0C0 background, black border,
    // black Arial text. Each cell must be zero-terminated and shorter than 1024 chars.
    for (int n = 0; n < cellCount; n++) {
      writeHeaderCell(file, 0xC0C0C0, 0);
      int nf = 0;
      while (fontOpenTag[nf] != 0) {
        nf++;
      }

      writeChars(file, fontOpenTag, nf);

      int ns = 0;

      while (cells[n][ns] != 0) {
        ns++;
      }
    
      writeChars(file, cells[n], ns);
    
      int nc = 0;

      while (thCloseTag[nc] != 0) {
        nc++;
      }
    
      writeChars(file, thCloseTag, nc);
      writeHeaderCellEnd(file);
    }
    writeRowEnd(file);
  }

  /**
   * Writes opening caption tag.
   * @param file Storage file to which to write.
  */
  private void writeCaptionOpen(StorageFile file) {
    assert(file != null);
    writeChars(file, ltBracket, 1);
    writeString(file, captionTag);
    writeChars(file, gtBracket, 1);
  }

  /**
   * Writes closing caption tag.
   * @param file Storage file to which to write.
  */
  private void writeCaptionClose(StorageFile file) {
    assert(file != null);
    writeChars(file, closeTagStart, 2);
    writeString(file, captionTag);
    writeChars(file, gtBracket, 1);
  }

  /**
   * Writes opening boldface tag.
   * @param file Storage file to which to write.
  */
  private void writeBoldOpen(StorageFile file) {
    assert(file != null);
    writeChars(file, ltBracket, 1);
    writeString(file, boldTag);
    writeChars(file, gtBracket, 1);
  }
  
  /**
   * Writes closing boldface tag.
   * @param file Storage file to which to write.
  */
  private void writeBoldClose(StorageFile file) {
    assert(file != null);
    writeChars(file, closeTagStart, 2);
    writeString(file, boldTag);
    writeChars(file, gtBracket, 1);
  }
  
  /**
   * Writes closing font tag.
   * @param file Storage file to which to write.
  */
  private void writeFontClose(StorageFile file) {
    assert(file != null);
    writeChars(file, closeTagStart, 2);
    writeString(file, fontTag);
    writeChars(file, gtBracket, 1);
  }
  
  /**
   * Writes closing table header tag.
   * @param file Storage file to which to write.
  */
  private void writeHeaderCellEnd(StorageFile file) {
    writeCloseTag(file, thTag);
  }

  /**
   * Writes closing table data cell tag.
   * @param file Storage file to which to write.
  */
  private void writeDataCellEnd(StorageFile file) {
    writeCloseTag(file, tdTag);
  }

  /**
   * Writes the header section of the table.
   * @param file Storage file to which to write.
   */
  private void writeHeaderSection(StorageFile file) {
    assert(file != null);
    
    writeOpenTag(file, theadTag);
    writeRows(file);
    writeCloseTag(file, theadTag);
  }
  
  
  /**
   * Writes the master section of the table.
   * Will include all of the data.
   * @param file Storage file to which to write.
   */
  private void writeBodySection(StorageFile file) {
    assert(file != null);
    
    writeOpenTag(file, tbodyTag);
    writeContent(file);
    writeCloseTag(file, tbodyTag);
  }
  
  
  /**
   * Writes the footer section of the table.
   * @param file Storage file to which to write.
   */
  private void writeFootSection(StorageFile file) {
    assert(file != null);
    
    // The footer is always written empty.
    writeOpenTag(file, tfootTag);
    writeCloseTag(file, tfootTag);
  }
  
  /**
   * Writes caller-supplied table parameters 
   * to storage file.
   * @param file The stream to which to write.
   */
  private void writeTableOpen(StorageFile file) {
    assert(file != null);

    writeChars(file, ltBracket, 1);
    writeString(file, tableTag);
    writeChars(file, space, 1);
    writeString(file, borderAttr);
    writeChars(file, space, 1);
    // White table background, written as #FFFFFF.
    writeHexAttribute(file, bgColorAttr, 0x00FFFFFF);
    writeChars(file, space, 1);
    writeString(file, cellSpacingAttr);
    writeChars(file, gtBracket, 1);

    // Font for the caption only; it is closed before the header section starts.
    writeFontTag(file, 0);

    writeCaptionOpen(file);
    writeBoldOpen(file);
    writeString(file, titleText);
    writeBoldClose(file);
    writeCaptionClose(file);

    writeFontClose(file);

    writeChars(file, newline, 2);
    
    // Sections are written in thead, tbody, tfoot order.
    writeHeaderSection(file);
    writeBodySection(file);
    writeFootSection(file);
    writeCloseTag(file, tableTag);
  }

  /**
   * Writes table as only HTML element in body.
   * @param file The stream to which to write.
   */
  private void writeBodyTag(StorageFile file) {
    assert(file != null);

    writeOpenTag(file, bodyTag);
    writeTableOpen(file);
    writeCloseTag(file, bodyTag);
  }

  /**
   * Writes a cell given border color, font color, and text content.
   * @param file The stream to which to write.
   * @param val String content for cell.
   * @param borderColor Color of the cell border.
   * @param fontColor Color of the cell text.
   */
  protected void writeCell(StorageFile file, char[] val, int borderColor, int fontColor) {
    // For subclasses inside writeContent. val must be zero-terminated.
    assert(file != null);

    writeDataCell(file, borderColor);
    writeFontTag(file, fontColor);
    writeString(file, val);
    writeFontClose(file);
    writeDataCellEnd(file);
  }

  
  protected char[] titleText;   /**< Table title */
  protected char[][] cells;   /**< Cell content */
  protected int cellCount;  /**< Number of cells in the row */
  protected CardiologyLogger logger;   /**< Logger for error messages. */
 
  /**
   * Constructor.
   * @param sink Logger for error messages.
   */
  protected HtmlTableWriter(CardiologyLogger sink) {
    assert(sink != null);
    logger = sink;
    // Room for 63 title chars plus the terminator; the title starts empty.
    titleText = new char[64];
    titleText[0] = 0;
    // Thirty-two cell slots. addCell stores the caller's arrays themselves, not copies.
    cells = new char[32][];
    cellCount = 0;
  }

  /**
   * Writes the full table from title, header, and footer contents
   * and abstract writeContent() method.
   * Writes out a skeletal HTML file,
   * a header with the caller-supplied
   * title, and a body containing the table with the caller-supplied
   * column headers.
   * @param file The file to write out.
   * @return true if file was successfully opened.
   */
  public boolean writeDocument(StorageFile file) {
    boolean result = true;

    assert(file != null);

    // If opening fails, nothing is written, the error is logged and false is returned.
    if (file.openForWriting(true, logger)) {
      writeOpenTag(file, htmlTag);
      writeHtmlHead(file);
      writeBodyTag(file);
      writeCloseTag(file, htmlTag);
    } else {
      logger.logSystemError("Could not open HTML file.");
      result = false;
    }

    return result;
  }

  /**
   * Sets the supplied title text for the HTML document.
   * @param text The new title text.
   */
  protected void setTitle(char[] text) {
    if (text != null) {
      int n;
      // Copies at most 63 chars and truncates longer text; text ends at its first 0 or its end.
      for (n = 0; n < titleText.length - 1 && n < text.length && text[n] != 0; n++) {
        titleText[n] = text[n];
      }
      titleText[n] = '\0';
    } else {
      assert(false);
    }
  }

  /**
   * Opens a table row.
   * @param row The storage file to write to.
   */
  protected void writeRowStart(StorageFile row) {
    writeOpenTag(row, trTag);
  }

  /**
   * Adds cell to next open position in row.
   * @param cell The characters to add to the cell.
   */
  protected void addCell(char[] cell) {
    // Cells past the 32nd are dropped, with only an assert. cellCount is never reset, so cells
    // accumulate across documents.
    if (cellCount < cells.length) {
      cells[cellCount] = cell;
      cellCount++;
    } else {
      assert (false);
    }
  }

  /**
   * Closes a table row.
   * @param row The storage file receiving the output.
   */
  protected void writeRowEnd(StorageFile row) {
    writeCloseTag(row, trTag);
  }

  /**
   * Defines application-specific format of the table.
   * @param destination File to receive table.
   */
  protected abstract void writeContent(StorageFile destination);
}
