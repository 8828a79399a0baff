// Stand-in for the Bluetooth resting ECG recorder (see the class comment).
package ecgrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import java.io.DataOutputStream;
import java.io.IOException;

import app.core.PlatformAdapter;
import qrs.stwin.demo.DemoEcgRecorder;
import vitals.SppDevice;

/**
 * Stands in for the Bluetooth resting ECG recorder ("QRS Card (Bluetooth)") that
 * bluetooth.discovery.BluetoothHelper reads, over the serial-port link of SppDevice. It answers
 * the identify command ('I') with its serial number, model and sample rate, and between start
 * ('S') and stop ('X') streams frames of eight leads (0xA5, eight 16-bit samples I, II, V1 to V6,
 * a flag byte with bit 0 on each R wave) in real time. The signal is that of the demo source. It
 * also plays the radio's part in a discovery: it broadcasts the discovery start, itself as found,
 * and the end.
 */
public class EcgRecorder extends SppDevice {
    private final Context context;
    private final String address;
    private final String name;
    private final String serial;
    private final BluetoothDevice device;
    private DataOutputStream out;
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
        listen(address, !on);
    }

    /**
     * Broadcasts a discovery in which this recorder is found.
     */
    public void announce() {
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        // Only the device and name extras are set here, while on Android a real ACTION_FOUND
        // always carries EXTRA_CLASS as well.
        Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
        found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        found.putExtra(BluetoothDevice.EXTRA_NAME, name);
        context.sendBroadcast(found);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    @Override
    public void stop() {
        streaming = false;
        super.stop();
    }

    private static void writeText(DataOutputStream out, String text) throws IOException {
        byte[] bytes = text.getBytes("US-ASCII");
        out.writeShort(bytes.length);
        out.write(bytes);
    }

    @Override
    public void run() {
        out = new DataOutputStream(toPhone);
        try {
            while (!stopped) {
                int command = fromPhone.read();
                if (command == 'I') {
                    synchronized (out) {
                        writeText(out, serial);
                        writeText(out, "QRS Card BT");
                        out.writeShort(240);
                        out.flush();
                    }
                } else if (command == 'S' && !streaming) {
                    streaming = true;
                    Thread streamer = new Thread(new Runnable() {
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
        signal.connect(address);
        try {
            while (streaming && !stopped) {
                signal.readFrame(samples, beat, pace);
                synchronized (out) {
                    out.write(0xA5);
                    for (int i = 0; i < 8; i++) {
                        out.writeShort(samples[i]);
                    }
                    out.write(beat[0] ? 1 : 0);
                    out.flush();
                }
            }
        } catch (IOException e) {
            streaming = false;
        }
    }
}
