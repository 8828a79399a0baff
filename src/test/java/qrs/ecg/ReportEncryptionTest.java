/*
 * Exercises ReportEncryption's credit accounting through fresh instances built by open(), so every
 * check reads state that earlier instances left in the shared PlatformAdapter and RegistryConfig
 * storage. restingLevel asks readPage for the permission level of a resting test: 2 means one may
 * run, 0 means none.
 */
package qrs.ecg;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.CharString;
import app.core.PlatformAdapter;
import utility.Logger.CardiologyLogger;

@RunWith(RobolectricTestRunner.class)
public class ReportEncryptionTest {
	private final PlatformAdapter pa = new PlatformAdapter(RuntimeEnvironment.getApplication());
	private final RegistryConfig reg = new RegistryConfig(pa);
	private final CardiologyLogger log = new CardiologyLogger(pa);

	private ReportEncryption open() {
		return new ReportEncryption(pa, reg, log);
	}

	private static String text(CharString c) {
		return c.getString();
	}

	private int restingLevel() {
		PermissionFlags flags = new PermissionFlags();
		open().readPage(ProcessType.QRSPROC_RESTING, flags, pa, reg, 0, BeatInfo.BI_NONE, log);
		return flags.level;
	}

	@Test
	public void freshInstallGrantsNoTest() {
		open().createNew(pa, reg, log);
		assertEquals("INVALID", text(open().getHeader()));
		assertEquals(0, restingLevel());
	}

	@Test
	public void transferredCreditPaysForATestAndACancelGivesItBack() {
		SkidRecord skid = new SkidRecord();
		CharString serial = new CharString();
		serial.setString("AB12-CD34-EF56-00041");
		skid.setSerial(serial);
		assertTrue(skid.writeSkid(reg, log));
		ReportEncryption re = open();
		re.createNew(pa, reg, log);
		// Reopened after createNew so that the checks below go through stored state, not the
		// fields of the creating instance.
		re = open();
		assertTrue(re.hasCosts());
		re.setMode(250);                       // cost of a manual resting test, as from the account
		re.render(pa, reg, log);
		assertEquals(0, restingLevel());       // no credit yet
		open().renderScaled(pa, reg, 10.0, log);
		assertEquals("$ 10.00", text(open().getBlockA()));
		// getInfo spends one test's cost. With 250 set as the cost, $10.00 drops by $2.50 to $7.50
		// and the level rises to 2. The returned value is kept so it can be set as the pid at the
		// end.
		CharString paid = open().getInfo();

		assertEquals(2, restingLevel());
		assertEquals("$ 7.50", text(open().getBlockA()));
		assertEquals(250, open().getSectionCount());
		// readRecord for a resting test gives the 250 back to the balance.
		open().readRecord(ProcessType.QRSPROC_RESTING, new PermissionFlags(), pa, reg, log);
		assertEquals("$ 10.00", text(open().getBlockA()));

		reg.setPid(paid);                      // an earlier product id no longer holds credit
		assertEquals("$ 0.00", text(open().getBlockA()));
	}
}
