/*
 * Owns the socket for a line-based text exchange. connect opens it, sendLine and sendTerminated
 * write zero-terminated char arrays as bytes, and disconnect closes it. SmtpClient reads replies
 * from the same socket field. Every byte written is also appended to transcript. The constructor
 * keeps only the logger and timeout, so maxRetries and bufferSize have no effect here.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import utility.Logger.CardiologyLogger;

public class SmtpConnection {

    CardiologyLogger logger;
    String transcript;
    long lastActivity;
    Socket socket;
    int socketTimeout;

    SmtpConnection(CardiologyLogger logger, int socketTimeout, int maxRetries, int bufferSize) {
        assert (logger != null);
        this.logger = logger;
        this.socketTimeout = socketTimeout;
        transcript = "";
        lastActivity = 0;
        socket = null;
    }

    /**
     * The host name is cut at its first zero. On an unknown host or other I/O error, the failure
     * is logged with code 1 or 2, socket stays null, and false is returned.
     */
    public boolean connect(char[] hostName, int connectionPort) {
        boolean connected = true;
        String name = new String(hostName);
        int i = name.indexOf(0);
        if (i >= 0) {
            name = name.substring(0, i);
        }
        try {
            socket = new Socket(name, connectionPort);
            // Callers pass 1 (SmtpClient, HttpPostClient): a read waits up to a minute for its answer.
            socket.setSoTimeout(socketTimeout * 60000);
        } catch (UnknownHostException e) {
            logger.logOemError(this.toString(), 1, "UnknownHostException '"+name+"'");
            socket = null;
            e.printStackTrace();
            connected = false;
        } catch (IOException e) {
            logger.logOemError(this.toString(), 2, "IOException");
            socket = null;
            e.printStackTrace();
            connected = false;
        }
        return connected;
    }

    /**
     * Each char is cut to its low eight bits, so only single-byte text goes out unchanged;
     * transcript grows only after the write succeeds.
     */
    boolean writeChars(char[] lineBuffer, int i) {
        assert socket != null;
        try {

            byte buffer[] = new byte[i];
            for( int m=0; m < i; m++ ) {
                buffer[m] = (byte)lineBuffer[m];
            }
            OutputStream out = socket.getOutputStream();
            out.write(buffer, 0, i);
            for (int m = 0; m < i; m++) {
                transcript += lineBuffer[m];
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void disconnect() {
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException ex) {
            logger.logExceptionMessage("ShutDown");
        }
    }

    /**
     * Copies the line up to its first zero, then adds CR, LF and a zero, all of which must fit
     * with a slot to spare in 512. Lines of at most 508 characters are sent; longer ones return
     * false without writing.
     */
    boolean sendLine(char[] line) {
        char[] lineBuffer = new char[512];

        int i = 0;
        while ( i < lineBuffer.length && line[i] != 0) {
            lineBuffer[i] = (char)line[i];
            i++;
        }
        if(i < lineBuffer.length) {
            lineBuffer[i] = '\r';
            i++;
        }
        if(i < lineBuffer.length ) {
            lineBuffer[i] = '\n';
            i++;
        }
        if(i < lineBuffer.length ) {
            lineBuffer[i] = 0;
            i++;
        }

        if(i < lineBuffer.length ) {
            return sendTerminated(lineBuffer);
        }
        else return false;
    }

    /**
     * The zero is not sent, and buff must contain one.
     */
    boolean sendTerminated(char[] buff)
    {
        int i = 0;

        while (buff[i] != 0) {
            i++;
        }

        return writeChars(buff, i);

    }
}
