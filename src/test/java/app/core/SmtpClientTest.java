/*
 * Checks the SMTP client's reply handling against a one-shot local peer that plays a fixed script
 * of replies. The handshake helper runs the client's full handshake and returns whether it
 * succeeded; the last part drives the mail commands one by one.
 */
package app.core;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import utility.Logger.CardiologyLogger;

@RunWith(RobolectricTestRunner.class)
public class SmtpClientTest {

	/**
	 * A peer that sends the first reply at once and each next one after reading a line, the lines of a
	 * reply in separate packets; returns its port.
	 */
	private static int peer(final String... replies) throws Exception {
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			try (ServerSocket ss = server; Socket s = ss.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
				OutputStream out = s.getOutputStream();
				for (int i = 0; i < replies.length; i++) {
					// The first reply is the greeting and goes out at once. Each later reply waits
					// for one client line, and a closed client (null) ends the script.
					if (i > 0 && in.readLine() == null) return;
					// Lines of a multi-line reply go out 20 ms apart, so the client must read
					// across packets to reach the final line.
					for (String line : replies[i].split("\r\n")) {
						out.write((line + "\r\n").getBytes("ISO-8859-1"));
						out.flush();
						Thread.sleep(20);
					}
				}
				// Holds the connection open until the client sends one more line or closes.
				in.readLine();
			} catch (Exception e) {
			}
		});
		t.setDaemon(true);
		t.start();
		return server.getLocalPort();
	}

	private static boolean handshake(int port) {
		HttpConnector connector = new HttpConnector(new CardiologyLogger(new PlatformAdapter(RuntimeEnvironment.getApplication())));
		return connector.handshake(connector.createSocket(), port, "127.0.0.1\0".toCharArray(), "host\0".toCharArray(),
				"dXNlcg==\0".toCharArray(), "cGFzcw==\0".toCharArray(), true);
	}

	@Test
	public void badRepliesAreRefused() throws Exception {
		assertTrue(handshake(peer("220 ready", "250 hello", "334 user", "334 pass", "235 ok")));
		assertTrue(handshake(peer("220 ready", "250-hello\r\n250 AUTH LOGIN", "334 user", "334 pass", "235 ok")));
		// A refused greeting (554), a malformed code and a 535 after the credentials each make the
		// handshake fail.
		assertFalse(handshake(peer("554 no service")));
		assertFalse(handshake(peer("220 ready", "2x0 hello")));
		assertFalse(handshake(peer("220 ready", "250 hello", "334 user", "334 pass", "535 denied")));

		SmtpClient mail = new HttpConnector(new CardiologyLogger(new PlatformAdapter(RuntimeEnvironment.getApplication()))).createSocket();
		assertTrue(mail.connect("127.0.0.1\0".toCharArray(), peer("220 ready", "250 ok", "550 no such user", "451 try later")));
		// connect leaves the greeting unread; readReply returns its code.
		assertEquals(220, mail.readReply());
		assertTrue(mail.sendMailFrom("a@b.example\0".toCharArray()));
		// 550 refuses RCPT TO and 451 then refuses DATA.
		assertFalse(mail.sendRcptTo("c@d.example\0".toCharArray()));
		assertFalse(mail.sendData("Subject: x\r\n\r\nbody\r\n\0".toCharArray()));
	}
}
