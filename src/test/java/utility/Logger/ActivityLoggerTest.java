/*
 * Drives the log viewer. Entries written through CardiologyLogger are loaded by ActivityLogger
 * while its progress dialog shows. The detail and info buttons filter the list, send mails the log
 * as an HTML attachment to a local SMTP server on port 587, and delete clears it. After each click
 * the list is read only once waitForList sees the dialog gone.
 */
package utility.Logger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.PlatformAdapter;
import app.valnonex.R;
import smtpserver.SmtpServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoggerTest {

	private static List<String> waitForList(ActivityLogger a) throws InterruptedException {
		// progressDialog is non-null while a load runs; the loop polls up to 500 times, 10 ms
		// each, and idles the main looper so the load's posted result is applied.
		for (int i = 0; i < 500 && a.progressDialog != null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNull("log load did not finish", a.progressDialog);
		ListAdapter adapter = ((ListView) a.findViewById(R.id.loglist)).getAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) texts.add(((LogEntry) adapter.getItem(i)).getText());
		return texts;
	}

	@Test
	public void listsFiltersMailsAndClearsTheLog() throws Exception {
		CardiologyLogger log = new CardiologyLogger(new PlatformAdapter(RuntimeEnvironment.getApplication()));
		// new char[600] is all zeros, so replace turns it into 600 'x' characters.
		log.logError(new String(new char[600]).replace('\0', 'x'));	// a long entry; those after it still show
		log.logInfo("info entry");
		log.trace("detail entry");
		log.logError("error entry");

		ActivityLogger a = Robolectric.buildActivity(ActivityLogger.class).setup().get();
		List<String> shown = waitForList(a);
		assertTrue(shown.contains("info entry") && shown.contains("error entry"));
		// Detail entries are hidden until log_detail is clicked.
		assertFalse(shown.contains("detail entry"));

		a.findViewById(R.id.log_detail).performClick();
		assertTrue(waitForList(a).contains("detail entry"));
		// log_info hides the info entries while the error entries stay.
		a.findViewById(R.id.log_info).performClick();
		shown = waitForList(a);
		assertFalse(shown.contains("info entry"));
		assertTrue(shown.contains("error entry"));

		SmtpServer smtp = new SmtpServer(587);
		try {
			a.findViewById(R.id.send).performClick();
			// The mail arrives after the click returns; the loop waits up to about 5 s, and
			// waitForList then lets any running load finish.
			for (int i = 0; i < 500 && smtp.getMessage() == null; i++) Thread.sleep(10);
			waitForList(a);
			String mail = smtp.getMessage();
			assertNotNull("no mail arrived", mail);
			assertEquals("CS407@mailer.example", smtp.getTo());
			assertTrue(mail.startsWith("Subject: Cardiology Suite (4.07) Log File\r\n"));
			String head = "Content-Disposition: attachment;filename=\"stwinlog.html\"\r\n\r\n";
			// The attachment's base64 text runs from just after this header and its blank line up
			// to the boundary; its CRLF line breaks are removed before decoding.
			int at = mail.indexOf(head) + head.length();
			String b64 = mail.substring(at, mail.indexOf("----SAMPLEECGDATA--", at)).replace("\r\n", "");
			byte[] html = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "stwinlog.html").toPath());
			assertArrayEquals(html, Base64.getDecoder().decode(b64));
			String page = new String(html, "ISO-8859-1");
			assertTrue(page.contains("error entry"));
			assertTrue(page.startsWith("<HTML>"));
			// The page may not hold a "</TH>" line directly followed by a second one.
			assertFalse(page.contains("</TH>\r\n</TH>"));
		} finally {
			smtp.stop();
		}

		a.findViewById(R.id.delete).performClick();
		assertTrue(waitForList(a).isEmpty());
		File logFile = new File(Environment.getExternalStorageDirectory(), "Acme Devices/Cardiology Suite 4/stwin.log");
		// Passes if the log file is gone, or if it no longer holds the error entry.
		assertFalse(logFile.exists() && new String(Files.readAllBytes(logFile.toPath()), "ISO-8859-1").contains("error entry"));
	}
}
