// Stand-in for the Bluetooth resting ECG recorder (see the class comment).
package ecgrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothSocket;

import app.core.PlatformAdapter;
import qrs.stwin.demo.DemoEcgRecorder;

/**
 * Stands in for the Bluetooth resting ECG recorder ("QRS Card (Bluetooth)") that
 * bluetooth.discovery.BluetoothHelper reads, through Robolectric's Bluetooth shadows. It answers
 * the identify command ('I') with its serial number, model and sample rate, and between start
 * ('S') and stop ('X') streams frames of eight leads (0xA5, eight 16-bit samples I, II, V1 to V6,
 * a flag byte with bit 0 on each R wave) in real time. The signal is that of the demo source. It
 * also plays the radio's part in a discovery: it broadcasts the discovery start, itself as found,
 * and the end.
 */
public class EcgRecorder implements Runnable {
    static final UUID SPP = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Context context;
    private final String address;
    private final String name;
    private final String serial;
    private final BluetoothDevice device;
    private DataInputStream fromPhone;
    private DataOutputStream toPhone;
    private Thread thread;
    private Thread streamer;
    private volatile boolean stopped;
    private volatile boolean streaming;

    public EcgRecorder(Context context, String address, String name, String serial) {
        this.context = context;
        this.address = address;
        this.name = name;
        this.serial = serial;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
    }

    /**
     * Switches the recorder on (answering connections) or leaves it off, so that a connection
     * attempt fails as with a recorder out of range.
     */
    public void power(boolean on) throws IOException {
        // The shadow hands out one RFCOMM socket, the same one the phone gets.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP);
        ShadowBluetoothSocket link = shadowOf(socket);
        if (!on) {
            // The shadow throws this on connecting to a closed socket.
            link.setConnectException(new IOException("recorder does not answer"));
            socket.close();
            return;
        }
        fromPhone = new DataInputStream(link.getOutputStreamSink());
        toPhone = new DataOutputStream(link.getInputStreamFeeder());
        thread = new Thread(this, "EcgRecorder");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Broadcasts a discovery in which this recorder is found.
     */
    public void announce() {
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
        found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        found.putExtra(BluetoothDevice.EXTRA_NAME, name);
        context.sendBroadcast(found);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    public void stop() {
        stopped = true;
        streaming = false;
        if (thread != null) thread.interrupt();
    }

    private static void writeText(DataOutputStream out, String text) throws IOException {
        byte[] bytes = text.getBytes("US-ASCII");
        out.writeShort(bytes.length);
        out.write(bytes);
    }

    @Override
    public void run() {
        try {
            while (!stopped) {
                int command = fromPhone.read();
                if (command == 'I') {
                    synchronized (toPhone) {
                        writeText(toPhone, serial);
                        writeText(toPhone, "QRS Card BT");
                        toPhone.writeShort(240);
                        toPhone.flush();
                    }
                } else if (command == 'S' && !streaming) {
                    streaming = true;
                    streamer = new Thread(new Runnable() {
                        public void run() {
                            stream();
                        }
                    }, "EcgRecorder stream");
                    streamer.setDaemon(true);
                    streamer.start();
                } else if (command == 'X') {
                    streaming = false;
                } else if (command < 0) {
                    break;
                }
            }
        } catch (IOException e) {
            // The phone closed the link.
        }
        // Keeps this end open while streaming (a dead pipe end breaks the phone's reads).
        while (streaming && !stopped) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    private void stream() {
        DemoEcgRecorder signal = new DemoEcgRecorder(new PlatformAdapter(context));
        int[] samples = new int[8];
        boolean[] beat = new boolean[1];
        boolean[] pace = new boolean[1];
        signal.applyOption(address);
        try {
            while (streaming && !stopped) {
                signal.readFlags(samples, beat, pace);
                synchronized (toPhone) {
                    toPhone.write(0xA5);
                    for (int i = 0; i < 8; i++) {
                        toPhone.writeShort(samples[i]);
                    }
                    toPhone.write(beat[0] ? 1 : 0);
                    toPhone.flush();
                }
            }
        } catch (IOException e) {
            streaming = false;
        }
    }
}
