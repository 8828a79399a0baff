// Stand-in for the Bluetooth blood-pressure monitor (see the class comment).
package vitals;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * Stands in for the Bluetooth blood-pressure monitor that BloodPressureRecorder reads, in both of
 * its modes. Asked by the phone (listen): on 0x11 it answers 0x11 0x11, the number of stored
 * measurements and a 12-byte record for each (byte 1 systolic, byte 2 diastolic, byte 3 pulse,
 * then year-2000, month, day, hour, minute). Connecting to the phone (connect): the A&D UA-767PBT
 * packet, 60-byte header (device type 767) and an ASCII hex body "80", systolic minus diastolic,
 * diastolic, pulse; then it waits for "PWA3".
 */
public class BloodPressureMonitor extends SppDevice {
    private final int[][] readings; // {systolic, diastolic, pulse}, oldest first
    private boolean pushing;

    public BloodPressureMonitor(int[]... readings) {
        this.readings = readings;
    }

    /** Pushes the latest measurement to the phone's listener. */
    @Override
    public void connect(String address, long timeoutMs) throws Exception {
        pushing = true;
        super.connect(address, timeoutMs);
    }

    @Override
    public void run() {
        try {
            if (pushing) push();
            else answer();
        } catch (IOException e) {
            // the phone closed the link
        } finally {
            idle();
        }
    }

    private void push() throws IOException {
        int[] last = readings[readings.length - 1];
        byte[] body = String.format(Locale.US, "80%02X%02X%02X", last[0] - last[1], last[1], last[2]).getBytes();
        sendMeasurement(adHeader(body.length, 767, Calendar.getInstance(), "UA767PBT0001"), body);
    }

    private void answer() throws IOException {
        byte[] cmd = new byte[1];
        while (receive(cmd, 1)) {
            if (cmd[0] != 0x11) continue;
            // one write, so the phone's 12-byte reads never see half a record
            byte[] out = new byte[3 + 12 * readings.length];
            out[0] = 0x11;
            out[1] = 0x11;
            out[2] = (byte) readings.length;
            Calendar when = Calendar.getInstance();
            for (int k = 0; k < readings.length; k++) {
                int at = 3 + 12 * k;
                out[at] = 0x22;
                out[at + 1] = (byte) readings[k][0];
                out[at + 2] = (byte) readings[k][1];
                out[at + 3] = (byte) readings[k][2];
                out[at + 4] = (byte) (when.get(Calendar.YEAR) - 2000);
                out[at + 5] = (byte) (when.get(Calendar.MONTH) + 1);
                out[at + 6] = (byte) when.get(Calendar.DAY_OF_MONTH);
                out[at + 7] = (byte) when.get(Calendar.HOUR_OF_DAY);
                out[at + 8] = (byte) when.get(Calendar.MINUTE);
            }
            toPhone.write(out);
            toPhone.flush();
        }
    }
}
