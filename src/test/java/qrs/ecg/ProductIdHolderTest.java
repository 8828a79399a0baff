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
public class ProductIdHolderTest {
	@Test
	public void refusesAWrongProductId() {
		PlatformAdapter pa = new PlatformAdapter(RuntimeEnvironment.getApplication());
		CardiologyLogger log = new CardiologyLogger(pa);
		ProductIdHolder pid = new ProductIdHolder();
		for (String id : new String[] {"1234-ABCD-5678-9ABCXC", "---"}) {
			CharString c = new CharString();
			c.setString(id);
			pid.setProductId(c);
			assertFalse(id, pid.writeTo(new RegistryConfig(pa), log));
			assertNull(pid.getProductId());
		}
	}
}
