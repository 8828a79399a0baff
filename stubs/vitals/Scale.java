// Stand-in for the Bluetooth scale (see the class comment).
package vitals;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

/**
 * Stands in for the A&D Bluetooth scale that WeightRecorder serves: it connects to the phone's
 * "PWAccessP" listener and sends one measurement, the 60-byte header (device type 0x141) and the
 * body "ST,+dddd.dlb" CR LF for its own weight in pounds, then waits for "PWA3".
 */
public class Scale extends SppDevice {
    private final double pounds;
    public volatile boolean acknowledged;

    public Scale(double pounds) {
        this.pounds = pounds;
    }

    @Override
    public void run() {
        try {
            byte[] body = String.format(Locale.US, "ST,+%06.1flb\r\n", pounds).getBytes();
            acknowledged = sendMeasurement(adHeader(body.length, 0x141, Calendar.getInstance(), "SCALE0000141"), body);
        } catch (IOException e) {
            // the phone closed the link
        } finally {
            idle();
        }
    }
}
