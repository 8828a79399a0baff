/*
 * Speaks the client side of SMTP over the socket held by SmtpConnection. Each step builds one
 * command line from zero-terminated char arrays and sends it with sendLine. It then turns the
 * reply into a three-digit code and compares it with the code that step needs. Callers must
 * connect first and run the steps in protocol order (EHLO, optional AUTH, MAIL, RCPT, DATA, QUIT);
 * nothing here checks that order.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

public class SmtpClient extends SmtpConnection {
    private static char[] heloCommand = "HELO\0".toCharArray();
    private static char[] ehloCommand = "EHLO\0".toCharArray();
    private static char[] authCommand = "AUTH\0".toCharArray();
    private static char[] mailCommand = "MAIL\0".toCharArray();
    private static char[] rcptCommand = "RCPT\0".toCharArray();
    private static char[] dataCommand = "DATA\0".toCharArray();
    private static char[] quitCommand = "QUIT\0".toCharArray();
    private static char[] dotTerminator = "\r\n.\r\n\0".toCharArray();
    private static char[] loginKeyword = "LOGIN\0".toCharArray();
    private static char[] fromPrefix = "FROM:\0".toCharArray();
    private static char[] toPrefix = "TO:\0".toCharArray();
    private static int socketTimeout = 0x1;
    private static int maxRetries = 0x1;

    SmtpClient(utility.Logger.CardiologyLogger logger) {
        super(logger, socketTimeout, maxRetries, 0);
    }

    /**
     * Builds "command param" and uses each array's zero slot for room. "MAIL\0" (5) and "FROM:a\0"
     * (7) give a 13-char buffer holding "MAIL FROM:a" with a zero at index 11. Returns the reply
     * code, or -1 when the line was not sent.
     */
    private int sendCommand(char[] cmd, char[] param)
    {
        int replyVal = -1;
        char[] buffer = new char[cmd.length + (param != null ? param.length + 1 : 0)];
        assert (cmd != null);

        int n = 0;
        while (cmd[n] != 0) {
            buffer[n] = cmd[n];
            n++;
        }

        if (param != null) {
            buffer[n++] = (char) 32;
            for (int m = 0; param[m] != 0; n++, m++) {
                buffer[n] = (char) param[m];
            }
        }
        buffer[n] = 0;
        if (sendLine(buffer)) {
            replyVal = readReply();
        }
        return replyVal;
    }

    /**
     * Parses the first three bytes as digits. For "250 OK\r\n", 2 gives 20, then (5+20)*10 gives
     * 250, then 0 adds nothing. Returns -1 when fewer than three bytes arrived, the 512-byte
     * buffer filled, a leading byte is not a digit, or the read failed, a socket timeout included.
     */
    public int readReply() {
        int responseVal = -2;
        try {
            byte[] buffer = new byte[512];

            InputStream inputStream = socket.getInputStream();
            // Loop until a complete reply has been read.
            int timeOut = 0;
            int len = 0;
            responseVal = 0;
            // Reading stops at a complete reply, a full buffer, end of stream, or 1000 reads.
            while (timeOut < 1000 && len < buffer.length && !replyComplete(buffer, len)) {
                responseVal = inputStream.read(buffer, len, buffer.length - len);
                if (responseVal < 0) {
                    break;
                }
                len += responseVal;
                timeOut++;
            }
            responseVal = len;
            if (responseVal < buffer.length && responseVal >= 3) {
                if (buffer[0] >= '0' && buffer[0] <= '9') {
                    responseVal = (buffer[0] - 48) * 10;
                    if (buffer[1] >= '0' && buffer[1] <= '9') {
                        responseVal = (buffer[1] - 48 + responseVal) * 10;
                        if (buffer[2] >= '0' && buffer[2] <= '9') {
                            responseVal = buffer[2] - 48 + responseVal;
                        } else responseVal = -1;
                    } else responseVal = -1;
                } else responseVal = -1;
            } else responseVal = -1;
            //should null terminate
            if (responseVal == -1 && buffer[0] != 0) {
                buffer[buffer.length - 1] = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            responseVal = -1;
        }

        return responseVal;
    }

    /**
     * A reply is complete when it ends in CR LF and the fourth byte of its last line is not '-',
     * the continuation mark. For "250-a\r\n250 b\r\n", the last line starts at 7 and byte 10 is a
     * space, so the reply is complete.
     */
    private static boolean replyComplete(byte[] buf, int len) {
        if (len < 5 || buf[len - 2] != '\r' || buf[len - 1] != '\n') {
            return false;
        }
        int start = len - 2;
        while (start > 0 && buf[start - 1] != '\n') {
            start--;
        }
        return len - start >= 5 && buf[start + 3] != '-';
    }

    /**
     * Doubles a dot that starts the message or follows a newline, so the server does not read it
     * as the end of data; "a\n.b" becomes "a\n..b".
     */
    private static char[] dotStuff(char[] message) {
        int len = 0;
        int dots = 0;
        while (len < message.length && message[len] != 0) {
            if (message[len] == '.' && (len == 0 || message[len - 1] == '\n')) {
                dots++;
            }
            len++;
        }
        char[] out = new char[len + dots + 1];
        int n = 0;
        for (int m = 0; m < len; m++) {
            if (message[m] == '.' && (m == 0 || message[m - 1] == '\n')) {
                out[n++] = '.';
            }
            out[n++] = message[m];
        }
        out[n] = 0;
        return out;
    }

    /**
     * The address is appended to "FROM:" in a 512-char buffer and cut to 511 characters so a zero
     * fits; only reply 250 counts as accepted.
     */
    boolean sendMailFrom(char[] mailTo)
    {
        boolean isValid = false;
        char[] cmdParam = new char[512];
        int n = 0;

        assert (mailTo != null);

        for (int m = 0; fromPrefix[m] != 0 && n < cmdParam.length; m++, n++) {
            cmdParam[n] = (char) fromPrefix[m];
        }
        for (int m = 0; mailTo[m] != 0 && n < cmdParam.length; m++, n++) {
            cmdParam[n] = (char) mailTo[m];
        }

        if (n >= cmdParam.length) {
            n--;
        }
        cmdParam[n] = 0;
        int response = sendCommand(mailCommand, cmdParam);
        if (response == 250) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Runs AUTH LOGIN and stops at the first failed step: 334 after the command, 334 after the
     * account line, 235 after the password line. Both values are sent exactly as given, so they
     * must already be in the encoding the server expects.
     */
    public boolean authenticate(char[] account, char[] password) {
        assert (account != null);
        assert (password != null);

        return (sendCommand(authCommand, loginKeyword) == 334 && sendLine(account) && readReply() == 334 && sendLine(password) && readReply() == 235);
    }

    public boolean sendQuit() {
        return (sendCommand(quitCommand, null) == 221);
    }

    public boolean sendRcptTo(char[] mailTo) {
        boolean isValid = false;
        char[] cmdParam = new char[512];
        int n = 0;
        assert (mailTo != null);
        for (int m = 0; toPrefix[m] != 0 && n < cmdParam.length; m++, n++) {
            cmdParam[n] = (char) toPrefix[m];
        }
        for (int m = 0; mailTo[m] != 0 && n < cmdParam.length; m++, n++) {
            cmdParam[n] = (char) mailTo[m];
        }
        if (n >= cmdParam.length) {
            n--;
        }
        cmdParam[n] = 0;
        int response = sendCommand(rcptCommand, cmdParam);

        if (response == 250 || response == 251) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * The dot-stuffed message and the CR LF dot CR LF end mark are sent only after a 354 reply; a
     * failed send makes the result false.
     */
    public boolean sendData(char[] message) {
        boolean isValid = false;

        assert (message != null);

        int response = sendCommand(dataCommand, null);
        if (response == 354) {
            if (sendTerminated(dotStuff(message)) && sendTerminated(dotTerminator)) {
                response = readReply();
            } else response = 0;

        }
        if (response == 250) {
            isValid = true;
        }
        return isValid;
    }

    public boolean expandList(char[] mailList) {
        return false;
    }

    /**
     * The argument is sent as the EHLO parameter.
     */
    public boolean sendEhlo(char[] mailTo) {
        assert (mailTo != null);
        return (sendCommand(ehloCommand, mailTo) == 250);
    }
}
