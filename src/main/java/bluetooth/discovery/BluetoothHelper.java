/*
 * Implements AbstractReader for a Bluetooth recorder in two stages. For discovery,
 * requestDiscovery registers receivers on the activity and starts an adapter scan that reports to
 * the given handler; onDiscoveryFinished or unregister removes them and cancels any scan. For
 * reading, connect opens the socket and stores the recorder's identity, then startStream, repeated
 * readFrame calls and stopStream share its streams, and disconnect clears them. readFrame and send
 * depend on the streams that connect sets, so connect must come first.
 */
package bluetooth.discovery;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import app.core.PlatformAdapter;
import qrs.ecg.AbstractReader;

/**
 * Bluetooth ECG recorder: finds recorders by discovery and reads one over an RFCOMM socket
 * (serial port profile).
 * <p/>
 * Wire format. After the connection the reader sends CMD_IDENTIFY; the recorder answers with its
 * serial number and model (each a 16-bit big-endian length and that many ASCII bytes) and its
 * sample rate (16-bit big-endian). CMD_START starts the stream and CMD_STOP ends it. Each frame
 * of the stream is FRAME_SYNC, eight signed 16-bit big-endian samples in the order I, II, V1 to
 * V6, and a flag byte (FLAG_BEAT on the sample of each R wave, FLAG_PACE on a pacemaker spike).
 */
public class BluetoothHelper extends AbstractReader {
    /**
     * Request code of the enable-Bluetooth request started by requestDiscovery.
     */
    public static final int REQUEST_CODE = 7001;

    /**
     * Return values of requestDiscovery; only STATUS_REQUESTED means that call started a scan.
     */
    public static final int STATUS_REQUESTED = 0;
    public static final int STATUS_NO_RADIO = 1;
    public static final int STATUS_ALREADY_STARTED = 2;
    public static final int STATUS_ENABLE_REQUESTED = 3;
    public static final int STATUS_START_FAILED = 4;

    /**
     * Values of Message.what sent to handler during discovery; DeviceChoiceHandler acts on
     * DEVICE_FOUND and DISCOVERY_FINISHED.
     */
    public static final int MSG_DEVICE_FOUND = 1;
    public static final int MSG_DISCOVERY_STARTED = 2;
    public static final int MSG_DISCOVERY_FINISHED = 3;

    /**
     * The standard Serial Port Profile service id, used to open the RFCOMM socket.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Commands are single bytes: OutputStream.write sends the low byte of each char value.
     */
    public static final int CMD_IDENTIFY = 'I';
    public static final int CMD_START = 'S';
    public static final int CMD_STOP = 'X';
    /**
     * Start byte of every frame. A frame is 18 bytes: sync, eight 2-byte samples and one flag
     * byte.
     */
    public static final int FRAME_SYNC = 0xA5;
    /**
     * Bit masks over the frame's flag byte; for example, 3 sets both beat and pace.
     */
    public static final int FLAG_BEAT = 1;
    public static final int FLAG_PACE = 2;

    /**
     * Receives the discovery messages; set by requestDiscovery.
     */
    Handler handler = null;
    /**
     * Non-null exactly while both receivers are registered, which guards against registering or
     * unregistering them twice.
     */
    private DiscoveryReceiver discoveryReceiver = null;
    private DeviceFoundReceiver deviceFoundReceiver = null;

    /**
     * Set by connect and cleared by disconnect; readFrame, startStream and stopStream need them
     * non-null.
     */
    private BluetoothSocket socket = null;
    private DataInputStream input = null;
    private OutputStream output = null;
    /**
     * Identity from the last successful connect; disconnect does not clear it.
     */
    private String serial = null;
    private String model = null;
    private int rate = 0;

    public BluetoothHelper(PlatformAdapter driver) {
        super(driver);
    }

    /**
     * Starts a discovery whose progress goes to handler as MSG_* messages. When Bluetooth is off,
     * the user is asked to enable it (REQUEST_CODE) and discovery is left to the caller's retry.
     */
    public int requestDiscovery(Activity activity, Handler handler) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // handler is replaced even when the call returns early, so later messages go to the newest
        // caller.
        this.handler = handler;
        if (adapter == null) {
            return STATUS_NO_RADIO;
        }
        try {
            // Returning here registers no receivers. The caller must call again after the
            // REQUEST_CODE result.
            if (!adapter.isEnabled()) {
                activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE);
                return STATUS_ENABLE_REQUESTED;
            }
            // Registered once per discovery cycle; a repeated call before unregister reuses the
            // existing receivers.
            if (discoveryReceiver == null) {
                discoveryReceiver = new DiscoveryReceiver(this);
                IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                activity.registerReceiver(discoveryReceiver, filter);
                deviceFoundReceiver = new DeviceFoundReceiver(this);
                activity.registerReceiver(deviceFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            }
            // A scan already running is left alone, and the registered receivers report its
            // events.
            if (adapter.isDiscovering()) {
                return STATUS_ALREADY_STARTED;
            }
            if (!adapter.startDiscovery()) {
                return STATUS_START_FAILED;
            }
        } catch (SecurityException e) {
            logger.logExceptionMessage("requestDiscovery");
            return STATUS_START_FAILED;
        }
        return STATUS_REQUESTED;
    }

    /**
     * Ends the discovery: the receivers are removed until the next requestDiscovery.
     */
    public void onDiscoveryFinished(Activity activity) {
        unregister(activity);
    }

    public void unregister(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // Both receivers are removed together under one guard, so a second unregister call does
        // not unregister them again.
        if (discoveryReceiver != null) {
            activity.unregisterReceiver(discoveryReceiver);
            activity.unregisterReceiver(deviceFoundReceiver);
            discoveryReceiver = null;
            deviceFoundReceiver = null;
        }
        try {
            // Cancels any running scan, including one this class did not start.
            if (adapter != null && adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
        } catch (SecurityException e) {
            logger.logExceptionMessage("unregister");
        }
    }

    private static String readText(DataInputStream in) throws IOException {
        // The length prefix is unsigned, 0 to 65535; for example, bytes 00 05 followed by five
        // ASCII bytes give a five-character string.
        byte[] text = new byte[in.readUnsignedShort()];
        in.readFully(text);
        return new String(text, "US-ASCII");
    }

    /**
     * Connects to the recorder at address and reads its identification. False when it cannot be
     * reached or does not answer.
     */
    @Override
    public boolean connect(String address) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // An invalid address throws IllegalArgumentException here, and the catch handles it
            // like a failed connection.
            BluetoothDevice device = adapter.getRemoteDevice(address);
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Discovery is cancelled before connecting because an ongoing scan slows the
            // connection.
            if (adapter.isDiscovering()) {
                adapter.cancelDiscovery();
            }
            socket.connect();
            input = new DataInputStream(socket.getInputStream());
            output = socket.getOutputStream();
            // The reply must arrive in full as serial, model, then rate; if the stream ends early,
            // readFully throws EOFException and connect returns false.
            output.write(CMD_IDENTIFY);
            output.flush();
            serial = readText(input);
            model = readText(input);
            rate = input.readUnsignedShort();
            return true;
        } catch (Exception e) {
            logger.logExceptionMessage("Recorder " + address + ": " + e.getMessage());
            // Closes the half-open socket and clears the streams so the next connect starts fresh.
            disconnect();
            return false;
        }
    }

    /**
     * Reads one frame. False when the frame does not start with FRAME_SYNC; the next read starts
     * at the following byte.
     */
    @Override
    public boolean readFrame(int[] samples, boolean[] beat, boolean[] pace) {
        try {
            // Callers resync by retrying; each false result consumes one byte.
            if (input.readUnsignedByte() != FRAME_SYNC) {
                return false;
            }
            for (int i = 0; i < 8; i++) {
                // readShort gives signed big-endian values; for example, bytes FF 38 give -200.
                samples[i] = input.readShort();
            }
            // Only the two low bits of the flag byte are used; the other bits are ignored.
            int flags = input.readUnsignedByte();
            beat[0] = (flags & FLAG_BEAT) != 0;
            pace[0] = (flags & FLAG_PACE) != 0;
            return true;
        } catch (Exception e) {
            // Any read error, including a closed socket or a null input before connect, also gives
            // false.
            return false;
        }
    }

    /**
     * Writes one command byte; it returns false on any write error, including when there is no
     * connection.
     */
    private boolean send(int command) {
        try {
            output.write(command);
            output.flush();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Starts the stream.
     */
    @Override
    public boolean startStream() {
        return send(CMD_START);
    }

    /**
     * Stops the stream.
     */
    @Override
    public boolean stopStream() {
        return send(CMD_STOP);
    }

    @Override
    public void disconnect() {
        try {
            // A close failure is only logged, and the fields are cleared either way, so the reader
            // ends up disconnected.
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            logger.logExceptionMessage("close");
        }
        socket = null;
        input = null;
        output = null;
    }

    @Override
    public String getSerial() {
        return serial;
    }

    @Override
    public String getModel() {
        return model;
    }

    @Override
    public int getSampleRate() {
        return rate;
    }

    /**
     * The recorder makes no report of its own, so the record is kept as the licence level allows.
     */
    @Override
    public boolean isComplete() {
        return false;
    }
}
