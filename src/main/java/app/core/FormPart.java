package app.core;

/**
 * Assists HttpResponse with data and headers.
 * Contains name, value, next pairs.
 * Not meant for general use.
 */
public class FormPart {

  /**
   * Constructor.
   * @param name The name portion of the name-value pair.
   * @param value The value portion of the name-value pair.
   */
  public FormPart(char[] name, char[] value) {
    assert(name != null);
    assert(value != null);

    try {
      // The copy gets one slot beyond the text length for a terminator.
      CharString write = new CharString();

      write.appendChars(name);

      int length = write.length() + 1;
      this.name = new char[length];
      write.copyTo(this.name, length);
    } catch (Exception e) {
      // A node whose name or value failed to copy is skipped by findValue.
      this.name = null;
    }

    try {
      CharString write = new CharString();

      write.appendChars(value);

      // valueLength counts the text only, without the terminator.
      valueLength = write.length();
      int length = valueLength + 1;
      this.value = new char[length];
      write.copyTo(this.value, length);

    } catch (Exception e) {
      this.value = null;
      valueLength = 0;
    }

    active = true;
    next = null;
  }

  /**
   * Retrieves the integer value matching the supplied name.
   * @param name The name to look for.
   * @return The integer value if a match is found; zero otherwise.
   */
  public int getIntValue(char[] name) {
    // Returns 0 both for a missing name and for a parse failure. The long result is narrowed to
    // int by the cast.
    char[] hit = findValue(name);

    if (hit != null) {
      try {
        CharString write = new CharString();

        write.appendChars(hit);

        return (int)write.parseLong();
      } catch (Exception e) {
        assert(false);
      }
    }

    return 0;
  }

  /**
   * Adds a name-value pair to a list.
   * @param name The name portion of the name-value pair.
   * @param value The value portion of the name-value pair.
   */
  public void append(char[] name, char[] value) {
    // Walks recursively to the tail, so insertion order is kept. Duplicate names are allowed, and
    // findValue returns the first.
    if (next != null) {
      next.append(name, value);
    } else {
      next = new FormPart(name, value);
    }
  }

  /**
   * Index of the desired name-value pair.
   * @return The name of the specified field.
   */
  public char[] getName(int index) {
    // index is relative to this node. An index past the tail gives null.
    return index == 0 ? name : (next != null ? next.getName(index - 1) : null);
  }

  /**
   * Index of desired name-value pair.
   * @return The value of the specified field.
   */
  public char[] getValue(int index) {
    return index == 0 ? value : (next != null ? next.getValue(index - 1) : null);
  }

  /**
   * Retrieves the value of the name-value pair, if any,
   * corresponding to the supplied name.
   * @param n The name to search for.
   * @return The corresponding value if a match is found;
   * null otherwise.
   */
  public char[] findValue(char[] n) {
    if (name != null && value != null) {
      int idx = 0;

      // Case-sensitive comparison. Both arrays must be zero-terminated.
      while (name[idx] != 0 && n[idx] != 0 && name[idx] == n[idx]) {
        idx++;
      }

      // Matches only when both names end together, so a prefix is not a match.
      if (n[idx] == 0 && name[idx] == 0) {
        return value;
      }
    }
    // Falls through to later nodes; null once the tail is passed.
    return next != null ? next.findValue(n) : null;
  }






  private static char[] boundaryAttr = new char[] { 'b', 'o', 'u', 'n', 'd', 'a', 'r', 'y', 0 };
  private static char[] contentDispositionPrefix = new char[] { 'C', 'o', 'n', 't', 'e', 'n', 't', '-', 'D', 'i', 's', 'p', 'o', 's', 'i', 't', 'i', 'o', 'n', ':', ' ', 'f', 'o', 'r', 'm', '-', 'd', 'a', 't', 'a', ';', ' ', 'n', 'a', 'm', 'e', '=', '\"', 0 };
  private static char[] contentTypePart = new char[] { '\r', '\n', 'C', 'o', 'n', 't', 'e', 'n', 't', '-', 'T', 'y', 'p', 'e', ':', ' ', 'a', 'p', 'p', 'l', 'i', 'c', 'a', 't', 'i', 'o', 'n', '/', 'o', 'c', 't', 'e', 't', '-', 's', 't', 'r', 'e', 'a', 'm', 0 };
  private static char[] dashes = new char[] { '-', '-', 0 };
  private static char[] crlf = new char[] { '\r', '\n', 0 };
  private static char[] quote = new char[] { '\"', 0 };
  private char[] name;
  private int valueLength;
  private char[] value;
  private boolean active;
  private FormPart next;
}
