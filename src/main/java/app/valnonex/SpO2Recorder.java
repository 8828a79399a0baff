/*
 * Owns the Bluetooth RFCOMM socket to the SpO2 device and the 9-byte command frames written to it.
 * connect opens the link by address and sends two setup frames, and startRecording, stopRecording
 * and sendStatusRequest each write one frame. getInputStream hands the socket's input to the
 * reader, and close later shuts the socket. The class also holds the message codes and the handler
 * that the discovery receivers post to.
 */
package app.valnonex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class SpO2Recorder {
    /**
     * The messages SpO2View.sendSpo2 sends when a reading is done, or when there is none.
     */
    public static int MSG_SPO2_DATA         = 200;
    public static int MSG_NO_DATA           = 201;
    public static int MSG_CODE_202          = 202;
    public static int MSG_CODE_203          = 203;
    public static int MSG_CODE_204          = 204;
    public static int MSG_CODE_205          = 205;
    /**
     * Codes 220–222 are posted by DiscoveryReceiver and DeviceFoundReceiver.
     */
    public static int MSG_DISCOVERY_STARTED = 220;
    public static int MSG_DISCOVERY_FINISHED= 221;
    public static int MSG_DEVICE_FOUND      = 222;
    
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");  // UUID for Bluetooth SPP profile
    
    
    private BluetoothDevice  device;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothSocket  socket           = null;
    private utility.Logger.CardiologyLogger logger = null;
    /**
     * Package-visible so the two receivers made in the constructor can post to it.
     * DeviceFoundReceiver skips posting while it is null.
     */
    Handler                  handler          = null;
    
    private BroadcastReceiver deviceFoundReceiver;
    private BroadcastReceiver discoveryReceiver;

    SpO2Recorder(utility.Logger.CardiologyLogger logger) {
        deviceFoundReceiver = new DeviceFoundReceiver(this);
        discoveryReceiver   = new DiscoveryReceiver(this);
        Log.i("PBI", "Create SpO2Recorder");
        this.logger = logger;
        this.logger.logOemMessage("new SpO2Recorder");
    }
    
    /**
     * Closes the socket if one was opened. The field keeps the closed socket, and a later connect
     * replaces it.
     */
    void close() {
        if (socket != null) {
            try {
                socket.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
                logger.logExceptionMessage("SpO2REcorder.Destroy");
            }
        }
        logger.logOemMessage("delete SpO2Recorder");
        Log.i("PBI", "Destroy SpO2Recorder");
    }

    /**
     * Returns true only when the socket connects and both setup frames are written. A malformed
     * address lands in the IllegalArgumentException branch, and after any IOException the socket
     * is closed and set to null.
     */
    public boolean connect(String address) {
        boolean retValue = false;
        try { 
            device = bluetoothAdapter.getRemoteDevice(address);
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // Blocks until the link is up or fails.
                socket.connect();
                try {
                    // Sends the stopRecording frame first. Its own write errors are caught inside
                    // it, and its result is ignored here.
                    stopRecording();
                    OutputStream ouStr = socket.getOutputStream();
                    // Every frame is 0x7D, 0x81, one code byte, then six 0x80 bytes; here the code
                    // byte is 0xAA.
                    ouStr.write(0x7D);
                    ouStr.write(0x81);
                    ouStr.write(0xAA);
                    for (int i = 0; i < 6; i++)
                        ouStr.write(0x80);
                    retValue = true;
                } 
                catch (IOException ex) {
                    // If close itself throws here, the outer IOException handler catches it, then
                    // closes and clears the socket.
                    socket.close();
                    socket = null;
                    logger.logSystemError("Failed to output at address: ["+address+"]");
                }
            } 
            catch (IOException ex1) {
                ex1.printStackTrace();
                if (socket != null) {
                    try {
                        socket.close();
                    }
                    catch (IOException ex3) {
                        ex3.printStackTrace();
                    }
                }
                socket = null;
                logger.logSystemError("Failed to connect at address: [" + address + "]");
            }
        }
        catch (IllegalArgumentException ex2) {
            ex2.printStackTrace();
            logger.logSystemError("Illegal address: [" + address + "]");
        }
        return retValue;
    }
    
    /**
     * Needs a socket from a successful connect, since only IOException is caught. Writes the frame
     * with code byte 0xA1 and returns false if writing fails.
     */
    public boolean startRecording() {
        boolean retValue = true;
        try {
            OutputStream ouStr = socket.getOutputStream();
            ouStr.write(0x7D);
            ouStr.write(0x81);
            ouStr.write(0xA1);
            ouStr.write(0x80);
            ouStr.write(0x80);
            ouStr.write(0x80);
            ouStr.write(0x80);
            ouStr.write(0x80);
            ouStr.write(0x80);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            retValue = false;
            logger.logExceptionMessage("SpO2REcorder.Start");
        }
        return(retValue);
    }

    /**
     * Same frame layout with code byte 0xA2; connect also sends it before its own setup frame.
     */
    public boolean stopRecording() {
        boolean retValue = true;
        try {
            OutputStream ouStr = socket.getOutputStream();
            ouStr.write(0x7D);
            ouStr.write(0x81);
            ouStr.write(0xA2);
            ouStr.write(0x80);
            ouStr.write(0x80);
            ouStr.write(0x80);
            ouStr.write(0x80);
            ouStr.write(0x80);
            ouStr.write(0x80);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            retValue = false;
            logger.logExceptionMessage("SpO2REcorder.Stop");
        }
        return(retValue);
    }

    /**
     * Same layout with code byte 0xAF; SpO2Reader sends it at set sample counts.
     */
    public boolean sendStatusRequest() {
        boolean result = true;
        try {
            OutputStream ouStr = socket.getOutputStream();
            ouStr.write(0x7D);
            ouStr.write(0x81);
            ouStr.write(0xAF);
            ouStr.write(0x80);
            ouStr.write(0x80);
            ouStr.write(0x80);
            ouStr.write(0x80);
            ouStr.write(0x80);
            ouStr.write(0x80);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            logger.logExceptionMessage("No write");
            result = false;
        }
        return result;
    }

    /**
     * Returns null, after logging, if the socket cannot supply its stream.
     */
    public InputStream getInputStream() {
        InputStream retValue = null;
        try {
            retValue = socket.getInputStream();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            logger.logExceptionMessage("No Input Stream");
        }
        return retValue;
    }
}
