/*
 * Checks log rotation: with the "Limit" value in CS4_logs set to 40, five info entries are spread
 * over stwin.log, stwin.lo1 and stwin.lo2. The newest entry sits in stwin.log and the oldest pair
 * in stwin.lo2.
 */
package utility.Logger;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.PlatformAdapter;

@RunWith(RobolectricTestRunner.class)
public class CardiologyLoggerTest {

	private static String read(String name) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "Acme Devices/Cardiology Suite 4/" + name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "ISO-8859-1") : "";
	}

	@Test
	public void logRotatesIntoTwoCopiesPastItsLimit() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The first logger is created before the limit is written; only the second one, built
		// after the write, does the logging.
		new CardiologyLogger(new PlatformAdapter(context));
		context.getSharedPreferences("CS4_logs", 0).edit().putInt("Limit", 40).commit();
		CardiologyLogger log = new CardiologyLogger(new PlatformAdapter(context));
		for (String s : new String[] { "entry one", "entry two", "entry three", "entry four", "entry five" }) log.logInfo(s);

		// Each line is eight digits, a bar, nine digits, D, the text and a newline; the patterns
		// are exact, so each file holds nothing else.
		assertTrue(read("stwin.log").matches("\\d{8}\\|\\d{9}Dentry five\n"));
		assertTrue(read("stwin.lo1").matches("\\d{8}\\|\\d{9}Dentry three\n\\d{8}\\|\\d{9}Dentry four\n"));
		assertTrue(read("stwin.lo2").matches("\\d{8}\\|\\d{9}Dentry one\n\\d{8}\\|\\d{9}Dentry two\n"));
	}
}
