/*
 * Checks that RegistryConfig values persist: each registry() call makes a new instance, so
 * whatever one instance writes and another reads back must have been stored. It also checks that
 * the counter block reads as absent until it is written and then returns the same bytes.
 */
package qrs.ecg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.CharString;
import app.core.PlatformAdapter;

@RunWith(RobolectricTestRunner.class)
public class RegistryConfigTest {

    /**
     * A new instance on each call, so reads see only what was stored and nothing cached in an
     * earlier object.
     */
    private static RegistryConfig registry() {
        return new RegistryConfig(new PlatformAdapter(RuntimeEnvironment.getApplication()));
    }

    private static String text(CharString s) {
        return s == null ? null : s.getString();
    }

    @Test
    public void settingsSurviveANewRegistry() {
        RegistryConfig saved = registry();
        CharString host = new CharString();
        host.setString("emr.example");
        assertTrue(saved.setHost(host));
        assertTrue(saved.setLoginEnable(true));
        assertTrue(saved.setMainsFilter(60));
        assertTrue(saved.setDvRhySpeed(50));
        // Both arguments are NUL-terminated. The lookup by the same driver name later returns
        // "bt".
        assertTrue(saved.writeRecorderDriver("ECG-1\0".toCharArray(), "bt\0".toCharArray()));

        RegistryConfig loaded = registry();
        assertEquals("emr.example", text(loaded.getHost()));
        assertTrue(loaded.isLoginEnable());
        assertEquals(60, loaded.getMainsFilter());
        assertEquals(50, loaded.getDvRhySpeed());
        assertEquals("bt", text(loaded.findRecorderByDriver("ECG-1\0".toCharArray())));
    }

    @Test
    public void counterBlockIsReadOnlyWhenStored() {
        byte[] counters = new byte[28];
        // Before anything is stored, the read reports false.
        assertFalse(registry().getCbiChecked(counters, 28));

        for (int i = 0; i < counters.length; i++) {
            // Makes 28 distinct bytes, from 0 → −100 and 1 → −63 up to 27 → 899, which wraps to
            // −125. A round trip must preserve every one of them exactly.
            counters[i] = (byte) (i * 37 - 100);
        }
        assertTrue(registry().setCbiChecked(counters, 28));
        byte[] read = new byte[28];
        assertTrue(registry().getCbiChecked(read, 28));
        assertArrayEquals(counters, read);
    }
}
