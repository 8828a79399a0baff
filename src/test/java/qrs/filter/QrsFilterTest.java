/*
 * Checks FilterFactory's QRS filters by feeding synthetic 8-channel frames through factory.filter
 * one at a time. It then measures how far the filtered output strays from a clean 2 Hz wave once
 * the filter has settled.
 */
package qrs.filter;

import static org.junit.Assert.*;

import app.core.PlatformAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QrsFilterTest {
	private final FilterFactory factory = new FilterFactory(new PlatformAdapter(RuntimeEnvironment.getApplication()));

	/**
	 * Feeds 4 s of 8 channels at 240 samples/s (a 2 Hz wave of the given size plus a tone) frame by
	 * frame, as EcgThread does, and returns the largest error against the 2 Hz wave over the last
	 * second.
	 */
	private double residual(QrsFilter filter, int wave, double toneHz) {
		int[] frame = new int[8];
		double worst = 0;
		for (int i = 0; i < 4 * 240; i++) {
			double t = i / 240.0;
			for (int c = 0; c < 8; c++)
				frame[c] = (int) Math.round(wave * Math.sin(2 * Math.PI * 2 * t) + 800 * Math.sin(2 * Math.PI * toneHz * t));
			// filter rewrites frame in place. A fresh long[32] is passed on each call, so nothing
			// carries over through that argument.
			factory.filter(filter, 8, frame, new long[32]);
			// The first 3 s (720 frames) are skipped to let the filter settle, and the 240 frames
			// of the last second are measured.
			if (i >= 3 * 240)
				for (int c = 0; c < 8; c++)
					worst = Math.max(worst, Math.abs(frame[c] - wave * Math.sin(2 * Math.PI * 2 * t)));
		}
		return worst;
	}

	@Test
	public void mainsFilterRemovesHum() {
		// mains 50 Hz, artifact mode N, no baseline filter, 8 channels, 240 samples/s, 2440 counts/mV
		assertTrue(residual(factory.createQrsFilter(50, 0, false, 8, 240, 2440), 1000, 50) < 120);
		// without the mains filter the hum stays
		assertTrue(residual(factory.createQrsFilter(0, 0, false, 8, 240, 2440), 1000, 50) > 700);
	}

	@Test
	public void artifactModeSmoothsTremor() {
		// Mode S averages each channel over 28 ms, which takes out a 35 Hz tremor.
		assertTrue(residual(factory.createQrsFilter(0, 2, false, 8, 240, 2440), 0, 35) < 40);
	}
}
