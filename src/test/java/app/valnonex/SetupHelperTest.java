/*
 * Drives SetupHelper against a fresh registry: setup is required until a user, password, server
 * flag and CC are stored and the helper is reloaded, after which its login check must accept the
 * stored credentials and refuse any others.
 */
package app.valnonex;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.PlatformAdapter;
import qrs.ecg.RegistryConfig;

@RunWith(RobolectricTestRunner.class)
public class SetupHelperTest {
	@Test
	public void checksTheRegisteredLogin() {
		PlatformAdapter pa = new PlatformAdapter(RuntimeEnvironment.getApplication());
		RegistryConfig reg = new RegistryConfig(pa);
		SetupHelper setup = new SetupHelper(pa, reg);
		assertTrue(setup.isSetupRequired());
		reg.setRegisteredUser("tech".toCharArray());
		reg.setRegisteredPassword("secret".toCharArray());
		reg.setServerEnable(true);
		reg.setCc("1234".toCharArray());
		setup.reload(reg);
		assertFalse(setup.isSetupRequired());
		assertFalse(setup.isCloudEnabled());   // the CC does not fit the registered login
		assertTrue(setup.checkLogin(reg, "tech".toCharArray(), "secret".toCharArray()));
		// The password differs only in the case of its last letter, so this case passes only if
		// the comparison is case-sensitive.
		assertFalse(setup.checkLogin(reg, "tech".toCharArray(), "secreT".toCharArray()));
	}
}
