/*
 * Reads the SpO2 device on a background thread: it connects through an SpO2Recorder, starts
 * recording and parses the incoming stream into packets, each led by a command byte. 0x01 packets
 * become samples on the SpO2View, while 0x04 and 0x0C packets are only logged. A dropped link
 * leads to a reconnect. The loop ends after 1000 samples on one link or on stopReading, and then
 * the view sends its result.
 */
package app.valnonex;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class SpO2Reader extends Thread {
    public static int STATE_RUNNING       = 0;
    public static int STATE_IDLE          = 1;
    
    /**
     * Set by stopReading from another thread and by run after 1000 samples; volatile so the loop
     * sees either change.
     */
    private volatile boolean stopRequested;
    private SpO2View view;
    private String deviceAddress          = null;
    private utility.Logger.CardiologyLogger logger = null;
    private SpO2Recorder recorder         = null;
    
    public SpO2Reader(SpO2View view, String address, utility.Logger.CardiologyLogger logger) {
        this.view           = view;
        this.deviceAddress  = address;
        this.logger         = logger;
        stopRequested       = false;
        recorder = new SpO2Recorder(this.logger);
    }
    
    // skips bytes with the high bit set and returns the next command byte, or -1 when the link ends
    private byte readByte(InputStream stream) {
        // Because bytes with the high bit set are skipped, -1 (0xFF) can never be a real command
        // byte.
        byte b = -1;
        try {
            int value;
            do {
                value = stream.read();
                if (value == -1)
                    return -1;
                b = (byte)value;
            } while ((b & 0x80) != 0);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            // -1 signals a lost link, so run leaves its read loop.
            b = -1;
        }
        return b;
    }
    
    /**
     * Loops because one read may return fewer bytes than asked for. Returns false if the stream
     * ends or fails first, which leaves buffer partly filled.
     */
    private boolean readFully(InputStream stream, byte[] buffer, int len) {
        boolean result = true;
        int index = 0;
        while(index < len) {
            try {
                int bytesRead = stream.read(buffer, index, len-index);
                if (bytesRead != -1)
                    index += bytesRead;
                else {
                    result = false;
                    break;
                }
            }
            catch (IOException ex) {
                ex.printStackTrace();
                result = false;
                break;
            }
        }
        return result;
    }
    

    
    /**
     * Closing the socket lets a read blocked in run fail, so the loop reaches the flag. run keeps
     * its own copy of the recorder, so clearing the field here does not affect it.
     */
    public void stopReading() {
        stopRequested = true;
        if (recorder != null) {
            recorder.close();
            recorder = null;
        }
    }

    @Override
    public void run() {
        int cntPkg = 0;
        byte[] buff = new byte[64];
        byte   cmd;
        final SpO2Recorder recorder = this.recorder;
        Log.i("PBI", "SpO2 Thread Start");
        logger.logOutgoingService2("SpO2 Thread");
        // One pass per connection attempt; a failed connect is logged and retried at once.
        while (!stopRequested) {
            view.setMessage("Connecting ... ");
            if (recorder.connect(deviceAddress)) {
                view.setMessage("Connected");
                recorder.startRecording();
                InputStream is = recorder.getInputStream();
                view.addSample(0, 0, 0);
                // Restarted for each connection, so the 1000-sample limit counts only the current
                // link.
                cntPkg = 0;
                while (!stopRequested) {
                    cmd = readByte(is);
                    if (cmd == 0x01) {
                        if (readFully(is, buff, 8)) {
                            // Payload byte 5 is shown as SpO2, byte 4 as pulse rate and byte 2 as
                            // the wave sample, each masked to 0–127.
                            view.addSample((byte)(buff[5] & 0x7F),
                                    (byte)(buff[4] & 0x7F),
                                    (byte)(buff[2] & 0x7F));
                            cntPkg++;
                            if ((cntPkg == 250) ||
                                (cntPkg == 500) ||
                                (cntPkg == 750))
                                    recorder.sendStatusRequest();
                            // Ends both loops: this link is stopped and closed below, and the
                            // outer loop does not reconnect.
                            if (cntPkg == 1000) {
                                view.setMessage("Test Complete");
                                stopRequested = true;
                            }
                        } 
                        else
                            Log.i("PBI", "Bad Package");
                    } 
                    else if (cmd == 0x04) {
                        if (readFully(is, buff, 8))
                            Log.i("PBI", "0x04: " + Integer.toHexString(buff[0]) + " " + 
                                   Integer.toHexString(buff[1]) + " " + Integer.toHexString(buff[2]) + " " +
                                   Integer.toHexString(buff[3]) + " " + Integer.toHexString(buff[4]) + " " +
                                   Integer.toHexString(buff[5]) + " " + Integer.toHexString(buff[6]) + " " +
                                   Integer.toHexString(buff[7]));
                        else
                            Log.i("PBI", "Bad Package");
                    }
                    else if (cmd == 0x0C) {
                        if (readFully(is, buff, 1))
                            Log.i("PBI", "0x0C: " + Integer.toHexString(buff[0]));
                        else
                            Log.i("PBI", "Bad Package");
                    }
                    else if (cmd == -1) {
                        // The link ended or failed. It is stopped and closed, and the outer loop
                        // reconnects unless a stop was requested.
                        break;
                    }
                    else {
                        Log.i("PBI", "New Command " + Integer.toHexString(cmd));
                    }
                }
                recorder.stopRecording();
                recorder.close();
            }
            else {
                view.setMessage("No Connection");
                logger.logSystemError("No Connection");
            }
        }
        logger.logIncomingService("SpO2 Thread");
        // Reached after either way of stopping, so the view posts its last SpO2 value or
        // MSG_NO_DATA.
        view.sendSpo2();
        Log.i("PBI", "SpO2 Thread Stop");
    }

}
