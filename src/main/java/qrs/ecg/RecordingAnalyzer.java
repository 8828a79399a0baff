package qrs.ecg;

import app.core.PlatformAdapter;
import app.core.CalendarTime;
import app.wave.EpisodeMeasurer;
import qrs.detect.BeatDetector;
import qrs.interpretation.InterpretationWriter;
import qrs.report.EcgReport;
import utility.Logger.CardiologyLogger;

public class RecordingAnalyzer {
	private static char[] notAvailableText;
	private static char[] versionTag;
	private static char[] hesTag;
	private static int maxSamples;
	private static int blockSize;
	private static int halfRange;
	private static int defaultLevel;
	private static int sampleRate;
	protected CardiologyLogger logger;
	protected Link cache;
	protected MeasurementConfig beatSource;
	protected char[] buffer;

	public RecordingAnalyzer(final CardiologyLogger logger) {
		assert logger != null;
		this.logger = logger;
		try {
			this.cache = new Link();
		} catch (Exception ex) {
			this.cache = null;
			logger.logMemoryError(this.toString(), 0);
		}
		this.beatSource = null;
		this.buffer = null;
	}

	public void process(final PlatformAdapter adapter, final EcgReport ecgReport, final long period, final boolean interpret) {
		final char[] textBuffer = new char[2048];
		assert adapter != null;
		try {
			final EpisodeMeasurer episodeMeasurer = new EpisodeMeasurer(adapter);
			final InterpretationWriter interpretationWriter = new InterpretationWriter(adapter);
			final BeatDetector beatDetector = new BeatDetector(adapter);
			final DefaultMatcher defaultMatcher = new DefaultMatcher();
			final NullFilter nullFilter = new NullFilter(adapter);
			final CalendarTime calendarTime = new CalendarTime();
			final Waveform rhythm = ecgReport.getRhythm();
			if (rhythm != null) {
				ecgReport.initEcgMeasure1(RecordingAnalyzer.maxSamples, LeadType.LEADTYP_STANDARD);
				if (ecgReport.getEcgMeasure1() != null) {
					ecgReport.initEcgMeasure2(1200);
					ecgReport.initBuffer(1200);
					ecgReport.clearMeasures();
					ecgReport.addMeasure(LeadType.LEADTYP_STANDARD, 12, rhythm.getSampleRate(), rhythm.getSampleRate(), rhythm.getGain());
					if (ecgReport.getMeasurement(0) != null) {
						if (period == 0L || period == 1L) {
							if (!beatDetector.detectBeats(rhythm, ecgReport.getEcgMeasure1(), null, this.beatSource, null, 0L)) {
								this.logger.logOemError("PbiSystem", 0, "DetectBeats");
							}
							if (ecgReport.getEcgMeasure2() != null && !beatDetector.detectPWaves(rhythm, ecgReport.getEcgMeasure1(), ecgReport.getEcgMeasure2(), this.beatSource)) {
								this.logger.logOemError("PbiSystem", 1, "DetectPBeats");
							}
							if (ecgReport.getBuffer() != null && !beatDetector.detectEpisodes(ecgReport.getEcgMeasure1(), ecgReport.getFilterState(), ecgReport.getBuffer(), this.beatSource, null, ecgReport.getEcgMeasure2())) {
								this.logger.logOemError("PbiSystem", 2, "DetectEpisodes");
							}
							episodeMeasurer.measureEpisode(rhythm, 25L, ecgReport.getMeasurement(0), ecgReport.getEcgMeasure1());
						}
						if (period == 3L && interpret) {
							if (defaultMatcher.matches(rhythm, 25, ecgReport.getMeasurement(0), ecgReport.getEcgMeasure1())) {
								ecgReport.setExerciseText(RecordingAnalyzer.versionTag);
							}
							else {
								this.logger.logSystemError(defaultMatcher.getDescription());
								ecgReport.setExerciseText(RecordingAnalyzer.notAvailableText);
							}
						}
						if (period == 2L && interpret) {
							if (nullFilter.filter(rhythm, 25, ecgReport.getMeasurement(0), ecgReport.getEcgMeasure1())) {
								ecgReport.setExerciseText(RecordingAnalyzer.hesTag);
							}
							else {
								this.logger.logSystemError(nullFilter.emptyText());
								ecgReport.setExerciseText(RecordingAnalyzer.notAvailableText);
							}
						}
						if (period == 1L && interpret) {
							interpretationWriter.writeReport(ecgReport.getMeasurement(0).getHeader(), ecgReport.getMeasurement(0).getInterpretation(), ecgReport.getEcgMeasure1(), ecgReport.getEcgMeasure2(), ecgReport.getFilterState(), false);
						}
						if (!interpret) {
							ecgReport.setExerciseText(RecordingAnalyzer.notAvailableText);
						}
						ecgReport.getMeasurement(0).getInterpretation().getName(textBuffer, textBuffer.length);
						ecgReport.setOriginalInterpretation(calendarTime.getNow(), textBuffer);
						if (ecgReport.getMeasurement(0).getCounter() > 0) {
							ecgReport.setSampleTimeB(ecgReport.getMeasurement(0).getCounter());
						}
						else {
							ecgReport.setSampleTimeB(0);
						}
					}
				}
				else {
					this.logger.logMemoryError(this.toString(), 0);
				}
			}
			else {
				this.logger.logMemoryError(this.toString(), 0);
			}
		}
		catch (Exception ex) {
			this.logger.logMemoryError(this.toString(), 0);
		}
	}

	public void setBeatSource(final MeasurementConfig beatSource) {
		this.beatSource = beatSource;
	}

	static {
		notAvailableText = "NA\u0000".toCharArray();
		versionTag = "Louvaine 3.15\u0000".toCharArray();
		hesTag = "HES EKG 50.24 - 06 b\u0000".toCharArray();
		RecordingAnalyzer.maxSamples = 256000;
		RecordingAnalyzer.blockSize = 32000;
		RecordingAnalyzer.halfRange = 32768;
		RecordingAnalyzer.defaultLevel = 1;
		RecordingAnalyzer.sampleRate = 512;
	}
}
