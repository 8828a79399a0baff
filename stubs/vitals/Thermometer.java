// Stand-in for the Bluetooth thermometer (see the class comment).
package vitals;

import java.io.IOException;

/**
 * Stands in for the Bluetooth thermometer that TemperatureRecorder reads. Every frame, both ways,
 * is 8 bytes: 51, command, four payload bytes, A3, sum of the first seven bytes. '+' is answered
 * with the status byte (bit 0: a measurement is ready), '&' with the last measurement in tenths of
 * a degree Celsius, low byte first, 'P' ends the session.
 */
public class Thermometer extends SppDevice {
    private final int tenthsCelsius;

    public Thermometer(int tenthsCelsius) {
        this.tenthsCelsius = tenthsCelsius;
    }

    @Override
    public void run() {
        byte[] frame = new byte[8];
        try {
            while (!stopped) {
                if (!receive(frame, 8)) return;
                if ((frame[0] & 0xFF) != 0x51 || (frame[6] & 0xFF) != 0xA3 || checksum(frame, 7) != (frame[7] & 0xFF))
                    continue;
                char cmd = (char) frame[1];
                if (cmd == '+')
                    reply('+', tenthsCelsius > 0 ? 1 : 0, 0);
                else if (cmd == '&' && (frame[2] & 1) != 0)
                    reply('&', tenthsCelsius & 0xFF, (tenthsCelsius >> 8) & 0xFF);
                else if (cmd == 'P')
                    break;
            }
        } catch (IOException e) {
            // the phone closed the link
        } finally {
            idle();
        }
    }

    private void reply(char cmd, int b2, int b3) throws IOException {
        byte[] out = {0x51, (byte) cmd, (byte) b2, (byte) b3, 0, 0, (byte) 0xA3, 0};
        out[7] = (byte) checksum(out, 7);
        toPhone.write(out);
        toPhone.flush();
    }
}
