// Stand-in for the SMTP server the log is mailed to (see the class comment).
package smtpserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stands in for the SMTP server the log mail goes to (mailer.example, port 587, see
 * CardiologyLogger). It listens on 127.0.0.1, speaks ESMTP with AUTH LOGIN, answers each command
 * with one write, keeps the last message it accepted and closes the connection after QUIT.
 */
public class SmtpServer {
	private final ServerSocket listener;
	private final Thread worker;
	private String user, password, from, to, message;

	public SmtpServer(int port) throws IOException {
		listener = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		worker = new Thread(this::serve, "smtp stand-in");
		worker.setDaemon(true);
		worker.start();
	}

	public void stop() throws IOException, InterruptedException {
		listener.close();
		worker.join(5000);
	}

	public synchronized String getMessage() { return message; }
	public synchronized String getUser() { return user; }
	public synchronized String getPassword() { return password; }
	public synchronized String getFrom() { return from; }
	public synchronized String getTo() { return to; }

	/**
	 * Sessions are served one after another on a single thread, so a second client waits until the
	 * first disconnects, unlike an SMTP server that accepts connections concurrently.
	 */
	private void serve() {
		while (!listener.isClosed()) {
			try (Socket s = listener.accept()) {
				session(s.getInputStream(), s.getOutputStream());
			} catch (IOException e) {
				// listener closed or client went away
			}
		}
	}

	private void session(InputStream in, OutputStream out) throws IOException {
		boolean greeted = false, authed = false;
		String mailFrom = null, rcptTo = null;
		reply(out, "220 mailer.example ESMTP ready");
		String line;
		while ((line = readLine(in)) != null) {
			String cmd = line.length() >= 4 ? line.substring(0, 4).toUpperCase() : line.toUpperCase();
			if (cmd.equals("EHLO") || cmd.equals("HELO")) {
				greeted = true;
				reply(out, cmd.equals("EHLO") ? "250-mailer.example\r\n250 AUTH LOGIN" : "250 mailer.example");
			} else if (cmd.equals("AUTH")) {
				if (!greeted || !line.toUpperCase().equals("AUTH LOGIN")) { reply(out, "504 Unrecognized authentication type"); continue; }
				reply(out, "334 VXNlcm5hbWU6");
				String u = decode(readLine(in));
				reply(out, "334 UGFzc3dvcmQ6");
				String p = decode(readLine(in));
				// Any non-empty user name with any password is accepted and recorded, where an
				// SMTP server would check the credentials.
				if (u == null || p == null || u.isEmpty()) { reply(out, "535 Authentication failed"); continue; }
				synchronized (this) { user = u; password = p; }
				authed = true;
				reply(out, "235 Authentication successful");
			} else if (cmd.equals("MAIL")) {
				String a = address(line, "MAIL FROM:");
				if (!authed) reply(out, "530 Authentication required");
				else if (a == null) reply(out, "501 Syntax: MAIL FROM:address");
				else { mailFrom = a; rcptTo = null; reply(out, "250 OK"); }
			} else if (cmd.equals("RCPT")) {
				String a = address(line, "RCPT TO:");
				if (mailFrom == null) reply(out, "503 Need MAIL first");
				else if (a == null) reply(out, "501 Syntax: RCPT TO:address");
				else { rcptTo = a; reply(out, "250 OK"); }
			} else if (cmd.equals("DATA")) {
				if (rcptTo == null) { reply(out, "503 Need RCPT first"); continue; }
				reply(out, "354 End data with <CR><LF>.<CR><LF>");
				StringBuilder body = new StringBuilder();
				String l;
				while ((l = readLine(in)) != null && !l.equals(".")) {
					body.append(l.startsWith("..") ? l.substring(1) : l).append("\r\n");
				}
				if (l == null) return;
				synchronized (this) { from = mailFrom; to = rcptTo; message = body.toString(); }
				mailFrom = null; rcptTo = null;
				reply(out, "250 OK message accepted");
			} else if (cmd.equals("RSET")) {
				mailFrom = null; rcptTo = null;
				reply(out, "250 OK");
			} else if (cmd.equals("NOOP")) {
				reply(out, "250 OK");
			} else if (cmd.equals("QUIT")) {
				reply(out, "221 Bye");
				return;
			} else {
				reply(out, "500 Command not recognized");
			}
		}
	}

	private static String address(String line, String prefix) {
		if (!line.toUpperCase().startsWith(prefix)) return null;
		String a = line.substring(prefix.length()).trim();
		if (a.startsWith("<") && a.endsWith(">")) a = a.substring(1, a.length() - 1);
		return a.indexOf('@') > 0 ? a : null;
	}

	private static String decode(String b64) {
		try {
			return b64 == null ? null : new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.ISO_8859_1);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static void reply(OutputStream out, String text) throws IOException {
		out.write((text + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.flush();
	}

	/** One line without its CRLF (a bare LF also ends it), or null at end of stream. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n') b.write(c);
		if (c == -1 && b.size() == 0) return null;
		String s = new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}
}
