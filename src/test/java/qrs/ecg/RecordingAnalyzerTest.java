package qrs.ecg;

import static org.junit.Assert.*;

import app.core.PlatformAdapter;
import app.valnonex.R;
import app.wave.EpisodeMeasurer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import qrs.interpretation.InterpretationWriter;
import qrs.report.EcgReport;
import utility.Logger.CardiologyLogger;

@RunWith(RobolectricTestRunner.class)
public class RecordingAnalyzerTest {
	private static final Channel[] CHANNELS = { Channel.CHAN_I, Channel.CHAN_II, Channel.CHAN_V1, Channel.CHAN_V2,
			Channel.CHAN_V3, Channel.CHAN_V4, Channel.CHAN_V5, Channel.CHAN_V6 };
	// Per lead size in mV of the P, R, S and T waves (I, II, V1..V6)
	private static final double[] PW = { 0.09, 0.15, 0.06, 0.08, 0.09, 0.1, 0.12, 0.12 };
	private static final double[] RW = { 0.8, 1.2, 0.3, 0.6, 1.0, 1.4, 1.6, 1.3 };
	private static final double[] SW = { 0.2, 0.3, 1.2, 1.4, 1.0, 0.6, 0.3, 0.2 };
	private static final double[] TW = { 0.25, 0.35, 0.1, 0.4, 0.45, 0.45, 0.4, 0.3 };

	private final PlatformAdapter context = new PlatformAdapter(RuntimeEnvironment.getApplication());

	private static double wave(double t, double at, double sigma, double mv) {
		return mv * Math.exp(-(t - at) * (t - at) / (2 * sigma * sigma));
	}

	/** R wave times in s of a regular rhythm over 10 s */
	static double[] regular(int bpm) {
		double[] beats = new double[10 * bpm / 60];
		for (int i = 0; i < beats.length; i++)
			beats[i] = 0.5 + i * 60.0 / bpm;
		return beats;
	}

	/**
	 * 10 s of 8-lead ECG at 240 samples/s and 2440 nV a count (as EcgThread records) with beats at
	 * the given times and a 0.3 Hz baseline wander of the given size in mV.
	 */
	static Waveform synthetic(double wander, double... beats) {
		int rate = 240, gain = 2440, n = 10 * rate;
		Waveform w = new Waveform(8, CHANNELS, n, rate, gain);
		for (int c = 0; c < 8; c++) {
			short[] s = w.getSamples(CHANNELS[c]);
			for (int i = 0; i < n; i++) {
				double t = (double) i / rate, mv = 0;
				for (double r : beats)
					mv += wave(t, r - 0.15, 0.015, PW[c]) + wave(t, r - 0.02, 0.008, -0.1 * RW[c]) + wave(t, r, 0.01, RW[c])
							+ wave(t, r + 0.025, 0.009, -SW[c]) + wave(t, r + 0.24, 0.035, TW[c]);
				s[i] = (short) Math.round((mv + wander * Math.sin(2 * Math.PI * 0.3 * t + c)) * 1000000 / gain);
			}
		}
		return w;
	}

	/** As AcquisitionHandler does on MSG_SAVE_STOPPED: program 1 (measure and interpret). */
	private EcgReport analyze(int bpm) {
		return analyze(synthetic(0, regular(bpm)));
	}

	private EcgReport analyze(Waveform w) {
		EcgReport report = new EcgReport();
		report.setRhythm(w);
		RecordingAnalyzer session = new RecordingAnalyzer(new CardiologyLogger(context));
		session.setBeatSource(new MeasurementConfig());
		session.process(context, report, 1L, true);
		return report;
	}

	private static String text(EcgReport report) {
		return new String(report.readRawData(new char[4096], 4096)).trim();
	}

	/** Types of the episodes the analysis found, read from the block that the SCP writer stores */
	private static String episodes(EcgReport report) {
		byte[] b = report.getBuffer().toBytes(new int[1]);
		String s = "";
		for (int i = 0; b != null && i < b[4]; i++)
			s += EventType.values()[b[16 + 12 * i]] + " ";
		return s.trim();
	}

	private String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void normalRecordGivesRateIntervalsAndStatements() {
		EcgReport report = analyze(75);
		EcgRecord h = report.getMeasurement(0).getHeader();
		assertEquals(12, report.getEcgMeasure1().getCount());
		assertEquals(12, report.getEcgMeasure2().getCount()); // one P wave per beat
		assertEquals("", episodes(report));
		// QRS amplitude of each beat in uV: the largest peak to peak, 1.94 mV in V2 of these beats
		assertEquals(1940, report.getEcgMeasure1().entries[6].getAmplitude(), 20);
		assertEquals(75, h.getHeartRate());
		assertTrue("PR " + h.getPrInterval(), h.getPrInterval() >= 120 && h.getPrInterval() <= 170);
		assertTrue("QRS " + h.getQrsDuration(), h.getQrsDuration() >= 70 && h.getQrsDuration() <= 120);
		assertTrue("QT " + h.getQtInterval(), h.getQtInterval() >= 330 && h.getQtInterval() <= 420);
		assertEquals(49, h.getQrsAxis(), 6); // QRS axis of I 0.8 mV and II 1.2 mV
		assertEquals(53, h.getPAxis(), 6); // P axis of I 0.09 mV and II 0.15 mV
		// A normal record is summed up by the one statement.
		assertEquals(string(R.string.IDS_INTERPRETATION_132), text(report));

		// The rules read the same header by its field names: a left axis and a long PR interval
		// give their statements after the rhythm statement.
		h.qrsAxis = -60;
		h.prInterval = 240;
		new InterpretationWriter(context).writeReport(h, report.getMeasurement(0).getInterpretation(),
				report.getEcgMeasure1(), report.getEcgMeasure2(), report.getFilterState(), false);
		char[] line = report.getMeasurement(0).getInterpretation().getName(new char[1024], 1024);
		String text = new String(line).trim();
		assertTrue(text, text.contains(string(R.string.IDS_INTERPRETATION_36)));
		assertTrue(text, text.contains(string(R.string.IDS_INTERPRETATION_49)));
		assertTrue(text, text.contains(string(R.string.IDS_INTERPRETATION_51)));
	}

	@Test
	public void baselineWanderIsTakenOutBeforeAveraging() {
		// 0.5 mV of 0.3 Hz wander; the T axis of the clean beats (I 0.25 mV, II 0.35 mV) is 46 degrees.
		EcgRecord h = analyze(synthetic(0.5, regular(75))).getMeasurement(0).getHeader();
		assertEquals(75, h.getHeartRate());
		assertEquals(46, h.getTAxis(), 6);
	}

	@Test
	public void earlyBeatWithPWaveIsAtrialPremature() {
		String text = text(analyze(synthetic(0, 0.5, 1.5, 2.5, 3.5, 4.1, 5.5, 6.5, 7.5, 8.5, 9.5)));
		assertTrue(text, text.contains(string(R.string.IDS_INTERPRETATION_87)));
	}

	@Test
	public void rateLimitsComeFromInterpretationSettings() {
		EcgReport report = analyze(130);
		assertEquals("ET_TACHY", episodes(report));
		String text = text(report);
		assertTrue(text, text.contains("Tachycardia, rate above 100 bpm"));
		assertTrue(text, text.startsWith(string(R.string.IDS_INTERPRETATION_133)) || text.startsWith(string(R.string.IDS_INTERPRETATION_134)));

		new RegistryConfig(context).setBradyCardiaLimit(55);
		report = analyze(50);
		assertEquals("ET_BRADY", episodes(report));
		text = text(report);
		assertTrue(text, text.contains("Bradycardia, rate below 55 bpm"));
	}

	@Test
	public void longRrIntervalIsPauseEpisode() {
		EcgReport report = analyze(synthetic(0, 0.5, 1.3, 2.1, 2.9, 3.7, 5.5, 6.3, 7.1, 7.9, 8.7, 9.5));
		assertEquals("ET_PAUSE", episodes(report));
		// a pause of 2.5 s, whose search window holds the last beat's T wave, is a pause and not noise
		report = analyze(synthetic(0, 0.5, 1.3, 2.1, 2.9, 3.7, 6.2, 7.0, 7.8, 8.6, 9.4));
		assertEquals("ET_PAUSE", episodes(report));
	}

	@Test
	public void beatAtTheEndOfTheRecordKeepsTheMeasurements() {
		EcgReport report = analyze(synthetic(0, 0.3, 1.1, 1.9, 2.7, 3.5, 4.3, 5.1, 5.9, 6.7, 7.5, 8.3, 9.1, 9.9));
		assertEquals(75, report.getMeasurement(0).getHeader().getHeartRate());
	}

	@Test
	public void beatPlacedLateIsMovedOntoTheAverageBeat() {
		Waveform w = synthetic(0, regular(75));
		EcgReport report = analyze(w);
		LeadBuffer beats = report.getEcgMeasure1();
		long at = beats.getEntryValue(5);
		beats.setEntryValue(5, at + 25);
		new EpisodeMeasurer(context).measureEpisode(w, 25L, report.getMeasurement(0), beats);
		assertEquals(at, beats.getEntryValue(5), 5);
	}

	@Test
	public void droppedBeatIsReportedAsSecondDegreeBlock() {
		EcgReport report = analyze(synthetic(0, 0.5, 1.3, 2.1, 2.9, 3.7, 5.3, 6.1, 6.9, 7.7, 8.5, 9.3));
		String text = new String(report.getMeasurement(0).getInterpretation().getName(new char[1024], 1024)).trim();
		assertTrue(text, text.contains(string(R.string.IDS_INTERPRETATION_77)));
	}
}
