package app.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import utility.Logger.CardiologyLogger;

/**
 * Encapsulates an HTTP POST conversation as client.
 * Supports one or two requests/responses depending on server options.
 *
 */
public class HttpPostClient extends SmtpConnection {
  /**
   * Constructor.
   * @param lg Logger for outgoing and incoming messages.
   */
  public HttpPostClient(CardiologyLogger lg) {
    // The static timeouts are set at class initialization, before this super call runs.
    super(lg, connectTimeout, readTimeout, 0);
  }

  /**
   * Reads contents of the buffer from the caller-supplied stream.
   * @param inputStream Stream from which to read.
   * @param buffer Storage to which to write.
   * @param length Maximum number of bytes to read.
   * @param offset Offset in buffer at which to write the first byte.
   * @return The number of bytes actually read.
   */
  private int readBytes(InputStream inputStream, byte[] buffer, int length, int offset) {
    int bytesReceived = 0;

    try {
      // Returns -1 at end of stream and 0 after an IOException. Callers treat both as end of
      // input.
      bytesReceived = inputStream.read(buffer, offset, length);
    } catch (IOException e) {
      logger.logSystemError("ReceiveBytes Failed!");
      e.printStackTrace();
    }

    return bytesReceived;
  }

  /**
   * Reads a line from the specified stream.
   * @param inputStream Source stream.
   * @return Line of text from the stream.
   */
  private String readLine(InputStream inputStream) {
    String result = null;

    int ch = 0;
    // Lines are limited to 255 chars. A longer line without a CR exits the loop and yields null.
    byte[] buffer = new byte[256];

    while (ch < buffer.length) {
      int bytesReceived = readBytes(inputStream, buffer, 1, ch);

      if (bytesReceived == 1) {
        // The LF is read into the same slot as the CR, so neither ends up in the line. A CR not
        // followed by LF yields null and consumes both bytes.
        if (buffer[ch] == '\r') {
          bytesReceived = readBytes(inputStream, buffer, 1, ch);

          if (buffer[ch] == '\n') {
            try {
              result = new String(buffer, 0, ch).substring(0, ch);
            } catch (Exception e) {
            }
          }
          break;
        } else {
          ch++;
        }
      } else {
        // End of stream or an error mid-line yields null, and the partial line is discarded.
        break;
      }
    }

    return result;
  }

  /**
   * Sends a colon and following space.
   * @return true if it was sent.
   */
  private boolean sendColonSpace() {
    char[] colonSpace = new char[] { ':', ' ', 0 };

    return sendTerminated(colonSpace);
  }

  /**
   * Sends all headers belonging to the HTTP request.
   * @param response Source.
   * @return true if the headers were sent.
   */
  private boolean sendRequestHeaders(HttpResponse response) {
    boolean result = false;

    assert(response != null);
    if (sendRequestLine(response.getRequestUri())) {
      // At most 20 headers are sent; any beyond are ignored.
      for (int n = 0; n < 20; n++) {
        char[] name = response.getHeaderName(n);

        if (name == null) {
          break;
        } else if (!sendTerminated(name)) {
          return false;
        } else if (!sendColonSpace()) {
          return false;
        } else if (!sendTerminated(response.getHeaderValue(n))) {
          return false;
        } else if (!sendCrlf()) {
          return false;
        }
      }
      // The blank line ends the header block.
      result = sendCrlf();
    }

    return result;
  }

  /**
   * Reads out the server response.
   * @param inputStream Source stream.
   * @param response Receives the response.
   * @return true if response is successfully read.
   */
  private boolean readResponse(InputStream inputStream, HttpResponse response) {
    boolean result = false;

    String line = readLine(inputStream);

    if (line != null) {
      // The status code follows the first space, e.g. 500 in "HTTP/1.1 500 Internal Server Error".
      try {
        response.statusCode = Integer.parseInt(line.substring(line.indexOf(' ') + 1, line.indexOf(' ') + 4));
      } catch (RuntimeException e) {
      }
      // Only "200 OK" and "302 Found" are accepted; any other status line is logged.
      if (isOkStatus(line)) {
        while (true) {
          line = readLine(inputStream);
          if (line == null) {
            break;
          } else if (line.length() == 0) {
            // Content-Length is looked up among the header lines stored in data during this loop.
            // The name match is exact and case-sensitive. A missing length counts as no body,
            // which is still success.
            int length = response.getIntField(new char[] { 'C', 'o', 'n', 't', 'e', 'n', 't', '-', 'L', 'e', 'n', 'g', 't', 'h', 0 });
            if (length > 0) {
              try {
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                // Reads in chunks of up to 1024 bytes until exactly length bytes arrive. For
                // example, 2500 can arrive as 1024, 1024 and 452. An early end of stream returns
                // false.
                byte[] buffer = new byte[Math.min(length, 1024)];
                int remaining = length;

                while (true) {
                  int bytesReceived = readBytes(inputStream, buffer, Math.min(buffer.length, remaining), 0);
                  if (bytesReceived > 0) {
                    received.write(buffer, 0, bytesReceived);
                    remaining -= bytesReceived;
                    if (remaining == 0) {
                      // The body is stored as text under "Data", zero-terminated like the other
                      // FormPart values.
                      response.addData(new char[] { 'D', 'a', 't', 'a', 0 },
                              (new String(received.toByteArray()) + '\0').toCharArray());
                      result = true;
                      break;
                    }
                  } else {
                    break;
                  }
                }
              } catch (Exception e) {
                logger.logMemoryError(this.toString(), 1);
              }
            } else {
              result = true;
            }
            break;
          } else {
            int colon = line.indexOf(':');
            // Lines without a colon, or starting with one, are ignored.
            if (colon > 0) {
              char[] name = (line.substring(0, colon) + '\0').toCharArray();

              // Skips the colon and one following space, if any.
              String value = line.substring(colon + 1);
              response.addData(name, ((value.startsWith(" ") ? value.substring(1) : value) + '\0').toCharArray());
            }
          }
        }
      } else {
        logger.logSystemError(line);
        logger.logSystemError("HTTP POST: Unknown response header");
      }
    }

    return result;
  }

  /**
   * Writes a colon followed by space to the supplied stream.
   * @param stream To which to write.
   */
  private boolean writeColonSpace(OutputStream stream) {
    return writeString(stream, ": ");
  }

  /**
   * Writes all headers from the supplied HTTP response to the stream.
   * @param stream To which to write.
   * @param response Contains headers to write.
   * @return true if all were successfully written.
   */
  private boolean writeHeaders(OutputStream stream, HttpResponse response) {
    assert(response != null);

    if (writeRequestLine(stream, response.getRequestUri())) {
      // At most 20 headers are written.
      for (int n = 0; n < 20; n++) {
        char[] name = response.getHeaderName(n);

        if (name == null) {
          break;
        } else {
          String header = new String(name);

          // The name is cut at its terminator so the 0 is never sent.
          int terminator = header.indexOf((char)0);
          if (terminator >= 0) {
            header = header.substring(0, terminator);
          }

          if (!writeString(stream, header)) {
            return false;
          } else if (!writeColonSpace(stream)) {
            return false;
          } else {
            char[] value = response.getHeaderValue(n);

            if (!writeChars(stream, value)) {
              return false;
            } else if (!writeCrlf(stream)) {
              return false;
            }
          }
        }
      }

      return writeCrlf(stream);
    }

    return false;
  }

  /**
   * Writes the supplied message to the supplied stream.
   * Handles conversion from string to byte
   * array.
   * @param stream To which to write.
   * @param data String to write.
   * @return true if caller-supplied string was successfully sent.
   */
  private boolean writeString(OutputStream stream, String data) {
    logger.logOutgoingService(data);
    byte[] bytes = data.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    return writeBytes(stream, bytes, bytes.length);
  }

  /**
   * Writes the supplied buffer of bytes to the stream.
   * @param stream To which to write.
   * @param buffer Holds source bytes.
   * @param length Number of bytes to write.
   * @return true if all bytes were successfully sent.
   */
  private boolean writeBytes(OutputStream stream, byte[] buffer, int length) {
    boolean result = false;

    try {
      stream.write(buffer, 0, length);
      result = true;
    } catch (IOException e) {
      logger.logSystemError("SendBytes Failed!");
      e.printStackTrace();
    }

    return result;
  }

  /**
   * Writes complete HTTP request line to the stream.
   * @param stream To which to write.
   * @param requestUri Request target to send.
   * @return true if request line is successfully written.
   */
  private boolean writeRequestLine(OutputStream stream, char[] requestUri) {
    // Sends "POST <requestUri> HTTP/1.1" and CRLF. requestUri holds the request target given to
    // HttpResponse.
    return writeChars(stream, methodPost)
            && writeSpace(stream)
            && writeChars(stream, requestUri)
            && writeSpace(stream)
            && writeChars(stream, httpVersion)
            && writeCrlf(stream);
  }

  /**
   * Indicates whether the supplied status line is acceptable.
   * @param statusLine Candidate status line.
   * @return true If line indicates "200 OK" or "302 Found".
   */
  private boolean isOkStatus(String statusLine) {
    boolean result = false;

    // Case-sensitive prefix checks. "HTTP/1.1 200 OK" passes, and so does any reason phrase
    // beginning with "OK".
    if (statusLine.startsWith("HTTP")) {
      int spacePos = statusLine.indexOf(' ');
      if (spacePos > 0) {
        String subline = statusLine.substring(spacePos + 1);
        if (subline.startsWith("200")) {
          spacePos = subline.indexOf(' ');
          if (spacePos > 0) {
            subline = subline.substring(spacePos + 1);
            result = subline.startsWith("OK");
          }
        } else if (subline.startsWith("302")) {
          spacePos = subline.indexOf(' ');
          if (spacePos > 0) {
            subline = subline.substring(spacePos + 1);
            result = subline.startsWith("Found");
          }
        }
      }
    }

    return result;
  }

  /**
   * Sends the request line.
   * @param requestUri Request target to send.
   * @return true if the request line is sent.
   */
  private boolean sendRequestLine(char[] requestUri) {
    return sendTerminated(methodPost)
            && sendSpace()
            && sendTerminated(requestUri)
            && sendSpace()
            && sendTerminated(httpVersion)
            && sendCrlf();
  }

  /**
   * Sends a space.
   * @return true if it was sent.
   */
  private boolean sendSpace() {
    char[] space = new char[] { ' ', 0 };

    return sendTerminated(space);
  }

  /**
   * Writes space to the stream.
   * @param stream To which to write.
   * @return true if space was successfully written.
   */
  private boolean writeSpace(OutputStream stream) {
    return writeString(stream, " ");
  }

  /**
   * Writes characters to the stream.
   * Honors the end-of-string terminator in the source array.
   * @param stream To which to write.
   * @param chars Source characters.
   * @return true If characters are successfully written.
   */
  private boolean writeChars(OutputStream stream, char[] chars) {
    String source = new String(chars);
    int terminator = source.indexOf((char)0);

    if (terminator >= 0) {
      source = source.substring(0, terminator);
    }

    logger.logOutgoingService(source);
    return writeBytes(stream, source.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), source.length());
  }

  /**
   * Writes CRLF to the supplied stream.
   * @param stream To which to write.
   * @return true If CRLF was successfully written.
   */
  private boolean writeCrlf(OutputStream stream) {
    return writeString(stream, "\r\n");
  }

  /**
   * Sends a CR/LF pair.
   * @return true if CR/LF was sent.
   */
  private boolean sendCrlf() {
    char[] crlf = new char[] { '\r', '\n', 0 };
    return sendTerminated(crlf);
  }

  /**
   * Posts the supplied data over the open connection.
   * Will result in a two-part transmission--header only,
   * then data after the server answers "100 Continue".
   * @param response Used to set the headers, then receives
   * results if the post succeeds.
   * @param file Data to post.
   * @return true if the post and the response succeeded.
   */
  public boolean postWithExpect(HttpResponse response, String file) {
    boolean result = false;

    if (response != null) {
      try {
        OutputStream outputStream = socket.getOutputStream();
        InputStream inputStream = socket.getInputStream();

        // Content-Length is the char count of file. Each call adds another Content-Length and
        // Expect header to response.
        response.setIntHeader(new char[] { 'C', 'o', 'n', 't', 'e', 'n', 't', '-', 'L', 'e', 'n', 'g', 't', 'h', 0 }, file.length());
        response.addHeader(new char[] { 'E', 'x', 'p', 'e', 'c', 't', 0 },
                new char[] { '1', '0', '0', '-', 'c', 'o', 'n', 't', 'i', 'n', 'u', 'e', 0 });

        // Headers go first. The body is sent only after the exact line "HTTP/1.1 100 Continue" and
        // a blank line. Any other interim reply fails without sending the body.
        if (writeHeaders(outputStream, response)) {

          String status = readLine(inputStream);

          result = status != null && status.contentEquals("HTTP/1.1 100 Continue");
          if (result) {
            result = false;
            String crlf = readLine(inputStream);

            if (crlf != null && crlf.length() == 0) {

              if (writeString(outputStream, file)) {
                if (writeCrlf(outputStream)) {
                  result = readResponse(inputStream, response);
                }
              }
            }
          }
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    return result;
  }

  /**
   * Sends an HTTP POST over the open connection.
   * The transaction will consist of a single request/response.
   * @param response Receives results of transaction, if successful.
   * @param file Zero-terminated data to post.
   * @return true if the request and response succeeded.
   */
  public boolean post(HttpResponse response, char[] file) {
    boolean result = false;
    if (response != null && file != null) {
      try {
        // Only the input stream is used here; the request goes out through sendTerminated.
        InputStream inputStream = socket.getInputStream();

        int length = 0;
        // file must be zero-terminated. The length counts the chars before the 0.
        while (file[length] != 0) {
          length++;
        }

        // Appends a header on every call, so reusing a response repeats Content-Length. Parsed
        // reply lines also accumulate in its data.
        response.setIntHeader(contentLengthHeader, length);
        if (sendRequestHeaders(response)) {
          if (sendTerminated(file)) {
            result = readResponse(inputStream, response);
          }
        }
      } catch (IOException e) {
        logger.logExceptionMessage("Post");
      }
    }

    return result;
  }
  /**
   * Zero-terminated, as the send and write helpers expect.
   */
  public static final char[] methodPost = new char[] { 'P', 'O', 'S', 'T', 0 };
  public static final char[] httpVersion = new char[] { 'H', 'T', 'T', 'P', '/', '1', '.', '1', 0 };
  public static final char[] contentLengthHeader = new char[] { 'C', 'o', 'n', 't', 'e', 'n', 't', '-', 'L', 'e', 'n', 'g', 't', 'h', 0 };
  private static int connectTimeout = 1;
  private static int readTimeout = 1;
}
