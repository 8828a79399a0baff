/*
 * Holds one XML element as a tree node: childSection points to the first child, nextSection to the
 * following sibling, and each node keeps its own name, optional text value and attributes. Parsing
 * walks a '\0'-terminated char buffer by index: parseSection reads one element's open tag,
 * attributes and content, recursing through new XmlSection instances for children and siblings,
 * and returns the index after the element or -1 after logging. Trees can also be built with the
 * add and set methods, then serialized by writeSection, with createDeclaration prefixing the XML
 * declaration. queryPath looks up values by slash-separated element paths.
 */
package app.core;

import utility.Logger.CardiologyLogger;

public class XmlSection 
  {
  /**
   * Sibling link: the chain of nextSection nodes is the list of elements at one level.
   */
  private XmlSection          nextSection;
  /**
   * First child only; further children hang off its nextSection chain.
   */
  private XmlSection          childSection;

  /**
   * Fixed 64-char, '\0'-terminated name, so a name holds at most 63 characters.
   */
  private char                elementName [];
  /**
   * Null until a text value is stored; once set, it is '\0'-terminated and sized exactly to the
   * text.
   */
  private char                elementValue [];

  /**
   * Attribute name/value pairs, created lazily by addParameter on the first attribute.
   */
  private HttpHeaders         parameters;

  private CardiologyLogger    logger;

  private  int                 cursor;

  private  static final
      char [] encodingTemplate =
          {'<', '?', 'x', 'm', 'l', ' ', 'v', 'e', 'r', 's', 'i', 'o', 'n', '=', '"', '1', '.', '0', '"' ,' ', 
                        'e', 'n', 'c', 'o', 'd', 'i', 'n', 'g', '=', '"', '%', 's', '"', '?', '>', '\0'};
  /**
   * Declaration text copied up to its '\0' by createDeclaration.
   */
  private  static final
      char [] defaultDeclaration =
          {'<', '?', 'x', 'm', 'l', ' ', 'v', 'e', 'r', 's', 'i', 'o', 'n', '=', '"', '1', '.', '0', '"' ,' ', 
                        'e', 'n', 'c', 'o', 'd', 'i', 'n', 'g', '=', '"', 'u', 't', 'f', '-', '8', '"', '?', '>', '\0'};

  /*  Constructor */
  public XmlSection (CharString content, CardiologyLogger log)
    {
    assert (log != null);
    logger          = log; 
    childSection    = null;
    nextSection     = null;
    parameters      = null;

    elementName     =  new char [64];
    elementName [0] = '\0';
    elementValue    = null;
    cursor          = (int) 0;

    // Parses content as this node's own root element; the returned end index is discarded, so
    // parse errors surface only through the logger.
    if ((content != null) && (content.toCharArray2 () != null))

      parseSection   (content.toCharArray2 (), (int) 0);

    }  

  /*  Constructor */
  public XmlSection (CardiologyLogger log)
    {
    assert (log != null);
    logger          = log; 
    childSection    = null;
    nextSection     = null;

    parameters      = null;

    elementName     =  new char [64];
    elementName [0] = '\0';
    elementValue    = null;
    cursor          = (int) 0;

    }  

  /* Internal Constructor (called while parsing a buffer) */
  public XmlSection (char [] buffer, int [] inputCursor, CardiologyLogger log)
    {
    assert (log != null);
    logger         = log;
    childSection   = null;
    nextSection    = null;

    parameters     = null;

    elementName       = new char [64];
    elementName [0]   = '\0';
    elementValue      = null;

    cursor            = (int) 0;

    /* Emtpy section (only for root) */
    if (buffer != null)
      {
      // inputCursor works as an in/out index: element 0 carries the start position in and the end
      // position, or -1, back out.
      if (inputCursor != null)
        inputCursor [0] = parseSection (buffer, inputCursor [0]);
      else
        parseSection (buffer, (int) 0);
      }
    else
      assert (inputCursor == null);
    }

  /**
   * Copies the tag name into string until a space, '>' or '/', leaving the cursor on that
   * delimiter for the caller to inspect.
   */
  private  
  int parseElementName  (char [] buffer, int cursor, char [] string, int maxCount)

    {
    int count;

    assert ((buffer != null) && (string != null) && (cursor >= (int) 0));

    count = (int) 0;

    /* Parse the ElementNameStart */
    while (buffer [cursor] != '\0')
      {
      if  ((buffer [cursor] == ' ') || (buffer [cursor] == '>') || (buffer [cursor] == '/'))
        {
        string [count] = '\0';
        return (cursor);
        }

      assert (!isWhitespace (buffer [cursor]));

      /* Continue */
      if (count < maxCount)
        {
        string [count++] = buffer [cursor++];

        // With the 64-char elementName, copying a 64th character lands here, so the terminator
        // always has room.
        if (count >= maxCount)
          { /* The calling loop will overrun the target string */
          logger.logOemError ("XmlSection", 7, "ParseElementName: long string");
          return (-1);
          }
        }
      else /* Target string is full - skip the character */
        cursor = cursor + (int) 1;
      
      }

    // Running into the buffer's '\0' before a delimiter means the open tag was cut off.
    logger.logOemError ("XmlSection", 6, "ParseElementName: short string");
    return (-1);

    }

   
  /**
   * Only space, CR and LF count; a tab is treated as ordinary text.
   */
  private
  boolean isWhitespace      (char esc)

    {
    return ((esc == ' ') || (esc == 0x0D) || (esc == 0x0A));

    }

  /**
   * Reads an attribute name up to '=' and returns the index just past it; whitespace before '='
   * trips the assertion instead of ending the name.
   */
  private  
  int parseAttributeName   (char [] buffer, int cursor, char [] targetString, int maxCount)

    {
    int count;

    assert ((buffer != null) && (targetString != null) && (cursor >= (int) 0));
		
    count = (int) 0;

    /* Parse the attribute name */
    while (buffer [cursor] != '\0')
      {
      /* Check for end of attributes */
      if (buffer [cursor] == '=')
        {
        targetString [count] = '\0';
        return (cursor + (int) 1);
        }

      assert (!isWhitespace (buffer [cursor]));

      /* Continue */
      if (count < maxCount)
        {
        targetString [count++] = buffer [cursor++];

        if (count >= maxCount)
          { /* The calling loop will overrun the target string */
          logger.logOemError ("XmlSection", 9, "ParseAttributeName: long string");
          return (-1);

           }
        }
      else /* Target string is full - skip the character */
        cursor = cursor + (int) 1;
      }

    logger.logOemError ("XmlSection", 8, "ParseAttributeName: short string");
    return (-1);
    }

    
  /**
   * Stores the text between the open tag and the first "</" as elementValue. For "<v>12</v>" the
   * value starts at index 3, "</" is found at 5, the name length 1 matches, "12" is stored and 5+1
   * = 6 is returned.
   */
  private  
  int parseElementValue (char [] buffer, int cursor)
    {
    int  count, valueCursor, index;

    assert (elementName != null);
    assert (elementValue == null);

    valueCursor = cursor;

    // search for looking for the end tag </
    while (buffer [cursor] != '\0')
      {
      if ((buffer [cursor] == '<') && (buffer [cursor + (int) 1] == '/'))
        {
        // The closing tag is checked by length only: count advances while both the stored name and
        // the buffer lack their terminator, without comparing characters.
        count = (int)0;

        // closing tags don't have attributes
        while ((elementName [count] != '\0') && (buffer [cursor + (int) 2 + count] != '>'))
          count++;
        
        if ((elementName [count] == '\0') && (buffer [cursor + (int) 2 + count] == '>'))
          { // the closing tag.  Store the element value.
          try
            {
            elementValue  = new char [cursor - valueCursor + (int) 1];

            for (index = (int) 0; index < (cursor - valueCursor); index++)
              elementValue [index] = buffer [valueCursor + index];

            elementValue [index] = '\0';

            // The returned index points inside the closing tag; parseChild later skips ahead to
            // the next '<'.
            return (cursor + count);
            }
          catch (Exception e)
            {
            logger.logMemoryError (this.toString (), 0);
            return (-1);
            }
          }
        else
          {
          logger.logOemError ("XmlSection", 5, "ParseElementValueAndStore: terminator");
          return (-1);
          }
        }
      cursor = cursor + (int) 1;
      }
    
    logger.logOemError ("XmlSection", 4, "ParseElementValueAndStore: short string");
    return (-1);
    }

   
  /**
   * Requires the value to start with '"', copies up to the next '"', and returns the index past
   * it; escaped quotes are not recognised.
   */
  private   
  int parseAttributeValue  (char [] buffer, int cursor, char [] string, int maxCount)
    {
    int count;

    assert ((buffer != null) && (string != null) && (cursor >= (int) 0));
		
    // Check for the leading quote char
    if (buffer [cursor] == '"')
      cursor = cursor + (int)1;
    else
      {
      logger.logOemError ("XmlSection", 10, "ParseAttributeValue: leading quote");
      return (-1);
      }

    count = (int)0;

    // Copy up to the closing quote
    while (buffer [cursor] != '\0')
      {
      if (buffer [cursor] == '"')
        {
        string [count] = '\0';
        return (cursor + (int)1);
        }

      /* Continue */
      if (count < maxCount)
        {
        string [count++] = buffer [cursor++];

        if (count >= maxCount)
          { /* The calling loop will overrun the target string */
          logger.logOemError ("XmlSection", 12, "ParseAttributeValue: long string");
          return (-1);
          }
        }
      else /* Target string is full - skip the character */
        cursor = cursor + (int) 1;
      }

    logger.logOemError ("XmlSection", 11, "ParseAttributeValue: short string");
    return (-1);
    }

  /**
   * Parses what follows a finished element at the same level: it returns the cursor unchanged at a
   * parent's "</" or the buffer end, and otherwise builds nextSection from the next '<'.
   */
  private
  int parseChild (char [] buffer, int cursor)
    {
    int [] inputCursor = new int [2];

    if (buffer  [cursor] != '\0')
      {
      /* Pass over White Space */
      cursor = skipWhitespace (buffer, cursor);

      if (buffer [cursor] == '\0')
         return (cursor);
      if ((buffer  [cursor] == '<') && buffer [cursor + (int)1] == '/')
        return (cursor);

      // Stray text between elements is skipped up to the next '<' or the end, and is not kept.
      if (buffer [cursor] != '<')
        {
        cursor = cursor + (int)1;
        while ((buffer [cursor] != '<') && (buffer [cursor] != '\0'))
          {
          cursor = cursor + (int) 1;
          }
        }

      if ((buffer [cursor] == '<') && buffer [cursor + (int)1] == '/')
        return (cursor);

      inputCursor [0] = cursor;

      // The sibling's own parse ends by calling its parseChild, so a run of siblings is parsed by
      // nested recursion, one level per sibling.
      if (buffer [cursor] != '\0')
        /* Set next */
        nextSection   = new XmlSection (buffer, inputCursor, logger);

      assert (inputCursor [0] != (int) -1);

      cursor = inputCursor [0];
      }

    return (cursor);
    }

  /**
   * Stops at the buffer's '\0' because it is not whitespace, so no length check is needed.
   */
  private
  int skipWhitespace (char [] buffer, int cursor)
    {
    assert (buffer  != null);

    while (isWhitespace (buffer [cursor]))
      cursor = cursor + (int)1;

    return (cursor);
    }

  /**
   * Parses one name="value" pair into 256-char scratch arrays and records it, returning the index
   * after the closing quote or -1.
   */
  private
  int parseAttribute (char [] buffer, int cursor)
    {
    char [] elementName;
    char [] elementValue;

    int     newCursor;

    assert (buffer  != null);
    assert (cursor  >= (int) 0);

    elementName  = new char [256];
    elementValue = new char [256];

    /* Get the attribute name */
    newCursor = parseAttributeName (buffer, cursor, elementName, elementName.length);
    if (newCursor < 0)
      return (-1);

    /* White space maybe problem */
    newCursor = skipWhitespace (buffer, newCursor); 

    /* Get thr attribute value */
    newCursor = parseAttributeValue (buffer, newCursor, elementValue, elementValue.length); 
    if (newCursor < 0)
      return (-1);

    /* Add parameter to node */
    if (!addParameter (elementName, elementValue))
      return (-1);

    return (newCursor);
  }

  /**
   * Entry point for one element starting at cursor; after the element ends it continues with
   * parseChild, so the return value is the end of this element and all its following siblings.
   */
  public  int parseSection  (char [] buffer, int cursor)

    {
    int     count;
    int     [] inputCursor = new int [2];
    int     newCursor;  
    int     isDone = 0;

    /* Pass over White Space */
    cursor = skipWhitespace (buffer, cursor);

    /* This proc is called to parse text at a section lavel - ie the open info */
    if (buffer [cursor] == '<')
      {
      cursor = cursor + (int)1;
      }
    else
      {
      logger.logOemError ("XmlSection", 1, "Xml: Invalid token text at root level");
      return (-1);
      }

    /* Parse the ElementName */
    newCursor = parseElementName (buffer, cursor, elementName, elementName.length);

    // Each pass handles either one attribute or the end of the open tag; a failed name parse skips
    // the loop and falls to the error below.
    while (newCursor >= (int) 0)

      {
      /* White space maybe problem */
      newCursor = skipWhitespace (buffer, newCursor); 

      /* check for / or > or attributes */

      if (buffer [newCursor] == '>')
        {
        newCursor = newCursor + (int) 1;
        cursor    = newCursor;
    
        /* White space is a problem here */
        if (buffer  [cursor] != '\0')
          cursor = skipWhitespace (buffer, cursor); 

        if (buffer [cursor] == '<')
          { /* The '<' is positioned next to a new element */

          /* Get one deep */
          if (buffer [cursor + (int)1] != '/')
            {
            // The child parses itself and its siblings, then this node's parseChild lands on the
            // closing "</" that the assertions below expect.
            inputCursor [0] = cursor;

            try {
              /* Child of this element */
              childSection = new XmlSection (buffer, inputCursor, logger);

              assert (inputCursor [0] != -(int) 1);

              /* Parse what follows the child, then pass over White Space */
              cursor = skipWhitespace (buffer, parseChild (buffer, inputCursor [0]));

              assert (buffer [cursor] == '<');
              assert (buffer [cursor + (int)1] == '/');
                }
      catch (Exception e)
        {
        logger.logMemoryError (toString (), 0);
       return (-1);
      }
            }
          // Steps over "</" to the closing name, which is again checked only by its length.
          cursor    = cursor + (int)2;

          /* Check for the terminator */
          count = (int)0;

          // closing tags don't have attributes
          while ((elementName [count] != '\0') && (buffer [cursor] != '>'))
            {
            cursor = cursor + (int)1;
            count  = count + (int) 1;
            }
          
          if ((elementName [count] == '\0') && (buffer [cursor] == '>'))
            cursor = cursor + (int)1;
          else
            {
            logger.logOemError ("XmlSection", 2, "ParseElementValueAndStore: terminator");
            return (-1);
            }
          }
        else if (buffer [cursor] == '\0')
          { /* There are no more nodes */
          // Content ends at the buffer's end, so the element is accepted without a closing tag.
          cursor = newCursor;   
          }
        else /* We will have to store the child element value */
          {
          // Any content that does not start with '<' is taken as the element's text value.
          cursor    = parseElementValue (buffer, cursor); 
          if (cursor == -(int) 1)
            return (-1);
          }

        isDone = (int) 1;
        break;
        }

      // A '/' in the open tag makes an empty element such as "<a/>", with no value and no
      // children.
      if (buffer [newCursor] == '/')
        {
        /* Empty element */
        newCursor = newCursor + (int)1;
        cursor    = newCursor;
        assert (buffer [cursor] == '>');
        cursor    = cursor + (int)1;

        isDone = (int) 1;
        break;
        }

      // Anything else in the open tag must be an attribute; after it the loop looks again for '>',
      // '/' or another attribute.
      newCursor = parseAttribute (buffer, newCursor);
      if (newCursor < 0)
        {
        logger.logOemError ("XmlSection", 3, "Xml: ParseElementAndStore");
        return (-1);
        }

      /* Go for it again */
      cursor = newCursor;
      }

    // Reached only through one of the two breaks above.
    if (isDone == (int) 1)
      return (parseChild (buffer, cursor));

    /* The element name could not be parsed */
    logger.logOemError ("XmlSection", 3, "Xml: ParseElementAndStore");

    return (-1);
    }

  /**
   * Appends a new child named name holding content's text and returns it.
   */
  public
  XmlSection sectionAt (char [] name, CharString content)

    {
    return (addChildWithValue (name, content.toCharArray2 ()));
    }
   /**
    * Appends a child whose value is the decimal text of value, or returns null if building it
    * throws.
    */
   public
   XmlSection loadSection (char [] name, int value)

     {
     try
       {
        CharString stringValue = new CharString ();

        stringValue.setLong (value);
        
        return (addChildWithValue (name, stringValue.toCharArray2 ()));
       }
     catch (Exception e)
       {
       logger.logMemoryError (this.toString (), 0);
       }

       return (null);
    }

   /**
    * Returns the declaration followed by this tree's XML text, or null if writing fails; output
    * must fit in the 100000-char scratch buffer.
    */
   public
   CharString createDeclaration  ()

    {
    CharString returnValue;
    char [] buffer;
    int     count;

    returnValue = null;

    try {
      buffer = new char [100000];

      // Add the encoding declaration line to response
      for (count = (int) 0; defaultDeclaration [count] != '\0';  count++)
        buffer [count] = defaultDeclaration [count];

      buffer [count] = '\0';

      // Serialization starts right after the declaration, overwriting its '\0'.
      if (writeSection (buffer, count,  100000 - (int) count))
        {
        returnValue = new CharString ();
         returnValue.appendChars (buffer);
        }

      } 

      catch (Exception e)
        {
        logger.logMemoryError (this.toString (), 0);
      }

    return (returnValue);
    }

  /**
   * The name must be '\0'-terminated, fit in 64 chars with its terminator, and can be set only
   * once.
   */
  public
  void setName (char [] value)

    {
    assert (value != null);
    assert (elementName [0] == '\0');

    int count;

    for (count = 0; value [count] != '\0'; count++)
      this.elementName [count] = value [count];
    
    this.elementName [count] = '\0';
    }

 public
 void setValue (char [] value)

    {
    int count;

    assert (value != null);
    assert (elementValue == null);

    try {
    /* Get the length */
    for (count = (int) 0; value [count] != '\0';  count++)
      ;

    /* Allocate payload buffer */
    count++;

      // count now includes the terminator, so a value "ab" gets a 3-char array.
      elementValue = new char [count]; 
    
    for (count = (int) 0; value [count] != '\0';  count++)
      elementValue [count] = value [count];
    
    elementValue [count] = '\0';
    } 

    catch (Exception e)
      {
      logger.logMemoryError (this.toString (), 0);
    }
    }

  public
  void setValueFromInt (int value)

    {
    try {
      CharString stringValue = new CharString ();

      stringValue.setLong (value);
      resetValue (stringValue.toCharArray2 ());
      } 
    catch (Exception e)
      {
      logger.logMemoryError (this.toString (), 0);
      }
    }

  /**
   * Clears any existing value first, since setValue asserts that none is set.
   */
  public
  void resetValue (char [] value)

    {
    assert (value != null);
    if (elementValue != null)

      elementValue  = null;

    setValue (value);
    }

  /* This function will add a child at this level */
  public
  XmlSection addChild (char [] name)
   {
   XmlSection returnValue;

   returnValue = null;

   // With a child present, the new node goes to the end of that child's sibling chain.
   if (childSection != null)
     returnValue = childSection.addSibling (name);

   else 
     {
     try {
        childSection = new  XmlSection (logger);
        childSection.setName  (name);
        returnValue = childSection;
        }

     catch (Exception e)
      {
      logger.logMemoryError (this.toString (), 0);
      childSection = null;
  }
     }

   return (returnValue);
   }

  /* This function will add a child at this level */
  public
  XmlSection addChildWithValue (char [] name, char [] value)

   {
   XmlSection returnValue;

   returnValue = null;

   // Same placement as addChild, but the new node also gets a value.
   if (childSection != null)
     returnValue = childSection.addNext (name, value);

   else 
     {
     try {
       childSection = new  XmlSection (logger);
       childSection.setName  (name);
       childSection.setValue (value);

       returnValue = childSection;
       }

      catch (Exception e)
        {
        logger.logMemoryError (this.toString (), 0);
        childSection = null;
   }
       }

   return (returnValue);
   }

  /* This function will add a sibling at this level */
  public
  XmlSection addSibling (char [] name)

   {
   XmlSection returnValue;

   returnValue = null;

   // Walks nextSection recursively until the last node of the chain.
   if (nextSection != null)
     returnValue = nextSection.addSibling (name);

   else 
     {
     try {
       nextSection =  new XmlSection (logger);
       nextSection.setName (name);

       returnValue = nextSection;
       }

      catch (Exception e)
        {
        logger.logMemoryError (this.toString (), 0);
        nextSection = null;
   }
       }

   return (returnValue);
   }

  public
  XmlSection addNext (char [] name, char [] value)

   {
   XmlSection returnValue;

   if (nextSection != null)
     returnValue = nextSection.addNext (name, value);

   else 
     {
     try {
       nextSection =  new XmlSection (logger);
       nextSection.setName  (name);
       nextSection.setValue (value);
       }

      catch (Exception e)
        {
        logger.logMemoryError (this.toString (), 0);
        nextSection = null;
   }
     // Null when building the node threw, because the catch clears nextSection.
     returnValue = nextSection;
     }

   return (returnValue);
   }

  /**
   * Stores one attribute; false on allocation failure or when the header store rejects the pair.
   */
  public boolean addParameter (char [] elementName, char [] elementValue)
    {
    /* returns false if the parameter could not be added */

    CharString nameString;
    CharString valueString;

    boolean    booleanResult;

    booleanResult = false;

    if (parameters == null)
      {
      try {
        parameters =  new HttpHeaders ();
        }

        catch (Exception e)
          {
          parameters = null;
          logger.logMemoryError (this.toString (), 0);
          return (false);
          }
      }

    /* Set the values */
    try {
      nameString  = new CharString ();
      nameString.appendChars (elementName);

      valueString = new CharString ();
      valueString.appendChars (elementValue);

      // addHeader decides whether the pair is accepted; rejection is logged here.
      booleanResult = parameters.addHeader (nameString, valueString);

      if (booleanResult == false)
        logger.logOemError ("XmlSection", 0, "AddParameter: parameter Add");
      } 
    
    catch (Exception e)
      {
      logger.logMemoryError (this.toString (), 0);

    }

    return (booleanResult);
    }

  /**
   * Returns the value at path name, or the named attribute when result is given, as a new
   * CharString, or null.
   */
  public CharString findValue (CharString name, char [] result)
    {
    assert (name != null);
    return (queryValue (name.toCharArray2 (), result));
    }

  /**
   * Adds name with value's text as an attribute; a null value adds nothing and returns false.
   */
  public boolean matches (char [] name, CharString value)
    {
    boolean booleanResult = false;

    if (value != null)
      booleanResult = addParameter (name, value.toCharArray2 ());

    return (booleanResult);

    }

  public
  boolean queryStringPath (CharString query, char [] result, char [] targetString, int maxCount)

    {
    assert (query != null);
    return (queryPath (query.toCharArray2 (), result, targetString, maxCount));
    }

  /**
   * Matches the query against this node's name, then either answers here, descends into the child
   * chain after a '/', or tries the next sibling with the same query. For node "a", query "ab"
   * matches the prefix but query[1] is 'b', so the sibling is tried.
   */
  public
  boolean queryPath (char [] query, char [] result, char [] targetString, int maxCount)

    { 
    int     count1, count2;
    boolean booleanResult;

    assert (query        != null);
    assert (targetString != null);
    assert (elementName [0] != '\0');

    /* Get the length of the element name */
    for (count1 = 0; elementName [count1] != '\0'; count1++)
      ;

    /* Check equivalence against the element name */
    for (count2 = 0; count2 <  count1; count2++)
      {
      if (elementName [count2] != query [count2])
        break;
      }

    if ((count2 == count1) && (query [count2] == '\0'))
      {
      // A non-null result selects an attribute lookup instead of the element's text.
      if (result != null)
        {
        booleanResult = false;
        if (parameters != null)
          if (parameters.copyHeaderValue (result, targetString, maxCount))
            booleanResult = true;
        }
      else
        {
        // An element without text answers with an empty string.
        if (elementValue == null)
          {
          targetString [0] = 0;
          booleanResult = true;
          }

        else
          {
          booleanResult = false;
          for (count1 = 0; elementValue [count1] != '\0'; count1++)
            ;

          // count1 is the text length; the copy below also writes the terminator.
          if (maxCount >= count1)
            {
            for (count2 = 0;  count2 < count1 + (int) 1; count2++)
              targetString [count2] = elementValue [count2];

            booleanResult = true;
            }
          }
        }
      }

    else if ((count2 == count1) && (query [count1] == '/'))
      { /* Need to query the child */
      // Only the first child is asked; it forwards the rest of the path along its own sibling
      // chain.
      booleanResult = false;
      if (childSection != null)
        {
        count2 = 0;
        count1++;

        /* The rest of the Query needs to be passed to the same fn of the child section */
        char [] subQuery = new char [512];

        // For "a/b/c" on node "a", count1 starts at 2 and subQuery becomes "b/c"; it must fit in
        // 512 chars.
        while (query [count1] != '\0')
          {
          subQuery [count2] = query [count1];
  
          count1++;
          count2++;
          }

        subQuery [count2] = '\0';
        if (childSection.queryPath (subQuery, result, targetString, maxCount))
          booleanResult = true;
        }
      }

    else if (nextSection != null)
      {
      // No match here, so the same query is tried on the next element at this level.
      booleanResult = false;
      if (nextSection.queryPath (query, result, targetString, maxCount))
        booleanResult = true;
      }

    else
      booleanResult = false;

    return (booleanResult); 

    }

  /**
   * Writes "<name attrs>value", then the children, then "</name>", then recurses into the next
   * sibling; every step ends the text with '\0'.
   */
  public
  boolean writeSection (char [] buffer, int cursor, int maxCount)
  
  /* CALL this function at the root level to get the full xml text */

    {
    int     count;
    boolean booleanResult;

    assert (buffer  != null);

    booleanResult = false;

    /* Start with the leading angle bracket */
    buffer [cursor++] = '<';       

    /* Populate the element name */
    for (count = (int) 0;  elementName [count] != '\0';  count++)
      { 
      buffer [cursor] = elementName [count];

      cursor++;
      }

    /* Place any parameters */
    if (parameters != null)
      {
      // Marks the current end so the scan below can find where the header text stops.
      buffer [cursor] = '\0';
      if (!parameters.writeHeaders (buffer, maxCount, (int) 0))
        return (false);

      /* Move the cursur to the end */
      for (; buffer [cursor] != '\0'; cursor++)
        ;
      }

    /* Push in the ending */
    cursor++;
    // The '>' overwrites the '\0' left at the end of the attribute text.
    buffer [cursor-1] = '>';       
  
    if (elementValue != null)
      {
      /* Populate the element value */
      for (count = (int) 0; elementValue [count] != '\0';  count++)
        { 
        buffer [cursor] = elementValue [count];

        cursor++;
        }
      }

    // The child writes its subtree and its siblings starting at cursor, and the scan then finds
    // their final '\0'.
    if (childSection != null)
      {
      buffer [cursor] = '\0';

      if (!childSection.writeSection (buffer, cursor, maxCount - cursor))
        return (false);

      for (; buffer [cursor] != '\0'; cursor++)
        ;
      }

    /* Populate the ending element */
    cursor++;
    buffer [cursor-1] = '<';       
    cursor++;
    buffer [cursor-1] = '/';       

    /* Populate the element name */
    for (count = (int) 0;  elementName [count] != '\0';  count++)
      { 
      cursor++;
      buffer [cursor-1] = elementName [count];
      }

    /* Push in the ending */
    cursor++;
    buffer [cursor-1] = '>';       
    // The terminator is not counted in cursor, so a following sibling overwrites it.
    buffer [cursor]   = '\0';      

    /* Handle any subsequet */
    if (nextSection != null)
      {
      booleanResult = false;

      buffer [cursor] = '\0';

      if (nextSection.writeSection (buffer, cursor, maxCount - cursor))
        booleanResult = true;
      }

    else
      booleanResult = true;

    return (booleanResult); 
    }

  /**
   * Runs queryPath into a 32768-char scratch buffer and wraps the match; null on no match or on an
   * exception.
   */
  public
  CharString queryValue  (char [] name, char [] result)

    {
    char [] payload;

    try { 
      payload = new char [32768];

      if (queryPath (name, result, payload, 32768))
        {
        CharString tempString = new CharString ();

        /* Copy the value */
        tempString.appendChars (payload);
        return (tempString);
        }

      return (null);
      }
    catch (Exception e)
      {
      return (null);
      }
    }
  }
