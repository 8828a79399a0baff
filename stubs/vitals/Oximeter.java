// Stand-in for the Bluetooth pulse oximeter (see the class comment).
package vitals;

import java.io.IOException;

/**
 * Stands in for the Bluetooth pulse oximeter that SpO2Recorder/SpO2Reader read. Commands from
 * the phone are 9-byte frames 7D 81 cmd 80 80 80 80 80 80: AA opens, A1 starts the stream, A2
 * stops it, AF asks for status. While streaming it sends 0x01 packets (8 data bytes with bit 7
 * set: byte 2 pleth wave, byte 4 pulse rate, byte 5 SpO2) for its own reading; status is
 * answered with a 0x0C packet carrying its battery level.
 */
public class Oximeter extends SppDevice {
    private final int spo2, pulse, battery;
    private volatile boolean streaming;

    public Oximeter(int spo2, int pulse, int battery) {
        this.spo2 = spo2;
        this.pulse = pulse;
        this.battery = battery;
    }

    @Override
    public void run() {
        Thread sender = new Thread(new Runnable() {
            public void run() { stream(); }
        }, "OximeterStream");
        sender.setDaemon(true);
        sender.start();
        byte[] frame = new byte[9];
        try {
            while (!stopped) {
                if (!receive(frame, 9)) return;
                if ((frame[0] & 0xFF) != 0x7D || (frame[1] & 0xFF) != 0x81) continue;
                int cmd = frame[2] & 0xFF;
                if (cmd == 0xA1) streaming = true;
                else if (cmd == 0xA2) streaming = false;
                else if (cmd == 0xAF) send(new byte[]{0x0C, (byte) (0x80 | battery)});
            }
        } catch (IOException e) {
            // the phone closed the link
        } finally {
            idle();
        }
    }

    private synchronized void send(byte[] packet) throws IOException {
        toPhone.write(packet);
        toPhone.flush();
    }

    private void stream() {
        int t = 0;
        while (!stopped) {
            try {
                if (streaming) {
                    // a plain pulse wave at the pulse rate, 60 samples a second
                    int wave = (int) (64 + 50 * Math.sin(2 * Math.PI * pulse * t / 3600.0));
                    t++;
                    byte[] p = new byte[9];
                    p[0] = 0x01;
                    for (int i = 1; i < 9; i++) p[i] = (byte) 0x80;
                    p[1 + 2] = (byte) (0x80 | wave);
                    p[1 + 4] = (byte) (0x80 | pulse);
                    p[1 + 5] = (byte) (0x80 | spo2);
                    // Nothing paces these packets, unlike an oximeter that samples at a fixed
                    // rate; the 60 samples a second exist only in the phase step of the wave.
                    send(p);
                } else {
                    Thread.sleep(5);
                }
            } catch (Exception e) {
                return;
            }
        }
    }
}
