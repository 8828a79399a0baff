package app.core;

/**
 * Accumulates header and data information from an HTTP response.
 *
 */
public class HttpResponse {
  public HttpResponse(CharString uri) {
    assert(uri != null);
    assert(uri.toCharArray2() != null);

    try {
      int length = 0;
      // charAt must eventually return 0, or the scan never ends.
      while (uri.charAt(length) != 0) {
        length++;
      }
      // Counts the terminator so the copy stays zero-terminated.
      length++;

      this.requestUri = new char[length];
      for (int n = 0; n < length; n++) {
        this.requestUri[n] = uri.charAt(n);
      }

    } catch (Exception e) {
      // On failure the request URI is null, and request-line writing then has nothing to send.
      this.requestUri = null;
    }

    extraHeaders = null;
    headers = null;
    data = null;
    statusCode = -1;
  }

  /**
   * Returns the integer value of the named data field, or zero if absent.
   */
  public int getIntField(char[] name) {
    // data holds both the parsed response header lines and the body. A missing field gives 0.
    return data != null ? data.getIntValue(name) : 0;
  }

  public void setIntHeader(char[] name, int value) {
    try {
      CharString val = new CharString();

      val.setLong(value);
      addHeader(name, val.toCharArray2());
    } catch (Exception e) {
      assert(false);
    }
  }

  public void setHeader(char[] name, CharString value) {
    assert(value != null);
    addHeader(name, value.toCharArray2());
  }

  public void addHeader(char[] name, char[] value) {
    // Headers are kept in insertion order. Adding a name twice sends it twice.
    if (headers != null) {
      headers.append(name, value);
    } else {
      headers = new FormPart(name, value);
    }
  }

  public char[] getRequestUri() {
    return requestUri;
  }

  public char[] getHeaderName(int index) {
    return (headers != null ? headers.getName(index) : null);
  }

  public char[] getHeaderValue(int index) {
    return (headers != null ? headers.getValue(index) : null);
  }

  /**
   * Returns a copy of the named data field, or null if absent.
   */
  public CharString getData(char[] name) {
    CharString result = null;
    // Looked up twice; the second lookup returns the same first match.
    if (data != null && data.findValue(name) != null) {
      try {
        result = new CharString();
        result.appendChars(data.findValue(name));
      } catch (Exception e) {
        result = null;
      }

    }

    return result;
  }

  /**
   * Repeated names accumulate, and lookups return the earliest.
   */
  public void addData(char[] name, char[] value) {
    if (data != null) {
      data.append(name, value);
    } else {
      data = new FormPart(name, value);
    }
  }

  public boolean isServerError() {
    return statusCode == 500;
  }

  private char[] requestUri;
  private FormPart extraHeaders;
  private FormPart headers;
  private FormPart data;
  int statusCode;
}
