/*
 * Serves one SOAP request per connection, each on its own thread. serve reads the header lines and
 * a body framed by Content-Length. handle takes the operation to be the first element after the
 * Body tag and its arguments to be the child elements in order. call then answers under the
 * instance lock, from the accounts map the constructor loads once and from the tests map, which
 * InsertTest fills with ids counted up from 1. Tests read that state back through getTest,
 * getTests and the two public request lists; start must come before any request, and stop closes
 * the listener.
 */
package emrserver;

/*
 * Stand-in for the EMR server (the SOAP 1.2 web service the app reaches over plain HTTP on port
 * 80 at the registry's CS4_CardioRemote "Host"). It serves the operations of emr.uai as the app
 * builds them: accounts and users from a small data file, tests inserted, updated, listed,
 * deleted and verified, data files uploaded in chunks (Expect: 100-continue) and downloaded,
 * patient, ECG and vital info kept, interpretation requests recorded. Billing answers unpaid: an
 * account's balance is 0 until a test calls setBalance, NewBalance may only draw an account down
 * (credit moved onto the device), never raise it, and ActivateAccount always refuses.
 */

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EmrServer {

	/** One account line of the data file; the balance is in cents. */
	public static class Account {
		public long aid;
		public String user;
		public String password;
		public String name;
		public long quota;
		public String[] contact = new String[4];
		public long[] costs = new long[7];
		public long balance;
	}

	/** One uploaded test. */
	public static class Test {
		public long tid;
		public long account;
		public int testType = -1;
		public String testDate;
		public String patientId;
		public String patientName;
		public long flag;
		public String lastModify;
		public long recordSize;
		public boolean verified;
		public boolean deleted;
		public ByteArrayOutputStream data = new ByteArrayOutputStream();
		public Map<String, String> patientInfo = new LinkedHashMap<String, String>();
		public Map<String, String> ecgInfo = new LinkedHashMap<String, String>();
		public Map<String, String> vitalInfo = new LinkedHashMap<String, String>();
	}

	private final Map<Long, Account> accounts = new LinkedHashMap<Long, Account>();
	private final Map<Long, Test> tests = new LinkedHashMap<Long, Test>();
	/** Interpretation requests as {account, tid}. */
	public final List<long[]> interpretationRequests = new ArrayList<long[]>();
	/** Activation requests, each as its arguments in the order sent. */
	public final List<Map<String, String>> activationRequests = new ArrayList<Map<String, String>>();
	private long nextTid = 1;
	private ServerSocket server;
	private Thread acceptor;

	/**
	 * Loads the accounts from a data file: one account per line,
	 * aid^user^password^name^quota^contact1^contact2^contact3^contact4^then seven costs; lines
	 * starting with '#' are comments.
	 */
	public EmrServer(String accountsFile) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				new FileInputStream(accountsFile), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\^", -1);
				Account a = new Account();
				a.aid = Long.parseLong(f[0]);
				a.user = f[1];
				a.password = f[2];
				a.name = f[3];
				a.quota = Long.parseLong(f[4]);
				for (int i = 0; i < 4; i++) {
					a.contact[i] = f[5 + i];
				}
				for (int i = 0; i < 7; i++) {
					a.costs[i] = Long.parseLong(f[9 + i]);
				}
				accounts.put(a.aid, a);
			}
		} finally {
			in.close();
		}
	}

	/** Listens on 127.0.0.1:80 and serves each connection on its own thread. */
	public void start() throws IOException {
		server = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"));
		acceptor = new Thread(new Runnable() {
			public void run() {
				while (true) {
					final Socket s;
					try {
						s = server.accept();
					} catch (IOException e) {
						return;
					}
					new Thread(new Runnable() {
						public void run() {
							serve(s);
						}
					}).start();
				}
			}
		});
		acceptor.start();
	}

	public void stop() throws Exception {
		server.close();
		acceptor.join(5000);
	}

	/** The only way an account's balance grows. */
	public synchronized void setBalance(long aid, long cents) {
		accounts.get(aid).balance = cents;
	}

	public synchronized Test getTest(long tid) {
		return tests.get(tid);
	}

	public synchronized List<Test> getTests() {
		return new ArrayList<Test>(tests.values());
	}

	// ---------------------------------------------------------------- HTTP

	private static String readLine(InputStream in) throws IOException {
		StringBuilder b = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0) {
			if (c == '\n') {
				break;
			}
			if (c != '\r') {
				b.append((char) c);
			}
		}
		return c < 0 && b.length() == 0 ? null : b.toString();
	}

	private void serve(Socket s) {
		try {
			s.setSoTimeout(10000);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			String requestLine = readLine(in);
			if (requestLine == null) {
				return;
			}
			int length = 0;
			boolean expect = false;
			String line;
			while ((line = readLine(in)) != null && line.length() > 0) {
				int colon = line.indexOf(':');
				String name = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				if (name.equalsIgnoreCase("Content-Length")) {
					length = Integer.parseInt(value);
				} else if (name.equalsIgnoreCase("Expect") && value.equalsIgnoreCase("100-continue")) {
					expect = true;
				}
			}
			if (expect) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
			// Only Content-Length frames the body; unlike an HTTP/1.1 server, a chunked request
			// body is not read here, and a request with no Content-Length is taken to have an
			// empty body.
			byte[] body = new byte[length];
			int got = 0;
			while (got < length) {
				int n = in.read(body, got, length - got);
				if (n < 0) {
					return;
				}
				got += n;
			}
			String reply = handle(new String(body, StandardCharsets.ISO_8859_1));
			out.write(reply.getBytes(StandardCharsets.UTF_8));
			out.flush();
			// Let the client close first, so nothing it still sends is answered with a reset.
			s.shutdownOutput();
			while (in.read() >= 0) {
			}
		} catch (IOException e) {
			// The client went away; nothing to answer.
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static String httpReply(String status, String xml) {
		byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
		return "HTTP/1.1 " + status + "\r\nContent-Type: application/soap+xml; charset=utf-8\r\n"
				+ "Content-Length: " + bytes.length + "\r\n\r\n" + xml;
	}

	private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>";
	private static final String XML_TAIL = "</soap:Body></soap:Envelope>";

	/** Dispatches on the first child of the SOAP body and wraps the result. */
	private String handle(String body) {
		int at = body.indexOf("Body>");
		if (at < 0) {
			return fault("no SOAP body");
		}
		int start = body.indexOf('<', at) + 1;
		int end = start;
		while (end < body.length() && " />".indexOf(body.charAt(end)) < 0) {
			end++;
		}
		String op = body.substring(start, end);
		String ns = "";
		int tagEnd = body.indexOf('>', end);
		int nsAt = body.indexOf("xmlns=\"", end);
		if (nsAt >= 0 && nsAt < tagEnd) {
			ns = body.substring(nsAt + 7, body.indexOf('"', nsAt + 7));
		}
		// Arguments are cut out as raw text, unlike what an XML parser gives: entities such as
		// &amp; are not decoded, any attributes become part of the argument name, and nested
		// elements stay inside the value.
		Map<String, String> args = parseArgs(body, tagEnd + 1, "</" + op + ">");
		String result;
		try {
			result = call(op, args);
		} catch (RuntimeException e) {
			result = null;
		}
		if (result == null) {
			return fault(op);
		}
		return httpReply("200 OK", XML_HEAD + "<" + op + "Response xmlns=\"" + ns + "\"><" + op + "Result>"
				+ result + "</" + op + "Result></" + op + "Response>" + XML_TAIL);
	}

	private static String fault(String text) {
		// The reason goes out as bare text with no Code element, whereas a SOAP 1.2 fault requires
		// a Code and puts the Reason's text inside a Text element; the text is also not escaped.
		return httpReply("500 Internal Server Error", XML_HEAD + "<soap:Fault><soap:Reason>" + text
				+ "</soap:Reason></soap:Fault>" + XML_TAIL);
	}

	/** Reads the argument elements, in order, up to the closing tag of the operation. */
	private static Map<String, String> parseArgs(String body, int pos, String close) {
		Map<String, String> args = new LinkedHashMap<String, String>();
		while (pos < body.length() && !body.startsWith(close, pos)) {
			int gt = body.indexOf('>', pos);
			String name = body.substring(pos + 1, gt);
			if (name.endsWith("/")) {
				args.put(name.substring(0, name.length() - 1), "");
				pos = gt + 1;
			} else {
				int endTag = body.indexOf("</" + name + ">", gt);
				args.put(name, body.substring(gt + 1, endTag));
				pos = endTag + name.length() + 3;
			}
		}
		return args;
	}

	// ---------------------------------------------------------------- operations

	private static long num(Map<String, String> args, String name) {
		return Long.parseLong(args.get(name).trim());
	}

	/** Returns the Result text, or null for a fault. */
	private synchronized String call(String op, Map<String, String> a) {
		if (op.equals("FetchUserAccount")) {
			for (Account acc : accounts.values()) {
				if (acc.user.equals(a.get("user").trim()) && acc.password.equals(a.get("password").trim())) {
					return "" + acc.aid;
				}
			}
			return "0";
		} else if (op.equals("FetchAccountEx")) {
			Account acc = accounts.get(num(a, "AID"));
			if (acc == null) {
				return null;
			}
			StringBuilder b = new StringBuilder();
			b.append(acc.aid).append('^').append(acc.name).append('^')
					.append(acc.balance / 100).append('.').append(String.format("%02d", acc.balance % 100))
					.append('^').append(acc.quota);
			for (String c : acc.contact) {
				b.append('^').append(c);
			}
			for (long c : acc.costs) {
				b.append('^').append(c);
			}
			return b.toString();
		} else if (op.equals("GetAccountUsage")) {
			long account = num(a, "Account");
			int usage = 0;
			for (Test t : tests.values()) {
				if (t.account == account && !t.deleted) {
					usage++;
				}
			}
			return "" + usage;
		} else if (op.equals("NewBalance")) {
			Account acc = accounts.get(num(a, "Account"));
			long cents = Math.round(Double.parseDouble(a.get("Balance").trim()) * 100);
			if (acc == null || cents < 0 || cents > acc.balance) {
				return "false";
			}
			acc.balance = cents;
			return "true";
		} else if (op.equals("ActivateAccount")) {
			activationRequests.add(a);
			return "-Activation refused";
		} else if (op.equals("RequestCardiologistInterpretation")) {
			Test t = tests.get(num(a, "TID"));
			if (t == null || t.deleted || t.account != num(a, "Account")) {
				return "0";
			}
			interpretationRequests.add(new long[] { t.account, t.tid });
			return "" + interpretationRequests.size();
		} else if (op.equals("InsertTest")) {
			if (!accounts.containsKey(num(a, "Account"))) {
				return "0";
			}
			Test t = new Test();
			t.tid = nextTid++;
			t.account = num(a, "Account");
			if (a.containsKey("TestType")) {
				t.testType = (int) num(a, "TestType");
			}
			t.testDate = a.get("TestDate");
			t.patientId = a.get("PatientId");
			t.patientName = a.get("PatientName");
			t.flag = num(a, "flag");
			t.lastModify = a.get("LastModify");
			t.recordSize = num(a, "RecordSize");
			tests.put(t.tid, t);
			return "" + t.tid;
		} else if (op.equals("GetTestList")) {
			long account = num(a, "Account");
			StringBuilder b = new StringBuilder();
			for (Test t : tests.values()) {
				if (t.account == account && t.verified && !t.deleted) {
					if (b.length() > 0) {
						b.append('^');
					}
					b.append(t.tid).append('~').append(t.patientId).append('~').append(listStamp(t.testDate))
							.append('~').append(t.testType).append('~').append(t.patientName).append('~')
							.append(t.flag).append('~').append(listStamp(t.lastModify)).append('~').append(t.flag);
				}
			}
			return b.toString();
		}
		// The remaining operations act on one test.
		Test t = tests.get(num(a, "TID"));
		boolean known = t != null && !t.deleted;
		if (op.equals("UpdateTest")) {
			if (!known) {
				return "0";
			}
			t.patientName = a.get("PatientName");
			t.flag = num(a, "flag");
			if (a.containsKey("LastModify")) {
				t.lastModify = a.get("LastModify");
			}
			t.recordSize = num(a, "RecordSize");
			return "" + t.tid;
		} else if (op.equals("UpdatePatientInfo")) {
			return keep(known ? t.patientInfo : null, a);
		} else if (op.equals("UpdateEcgInfo")) {
			return keep(known ? t.ecgInfo : null, a);
		} else if (op.equals("UpdateVitalInfo")) {
			return keep(known ? t.vitalInfo : null, a);
		} else if (op.equals("UpdateDataFile")) {
			long offset = num(a, "offset");
			if (!known || offset > t.data.size()) {
				return "1";
			}
			byte[] chunk = Base64.getDecoder().decode(a.get("buffer"));
			byte[] old = t.data.toByteArray();
			t.data.reset();
			t.data.write(old, 0, (int) offset);
			t.data.write(chunk, 0, chunk.length);
			t.verified = false;
			return "0";
		} else if (op.equals("VerifyTest")) {
			if (!known || t.data.size() != t.recordSize) {
				return "0";
			}
			t.verified = true;
			return "1";
		} else if (op.equals("DeleteTest")) {
			if (!known) {
				return "0";
			}
			t.deleted = true;
			return "1";
		} else if (op.equals("GetDataFileLen")) {
			return known ? "" + t.data.size() : "0";
		} else if (op.equals("GetDataFile")) {
			int offset = (int) num(a, "offset");
			int length = (int) num(a, "length");
			if (!known || offset + length > t.data.size()) {
				return null;
			}
			byte[] all = t.data.toByteArray();
			byte[] slice = new byte[length];
			System.arraycopy(all, offset, slice, 0, length);
			return Base64.getEncoder().encodeToString(slice);
		}
		return null;
	}

	/** Keeps an info update on the test; "1" when kept. */
	private static String keep(Map<String, String> info, Map<String, String> args) {
		if (info == null) {
			return "0";
		}
		for (Map.Entry<String, String> e : args.entrySet()) {
			if (!e.getKey().equals("TID")) {
				info.put(e.getKey(), e.getValue());
			}
		}
		return "1";
	}

	/** "YYYY-MM-DDThh:mm:ss" as the list gives it, "Y.M.D.h.m.s.mmm". */
	private static String listStamp(String iso) {
		String[] p = iso.split("[-T:]");
		StringBuilder b = new StringBuilder();
		for (String part : p) {
			b.append(Integer.parseInt(part)).append('.');
		}
		return b.append('0').toString();
	}
}
